/*
 * Draws a book cover tile for a shelf: a cover or paper shadow, a book-vision backdrop, the cover
 * drawable, a vision shadow on top, a translucent tint and a pressed overlay, layered in that
 * order by onDraw. Most decoration drawables and layout settings are static, so the static setters
 * change every instance. They should run before views are sized, because onSizeChanged computes
 * all bounds once through CalcBounds. Touch handling keeps a CLICK bit in viewState while a press
 * stays still and inside the cover. The OnClickListener installed at construction forwards a click
 * only then, and only outside EDIT mode.
 */
package com.gardebex.english.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.gardebex.dictation.R;

public class BookCoverView extends View{
	/**
	 * The state flags are distinct single bits, so several can be combined in viewState;
	 * onTouchEvent sets and clears CLICK, and EDIT suppresses both the pressed overlay and the
	 * click callback.
	 */
	public final static int EDIT				= 0x00000001;		//编辑模式
	public final static int DOWNLOAD_ING		= 0x00000002;		//下载状态
	public final static int DOWNLOAD_PAUSE 		= 0x00000004;		//暂停状态
	public final static int DOWNLOAD_COMPLETE	= 0x00000008;		//下载完成状态
	public final static int DOWNLOAD_WAIT		= 0x00000010;		//下载等待状态
	public final static int DOWNLOAD_FAIL		= 0x00000020;		//下载失败状态
	public final static int DOWNLOAD_DECOMPRESSION = 0x00000040;	//下载解压状态
	public final static int CLICK 				= 0x00000080;		//点击状态
	
	private static final int FULL_COLOR			= 100;	//最大颜色深度
	
	private static final String TAG = "BookShelfItemView";

	/**
	 * touch_state only ever holds TOUCH_UP_BT_INVALID or TOUCH_DOWN_BT_INVALID; onTouchEvent sets
	 * it and reactToTouchState reads it.
	 */
	private int touch_state = TOUCH_UP_BT_INVALID;
	private int viewState = 0;
	
	private Context context = null;
	
	private static final int TOUCH_UP_BT_INVALID = 0;

	private static final int TOUCH_DOWN_BT_INVALID = 5;
	
	/**
	 * Static, so one drawable is shared by every BookCoverView; InitialComponents loads it only
	 * while it is still null.
	 */
	private static Drawable itemPressed = null;
	/**
	 * Cover size in pixels, shared by all instances through SetCoverWidthHeight; onMeasure, the
	 * bound calculations and getItemHeight all read it.
	 */
	public static int COVER_WIDTH = 195;
	public static int COVER_HEIGHT = 223;
	
	private OnBookCoverViewClickListener mBookSelectListener = null;
	private OnPositionUpdater mOnPositionUpdater;

	/**
	 * Tint drawn over the cover by DrawForground; its alpha starts at zero, so nothing shows until
	 * setBackgroundColor runs.
	 */
	private int forground_color = 0x00FFFFFF;
	private int progress_color = 0xFF0067DC;
	
	private int view_width = 0;
	private int view_height = 0;
	
	private Rect bound_bookName     		= new Rect();	//BOOK_NAME_AREA
	private Rect bound_bookCover    		= new Rect();	//BOOK_COVER_AREA
	private Rect bound_coverShadow  		= new Rect();	//SHADOW_AREA
	private Rect bound_paperShadow			= null;
	private Rect bound_bookvishion  		= new Rect();	//BOOK_VISION_AREA
	private Rect bound_VisionShadow 		= new Rect();	
	private Rect bound_bookPress	   		= new Rect();
	private Rect bound_downingprogress	    = new Rect();
	private Rect bound_downPauseProgress	= null;
	private Rect bound_downfilesize		 	= new Rect();
	private Rect bound_downCompresion		= new Rect();
	private Rect bound_downloadInfo		 	= new Rect();
	private Rect bound_downloadShadow	 	= new Rect();
	
	
	
