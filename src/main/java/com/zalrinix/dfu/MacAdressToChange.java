/*
 * Adds one to a colon-separated MAC address: the hex digits are packed into a long, incremented,
 * split into low 32 and high 16 bits, zero-padded to 12 digits and regrouped as uppercase
 * "XX:XX:XX:XX:XX:XX". hexing and hexing2 keep those two parts of the latest result.
 */
package com.zalrinix.dfu;

import android.annotation.SuppressLint;

public class MacAdressToChange {
	public static int hexing;
	public static int hexing2;

	/**
	 * 设置MAC地址 实现MAC地址加一
	 * 
	 * @param MAC
	 */
	@SuppressLint("DefaultLocale")
	public static String macAdressAdd(String MAC) {
		String mdes = MAC.replace(":", "");
		long s = StringtoHex(mdes) + 1;
		hexing = (int) (s & 0xffffffffl);
		// Carry past 48 bits is dropped, so "FF:FF:FF:FF:FF:FF" becomes "00:00:00:00:00:00".
		hexing2 = (int) ((s >> 32) & 0x0000ffff);
		String s_hexing = Integer.toHexString(hexing);

		String s_hexing2 = Integer.toHexString(hexing2);
		int mdesLenght = s_hexing.length();
		for (int i = mdesLenght; i < 8; i++) {
			s_hexing = "0" + s_hexing;
		}

		int mdes2 = s_hexing2.length();
		for (int i = mdes2; i < 4; i++) {
			s_hexing2 = "0" + s_hexing2;
		}
		String p = s_hexing2 + s_hexing;
		p = p.toUpperCase();
		String p2="";
		for (int i = 0; i < 6; i++) {
			String p1=p.substring(2*i+0, 2*i+2);
			p2+=(p1+":");
		}
		// Six pairs with colons make 18 characters; keeping 17 removes the trailing colon.
		p2= p2.substring(0, 17).toUpperCase();
		return p2;
	}

	public static long StringtoHex(String _str) {
		// 将string转化为int
		long _temp = 0;
		int _len = _str.length();
		for (int i = 0; i < _len; i++) {
			_temp <<= 4;
			char _chr = _str.charAt(i);
			long _temp2 = chartoInt(_chr);
			_temp |= _temp2;
		}
		return _temp;
	}

	/**
	 * Any character outside 0-9, a-f and A-F yields 65535, which StringtoHex ORs in as sixteen set
	 * bits.
	 */
	public static long chartoInt(char chr) {
		// 辅助函数stringtoInt
		long _temp = 65535;
		if (chr < '0')
			 _temp = 65535;
		else if (chr <= '9')
			_temp = chr - '0';
		else if ((chr <= 'f') && (chr >= 'a'))
			_temp = chr - 'a' + 10;
		else if ((chr <= 'F') && (chr >= 'A'))
			_temp = chr - 'A' + 10;

		return (_temp);

	}

}
