/*
 * Captures stylus strokes, has a native pen engine draw them into an int pixel buffer, and copies
 * each changed region of that buffer into a cached bitmap that onDraw paints. onSizeChanged must
 * run first, because it builds the bitmap, the buffer and the engine handle that the touch path
 * uses. Each stroke's points go to a dot collector with end markers, while the bounds fields track
 * the ink box. Lifting the pen starts a 2000 ms countdown. The next pen-down cancels it; otherwise
 * reconResult sends the dots to the recognizer and posts the words and a cropped bitmap to the
 * listener.
 */
package com.gardebex.english.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gardebex.hw.recognition.HWRecogBean;
import com.gardanex.penenginejni.HWPenEngine;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class WritingRecognView extends View{

	private int mViewWidth = 0;
	private int mViewHeight = 0;
	private boolean mEnableWriting = false;
	/**
	 * True until the first pen-down. Nothing sets it back, so onReconStart fires once per view
	 * instance.
	 */
	private boolean mIsStart = true;

	private PenDotBean mPenDotBean = new PenDotBean();

	/******手写识别相关******/
	private Bitmap mCacheBitmap = null;
	/**
	 * Buffer of width*height ints handed to HWPenEngine.initialize, indexed y*width + x. After
	 * each strokePoint, its changed region is copied into mCacheBitmap.
	 */
	private int[] mPDrawMemory;

	private Timer mTimer = null;
	private TimerTask mTimerTask = null;

	private HWRecogBean mHwRecogBean = null;
	private RecogWordInfo mRecogWordInfo = null;
	private WritingRecongnListener mWritingRecongnListener = null;

	private final long UNUSE_INIT_V = 0;
	/**
	 * Engine handle, where UNUSE_INIT_V (0) means none. destory resets it to 0, so a second call
	 * frees nothing.
	 */
	private long mEngine = UNUSE_INIT_V;
	/**
	 * Filled by the engine with the changed region, read as left, top, right, bottom.
	 */
	private int mRect[] = {0, 0, 0, 0};

	private static final float PEN_WIDTH = 4.0f;

	/**
	 * Ink bounding box in view pixels, grown by setDrawRect and read by getBitmap for cropping.
	 */
	private float mMinLeft = 0;
	private float mMinTop = 0;
	private float mMaxRight = 0;
	private float mMaxBottom = 0;

	public WritingRecognView(Context context) {
		this(context, null);
	}

	public WritingRecognView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WritingRecognView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(WritingRecongnListener writingReconL) {
		mWritingRecongnListener = writingReconL;
	}

	public void setHWRecogBean(HWRecogBean hwRecogBean) {
		mHwRecogBean = hwRecogBean;
	}

	public void setRecogWordInfo(RecogWordInfo recogWordInfo) {
		mRecogWordInfo = recogWordInfo;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewWidth = w;
		mViewHeight = h;

		// The bitmap is rebuilt only when the size differs; an equal size keeps the current ink.
		if (null == mCacheBitmap || mCacheBitmap.getWidth() != mViewWidth || mCacheBitmap.getHeight() != mViewHeight)
			initDrawView(mViewWidth, mViewHeight);

		mPDrawMemory = new int[mViewWidth * mViewHeight];
		
		// The old engine is tied to the old buffer and size, so it is freed before a new one is
		// made. destory also stops any pending countdown.
		if(UNUSE_INIT_V != mEngine) {
			destory();
		}

		mEngine = HWPenEngine.initialize(mViewWidth, mViewHeight, mPDrawMemory);
		// Color and pen size are set on every new handle.
		HWPenEngine.setColor(mEngine, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xff);
		HWPenEngine.setSize(mEngine, PEN_WIDTH);
		enableWriting(true);
	}

	public void destory() {
		if (UNUSE_INIT_V != mEngine) {
			HWPenEngine.destroyEngine(mEngine);
			mEngine = UNUSE_INIT_V;
		}
		stopTimer();
	}

	/**
	 * A zero or negative size leaves the old bitmap and dots untouched. Otherwise a blank bitmap
	 * replaces the old one and the collected dots are dropped.
	 */
	private void initDrawView(int w, int h) {
		if (w > 0 && h > 0) {
			recycleBitmap();
			mCacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

			if (null != mPenDotBean)
				mPenDotBean.clearPenDots();
		}
	}

	private void recycleBitmap() {
		if (null != mCacheBitmap && !mCacheBitmap.isRecycled()) {
			mCacheBitmap.recycle();
			mCacheBitmap = null;
		}
		System.gc();
	}

	/**
	 * Returns null without a live bitmap. Example: box 3..50 by 10..60 in a 100x100 bitmap gives
	 * left 0, top 5, right 55, bottom 65.
	 */
	public Bitmap getBitmap() {

		Bitmap tmpBitmap = null;

		if (null != mCacheBitmap && !mCacheBitmap.isRecycled()) {
			// getBitmap pads local copies of the bounds, so the bounds fields keep the exact ink
			// box.
			final int EX_RECT = 5;	// 笔迹区域四周留出的边距，并限制在CacheBitmap范围内
			float left = mMinLeft < EX_RECT ? 0 : mMinLeft - EX_RECT;
			float top = mMinTop < EX_RECT ? 0 : mMinTop - EX_RECT;

			// Right and bottom never fall below left and top, so an empty box yields zero size and
			// takes the full-copy branch.
			float right = mMaxRight < left ? left : mMaxRight;
			float bottom = mMaxBottom < top ? top : mMaxBottom;

			// Near the edge the side snaps to the full size, e.g. right 97 in a 100-wide bitmap
			// becomes 100 rather than 102.
			right = right > (mCacheBitmap.getWidth() - EX_RECT) ? mCacheBitmap.getWidth() : right + EX_RECT;
			bottom = bottom > (mCacheBitmap.getHeight() - EX_RECT) ? mCacheBitmap.getHeight() : bottom + EX_RECT;

			System.out.println("left == " + left + " top == " + top + " right == " + right + " bottom == " + bottom + " width == " + mCacheBitmap.getWidth() + " height == " + mCacheBitmap.getHeight());

			if (right - left > 0 && bottom - top > 0)
				tmpBitmap = Bitmap.createBitmap(mCacheBitmap, (int)left, (int)top, (int)(right - left), (int)(bottom - top));
			else
				tmpBitmap = Bitmap.createBitmap(mCacheBitmap);
		}

		return tmpBitmap;
	}

	/**
	 * Wipes the bitmap, dots, bounds and pixel buffer, and cancels a pending recognition.
	 */
	public synchronized void clearDrawView() {
		initDrawView(mViewWidth, mViewHeight);
		stopTimer();
		mMinLeft = 0;
		mMinTop = 0;
		mMaxRight = 0;
		mMaxBottom = 0;

		if(mPDrawMemory != null)
			Arrays.fill(mPDrawMemory, 0); // 清除缓存
		// 将mRect重置为整个视图区域
		if(mRect != null && mCacheBitmap != null && UNUSE_INIT_V != mEngine) {
			mRect[0] = 0;
			mRect[1] = 0;
			mRect[2] = mViewWidth;
			mRect[3] = mViewHeight;
			// 刷新图像
			invalidate();
			// 结束当前笔画
			HWPenEngine.endStroke(mEngine, mRect);
		}

	}

	public void enableWriting(boolean enable) {
		mEnableWriting = enable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only pointer 0 is read. Finger touches, and any touch while writing is off, are ignored,
		// but true is still returned, so the view keeps the gesture.
		int penType = event.getToolType(0);

		// 手指触摸不进行书写
		if (penType != MotionEvent.TOOL_TYPE_FINGER && mEnableWriting) {
			final int action = event.getAction();
			final float x = event.getX();
			final float y = event.getY();
			final float press = event.getPressure();


			// The listener is called without a null check, so setListener must run before a stylus
			// touches the view.
			if (penType == MotionEvent.TOOL_TYPE_ERASER) {
				// 手写笔倒笔
				mWritingRecongnListener.onPenTop(mRecogWordInfo);
				System.out.println("pen === penTop");
			} else {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (mIsStart) {
						mIsStart = false;
						// 识别开始，发送回调事件
						mWritingRecongnListener.onReconStart();
					}

					// 手指按下屏幕时，如果存在识别结果Bitmap的倒计时查询，则停止
					stopTimer();
					HWPenEngine.beginStroke(mEngine);

					// All-zero bounds mean no ink yet, so the first pen-down seeds the box from
					// its own point instead of growing it from the origin.
					if (mMinLeft == 0 && mMinTop == 0 && mMaxRight == 0 && mMaxBottom == 0) {
						mMinLeft = x;
						mMinTop = y;
						mMaxRight = x;
						mMaxBottom = y;
					} else {
						setDrawRect(x, y);
					}

					// Points are recorded for the recognizer separately from what the engine
					// draws.
					mPenDotBean.addPenDots(x, y);
					invalidate();

					break;
				case MotionEvent.ACTION_MOVE:
					// 手指或手写笔（或鼠标）在屏幕上移动过程中
					// 参数（手写建模，x坐标，y坐标，压力值，一个长度为4的int数组用于储存修改区域）
					HWPenEngine.strokePoint(mEngine, x, y, press, mRect);

					// 取出修改区域并限制在Bitmap范围内，区域为空时改为全局刷新
					int rx = Math.max(mRect[0], 0);
					int ry = Math.max(mRect[1], 0);
					// Example: rect {-3, 10, 120, 40} in a 100x100 bitmap clamps to x 0, y 10, w
					// 100, h 30.
					int rw = Math.min(mRect[2], mCacheBitmap.getWidth()) - rx;
					int rh = Math.min(mRect[3], mCacheBitmap.getHeight()) - ry;

					if(rw <= 0 || rh <= 0) {
						invalidate();		// 局部刷新超出Bitmap边际，调用全局刷新并不影响正常使用
					} else {
						// 在局部刷新之前先把引擎绘制的像素更新到mCacheBitmap
						mCacheBitmap.setPixels(mPDrawMemory, mViewWidth * ry + rx, mViewWidth, rx, ry, rw, rh);
						invalidate(mRect[0], mRect[1], mRect[2], mRect[3]);// 只对矩形框内的图像进行重绘
					}

					mPenDotBean.addPenDots(x, y);
					setDrawRect(x, y);

					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// 手指或笔型离开屏幕或鼠标左键放开
					// 关闭当前笔画的建模
					HWPenEngine.endStroke(mEngine, mRect);
					setDrawRect(x, y);
					// (-1, 0) marks the end of a stroke in the dot list; reconResult later appends
					// (-1, -1) to close the sample.
					mPenDotBean.addPenDots(-1, 0);

					// Each pen-up restarts the countdown and the next pen-down stops it, so
					// recognition runs only after a pause in writing.
					startTimer();
					invalidate();
					break;
				default:
					break;
				}
			}
		}

		return true;
	}
	
	/**
	 * Only the dot list changes; the drawn ink and the bounds stay.
	 */
	public void removeLastPoints() {
		if (null != mPenDotBean)
			mPenDotBean.removeLastPenDots();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (null != mCacheBitmap) {
			canvas.drawBitmap(mCacheBitmap, 0, 0, null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Writing stays off until a later onSizeChanged turns it back on.
		mEnableWriting = false;
		destory();
		recycleBitmap();
	}

	private synchronized void startTimer() {
		// 抬笔后开启倒计时2000ms，期间没有新的ACTION_DOWN事件则进行识别
		if (null == mTimer)
			mTimer = new Timer();

		if (null == mTimerTask) {
			// The task runs on the Timer's thread, not the UI thread, so reconResult and its
			// listener call run there too.
			mTimerTask = new TimerTask() {

				@Override
				public void run() {
					reconResult();
					stopTimer();
				}
			};
		}

		if (null != mTimer && null != mTimerTask)
			mTimer.schedule(mTimerTask, 1 * 2000, 1 * 1000);
	}

	/**
	 * Acts only while a countdown is armed and the listener, info and collector are set.
	 * setHWRecogBean must also have been called. Stopping the timer first keeps one countdown from
	 * giving two results.
	 */
	public synchronized void reconResult() {
		if (null != mTimer && null != mTimerTask && null != mPenDotBean && null != mWritingRecongnListener && null != mRecogWordInfo) {
			stopTimer();

			mPenDotBean.addPenDots(-1, -1);
			short[] v = mPenDotBean.getPenDots();
			if (null != v)
			{
				mRecogWordInfo.setmResultWordList(mHwRecogBean.getResult(v));
				mRecogWordInfo.setmBitmap(getBitmap());
				mWritingRecongnListener.onReconResult(mRecogWordInfo);
			}
		}
	}

	/**
	 * A cancelled Timer cannot be reused, so both fields are cleared and startTimer creates fresh
	 * ones.
	 */
	private synchronized void stopTimer() {
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}

		if (null != mTimerTask) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * Grows the box to include (x, y); it never shrinks it.
	 */
	private void setDrawRect(float x, float y) {
		if (x < mMinLeft)
			mMinLeft = x;

		if (y < mMinTop)
			mMinTop = y;

		if (x > mMaxRight)
			mMaxRight = x;

		if (y > mMaxBottom)
			mMaxBottom = y;
	}

	/**
	 * onReconResult comes on the timer thread when the countdown triggers it, so UI work there
	 * needs posting to the main thread.
	 */
	public interface WritingRecongnListener {
		void onReconStart();
		void onReconResult(RecogWordInfo recogWordInfo);
		void onPenTop(RecogWordInfo recogWordInfo);
	}
}
