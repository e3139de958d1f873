/*
 * Decodes hex text records into beans and step totals, with small string and bitmap helpers.
 * spliteList joins 40-character packets into one payload and cuts it into 12-character records;
 * StringToSport and StringToSleep then byte-swap a record with changeString and read three 16-bit
 * fields from it. SportTostep sums steps of consecutive beans that share a two-digit key taken
 * from their start time.
 */
package com.zalrinix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalrinix.bean.SleepBean;
import com.zalrinix.bean.Sportbean;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataUtil {

	/**
	 * Appends each byte's signed decimal value with no separator, so {0x0f, (byte) 0xf3} gives
	 * "15-13"; the result is not hex and cannot be split back into bytes.
	 */
	public static String ByteToString(byte[] buffer) {
		String whole = "";
		for (int i = 0; i < buffer.length; i++) {
			whole = whole + buffer[i];
		}
		return whole;
	}

	/**
	 * Swaps the two-digit pairs inside each four-character group: "A1B2C3D4E5F6" becomes
	 * "B2A1D4C3F6E5", turning three little-endian 16-bit words into big-endian text. Null or any
	 * length but 12 gives null.
	 */
	public static String changeString(String origin) {
		String changed = null;
		if (origin!=null&&origin.length()==12) {
			String sub1 = origin.substring(0, 2);
			String sub2 = origin.substring(2, 4);
			String sub3 = origin.substring(4, 6);
			String sub4 = origin.substring(6, 8);
			String sub5 = origin.substring(8, 10);
			String sub6 = origin.substring(10, 12);
			changed = sub2 + sub1 + sub4 + sub3 + sub6 + sub5;
		}
		return (changed);
	}

	/**
	 * Each field keeps its low 15 bits: raw "1027" swaps to "2710", giving 10000, while "0080"
	 * becomes 0x8000 and masks to 0. Non-hex characters throw NumberFormatException.
	 */
	public static Sportbean StringToSport(String sport) {
		Sportbean sportbean = null;
		String s = "";
		if (sport!=null&&sport.length() == 12) {
			s = changeString(sport);
			sportbean = new Sportbean();
			String s1 = s.substring(0, 4);
			int step1 = Integer.parseInt(s1, 16) & 0x7FFF;
			sportbean.setStep(step1);

			String s2 = s.substring(4, 8);
			int cal = Integer.parseInt(s2, 16) & 0x7FFF;
			sportbean.setCalorie(cal);

			String s3 = s.substring(8, 12);
			int len = Integer.parseInt(s3, 16) & 0x7FFF;
			sportbean.setLength(len);
		} 
		return sportbean;
	}

	public static SleepBean StringToSleep(String sleep) {
		SleepBean sleepBean = null;
		String s = "";
		if (sleep!=null&&sleep.length() == 12) {
			s = changeString(sleep);
			sleepBean = new SleepBean();
			// Skipping each word's first digit changes nothing, since the 0x7F mask keeps only
			// bits in the last two digits; raw "0580" swaps to "8005" and yields 5.
			String s2 = s.substring(1, 4);
			int x = Integer.parseInt(s2, 16) & 0x7F;
			sleepBean.setSleepx(x);

			String s3 = s.substring(5, 8);
			int y = Integer.parseInt(s3, 16) & 0x7F;
			sleepBean.setSleepy(y);

			String s4 = s.substring(9, 12);
			int z = Integer.parseInt(s4, 16) & 0x7F;
			sleepBean.setSleepz(z);

		}
		return sleepBean;
	}

	/**
	 * Entries of any length but 40 are ignored; the first two hex digits are the packet number.
	 * Packet 0 at position 0 adds characters 26 to 39, and a packet whose number matches its
	 * position modulo 127 adds characters 2 to 39 and becomes the reference for filler, so packet
	 * 1 at position 128 is accepted.
	 */
	public static List<String> spliteList(List<String> list) {
		
		List<String> countList = new ArrayList<String>();
		String tem = "";
		int initID;
		String store = "00000000000000000000000000000000000000";
		for (int i = 0; i < list.size(); i++) {
		     
			if (list.get(i).length() == 40) {	
				 initID = Integer.parseInt(list.get(i).substring(0, 2), 16);
				
			if(initID == i &&initID == 0){	
				tem = tem + list.get(i).substring(26, 40);
				
			}else if ((initID%127) == (i%127)&&initID!=0) {
			    store =list.get(i).substring(2, 40); 
				tem = tem + list.get(i).substring(2, 40);
		        }			
			  else if((initID%127)!= (i%127) && i != list.size()-1){				
				// lost packet: pad with filler matching the last received packet
				LogUtil.e("test", "第"+i+"号包丢了");
				// Filler is 38 characters; it holds 8s only if the last accepted packet has an 8
				// at offset 34 for even positions or offset 36 for odd ones. Before any packet is
				// accepted, store holds only zeros.
				if (i%2 == 0) {
					if (store.substring(34, 35).endsWith("8")) {
						tem = tem + "00800080008000800080008000800080008000";
					} else {
						tem = tem + "00000000000000000000000000000000000000";
					}	
				}
				else{	
					if (store.substring(36, 37).endsWith("8")) {
						tem = tem + "80008000800080008000800080008000800080";
					} else {
						tem = tem + "00000000000000000000000000000000000000";
					}						
				}
			}else if(initID != i &&i == list.size()-1){		
				LogUtil.e("test", "最后一个数据");
				tem = tem +list.get(i).substring(2, 40);
			}   
		
		}		
	}		

		// Trailing characters short of 12 are dropped: 52 characters give four records and lose
		// four.
		for (int i = 0; i <= tem.length() - 12; i = i + 12) {
			String strin = tem.substring(i, i + 12);
			countList.add(strin);
		}
		return countList;
	}

	public static String rollback(String str) {
		String str1 = "";
		// Reverses characters, not bytes: "A1B2" becomes "2B1A".
		for (int i = str.length() - 1; i >= 0; i--) {
			str1 = str1 + str.charAt(i);
		}
		return str1;
	}

	
	/**
	 * Keys are the number at characters 8 and 9 of each start time; a run of equal keys is summed
	 * and stored when the key changes, so keys 09, 09, 10 with steps 5, 7, 3 give {9=12, 10=3}. A
	 * key that comes back later overwrites its earlier sum. An empty list gives {-1=0}; null gives
	 * an empty map.
	 */
	public static HashMap<Integer, Integer> SportTostep(List<Sportbean> results) {
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		int time = -1;
		int stepnumber = 0;
		if (results != null) {
			for (Sportbean results1 : results) {
				if (time == -1) {
					time = Integer.parseInt(results1.getStartTime().substring(
							8, 10));
				} 
				 if (time == Integer.parseInt(results1.getStartTime()
						.substring(8, 10))) {
					stepnumber += results1.getStep();
					}  
				else {
					
					map.put(time, stepnumber);
					stepnumber = 0;
					time = Integer.parseInt(results1
							.getStartTime().substring(8, 10));
					stepnumber += results1.getStep();
				} 
			}
			map.put(time, stepnumber);
			return map;
		}
		return map;

	}
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	public static Bitmap Bytes2Bimap(byte[] b) {
		// Empty input returns null; decodeByteArray also returns null for bytes it cannot decode,
		// and a null array throws NullPointerException.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

}
