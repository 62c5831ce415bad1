/*
 * Wraps the native handwriting recognizer behind a list-of-strings API. The caller picks the
 * modes, then passes a stroke to getResult. That call fetches the first block of candidates and
 * then pulls further blocks until the native side returns none. Each raw block is a short array of
 * zero-terminated candidates, which dealResult decodes into Strings.
 */
package com.gardebex.hw.recognition;

import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

public class HWRecogBean {

	/**
	 * Each instance creates and owns its own native wrapper, and every public method delegates to
	 * it.
	 */
	HWRecogJni hwRecogJni;

	/** 全角符号 */
	public static final int PEN_SYMBOL_FULL = 0;

	/** 全角特殊符号 */
	public static final int PEN_SYMBOL_FULL_SPECIAL = 1;

	/** 半角符号 */
	public static final int PEN_SYMBOL_HALF = 2;

	/** 半角特殊符号 */
	public static final int PEN_SYMBOL_HALF_SPECIAL = 3;
	
	/**
	 * Bit flags for the first argument of setRecogMode, and they may be ORed together; for example
	 * PEN_ENGLISH | PEN_NUM gives 0x5.
	 */
	public static final int PEN_ENGLISH = 0x1;
	public static final int PEN_CHINA = 0x1<<1;
	public static final int PEN_NUM = 0x1<<2;
	public static final int PEN_SYMBOL = 0x1<<3;

	public HWRecogBean() {
		hwRecogJni = new HWRecogJni();
	}

	public int open(String cnLibFileName, String enLibFileName,
			String enUserLibFileName) {
		return hwRecogJni.open(cnLibFileName, enLibFileName, enUserLibFileName);
	}

	public void close() {
		hwRecogJni.close();
	}

	public void setRecogMode(int recogMode, int symbolRecogTyep) {
		hwRecogJni.setRecogMode(recogMode, symbolRecogTyep);
	}

	/**
	 * Candidate i of every later block is appended to candidate i of the first list, after a
	 * space, and that list is edited in place. Later candidates beyond the first list's size are
	 * dropped; for example, ["a","b"] then ["c"] gives ["a c","b"].
	 */
	public ArrayList<String> getResult(short[] stroke) {
		ArrayList<String> lCodeList = getFirstBlockResult(stroke);
		ArrayList<String> lCodeListTmp = null;
		ArrayList<String> lCodeListTotal = lCodeList;
		while ((lCodeListTmp = getNextBlockResult()) != null) {
			for (int i = 0; i < lCodeListTotal.size(); i++) {
				String str = lCodeListTotal.get(i);
				if (i < lCodeListTmp.size()) {
					str += " " + lCodeListTmp.get(i);
				}
				lCodeListTotal.set(i, str);
			}
		}
		return lCodeListTotal;
	}

	public ArrayList<String> getFirstBlockResult(short[] stroke) {
		short[] lCodeBuf = hwRecogJni.getResult(stroke);
		ArrayList<String> lCodeList = null;
		if (lCodeBuf != null) {
			lCodeList = dealResult(lCodeBuf);
		}
		return lCodeList;
	}

	/**
	 * Takes no stroke, so it only makes sense after getFirstBlockResult has fed one to the native
	 * side.
	 */
	public ArrayList<String> getNextBlockResult() {
		short[] lCodeBuf = hwRecogJni.getNextBlockResult();
		ArrayList<String> lCodeList = null;
		if (lCodeBuf != null) {
			lCodeList = dealResult(lCodeBuf);
		}
		return lCodeList;
	}

	private ArrayList<String> dealResult(short[] lCodeBuf) {
		// Each candidate is a run of non-zero code units ending in 0, and a second 0 ends the
		// block; for example {A,0,B,C,0,0} yields "A" and "BC".
		if (lCodeBuf[0] == 0) {
			return null;
		}
		int index = 0;
		int sIndex;
		ArrayList<String> lCodeList = new ArrayList<String>();
		byte[] lCodeTmp = new byte[100];
		// At most ten candidates are read, and each must fit in 50 code units because lCodeTmp
		// holds 100 bytes.
		for (int j = 0; j < 10; j++) {

			Arrays.fill(lCodeTmp, (byte) 0);
			sIndex = 0;
			while (lCodeBuf[index] != 0) {
				lCodeTmp[sIndex++] = (byte) ((lCodeBuf[index] >> 8) & 0xFF);
				lCodeTmp[sIndex++] = (byte) (lCodeBuf[index] & 0xFF);
				index++;
			}
			lCodeList.add(new String(lCodeTmp, 0, sIndex, Charset
					.forName("unicode")));
			index++;
			if (lCodeBuf[index] == 0) {
				break;
			}
		}
		for (int i = 0; i < lCodeList.size(); i++) {
			Log.d("\ufffd\ufffd\ufffd\ufffd\u02b6\ufffd\ufffd\ufffd\ufffd", i + ": " + lCodeList.get(i));
		}
		return lCodeList;
	}

}
