/*
 * Captures stylus handwriting on a SurfaceView, renders it through the native pen engine and hands
 * the recorded points to a recognizer. On a size change the view allocates a pixel buffer, starts
 * the engine over it and creates the cache bitmap, which also registers the surface callback that
 * paints the background. Each stylus move lets the engine draw into the buffer, copies the changed
 * rectangle into the bitmap and redraws that rectangle on a new thread. Lifting the pen starts a 2
 * second timer. If no new stroke begins first, the points are recognized and the result, with a
 * cropped bitmap, goes to the listener.
 */
package com.gardebex.english.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gardebex.dictation.R;
import com.gardebex.hw.recognition.HWRecogBean;
import com.gardanex.penenginejni.HWPenEngine;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ClassName：WritingRecognSurfaceView
 * Describe：识别控件
 */
public class WritingRecognSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
	
	private int                  mViewWidth           = 0;                   //当前View的宽度
	private int                  mViewHeight          = 0;                   //当前View的高度
	/**
	 * Cleared on the first ACTION_DOWN and not set back anywhere in this class, so onReconStart is
	 * reported once per view instance.
	 */
	private boolean              mIsStart             = true;                //是否刚写字
	private PenDotBean           mPenDotBean          = new PenDotBean();    //笔的点集合
	/**
	 * Holds one int per pixel, width times height; the engine draws into it and the touch handler
	 * copies from it into mCacheBitmap.
	 */
	private int[]                mPDrawMemory;					            //绘制时动态申请的内存
	private Context              mContext             = null;                //上下文
	private Bitmap               mCacheBitmap         = null;                //绘制的Bitmap
	private Timer                mTimer               = null;                //计时器类
	private TimerTask            mTimerTask           = null;                //计时任务
	private HWRecogBean          mHwRecogBean         = null;                //识别工具类
	private RecogWordInfo        mRecogWordInfo       = null;                //识别结果信息单词+图片
	private WritingRecongnListener   mWritingRecongnListener  = null;             //笔书写的监听事件
	
	private final long           UNUSE_INIT_V         = 0;                   //未使用的变量初始值
	/**
	 * Zero means no engine; destory and onSizeChanged compare against UNUSE_INIT_V before
	 * releasing or replacing it.
	 */
	private long                 mEngine              = UNUSE_INIT_V;        //初始化笔识别引擎
	/**
	 * Filled by the engine with the changed area as left, top, right, bottom; width and height are
	 * taken as right minus left and bottom minus top.
	 */
	private int[]                mRect                = new int[4];          //绘制时的刷新区域
	private RefreshPool          mRefreshPool         = null;                //控件刷新
	/**
	 * The four bounds form the ink bounding box. All four at zero is taken to mean no stroke yet,
	 * which ACTION_DOWN and clearDrawView rely on.
	 */
	private float                mMinLeft             = 0;	                 //绘制区域最左边值
	private float                mMinTop              = 0;	                 //绘制区域最上边值
	private float                mMaxRight            = 0;	                 //绘制区域最右边值
	private float                mMaxBottom           = 0;	                 //绘制区域最下边值
	
	private static final float   PEN_WIDTH            = 4f;
	
	private Paint         mBmpPaint    = new Paint(Paint.DITHER_FLAG); //笔刷控件
	
	public WritingRecognSurfaceView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public WritingRecognSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public WritingRecognSurfaceView(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * 创建时绘制背景
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		// Runs only after initDrawView registers the callback, so the background first appears
		// after a layout pass with a positive size.
		setBitmap(holder);
	}
	
	/**
	 * 设置背景
	 * @param holder
	 */
	private void setBitmap(SurfaceHolder holder){
		// The background is drawn at its intrinsic size from the top left corner, without scaling
		// to the view.
		Bitmap bg = drawableToBitmap(mContext.getResources().getDrawable(R.drawable.dictation_write_view_background));
		Canvas canvas = holder.lockCanvas();
		canvas.drawBitmap(bg,0,0,null);
		holder.unlockCanvasAndPost(canvas);
	}
	
	private static Bitmap drawableToBitmap(Drawable drawable) { 
		// Renders the drawable into a new ARGB bitmap of the drawable's intrinsic width and
		// height.
		Bitmap bitmap = Bitmap.createBitmap( 
					drawable.getIntrinsicWidth(), 
					drawable.getIntrinsicHeight(), 
					Bitmap.Config.ARGB_8888); 
					Canvas canvas = new Canvas(bitmap); 
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable 
	                                         .getIntrinsicHeight()); 
					drawable.draw(canvas); 
					return bitmap; 
				}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	/**
	 * 设置 识别的回调函数
	 * @param writingReconListener
	 */
	public void setListener(WritingRecongnListener writingReconListener){
		mWritingRecongnListener = writingReconListener;
	}
	
	/**
	 * 设置识别的信息
	 * @param hwRecogBean
	 */
	public void setHWRecogBean(HWRecogBean hwRecogBean){
		mHwRecogBean = hwRecogBean;
	}
	
	/**
	 * 设置识别的结果信息 
	 * @param recogWordInfo
	 */
	public void setRecogWordInfo(RecogWordInfo recogWordInfo){
		mRecogWordInfo = recogWordInfo;
	}
	
	/**
	 * 布局时的Size改变事件
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewWidth = w;
		mViewHeight = h;
		
		// Only the first size change creates the cache bitmap here, while the pixel buffer and
		// engine below are replaced on every call.
		if(mCacheBitmap == null) {
			initDrawView(mViewWidth, mViewHeight);
		}
		
		mPDrawMemory = new int[mViewWidth * mViewHeight];
		// An engine tied to the old buffer is released first, and destory also cancels any pending
		// recognition timer.
		if(UNUSE_INIT_V != mEngine) {
			destory();
		}
		mEngine = HWPenEngine.initialize(mViewWidth, mViewHeight, mPDrawMemory);
		// Every engine this view starts gets the same color and PEN_WIDTH; onAttachedToWindow
		// repeats these calls.
		HWPenEngine.setColor(mEngine, (byte)0, (byte)0, (byte)0, (byte)255);//颜色
		HWPenEngine.setSize(mEngine, PEN_WIDTH);                             //大小
	}
	
	
    /**
     * 释放资源 
     * */
    public void destory(){
        // Repeated calls only stop the timer again, because mEngine is reset to the sentinel after
        // release.
        if(UNUSE_INIT_V != mEngine) {
            HWPenEngine.destroyEngine(mEngine);
            mEngine = UNUSE_INIT_V;
        }
        stopTimer();
    }
	
	
	/**
     * 初始化绘制视图，生成与控件大小相同的画布
     * @param w 视图的宽
     * @param h 视图的高
     */
    private void initDrawView(int w, int h) {
        // A zero or negative size, as before the first layout, leaves everything untouched.
        if(w > 0 && h > 0) {
            // The pool and the surface callback are set up once per instance, so this view is not
            // registered as a callback twice.
            if(mRefreshPool == null) {
                mRefreshPool = new RefreshPool(getHolder());
                getHolder().addCallback(this);
            }
            
            // The old bitmap is freed before the blank one replaces it, and the recorded dots are
            // cleared along with it.
            recycleBitmap();
            mCacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            if(mPenDotBean != null) {
            	mPenDotBean.clearPenDots();
            }
        }
    }
    
    /**
     * 释放资源
     * */
    private synchronized void recycleBitmap() {
        if(mCacheBitmap != null && !mCacheBitmap.isRecycled()) {
            mCacheBitmap.recycle();
            mCacheBitmap = null;
        }
        // Only a hint to the runtime to collect the freed bitmap memory.
        System.gc();
    } 
    
    public Bitmap getBitmap(){
    	if(mCacheBitmap != null && !mCacheBitmap.isRecycled()) {
    		//保持图片不靠笔画边，处理好边框坐标
    		final int exRect = 5;  //向外扩大的区域
    		// The stroke bounds grow by 5 px and are clamped to the bitmap. For example, x from 3
    		// to 100 in a 200-wide bitmap gives left 0 and right 105, and right 197 becomes 200.
    		// Local copies are padded, so the fields keep the exact ink box.
    		float left = mMinLeft < exRect ? 0 : mMinLeft - exRect;
    		float top = mMinTop < exRect ? 0 : mMinTop - exRect;
    		
    		// Right and bottom are raised to at least left and top, so the crop size can never be
    		// negative.
    		float right = mMaxRight < left ? left : mMaxRight;
    		float bottom = mMaxBottom < top ? top : mMaxBottom;
    		
    		right = right > mCacheBitmap.getWidth() - exRect ? mCacheBitmap.getWidth(): right + exRect;
    		bottom = bottom > mCacheBitmap.getHeight() - exRect ? mCacheBitmap.getHeight() : bottom + exRect;
    		System.out.println("left == " + left + " top == " + top + " right == " + right + " bottom == " + bottom 
    				+ " width == " + mCacheBitmap.getWidth() + " height == " + mCacheBitmap.getHeight());
    		
            Bitmap viewBmp;
            // When the padded box still has no width or height, a full copy of the cache bitmap is
            // returned instead of a crop.
            if(right - left > 0 && bottom - top > 0) {
                viewBmp = Bitmap.createBitmap(mCacheBitmap, (int)left, (int)top, (int)(right - left), 
                		(int)(bottom - top));
            } else {
            	viewBmp = Bitmap.createBitmap(mCacheBitmap);
            }
            return viewBmp;
        }
    	return null;
    }
    
    /**
     * 清除绘制视图
     */
    public synchronized void clearDrawView() {
        // Rebuilds a blank bitmap and clears the dots, then cancels any pending recognition, so
        // strokes cleared here are never recognized.
        initDrawView(mViewWidth, mViewHeight);
        stopTimer();
        // Zeroing the box makes the next ACTION_DOWN start a fresh box from its own point.
        mMinLeft = 0;
        mMinTop = 0;
        mMaxRight = 0;
        mMaxBottom = 0;
        if(mPDrawMemory != null) {
            Arrays.fill(mPDrawMemory, 0);
        }
        // mRect is set to the whole view before endStroke, so the engine receives the full area
        // rather than the last changed rectangle.
        if(mRect != null && mCacheBitmap != null) {
            mRect[0] = 0;
            mRect[1] = 0;
            mRect[2] = mViewWidth;
            mRect[3] = mViewHeight;
            invalidate();
            HWPenEngine.endStroke(mEngine, mRect);
        }
        // The background is painted straight onto the surface, since the cache bitmap is now
        // blank.
        setBitmap(getHolder());  //此大概需要立即重绘
    }
    
    
	/**
	 * 每一步事件的触发处理函数
	 */
	@Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
		//触摸类型
		int toolType = event.getToolType(0);
		// Finger touches are consumed without drawing; every other tool type goes on below.
		if(toolType == MotionEvent.TOOL_TYPE_FINGER){  //手指触摸
			return true;
		}
		
        int nPointerState = event.getAction();
        float fx = event.getX();                          //获取事件X坐标 
        float fy = event.getY();                          //获取事件Y坐标
        float fp = event.getPressure();                   //获取压力级别
        
        // The eraser end of the stylus does not draw; each of its events is reported through
        // onPenTop with the current result info.
        if(toolType == MotionEvent.TOOL_TYPE_ERASER){
        	mWritingRecongnListener.onPenTop(mRecogWordInfo);
        	System.out.println("pen === penTop");
        } else {
        	  switch (nPointerState) {
              case MotionEvent.ACTION_DOWN:              //按下
              	//第一个点的时候set回调接口,其余不用set
             	if(mIsStart){
             		mIsStart = false;
             		 //识别回调 1 开始书写 2 识别结果 写了字识别不为空才返回值
                 	mWritingRecongnListener.onReconStart();
             	}
              	
              	// A new stroke before the timer fires cancels it, so several strokes are
              	// recognized together once the pen stays up.
              	stopTimer();
              	
              	HWPenEngine.beginStroke(mEngine);
                //第一个点的时候初始化rect
                if(mMinLeft == 0 && mMinTop == 0 && mMaxRight == 0 && mMaxBottom == 0){
                	// Example: a first press at (40, 60) on a cleared view sets the box to 40, 60,
                	// 40, 60; later points only widen it through setDrawRect.
                	mMinLeft   = fx;
                	mMinTop    = fy;
                	mMaxRight  = fx;
                	mMaxBottom = fy;
                }else{
                	setDrawRect(fx, fy);
                }
              	mPenDotBean.addPenDots(fx, fy);
                break;
              case MotionEvent.ACTION_MOVE:              //移动
                // The engine draws this point into mPDrawMemory and writes the changed area into
                // mRect.
                HWPenEngine.strokePoint(mEngine, fx, fy, fp, mRect);
                //out of bounds 错误发生的时候，为确保不崩溃，故对引擎返回的参数作此判断
                if(mRect[0] >= 0 && mRect[1] >= 0 
                		&& mRect[2] - mRect[0] >= 0 && mRect[2] <= mCacheBitmap.getWidth()
                		&& mRect[3] - mRect[1] >= 0 && mRect[3] <= mCacheBitmap.getHeight()){
                    // Copies only the changed block, starting at width times top plus left with
                    // the width as row stride. With width 300 and rect 10, 20, 50, 40, the offset
                    // is 6010 and a 40 by 20 block is copied.
                    mCacheBitmap.setPixels(mPDrawMemory, mViewWidth * mRect[1] + mRect[0], mViewWidth, 
                    		mRect[0], mRect[1], mRect[2] - mRect[0], mRect[3] - mRect[1]);
                    // Each move starts a new RefreshThread that redraws just this rectangle of the
                    // surface.
                    mRefreshPool.invalidate(mRect);
                }
                mPenDotBean.addPenDots(fx, fy);
                
                setDrawRect(fx, fy);
                break;
              case MotionEvent.ACTION_UP:               //离开
                // The lift point widens the box but is not added to the dot list, so the stroke
                // marker follows the last move point directly.
                HWPenEngine.endStroke(mEngine, mRect);
                setDrawRect(fx, fy);
                
                //笔画结束标记
                mPenDotBean.addPenDots(-1.0f, 0.0f);
                //加载定时器
                startTimer();
                break;
              default: 
            		break;
              }
        }
        
        return true;
    }
	
	/**
	 * 自定义撤销功能
	 */
	 public void removeLastPoints(){
		 // Only the recorded dots change; the bitmap and pixel buffer are not redrawn here.
		 if(mPenDotBean != null){
			 mPenDotBean.removeLastPenDots();
		 }
	 }
	 
	 /**
      * 控件与窗口解绑 
      * */
     @Override
     protected void onDetachedFromWindow() {
         super.onDetachedFromWindow();
         // The engine and timer are released before the bitmap. mPDrawMemory is kept, so
         // onAttachedToWindow can tell that a size is already known.
         destory();
         recycleBitmap();
     }
     
     @Override
     protected void onAttachedToWindow() {
         super.onAttachedToWindow();
         // On a later attach, the engine and cache bitmap released at detach are made again.
         if(UNUSE_INIT_V == mEngine && mPDrawMemory != null) {
             initDrawView(mViewWidth, mViewHeight);
             Arrays.fill(mPDrawMemory, 0);
             mEngine = HWPenEngine.initialize(mViewWidth, mViewHeight, mPDrawMemory);
             HWPenEngine.setColor(mEngine, (byte)0, (byte)0, (byte)0, (byte)255);
             HWPenEngine.setSize(mEngine, PEN_WIDTH);
         }
     }
     
     /**
	 * 启动计时器,计算停留时间
	 */
	private synchronized void startTimer(){
		// Timer and task are made anew after each stopTimer, since a cancelled java.util.Timer
		// cannot be scheduled again.
		if(mTimer == null){
			mTimer = new Timer();
		}
		
		if(mTimerTask == null){
			mTimerTask = new TimerTask(){
				@Override
				public void run() {
					reconResult();
					stopTimer();
				}
			};
		}
		
		if(mTimer != null && mTimerTask != null){
			// The task first runs 2000 ms after the pen lifts, on the Timer's own thread. It stops
			// the timer on that first run, so the 1000 ms period does not repeat it.
			mTimer.schedule(mTimerTask, 2000L, 1000L);
		}
	}
	
	/**
	 * 识别结果,识别结果为空时不进行回调
	 */
	public synchronized void reconResult(){
		// Requires a live timer and task, so a call after stopTimer, or before any pen lift, does
		// nothing. mRecogWordInfo and mHwRecogBean must already be set, since they are used below
		// without checks.
		if(mTimer != null && mTimerTask != null 
				&& mPenDotBean != null && mWritingRecongnListener != null){
			stopTimer();
			//书写结束标记
			mPenDotBean.addPenDots(-1.0f, -1.0f);
			// The writing-end marker is appended first, after the last stroke's marker, so the
			// dots read here include it.
			short[] recogResultVal = mPenDotBean.getPenDots();
			if(recogResultVal != null){
				mRecogWordInfo.setmResultWordList(mHwRecogBean.getResult(recogResultVal));
				mRecogWordInfo.setmBitmap(getBitmap());
				mWritingRecongnListener.onReconResult(mRecogWordInfo);
			}
		}
	}
	
	/**
	 * 停止计时
	 */
	private synchronized void stopTimer(){  		
		if(mTimer != null){  
            mTimer.cancel();
            mTimer = null;
        }  

        if(mTimerTask != null){  
        	mTimerTask.cancel();  
            mTimerTask = null;  
        }
	}
	
	
	
	/**
	 * 设置绘制区域
	 * @param fx
	 * @param fy
	 */
	private void setDrawRect(float fx, float fy){
		//设置矩形的左上角的值
		if(fx < mMinLeft){
        	// The box only grows here; only clearDrawView resets it.
        	mMinLeft = fx;
        }
		if(fy < mMinTop){
        	mMinTop = fy;
        }
		//设置矩形的右下角的值
		if(fx > mMaxRight){
        	mMaxRight = fx;
        }
		if(fy > mMaxBottom){
        	mMaxBottom = fy;
        }
	}
	
	/** 
	 * 刷新控件 
	 * 
	 */
	class RefreshPool{
	        private SurfaceHolder holder = null;
	        RefreshThread thread = null;
	        
	        public RefreshPool(SurfaceHolder holder){
	            this.holder = holder;
	        }
	        
	        /**
	         * A new thread is created for every call; none is reused or joined.
	         */
	        public void invalidate(int[] rect) {
	            thread = new RefreshThread(holder);
	            thread.goon(rect);
	            thread.start();
	        }
	}
		
	/**
	 * 画线程，重绘Bitmap
	 * */    
	class RefreshThread extends Thread {
		private SurfaceHolder holder = null;
		private Rect r = new Rect();
	        
		public RefreshThread(SurfaceHolder holder){
			this.holder = holder;
		}
	        
		void goon(Rect rect) {
	            r = rect;
	        }
		    
		/**
		 * Copies the engine's values into this thread's own Rect, so later changes to mRect do not
		 * affect a pending redraw.
		 */
		void goon(int[] rect) {
		    if(rect != null){
		    	r.left   = rect[0];
		    	r.top    = rect[1];
		    	r.right  = rect[2];
		    	r.bottom = rect[3];
		    }
		}
	        
		public void run() {
			// Holding the view lock, which the synchronized methods share, keeps recycleBitmap and
			// clearDrawView from running while the bitmap is drawn.
			synchronized (holder) {
				synchronized (WritingRecognSurfaceView.this) {
				if(r != null && mCacheBitmap != null && !mCacheBitmap.isRecycled()){
					Canvas c=holder.lockCanvas(r);
	                
			    	if (c != null) {
			    		// Source and destination are the same rectangle, because the bitmap
			    		// matches the view's size and origin.
			    		c.drawBitmap(mCacheBitmap, r, r , mBmpPaint);
			    		holder.unlockCanvasAndPost(c);
			    	}
			     }
				}
			}
		}  
	}
	   
	/**
	 * 识别的回调
	 */
		   
	public interface WritingRecongnListener{
			
		/**
		 * onReconStart and onPenTop come from touch handling on the UI thread; onReconResult, when
		 * started by the pen-up timer, arrives on the timer thread.
		 */
		public void onReconStart();  	//识别的书写
		
		public void onPenTop(RecogWordInfo recogWordInfo);   //识别出橡皮
		public void onReconResult(RecogWordInfo recogWordInfo); // 返回识别结果
		
	}

}