	/**
	 * Multipliers of the cover size giving how far the vision and shadow images reach right of and
	 * below the cover's top-left corner; with a 195-wide cover the vision spans 195 * 1.054 =
	 * 205.53 pixels.
	 */
	private static float BOOK_VISION_RIGHT_EX 	= 1.054f;  
	private static float BOOK_VISION_BOTTOM_EX 	= 1.0f;  	//这里是主意，有些BookVision会全满，有些会有一部分不透明，所以根据不同的资源在这里作出设置
	private static float COVER_SHADOW_RIGHT_EX 	= 1.172f;
	private static float COVER_SHADOW_BOTTON_EX = 1.026f;
	private static float NAME_HEIGHT_SCALE      = 0.377f;
	
	/**
	 * Padding around the cover, added twice to the minimum width and height in onMeasure and used
	 * to grow the tint rectangle.
	 */
	private static final int CANVAS_MARGIN = 10;
	
	public static int marginTop = 0;

	private static Drawable bookVision = null;
	private static Drawable bookVisionShadow = null;
	private static Drawable coverShadow = null;
	private static Drawable  paperShadow = null;
	private static Drawable bookNameBgd = null;
	private static Drawable mAddItemPress = null;
	private static Drawable mAddItemNor   = null;
	private static int bookName_lineLimit = 3;								//书名显示行数
	private static int bookName_textSize = 20;								//字体大小
	private static int bookName_textColor = 0xFF000000;						//字体颜色
	/**
	 * Starts as 20 * (3 + 1) = 80. SetFontInfo and SetBookNameLineLimit recompute it.
	 */
	private static int BOOKNAME_HEIGHT = bookName_textSize * (bookName_lineLimit + 1); 
	//初始资源
	public Drawable bookCover = null;   	
	public Drawable referanceDrawable = null;
	private static boolean cover_shadow_on = true;
	private static boolean book_vision_on = true;
	private static boolean name_on_cover = false;
	private static boolean sPressOnCover = false;
	
	private Paint mNormalPaint = new Paint();
	private Paint mBookNamePaint = new Paint();
	private Paint mDownLoadTextPaint = new Paint();
	private Paint mDownloadPaint = new Paint();
	private Paint mTestPaint = new Paint();
	
    public interface OnBookCoverViewClickListener {
        void onBookCoverViewClick();
    }
    public interface OnPositionUpdater {
    	float updateY();
    }
    /**
     * Cleared once a press moves past PREVENT_SHAKE_OFT or touches outside the cover; both the
     * pressed overlay and the click callback require it to be true.
     */
    private boolean click_avaliable = true;
    private int mDownX = 0;
    private int mDownY = 0;
	private final int PREVENT_SHAKE_OFT = 5;
	
	/**
	 * Clears the callback of every shared and per-view drawable, so none keeps referring to this
	 * view once it leaves the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(bookNameBgd != null)
			bookNameBgd.setCallback(null);
		if(itemPressed != null)
			itemPressed.setCallback(null);
		if(mAddItemNor != null)
			mAddItemNor.setCallback(null);
		if(mAddItemPress != null)
			mAddItemPress.setCallback(null);
		if(coverShadow != null)
			coverShadow.setCallback(null);
		if(paperShadow != null)
			paperShadow.setCallback(null);
		if(bookVision != null)
			bookVision.setCallback(null);
		if(bookVisionShadow != null)
			bookVisionShadow.setCallback(null);
		if(bookCover != null)
			bookCover.setCallback(null);
		if(referanceDrawable != null)
			referanceDrawable.setCallback(null);
		System.gc();
	}
	public BookCoverView(Context pcontext, AttributeSet attributeSet, int style) {
		super(pcontext,attributeSet,style);
		initBookCoverView(pcontext);
	}
	public BookCoverView(Context pcontext, AttributeSet attributeSet) {
		super(pcontext,attributeSet);
		initBookCoverView(pcontext);
	}
	public BookCoverView(Context pcontext) {
		super(pcontext);
		initBookCoverView(pcontext);
	}

	/**
	 * Every constructor ends here; the listener starts as null, so clicks do nothing until
	 * setBookSelectListener is called.
	 */
	private void initBookCoverView(Context pcontext)
	{
		context = pcontext;
		setBookSelectListener(null);
		InitialComponents();
	}
	
