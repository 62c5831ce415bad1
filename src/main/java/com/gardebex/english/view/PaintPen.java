/*
 * Builds one handwriting stroke as a Path of quadratic Bézier segments and records every raw touch
 * point in a PenDotBean. Callers drive it with touchDown, then touchMove per event, then touchUp.
 * draw paints the current path, and getRect returns the area covered by the last segment so only
 * that region needs redrawing. touchDown resets the path, so it holds one stroke at a time, while
 * the dot log keeps growing across strokes.
 */
package com.gardebex.english.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * 用以描绘手写笔迹</p>
 * 
 * 描绘逻辑采用贝塞尔曲线，可使笔迹更加平滑</p>
 * 根据记录的笔点进行描绘，手指即使不移动，同样会捕获多点，是提高手写精度的关键之一</p>
 */
public class PaintPen {

    private static final float TOUCH_TOLERANCE = 5; // 方法isMoved（）中的参数，通过两次点之间的差值判断手指是否移动

    private int mExtraBorder = 5; // 脏区域扩展的像素

    private float mCurrentX = 0;
    private float mCurrentY = 0;
    private float mCurveEndX = 0;
    private float mCurveEndY = 0;

    private Path mPath = null; // 笔的路径类
    private Rect mRect; // 保存脏区域

    protected Paint mPenPaint = null; // 笔的画笔属性
    /**
     * touchMove does nothing, not even logging, unless touchDown has run since the last touchUp.
     */
    private boolean bDownFlag = false; // 笔的down标志

    private PenDotBean penDotBean;

    /**
     * 构造函数，需要外部指定笔的构造参数
     * 
     * @param penWidth
     *            笔宽
     * @param penColor
     *            笔颜色
     * @param bEraserFlag
     *            橡皮擦标志
     */
    public PaintPen(float penWidth, int penColor, boolean bEraserFlag) {
        initPen(penWidth, penColor, bEraserFlag);
        mPath = new Path();
        mRect = new Rect();
        penDotBean = new PenDotBean();
    }

    public PenDotBean getPenDotBean() {
        return penDotBean;
    }

    /**
     * 触屏Down事件
     * 
     * @param x
     *            当前笔点X轴坐标
     * @param y
     *            当前笔点Y轴坐标
     */
    public void touchDown(final float x, final float y) {

        mPath.reset();
        mPath.moveTo(x, y);
        savePoint(x, y);
        mCurveEndX = x;
        mCurveEndY = y;
        bDownFlag = true;

        penDotBean.addPenDots(x, y);
    }

    /**
     * 用以笔的描绘
     * 
     * @param canvas
     *            画板
     */
    public void draw(final Canvas canvas) {

        if (canvas != null) {
            canvas.drawPath(mPath, mPenPaint);
        }
    }

    /**
     * 触屏Move事件
     * 
     * @param x
     *            当前笔点X轴坐标
     * @param y
     *            当前笔点Y轴坐标
     */
    public void touchMove(final float x, final float y) {

        if (bDownFlag && isMoved(x, y)) {
            // The dirty rectangle is the union of 5 px boxes around the old curve end, the control
            // point and the new curve end.
            mRect.set((int) mCurveEndX - mExtraBorder, (int) mCurveEndY - mExtraBorder, (int) mCurveEndX + mExtraBorder, (int) mCurveEndY + mExtraBorder);
            mRect.union((int) mCurrentX - mExtraBorder, (int) mCurrentY - mExtraBorder, (int) mCurrentX + mExtraBorder, (int) mCurrentY + mExtraBorder);

            // Each segment ends at the midpoint of the last saved point and the new point, with
            // the saved point as control. For example, saved (10,10) and new (20,30) give end
            // (15,20) with control (10,10).
            mCurveEndX = (mCurrentX + x) / 2;
            mCurveEndY = (mCurrentY + y) / 2;
            mRect.union((int) mCurveEndX - mExtraBorder, (int) mCurveEndY - mExtraBorder, (int) mCurveEndX + mExtraBorder, (int) mCurveEndY + mExtraBorder);

            drawBeziercurve();
            // The new point is saved only after drawing, so it becomes the next control point.
            // Smaller moves are not saved, so drift under 5 px accumulates against this point
            // until it passes the tolerance.
            savePoint(x, y);
        }

        // Every event while down is logged, including moves too small to extend the path.
        if (bDownFlag) {
            penDotBean.addPenDots(x, y);
        }
    }

    /**
     * 触屏Up事件
     */
    public void touchUp() {

        bDownFlag = false;

        // The point (-1, 0) is logged as a marker that closes the stroke in the dot record.
        penDotBean.addPenDots(-1, 0);
    }

    /**
     * 将当前笔点坐标赋值给mCurrentX和mCurrentY
     * 
     * @param x
     *            当前笔点X轴坐标
     * @param y
     *            当前笔点Y轴坐标
     */
    private void savePoint(final float x, final float y) {
        mCurrentX = x;
        mCurrentY = y;
    }

    /**
     * 判断手指是否移动
     * 
     * @param x
     *            当前笔点X轴坐标
     * @param y
     *            当前笔点Y轴坐标
     */
    private boolean isMoved(final float x, final float y) {
        final float dx = Math.abs(x - mCurrentX);
        final float dy = Math.abs(y - mCurrentY);
        // A move counts when either axis differs by at least 5 px from the last saved point: an
        // offset of (3,4) does not count, (0,5) does.
        return (dx >= TOUCH_TOLERANCE) || (dy >= TOUCH_TOLERANCE) ? true : false;
    }

    /**
     * 贝塞尔曲线描绘笔迹
     */
    private void drawBeziercurve() {
        mPath.quadTo(mCurrentX, mCurrentY, mCurveEndX, mCurveEndY);
    }

    /**
     * 清空笔路径
     */
    public void reset() {
        // Clears only the path; the dot log and dirty rectangle keep their contents.
        mPath.reset();
    }

    /**
     * 获取脏区域
     * 
     * @return 脏区域rect
     */
    public Rect getRect() {
        return this.mRect;
    }

    /**
     * 初始化笔的画笔属性
     * 
     * @param penWidth
     *            笔宽
     * @param penColor
     *            笔颜色
     * @param bEraserFlag
     *            橡皮擦标志
     */
    protected void initPen(final float penWidth, final int penColor, final boolean bEraserFlag) {

        // 设置画笔属性
        mPenPaint = new Paint();
        mPenPaint.setStrokeWidth(penWidth);
        mPenPaint.setColor(penColor);
        mPenPaint.setDither(true); // 防抖动
        mPenPaint.setAntiAlias(true);
        mPenPaint.setStyle(Paint.Style.STROKE);
        mPenPaint.setStrokeJoin(Paint.Join.ROUND);
        if (bEraserFlag) {
            mPenPaint.setStrokeCap(Paint.Cap.SQUARE);
            // DST_OUT makes the eraser stroke remove existing pixels instead of painting colour,
            // with square caps; the normal pen uses round caps.
            mPenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            mPenPaint.setStrokeCap(Paint.Cap.ROUND);
        }
    }
}
