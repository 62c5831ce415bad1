/*
 * Draws pen strokes into a bitmap and turns them into handwriting-recognition candidates. The
 * native HWPenEngine draws each stroke into the shared mPixels buffer and reports the changed
 * rectangle in mRect. flashRect copies that region into mBitmap and invalidates it. Each point is
 * also stored as an x,y pair of shorts in mRecognition. Pen-up adds a separator and schedules a
 * delayed message; if no new stroke begins first, RecognitionHandler ends the buffer, wipes the
 * drawing, calls native recognition and passes the decoded candidates to the listener. The
 * constructor or init must run first, since it creates the bitmap, the buffers and mHandle.
 */
package com.gardanex.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.gardebex.handwritelib.ExEditText;
import com.gardebex.handwritelib.HandWriteRecognitionView;
import com.gardanex.penenginejni.HWPenEngine;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StrokeView extends View
{

	/**
	 * When true, finger touches are consumed without drawing, so only non-finger tools draw.
	 */
	private boolean mUseOnlyForPen = true;

	/**
	 * Receives the whole point buffer and returns candidate text as two-byte units, which
	 * getUCSString decodes.
	 */
	public native byte[] recognition(short[] pen_points_array);

	public native void nativeSetRecogModeChi(); // 识别汉字

	public native void nativeSetRecogModeEng(); // 识别拉丁字母

	public native void nativeSetRecogModeAll(); // 识别汉字、拉丁字母、符号

	private final String TAG = "StrokeView";

	static
	{
		System.loadLibrary("handwrite");
	}

	boolean mIsMove = false;

	private Bitmap mBitmap;

	private int width;
	private int height;

	/**
	 * Written by the native engine; flashRect reads [0],[1] as left and top and [2],[3] as right
	 * and bottom.
	 */
	private int[] mRect = new int[4];// 上次有笔迹发生变化的笔迹范围
	/**
	 * width*height ARGB buffer that the engine draws into; flashRect copies changed parts of it
	 * into mBitmap.
	 */
	private int[] mPixels;// 显示笔迹位图
	private int[] mBackgroundPixels;// 底图
	private long mHandle;

	/**
	 * Holds x, y, width and height of an area where a pen-down is refused; see isInTouchOver.
	 */
	private float[] mOverTouch = new float[4];

	private final int RECOG_SIZE = 4096;

	/**
	 * Interleaved x,y shorts, with -1,0 after each stroke and -1,-1 before recognition; 4096
	 * shorts hold at most 2048 entries.
	 */
	private short[] mRecognition = new short[RECOG_SIZE];
	private int mRecognition_index = 0;

	private RecognitionHandler mRecognitionHandler = new RecognitionHandler();
	private final int HANDLER_TO_RECONGNITION = 0;
	/** 抬笔后延迟识别的时间(毫秒) */
	private final int RECONGNITION_SLEEP = 1000;
	/** 悬停离开消息 */
	private final int HANDLER_TO_HOVER_LEAVE = 1;
	private List<String> mResult = new ArrayList<String>();
	private final int IS_OCR_ENOUGH_POINTS = 30;

	/**
	 * Bounding box of the current stroke: start tracks the minimum, end the maximum.
	 */
	private float mStartX = 0;
	private float mStartY = 0;
	private float mEndX = 0;
	private float mEndY = 0;

	private long mDownTime = -1;
	private long mUpTime = -1;

	/**
	 * True from sendToOcr until the delayed recognition has run; while set, hover-leave is not
	 * reported.
	 */
	public boolean isOCR = false;

	public interface RecognitionListerner
	{
		public void onRecognitionResult(List<String> result);
	}

	private RecognitionListerner mRecognitionListerner;
	private boolean isHoving = false;

	// 获取控件的宽高
	public StrokeView(Context c, int width, int height)
	{
		super(c);

		this.setClickable(true);
		mContext = c;
		this.width = width;
		this.height = height;

		if (mBitmap == null)
		{
			try
			{
				mBitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				mPixels = new int[width * height];
			} catch (Exception e)
			{
				Toast t = Toast
						.makeText(mContext, "error", Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}
		}
		mCanvas = new Canvas(mBitmap);
		mBitmap.eraseColor(0x00000000);

		// Copies the freshly erased, fully transparent bitmap into mPixels, so the engine starts
		// from a blank buffer.
		mBitmap.getPixels(mPixels, 0, width, 0, 0, width, height);
		mHandle = HWPenEngine.initialize(this.width, this.height, mPixels);

		// 设置背景颜色
		HWPenEngine.setColor(mHandle, (byte) 0, (byte) 0, (byte) 0, (byte) 0);

		// 画笔颜色
		int mColor = Color.BLACK;
		// The engine takes the channels in B, G, R, A order; Color.BLACK (0xFF000000) gives 0, 0,
		// 0 and an alpha byte of 0xFF.
		HWPenEngine.setColor(mHandle, getB(mColor), getG(mColor),
				getR(mColor), getA(mColor));

		// 设置画笔宽度
		HWPenEngine.setSize(mHandle, 3.0f);
	}

	/**
	 * 按新的宽高重新初始化画布和笔迹引擎
	 */
	public void init(int width, int height)
	{
		this.setClickable(true);
		this.width = width;
		this.height = height;

		// Builds a new bitmap, pixel buffer and engine handle at the new size, so strokes drawn
		// before are not kept.
		mBitmap = null;
		if (mBitmap == null)
		{
			try
			{
				mBitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				mPixels = new int[width * height];
			} catch (Exception e)
			{
				Toast t = Toast
						.makeText(mContext, "error", Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}
		}
		mCanvas = new Canvas(mBitmap);
		mBitmap.eraseColor(0x00000000);

		mBitmap.getPixels(mPixels, 0, width, 0, 0, width, height);
		mHandle = HWPenEngine.initialize(this.width, this.height, mPixels);

		// 设置背景颜色
		HWPenEngine.setColor(mHandle, (byte) 0, (byte) 0, (byte) 0, (byte) 0);

		// 画笔颜色
		int mColor = Color.BLACK;
		HWPenEngine.setColor(mHandle, getB(mColor), getG(mColor),
				getR(mColor), getA(mColor));

		// 设置画笔宽度
		HWPenEngine.setSize(mHandle, 3.0f);
	}

	private Context mContext;

	private byte getA(int color)
	{
		// The byte cast keeps only the low 8 bits, so sign extension from the shift does not
		// matter: 0xFF000000 yields (byte)0xFF.
		return (byte) ((0xff000000 & color) >> 24);
	}

	private byte getR(int color)
	{
		return (byte) ((0xff0000 & color) >> 16);
	}

	private byte getG(int color)
	{
		return (byte) ((0xff00 & color) >> 8);
	}

	private byte getB(int color)
	{
		return (byte) (0xff & color);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Tool type 1 is MotionEvent.TOOL_TYPE_FINGER and 4 is TOOL_TYPE_ERASER; both are consumed
		// here without drawing.
		if (event.getToolType(0) == 1 && mUseOnlyForPen)
		{
			// 仅限笔输入时忽略手指触屏
			return true;
		} else if (event.getToolType(0) == 4)
		{
			// 橡皮檫
			return true;
		} else
		{
			int x = (int) event.getX(), y = (int) event.getY();

			// Input other than a stylus (tool type 2) draws with a fixed pressure of 0.8.
			float pressure = 0.8f;
			if (event.getToolType(0) == 2)
			{
				pressure = event.getPressure();
			}
			if (event.getToolType(0) == 4)
			{
				pressure = event.getPressure();
			}

			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:

				// Returning false on a down leaves the gesture unconsumed, so the view gets no
				// further events from it.
				if (isInTouchOver(event.getX(), event.getY()))
				{
					Log.d(TAG, "isInTouchOver11111111111111111111111111");
					return false;
				}

				// mIsMove stays true until up or cancel, so a second down in the same stroke does
				// not start a new one.
				if (!mIsMove)
				{
					// Cancelling the pending recognition lets this stroke join the same character
					// as the strokes before it.
					mRecognitionHandler.removeMessages(HANDLER_TO_RECONGNITION);
					// Stopping at RECOG_SIZE-4 keeps room for the -1,0 separator and the -1,-1
					// terminator; when the buffer is full, everything is cleared and no stroke
					// starts.
					if (mRecognition_index < (RECOG_SIZE - 4))
					{
						HWPenEngine.beginStroke(mHandle);
						mRecognition[mRecognition_index++] = (short) x;
						mRecognition[mRecognition_index++] = (short) y;
						mIsMove = true;
					} else
					{
						clear();
						break;
					}

					mStartX = x;
					mStartY = y;
					// The maxima are set to 0 rather than the down point, so the first move sets
					// them.
					mEndX = 0;
					mEndY = 0;
					mDownTime = System.currentTimeMillis();

				}
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mRecognition_index < (RECOG_SIZE - 4))
				{
					mRecognition[mRecognition_index++] = (short) x;
					mRecognition[mRecognition_index++] = (short) y;

					if (x < mStartX)
					{
						mStartX = x;
					}

					if (y < mStartY)
					{
						mStartY = y;
					}

					if (x > mEndX)
					{
						mEndX = x;
					}

					if (y > mEndY)
					{
						mEndY = y;
					}

					// The engine draws the segment into mPixels and writes its dirty rectangle
					// into mRect, which flashRect then pushes to the bitmap.
					HWPenEngine.strokePoint(mHandle, x, y, pressure, mRect);
					flashRect(true);
				} else
				{
					clear();
				}

				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Cancel and up are handled alike: the stroke ends and recognition is scheduled.
				HWPenEngine.endStroke(mHandle, mRect);
				mUpTime = System.currentTimeMillis();
				if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER)
				{

				}
				mIsMove = false;
				if (mRecognition_index < (RECOG_SIZE - 4))
				{
					// The -1,0 pair marks the end of a stroke in the point stream.
					mRecognition[mRecognition_index++] = -1;
					mRecognition[mRecognition_index++] = 0;
					sendToOcr();
				} else
				{
					clear();
					break;
				}

				invalidate();

				break;
			}

			return true;
		}
	}

	/**
	 * The inequalities are strict, so points on the edge count as outside; for {10,10,100,50},
	 * only x in (10,110) and y in (10,60) is inside.
	 */
	private boolean isInTouchOver(float x, float y)
	{
		if (mOverTouch != null)
		{
			if (x > mOverTouch[0] && y > mOverTouch[1]
					&& x < (mOverTouch[0] + mOverTouch[2])
					&& y < (mOverTouch[1] + mOverTouch[3]))
			{
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}

	}

	public void setRecognitionListerner(RecognitionListerner listener)
	{
		mRecognitionListerner = listener;
	}

	public void setRecogRangeCHI()
	{
		nativeSetRecogModeChi();
	}

	public void setRecogModeEng()
	{
		nativeSetRecogModeEng();
	}

	public void setRecogModeAll()
	{
		nativeSetRecogModeAll();
	}

	public void toRecognition()
	{
		// Replaces the contents of mResult with the candidates decoded from the native result.
		getUCSString(recognition(mRecognition), mResult);
	}

	// 延迟识别及悬停离开的消息处理
	public class RecognitionHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case HANDLER_TO_RECONGNITION:
				Log.d(TAG, "the handwrite will to recognition ~~");
				// After the -1,-1 terminator, the index goes back to 0 so the next stroke writes
				// from the start. The stored points stay in the array for the toRecognition call
				// below.
				mRecognition[mRecognition_index++] = -1;
				mRecognition[mRecognition_index++] = -1;
				mRecognition_index = 0;
				clear();
				toRecognition();
				if (mRecognitionListerner != null)
				{
					mRecognitionListerner.onRecognitionResult(mResult);
				}
				isOCR = false;
				break;
			case HANDLER_TO_HOVER_LEAVE:
				// Leave is reported only when no stroke is in progress and no recognition is
				// pending.
				if (mViewHoverListerner != null && !isOCR && !mIsMove)
				{
					mViewHoverListerner.onHoverLeave();
				}
				break;
			}
		}

	}

	public static int HWRC_CHS_SINGLE = 1; // CHINESE SINGLE CHARACTER
	public static int HWRC_CHS_SENTENCE = 2; // CHINESE SENTENCE
	public static int HWRC_LATIN_WORD = 3; // LATIN WORD

	public static long ALC_GB18030 = 0xf;
	public static long ALC_ALPHA = 0x600;

	/**
	 * Reads at most 1024 bytes as two-byte units and swaps each pair before decoding. A zero unit
	 * closes the current candidate, and two zero units in a row stop the scan. For example, 41 00
	 * 00 00 00 00 decodes 00 41, adds it at the zero unit at index 2, and stops there. Null input
	 * only empties the list.
	 */
	public static void getUCSString(byte[] resultBytes, List<String> mResult)
	{
		if (resultBytes != null)
		{
			mResult.clear();
			String str = null;

			byte[] tempB = new byte[2];
			StringBuffer result = new StringBuffer();

			for (int i = 0; i < 1024; i++)
			{
				if (i % 2 == 0)
				{
					if (resultBytes[i] == 0x00 && resultBytes[i + 1] == 0x00)
					{
						str = new String(result);
						mResult.add(str);

						result = new StringBuffer("");
					} else
					{
						try
						{
							tempB[0] = resultBytes[i + 1];
							tempB[1] = resultBytes[i];
							str = new String(tempB, "ucs-2");
							result.append(str);

						} catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
						}
					}
				}

				if (i % 2 == 0 && resultBytes[i] == 0x00 && resultBytes[i + 1] == 0x00
						&& resultBytes[i + 2] == 0x00
						&& resultBytes[i + 3] == 0x00)
				{
					break;
				}
			}
		} else
		{
			mResult.clear();
		}

	}

	public ExEditText mExEditText;

	public void setEditText(ExEditText exEditText)
	{
		mExEditText = exEditText;
	}

	/**
	 * Measures the edit text's own text with its paint and puts the cursor at the first index
	 * where the running width reaches textX. With widths 10,10,10, textX 15 gives 1, and textX 35
	 * gives 3.
	 */
	public void setSelection(float textX)
	{
		if (mExEditText != null)
		{

			Log.d(TAG, "mExEditText.this.getPaddingLeft();=>"
					+ this.getPaddingLeft());

			float widthPixels = 0;

			float TEXT_SIZE = mExEditText.getTextSize();
			Paint p = mExEditText.getPaint();
			p.setTextSize(TEXT_SIZE);

			float[] widths = new float[mExEditText.getText().length()];
			p.getTextWidths(mExEditText.getText().toString(), widths);

			for (int i = 0; i < widths.length; i++)
			{
				// Widths are summed as floats. Widths 10.6 and 10.6 sum to 10.6, then 21.2.
				widthPixels += widths[i];
				if (widthPixels >= textX)
				{
					Log.d(TAG, "mExEditText.setSelection(i)=>" + i);
					mExEditText.setSelection(i);
					break;
				}
			}

			if (textX > widthPixels)
			{
				mExEditText.setSelection(widths.length);
			}

		}
	}

	public void setOnlyUserForPen(boolean useOnlyForPen)
	{
		mUseOnlyForPen = useOnlyForPen;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		return super.dispatchTouchEvent(ev);
	}

	private HandWriteRecognitionView.ControlListener mControlListener;

	public void setControlListener(HandWriteRecognitionView.ControlListener cl)
	{
		mControlListener = cl;
	}

	@Override
	public void onHoverChanged(boolean hovered)
	{
		super.onHoverChanged(hovered);
	}

	@Override
	public boolean onHoverEvent(MotionEvent event)
	{
		if (mViewHoverListerner != null && event.getAction() == MotionEvent.ACTION_HOVER_EXIT)
		{
			// Leave is reported 500 ms after hover exit, and the handler checks its conditions
			// again at that time.
			mRecognitionHandler.sendEmptyMessageDelayed(HANDLER_TO_HOVER_LEAVE,
					500);
		}

		return super.onHoverEvent(event);
	}

	public void sendToOcr()
	{
		isOCR = true;
		// A new ACTION_DOWN before this delay expires removes the message.
		mRecognitionHandler.sendEmptyMessageDelayed(HANDLER_TO_RECONGNITION,
				RECONGNITION_SLEEP);
	}

	public interface ViewHoverListerner
	{
		public void onHoverLeave();
	}

	private ViewHoverListerner mViewHoverListerner;

	public void setViewHoverListerner(ViewHoverListerner vl)
	{
		mViewHoverListerner = vl;
	}

	public void clear()
	{
		Log.d(TAG, "clear");

		// Rewinds the point buffer, blanks the bitmap and mPixels, then marks the whole view as
		// changed.
		mRecognition_index = 0;
		if (mBitmap != null)
		{
			// SRC mode replaces the pixels with transparent ones instead of blending over them.
			mCanvas.drawColor(0x00, PorterDuff.Mode.SRC);
		}
		Arrays.fill(mPixels, 0);
		mRect[0] = 0;
		mRect[1] = 0;
		mRect[2] = width;
		mRect[3] = height;
		Log.d(TAG, "mRect[2]:" + mRect[2] + " mRect[3]:" + mRect[3]);
		flashRect(true);

		HWPenEngine.endStroke(mHandle, mRect);
	}

	/** Canvas */
	Canvas mCanvas;

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mBitmap != null)
		{
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
	}

	public void setTouchOver(float[] rectFsCursorOver)
	{
		mOverTouch = rectFsCursorOver;
	}

	public byte[] nativeRecognition()
	{
		return recognition(mRecognition);
	}

	private void flashRect(boolean paintInvalid)
	{
		// Clamps mRect into the view before copying, so the region passed to setPixels stays
		// inside the bitmap.
		if (mRect[0] < 0)
		{
			mRect[0] = 0;
		}
		if (mRect[1] < 0)
		{
			mRect[1] = 0;
		}
		if (mRect[2] > width)
		{
			mRect[2] = width;
		}
		if (mRect[3] > height)
		{
			mRect[3] = height;
		}
		if (mRect[2] < 0)
		{
			mRect[2] = 0;
		}
		if (mRect[3] < 0)
		{
			mRect[3] = 0;
		}
		if (mRect[0] >= width)
			mRect[0] = width - 1;
		if (mRect[1] >= height)
			mRect[1] = height - 1;

		int x, y, w, h;
		x = mRect[0];
		y = mRect[1];
		w = mRect[2] - mRect[0];
		h = mRect[3] - mRect[1];

		if (w > 0 && h > 0 && mBitmap != null)
		{
			// mPixels and the bitmap share row stride width, so the offset is y*width+x; with
			// width 100 and rect {10,20,30,50}, this copies a 20x30 block from offset 2010.
			mBitmap.setPixels(mPixels, y * width + x, width, x, y, w, h);

			if (paintInvalid)
			{
				// 更新显示界面
				invalidate(x, y, x + w, y + h);
			}
		}
	}

	/**
	 * Afterwards, onDraw and flashRect skip drawing because mBitmap is null.
	 */
	public void freeMemery()
	{
		if (mBitmap != null)
		{
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