	public static void setPlusItemDrawable(Drawable nor,Drawable press)
	{
		mAddItemNor = nor;
		mAddItemPress = press;
	}
	public static void setItemPress(BitmapDrawable press)
	{
		itemPressed = press;
	}
	
	public static void setbookNameBgDrawable(Drawable bookNamebg)
	{
		bookNameBgd = bookNamebg;
	}
	
	/**
	 * Changes the size for all instances; views already laid out keep their old bounds until their
	 * size changes again.
	 */
	public static void SetCoverWidthHeight(int width,int height)
	{
		COVER_WIDTH = width;
		COVER_HEIGHT = height;
	}
	
	/**
	 * Keeps BOOKNAME_HEIGHT in step with the limit: a limit of 2 with text size 20 gives 20 * 3 =
	 * 60 pixels.
	 */
	public static void SetBookNameLineLimit(int nameLineLimit)
	{
		bookName_lineLimit = nameLineLimit;
		BOOKNAME_HEIGHT = bookName_textSize * (bookName_lineLimit + 1);
	}
	/**
	 * A text size of zero or less leaves the size and name height unchanged, while the color is
	 * always taken; the paints read these values only in paintInit, during construction.
	 */
	public static void SetFontInfo(int bookNameTextSize,int bookNameTextColor)
	{
		if(bookNameTextSize > 0)
		{
			bookName_textSize = bookNameTextSize;
			BOOKNAME_HEIGHT = bookName_textSize * (bookName_lineLimit + 1);
		}
		bookName_textColor = bookNameTextColor;
	}
	public static void SetMarginTop(int mgin_top)
	{
		marginTop = mgin_top;
	}
	
	public static void SetCoverShadowOn(boolean onoroff)
	{
		cover_shadow_on = onoroff;
	}
	public static void SetBookVisionOn(boolean onoroff)
	{
		book_vision_on = onoroff;
	}
	public static void PrintBookNameOnCover(boolean onoroff)
	{
		name_on_cover = onoroff;
	}
	
	public static void setPressInCover(boolean onoroff)
	{
		sPressOnCover = onoroff;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if(width < (COVER_WIDTH+2*CANVAS_MARGIN)) width = COVER_WIDTH + 2*CANVAS_MARGIN;
		if(name_on_cover)
		{
			if(height < (COVER_HEIGHT + 2*CANVAS_MARGIN)) 
				height = COVER_HEIGHT + 2*CANVAS_MARGIN + marginTop;
		}
		else
		{
			if(height < (COVER_HEIGHT + 2*CANVAS_MARGIN+BOOKNAME_HEIGHT)) 
				height = COVER_HEIGHT + 2*CANVAS_MARGIN + BOOKNAME_HEIGHT + marginTop + 10;
		}
		int newWidth = width;
		int newHeight = height;
		setMeasuredDimension(newWidth, newHeight);
	}
	
