/*
 * Holds one word's index, English and Chinese text, recognition result list, bitmap and score. The
 * constructor sets the first three; the result list and bitmap stay null and the score stays 0
 * until their setters run. Getters hand back the stored objects themselves, so a list or bitmap
 * changed through a getter changes this object as well.
 */
package com.gardebex.english.view;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 识别单词信息
 * 
 */
public class RecogWordInfo {

    /* 单词索引 */
    private int mWordIndex = -1;

    /* 单词 - 英文 */
    private String mWordEn = null;

    /* 单词 - 中文 */
    private String mWordCh = null;

    /* 识别结果列表 */
    private ArrayList<String> mResultWordList = null;

    /* 记录文字结果Bitmap */
    private Bitmap mBitmap = null;

    /* 识别分值 */
    private int mScore = 0;

    /**
     * 构造函数
     * 
     * @param wordIndex
     *            单词索引，从0开始
     */
    public RecogWordInfo(final int wordIndex, final String wordEn, final String wordCh) {
        // The -1 default is always replaced here by the caller's index.
        mWordIndex = wordIndex;
        mWordEn = wordEn;
        mWordCh = wordCh;
    }

    public int getmWordIndex() {
        return mWordIndex;
    }

    public void setmWordIndex(int mWordIndex) {
        this.mWordIndex = mWordIndex;
    }

    public String getmWordEn() {
        return mWordEn;
    }

    public void setmWordEn(String mWordEn) {
        this.mWordEn = mWordEn;
    }

    public String getmWordCh() {
        return mWordCh;
    }

    public void setmWordCh(String mWordCh) {
        this.mWordCh = mWordCh;
    }

    public ArrayList<String> getmResultWordList() {
        return mResultWordList;
    }

    public void setmResultWordList(ArrayList<String> mResultWordList) {
        this.mResultWordList = mResultWordList;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    public void setmBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }

    public int getmScore() {
        return mScore;
    }

    public void setmScore(int mScore) {
        this.mScore = mScore;
    }
}
