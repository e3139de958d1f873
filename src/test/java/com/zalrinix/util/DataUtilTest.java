/*
 * Tests how DataUtil decodes six-byte band records and rebuilds the record list from indexed
 * history packets.
 */
package com.zalrinix.util;

import static org.junit.Assert.assertEquals;

import com.zalrinix.bean.SleepBean;
import com.zalrinix.bean.Sportbean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataUtilTest {

	@Test
	public void recordsAreLittleEndianWordsWithTheTopBitMasked() {
		// Each record holds three little-endian words: E803 is 1000, and 0A80 is 0x800A, which
		// becomes 10 once bit 15 is masked.
		Sportbean sport = DataUtil.StringToSport("E8030A804600");
		assertEquals(1000, sport.getStep());
		assertEquals(10, sport.getCalorie());
		SleepBean sleep = DataUtil.StringToSleep("018002000300");
		assertEquals(1, sleep.getSleepx());
		assertEquals(2, sleep.getSleepy());
		assertEquals(3, sleep.getSleepz());
	}

	private static String packet(int index, String payload) {
		return String.format("%02X", index) + payload;
	}

	@Test
	public void packetsAreJoinedAfterPacketZerosHeaderAndALostPacketIsPadded() {
		String header = "E907010208000300000000000";
		String first = packet(0, header.substring(0, 24) + "0A000B000C000D");
		String second = packet(1, "000E0F00AA" + "AABBBBCCCCDD" + "DDEEEEFFFF11" + "1111");
		List<String> records = DataUtil.spliteList(Arrays.asList(first, second));
		// Packet zero holds seven bytes after its twelve-byte header and packet one holds
		// nineteen: 26 bytes make four records, and the last two bytes are dropped.
		assertEquals(Arrays.asList("0A000B000C00", "0D000E0F00AA", "AABBBBCCCCDD", "DDEEEEFFFF11"), records);

		List<String> full = new ArrayList<String>(Arrays.asList(first));
		for (int i = 1; i <= 5; i++) {
			full.add(packet(i, "AB".repeat(19)));
		}
		List<String> filled = DataUtil.spliteList(full);
		assertEquals(17, filled.size());
		assertEquals("ABABABABABAB", filled.get(16));

		String third = packet(2, "12345678901234567890123456789012345678");
		List<String> lost = DataUtil.spliteList(Arrays.asList(first, third, packet(3, third.substring(2))));
		// Missing packet 1 counts as 19 zero bytes: after 0D come five zeros, then two zero
		// records, then two zeros and the first four bytes of packet 2.
		assertEquals("0D0000000000", lost.get(1));
		assertEquals("000000000000", lost.get(3));
		assertEquals("000012345678", lost.get(4));
	}
}
