/*
 * Holds one dictation word: its index, English and Chinese text, an audio buffer for each
 * language, and the user's handwritten answer with its result, score and writing time. The
 * handwriting is stored as bytes and converted by BitmapUtils on each get and set, which keeps the
 * object Serializable, since Bitmap itself is not.
 */
package com.gardebex.dictation.data;

import android.graphics.Bitmap;

import com.gardebex.english.util.BitmapUtils;

import java.io.Serializable;

public class DictationInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mWordIndex = -1;  		//词语索引
	private String mWordsEn = null;   //单词英文
	private String mWordsCh = null;   //单词中文
	private byte[] mEnAudioBuffer = null; //英文发音buff
	private byte[] mChAudioBuffer = null; //中文发音buff
	private byte[] mBitmapBuffer = null;
	private int mWriteResult = 0;   //0未评测 -1答错  1答对
	private int mWriteScore = 0;//总分
	private int mWriteTimeLen = 0; //书写时长ms
	private boolean mChecked = true;
	/**
	 * Result, score, time and image keep their defaults: unevaluated (0), 0, 0 and no bytes.
	 */
	public DictationInfo(int wordIndex, String wordsEn, String wordsCh, byte[] enAudioBuffer, byte[] chAudioBuffer) {
		super();
		this.mWordIndex    = wordIndex;
		this.mWordsEn      = wordsEn;
		this.mWordsCh      = wordsCh;
		this.mEnAudioBuffer = enAudioBuffer;
		this.mChAudioBuffer = chAudioBuffer;
	}

	public int getmWordIndex() {
		return mWordIndex;
	}

	public void setmWordIndex(int mWordIndex) {
		this.mWordIndex = mWordIndex;
	}

	public String getmWordsEn() {
		return mWordsEn;
	}

	public void setmWordsEn(String mWordsEn) {
		this.mWordsEn = mWordsEn;
	}

	public String getmWordsCh() {
		return mWordsCh;
	}

	public void setmWordsCh(String mWordsCh) {
		this.mWordsCh = mWordsCh;
	}

	/**
	 * Decodes a new Bitmap from the stored bytes on each call.
	 */
	public Bitmap getmWriteBitmap() {
		Bitmap bitmap = BitmapUtils.bytes2Bimap(mBitmapBuffer);
		return bitmap;
	}

	/**
	 * Encodes the image at once, so later changes to the passed Bitmap are not seen.
	 */
	public void setmWriteBitmap(Bitmap mWriteBitmap) {
		this.mBitmapBuffer = BitmapUtils.bitmap2Bytes(mWriteBitmap);
	}

	public int getmWriteResult() {
		return mWriteResult;
	}

	public void setmWriteResult(int mWriteResult) {
		this.mWriteResult = mWriteResult;
	}

	public int getmWriteScore() {
		return mWriteScore;
	}

	public void setmWriteScore(int mWriteScore) {
		// Negative scores are stored as 0, so -5 becomes 0; there is no upper limit.
		this.mWriteScore = (mWriteScore < 0) ? 0 : mWriteScore;
	}

	public int getmWriteTimeLen() {
		return mWriteTimeLen;
	}

	public void setmWriteTimeLen(int mWriteTimeLen) {
		this.mWriteTimeLen = mWriteTimeLen;
	}

	/**
	 * Returns the array itself, so writes into it change this object.
	 */
	public byte[] getmEnAudioBuffer() {
		return mEnAudioBuffer;
	}

	public void setmEnAudioBuffer(byte[] mEnAudioBuffer) {
		this.mEnAudioBuffer = mEnAudioBuffer;
	}

	public byte[] getmChAudioBuffer() {
		return mChAudioBuffer;
	}

	public void setmChAudioBuffer(byte[] mChAudioBuffer) {
		this.mChAudioBuffer = mChAudioBuffer;
	}

	public boolean ismChecked() {
		return mChecked;
	}

	public void setmChecked(boolean mChecked) {
		this.mChecked = mChecked;
	}
}
