package com.gardebex.english.view;

import java.io.Serializable;
import java.util.Arrays;

public class PenDotBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final int MAX_POINT_NUM = 2048;

    /**
     * Holds x,y pairs as shorts, with room for 2048 points plus one extra pair, 4098 entries in
     * all.
     */
    private short[] mPenDots = new short[(MAX_POINT_NUM << 1) + 2]; // 笔点坐标
    private int mPenDotsCnt = 0; // 笔点坐标的数量

    /**
     * 返回笔点座标列表
     * 
     * @return
     */
    public short[] getPenDots() {
        return mPenDots;
    }

    /**
     * 在笔点座标列表里新加一个点
     * 
     * @param x
     * @param y
     */
    public void addPenDots(final float x, final float y) {
        // mPenDotsCnt counts shorts, two per point, so this cap stops after 2048 points and later
        // dots are dropped.
        if (mPenDotsCnt < (MAX_POINT_NUM << 1)) {
            mPenDots[mPenDotsCnt] = (short) x;
            mPenDots[mPenDotsCnt + 1] = (short) y;
            mPenDotsCnt = mPenDotsCnt + 2;
        }
    }

    /**
     * 撤销最后一个笔点
     */
    public void removeLastPenDots() {

        // The first point is never removed.
        if (mPenDotsCnt > 2) {
            mPenDots[mPenDotsCnt - 1] = 0x00;
            mPenDots[mPenDotsCnt - 2] = 0x00;
            mPenDotsCnt = mPenDotsCnt - 2;
        }
    }

    /**
     * 获取笔点座标个数
     */
    public int getPenDotsCnt() {

        return mPenDotsCnt / 2;
    }

    /**
     * 擦除信息
     */
    public void clearPenDots() {
        Arrays.fill(mPenDots, (short) 0);
        mPenDotsCnt = 0;
    }
}