	/**
	 * Gives the same heights as onMeasure's fallback but without its extra 10 pixels, so 323 with
	 * the defaults and the name below the cover.
	 */
	public static int getItemHeight()
	{
		if(name_on_cover)
		{
			return COVER_HEIGHT + 2*CANVAS_MARGIN + marginTop;
		}else
		{
			return COVER_HEIGHT + 2 * CANVAS_MARGIN + BOOKNAME_HEIGHT + marginTop;
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh); 	

		if (w > 0 && h > 0) {
			view_width = w;
			view_height = h;
			CalcBounds();			
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		int x = (int) event.getX();			  
        int y = (int) event.getY();		
        
		switch(event.getAction()){ 
		case MotionEvent.ACTION_CANCEL:
			viewState &= (~CLICK);
			touch_state = TOUCH_UP_BT_INVALID;
			break;
		case MotionEvent.ACTION_UP:		
			// Release clears the press and redraws to remove the overlay; click_avaliable is left
			// as it is, so the listener fired by super.onTouchEvent still sees it.
			initMoveFlag();
			touch_state = TOUCH_UP_BT_INVALID;
			viewState &= (~CLICK);
			invalidate();
			break;
		// A press records its start point, re-enables clicking and sets CLICK, so DrawItemPressed
		// shows the overlay on the next draw.
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
	    	mDownY = y;
	    	click_avaliable = true;
			touch_state = TOUCH_DOWN_BT_INVALID;
			viewState |= CLICK;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// CLICK is cleared when either axis moves more than 5 px, and the drag no longer
			// counts as a click.
			if((Math.abs(x - mDownX)>PREVENT_SHAKE_OFT)||(Math.abs(y - mDownY)>PREVENT_SHAKE_OFT))
			{
				viewState &= (~CLICK);
				click_avaliable = false;
			}
			break;
		default:
			touch_state = TOUCH_UP_BT_INVALID;
		}
		
		if(!reactToTouchState())
		{
			// A touch outside the cover disables the click for this gesture, so releasing beside
			// the cover does not trigger the listener.
			if(!bound_bookCover.contains(x, y))
			{				
				click_avaliable = false;
			}
			result = super.onTouchEvent(event);
		}
		
		return result;
	}
	
	private void initMoveFlag()
	{
		mDownX = 0;
		mDownY = 0;
	}
	
	@Override
	public float getY() 
	{
		float oftY = 0;
		if(mOnPositionUpdater!=null)
		{
			oftY = mOnPositionUpdater.updateY();	
		}
		Log.d(TAG, "getY:oftY "+oftY);
		return super.getY()+oftY;
	}

	/**
	 * Posts a redraw on every touch event and reports that nothing was handled here.
	 */
	private boolean reactToTouchState()
	{

		int nState = touch_state;

		boolean reacted = false;

		switch(nState){
		case TOUCH_UP_BT_INVALID:
			reacted = false;
			break;
		case TOUCH_DOWN_BT_INVALID:
			break;
		default:
			reacted = false;
		}

		postInvalidate();
		return reacted;
	}
	
	/**
	 * Reads the static font settings only once, so later SetFontInfo calls affect only views built
	 * afterwards; the download text is 2 pixels smaller than the name text.
	 */
	private void paintInit()
	{
		mBookNamePaint.setTextSize(bookName_textSize);
		mBookNamePaint.setColor(bookName_textColor);		
		mBookNamePaint.setAntiAlias(true);
		
		mDownLoadTextPaint.setTextSize(bookName_textSize - 2);
		mDownLoadTextPaint.setColor(0xffffffff);
		mDownLoadTextPaint.setAntiAlias(true);
		
		mDownloadPaint.setStrokeWidth(5);
		mDownloadPaint.setStyle(Paint.Style.FILL);
		mDownloadPaint.setAntiAlias(true);
		mDownloadPaint.setColor(progress_color);

		mTestPaint.setColor(0xff000000);
		mTestPaint.setAntiAlias(true);
		mTestPaint.setStrokeWidth(2);
		mTestPaint.setStyle(Paint.Style.STROKE);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		DrawBookCoverShadow(canvas,mNormalPaint);
		DrawBookVision(canvas,mNormalPaint);
		DrawBookCover(canvas,mNormalPaint);
		DrawBookVisionShadow(canvas,mNormalPaint);
		DrawForground(canvas,mNormalPaint);
		DrawItemPressed(canvas,mNormalPaint);
	}
	
	//绘制按下状态
	private void DrawItemPressed(Canvas canvas,Paint paint)
	{
		// The overlay needs a press that still counts as a click and no EDIT flag; with no cover
		// but an add-item image, the add-item pressed image fills the vision area instead of the
		// cover area.
		if(click_avaliable && (viewState&EDIT) == 0)
		{
			if((viewState & CLICK) == CLICK && itemPressed != null)
			{
				if(mAddItemPress != null && bookCover == null)
				{
					mAddItemPress.setBounds(bound_bookvishion);
					mAddItemPress.draw(canvas);
				}else
				{
					itemPressed.setBounds(bound_bookCover);
					itemPressed.draw(canvas);
				}
			}
		}
	}

	//绘制半透明白色遮罩，实现颜色变化
	private void DrawForground(Canvas canvas,Paint paint)
	{
		paint.setColor(forground_color);
		// The tint covers the cover plus CANVAS_MARGIN on every side.
		canvas.drawRect(bound_bookCover.left-CANVAS_MARGIN,bound_bookCover.top-CANVAS_MARGIN,
				bound_bookCover.right+CANVAS_MARGIN,bound_bookCover.bottom+CANVAS_MARGIN,
				paint);
	}
	
	//绘制BookCover阴影
	private void DrawBookCoverShadow(Canvas canvas,Paint paint)
	{
		// Either shadow is drawn only when coverShadow is loaded; with the vision image off, the
		// paper shadow, shifted 10 pixels left, takes its place.
		if(coverShadow!=null&&cover_shadow_on)
		{
			if(book_vision_on)
			{
				coverShadow.setBounds(bound_coverShadow);
				coverShadow.draw(canvas);
			}else
			{
				if(paperShadow!=null)
				{
					paperShadow.setBounds(bound_paperShadow);
					paperShadow.draw(canvas);
				}
			}
		}
	}
	
	//绘制书摘
	private void DrawBookVision(Canvas canvas,Paint paint)
	{
		if(book_vision_on&&bookVision!=null)
		{
			bookVision.setBounds(bound_bookvishion);
			bookVision.draw(canvas);
		}
	}	
	//绘制书摘阴影
	private void DrawBookVisionShadow(Canvas canvas,Paint paint)
	{
		if(book_vision_on&&bookVisionShadow!=null)
		{
			bookVisionShadow.setBounds(bound_VisionShadow);
			bookVisionShadow.draw(canvas);
		}
	}

	//绘制书封
	private void DrawBookCover(Canvas canvas,Paint paint)
	{
		if(bookCover != null)
		{
			bookCover.setBounds(bound_bookCover);
			bookCover.draw(canvas);
		}
	}
	
	private void SetViewClickAttribute()
	{
		setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(click_avaliable&&(mBookSelectListener!=null)&&((viewState&EDIT)==0))
				{
					mBookSelectListener.onBookCoverViewClick();
				}							
			}
		});
	}
	
	
	@Override
	public void setBackgroundColor(int color_percent) {
		int color_r_g_b = (color_percent)*255/FULL_COLOR;
		
		int alpha = (255-color_r_g_b);
		
		forground_color = alpha<<24|color_r_g_b<<16|color_r_g_b<<8|0xff;
	
		postInvalidate();
	}	
	/**
	 * Converts the green byte back to a percentage with integer division, so a value of 50 set
	 * earlier returns 127 * 100 / 255 = 49; with the initial tint it returns 100.
	 */
	public int getBackgroundColor()
	{
		int color = ((forground_color>>8)&0xff)*100/255;
		return color;
	}
	
	/**
	 * Shared drawables are loaded only while null, so the first view loads them and images passed
	 * to the static setters beforehand are kept. The name background is loaded only if names are
	 * on the cover at that moment, and the default cover is set after the click listener.
	 */
	private void InitialComponents()
	{			
		if(context != null)
		{
			if(coverShadow == null)
			{
				coverShadow = context.getResources().getDrawable(R.drawable.dictation_book_cover_shadow);
			}
			if(paperShadow == null)
			{
				paperShadow = context.getResources().getDrawable(R.drawable.dictation_paper_cover_shadow);
			}
			if(bookVision == null)
			{
				bookVision = context.getResources().getDrawable(R.drawable.dictation_bookvision_default);				
			}
			if(bookVisionShadow == null)
			{
				bookVisionShadow = context.getResources().getDrawable(R.drawable.dictation_bookvision_shadow);
			}
			if(bookNameBgd == null&&name_on_cover)
			{
				bookNameBgd = context.getResources().getDrawable(R.drawable.dictation_name_bgd);
			}		
			if(mAddItemNor == null)
			{
				mAddItemNor = context.getResources().getDrawable(R.drawable.dictation_add_item_nor);
			}
			if(mAddItemPress == null)
			{
				mAddItemPress = context.getResources().getDrawable(R.drawable.dictation_add_item_press);
			}			
			if(itemPressed == null)
			{
				itemPressed = context.getResources().getDrawable(R.drawable.dictation_item_pressed);
			}
			paintInit();
			bookCover = null;
			SetViewClickAttribute();
			bookCover = context.getResources().getDrawable(R.drawable.en_default_cover);
		}
	}
	
	private static int sNameBottomMargin = 10;
	private static int sNameLeftMargin = 0;
	private static int sNameRightMargin = 10;
	/**
	 * Uses the background's height when it is shorter than the cover, otherwise 37.7% of the
	 * cover; a 223-high cover gives 84 pixels, so the area ends 10 pixels above the cover bottom
	 * and starts 84 + 10 pixels above that.
	 */
	private void getStringInCoverArea(Rect stringRect,Drawable bgd)
	{
		int textAreaHeight = (bgd!=null&&bgd.getIntrinsicHeight()<bound_bookCover.height())?bgd.getIntrinsicHeight():(int)(bound_bookCover.height()*NAME_HEIGHT_SCALE);
		stringRect.left = bound_bookCover.left + sNameLeftMargin;
		stringRect.right = bound_bookCover.right - sNameRightMargin;
		stringRect.bottom = bound_bookCover.bottom - sNameBottomMargin;
		stringRect.top = stringRect.bottom-textAreaHeight-sNameBottomMargin;
	}
	
	
	public static void setNameAreaScale(int lefMargin,int rightMargin,int bottomMargin)
	{
		sNameLeftMargin = lefMargin;
		sNameRightMargin = rightMargin;
		sNameBottomMargin = bottomMargin;
	}
	
	/**
	 * Centers the cover horizontally and places its bottom CANVAS_MARGIN above the view's bottom:
	 * a 215-wide view gives left (215 - 195) / 2 = 10 and right 205.
	 */
	private void calcBaseCoverBound(){
		bound_bookCover.left = ((view_width-COVER_WIDTH)/2);
		bound_bookCover.bottom = view_height-CANVAS_MARGIN;
		bound_bookCover.top  = bound_bookCover.bottom - COVER_HEIGHT;
		bound_bookCover.right = ((view_width+COVER_WIDTH)/2);
	}
	
	private void calcNameBound(){
		// Turning on press-in-cover switches name_on_cover off for every instance, which also
		// changes onMeasure and getItemHeight, and fills bound_bookPress instead.
		if(sPressOnCover)
		{
			name_on_cover = false;
			getStringInCoverArea(bound_bookPress,bookNameBgd);
		}
		if(name_on_cover)
		{
			getStringInCoverArea(bound_bookName,bookNameBgd);
			
		}else
		{
			// Off the cover, the name band spans the cover's width, starts at marginTop +
			// CANVAS_MARGIN and is BOOKNAME_HEIGHT tall.
			bound_bookName.left = (view_width-COVER_WIDTH)/2;
			bound_bookName.top = marginTop+CANVAS_MARGIN;
			bound_bookName.bottom = bound_bookName.top+BOOKNAME_HEIGHT;
			bound_bookName.right = (view_width+COVER_WIDTH)/2;	
		}
	}
	
	private void calcCoverEffectBound(){
		bound_VisionShadow.set(bound_bookCover);
		//书摘区域
		bound_bookvishion.left = bound_bookCover.left;			
		// The cast comes after the addition, so with left 10 the vision's right edge is (int)(10 +
		// 205.53) = 215.
		bound_bookvishion.right = (int)(bound_bookCover.left+COVER_WIDTH*BOOK_VISION_RIGHT_EX);
		bound_bookvishion.top = bound_bookCover.top;			
		bound_bookvishion.bottom = (int)(bound_bookCover.top+COVER_HEIGHT*BOOK_VISION_BOTTOM_EX);	
		//阴影区域
		bound_coverShadow.left = bound_bookCover.left;
		bound_coverShadow.right = (int)(bound_bookCover.left+COVER_WIDTH*COVER_SHADOW_RIGHT_EX);
		bound_coverShadow.top = bound_bookCover.top;			
		bound_coverShadow.bottom = (int)(bound_bookCover.top+COVER_HEIGHT*COVER_SHADOW_BOTTON_EX);
		// A fresh copy is made on each call, so the paper shadow can shift 10 pixels left without
		// moving the cover shadow.
		bound_paperShadow = new Rect(bound_coverShadow);
		bound_paperShadow.offset(-10, 0);
	}
	
	/**
	 * The cover rectangle must be computed first, because the name, effect and download areas are
	 * all derived from it.
	 */
	private void CalcBounds()
	{
		calcBaseCoverBound();
		calcNameBound();
		calcCoverEffectBound();
		calcDownLoadArea();
	}
	
	/**
	 * Builds a 116-pixel square centered on the cover. The 30-high progress row starts (116 - 60)
	 * / 2 = 28 below its top, the file-size row sits just under it, the pause row is the progress
	 * row moved 35 down, and the decompression row starts (116 - 30) / 2 = 43 below the top.
	 */
	private void calcDownLoadArea(){
		bound_downloadInfo.left = bound_bookCover.centerX() - 58;
		bound_downloadInfo.right = bound_bookCover.centerX() + 58;
		bound_downloadInfo.top = bound_bookCover.centerY() - 58;
		bound_downloadInfo.bottom = bound_bookCover.centerY() + 58;
		
		bound_downloadShadow.set(bound_bookCover);
		bound_downingprogress.top = bound_downloadInfo.top+(bound_downloadInfo.height()-60)/2;
		bound_downingprogress.bottom = bound_downingprogress.top+30;
		bound_downingprogress.left = bound_downloadInfo.left;
		bound_downingprogress.right = bound_downloadInfo.right;
		
		bound_downPauseProgress = new Rect(bound_downingprogress);
		bound_downPauseProgress.offset(0, 35);
		
		bound_downfilesize.top = bound_downingprogress.bottom;
		bound_downfilesize.bottom = bound_downfilesize.top+30;
		bound_downfilesize.left = bound_downingprogress.left;
		bound_downfilesize.right = bound_downingprogress.right;
		
		bound_downCompresion.top = bound_downloadInfo.top + (bound_downloadInfo.height()-30)/2;
		bound_downCompresion.bottom = bound_downCompresion.top + 30;
		bound_downCompresion.left = bound_downfilesize.left;
		bound_downCompresion.right = bound_downfilesize.right;
		
	}
	
	public int GetState()
	{
		return viewState;
	}
	
	public void setBookSelectListener(
			OnBookCoverViewClickListener listener) {
		this.mBookSelectListener = listener;
	}

	/**
	 * A null drawable leaves the cover empty, which lets DrawItemPressed fall back to the add-item
	 * image.
	 */
	public void setBookCoverBg(Drawable db) {
		this.bookCover = db;
		invalidate();
	}
}
