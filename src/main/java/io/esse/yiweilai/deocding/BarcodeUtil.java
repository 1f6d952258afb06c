package io.esse.yiweilai.deocding;

import android.app.Activity;
import android.text.format.DateFormat;

import java.io.UnsupportedEncodingException;

public class BarcodeUtil {
	/**
	 * True only if the range decoded with charset survives an encode and a second decode
	 * unchanged; an unsupported charset name gives false.
	 */
	public static boolean isCharset(String charset, byte[] bytes, int start, int length) {
		try {
			String s = new String(bytes, start, length, charset);
			byte[] b = s.getBytes(charset);
			String s2 = new String(b, charset);
			if (s2.equals(s)) {
				return true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void saveToDB(Activity mContext,String scan_type,String barcode_type,String key,String value){
		DateFormat.format("yyyy\ufffd\ufffdMM\ufffd\ufffddd\ufffd\ufffdkk\ufffd\ufffdmm\ufffd\ufffd", System.currentTimeMillis()).toString();
	}

	/**
	 * end is exclusive, and an empty range counts as valid UTF-8.
	 */
	public static boolean isUTF8(byte[] b, int start, int end) {
		for (int i = start; i < end; i++) {
			int lead = b[i] & 0xFF;
			// number of continuation bytes announced by the lead byte
			int trailing = 0;
			if (lead >= 0xC0 && lead <= 0xDF) {
				trailing = 1;
			} else if (lead >= 0xE0 && lead <= 0xEF) {
				trailing = 2;
			} else if (lead >= 0xF0 && lead <= 0xF7) {
				trailing = 3;
			} else if (lead >= 0xF8 && lead <= 0xFB) {
				trailing = 4;
			} else if (lead >= 0xFC && lead <= 0xFD) {
				trailing = 5;
			} else if (lead >= 0x80) {
				// a continuation byte without its lead, or 0xFE/0xFF, starts no character
				return false;
			}
			// Each announced byte must lie in 0x80..0xBF and before end, e.g. lead 0xE4 needs two;
			// i moves past them here.
			for (int k = 0; k < trailing; k++) {
				i++;
				int next = i < end ? b[i] & 0xFF : 0;
				if (next < 0x80 || next > 0xBF) {
					return false;
				}
			}
		}
		return true;
	}
}
