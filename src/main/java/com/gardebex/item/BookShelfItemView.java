/*
 * Draws one slot of a bookshelf grid as a custom View. A normal item shows the cover, its shadows,
 * the name, badges, download progress and the edit, info, continue and update buttons; the add
 * item shows only its own image. Static setters set sizes, fonts and layout flags for all
 * instances, and most images are static fields loaded once from assets. SetBookInfo binds the
 * data, and onSizeChanged runs CalcBounds to lay out every rectangle that onDraw and onTouchEvent
 * later read. Touches become touch_state, which reactToTouchState turns into pressed images and
 * listener calls; taps and long presses go through View's click listeners, and a swipe or a held
 * hover over the cover fires its own listener.
 */
package com.gardebex.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.gardebex.bookshelf.BookInfo;
import com.gardebex.bookshelf.BookSelectListener;
import com.gardebex.bookshelf.BookShelfOnSlideListener;
import com.gardebex.bookshelf.DownloadBookInfo;
import com.gardebex.bookshelf.OnSlideDirectionListener;
import com.gardebex.bookshelf.OnSyncBookShelfSelectListener;
import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.util.AssetsObtain;
import com.gardebex.util.Utility;

import java.util.ArrayList;

/**
 * Each instance keeps its own rectangles, paints and button state lists, while layout options and
 * most images live in static fields shared by every item, so a static setter affects every item
 * that measures, lays out or draws afterwards.
 */
public class BookShelfItemView extends View
{
    private static final String TAG = "BookShelfItemView";

    /**
     * SetState removes the EDIT bit for a book whose name equals this string, so that book never
     * shows the delete button and never reacts to it.
     */
    private static final String   UNREMOVEABLE_BOOK_NAME_0        = "生词库";

    /**
     * Width factor for the book-edge image: with COVER_WIDTH 157 the image ends at (int)(left +
     * 162.18), about 5 px past the cover's right edge.
     */
    private static  final float   BOOK_VISION_RIGHT_EX            = 1.033f;     //this is empirical value , no means
    private static  final float   BOOK_VISION_BOTTOM_EX           = 1.0f;

    /**
     * Per-view button drawables with two custom states, built in InitialComponents and switched
     * between BT_PRESSED and BT_UNPRESSED by reactToTouchState.
     */
    private StateListDrawable     del_background;
    private StateListDrawable     info_background;
    private StateListDrawable     continueLearn;
    private StateListDrawable     mBtUpdate;
    /**
     * Each of these two listeners is stored only once: setOnSlideListener and
     * setOnItemHoverListener ignore later calls while one is already set.
     */
    private BookShelfOnSlideListener    mOnSlideListener;
    private OnItemHoverListener         mOnItemHoverListener;
    /**
     * Caches the line breaks of the book name, used only when the name is drawn left-aligned on
     * the cover.
     */
    private ParseNameInfo               mParseNameInfo;
    /**
     * Supplies the extra Y offset that getY adds to the View's own position.
     */
    private OnPositionUpdater           mOnPositionUpdater;

    /**
     * Single-value state sets for the button StateListDrawables; each state list is built with
     * addState for exactly these two arrays, so the values 1 and 2 only need to differ.
     */
    private final int[]           BT_PRESSED                      = { BT_STATE_PRESSED };
    private final int[]           BT_UNPRESSED                    = { BT_STATE_UNPRESSED };

    /**
     * Cover size in pixels, shared by all items and changed by SetCoverWidthHeight; onMeasure,
     * getItemHeight and every rectangle computed in CalcBounds derive from it.
     */
    public  static int            COVER_WIDTH                     = 157;
    public  static int            COVER_HEIGHT                    = 209;
    /**
     * Share of the cover height given to an on-cover text band when no shorter band image sets it:
     * a 209 px cover gives (int)(209 * 0.377) = 78 px.
     */
    private static float          NAME_HEIGHT_SCALE               = 0.377f;

    /**
     * Extra space above the name area, added to the measured height and to the top of the
     * above-cover name rectangle.
     */
    public  static int            marginTop                       = 0;

    /**
     * Decides whether items install a long-click listener; it is read when the click attributes
     * are set up and when SetBookInfo refreshes them, so a change affects items built or bound
     * afterwards.
     */
    private static boolean        sLongClickEnable                = true;
    private static int            bookName_lineLimit              = 3;
    private static int            bookName_textSize               = 20;
    private static int            bookName_textColor              = 0xFF424143;
    /**
     * Computed once when the class loads from the initial values, 20 * (3 + 1) = 80, so later
     * SetFontInfo or SetBookNameLineLimit calls leave it unchanged.
     */
    private static int 	          BOOKNAME_HEIGHT                 = bookName_textSize * (bookName_lineLimit + 1);

    /**
     * Together with book_vision_on this picks the book shadow, the paper shadow or no shadow in
     * DrawBookCoverShadow.
     */
    private static boolean        cover_shadow_on                 = true;
    /**
     * When false the continue button is neither drawn nor hit-tested.
     */
    private static boolean        continue_enable                 = true;
    private static boolean        book_vision_on                  = true;

    //在封面上显示书名
    private static boolean        name_on_cover                   = false;
    /**
     * Draws the press string in a band on the cover; layout and drawing then force name_on_cover
     * to false, so the name moves above the cover.
     */
    private static boolean        sPressOnCover                   = false;
    private static boolean        name_with_cover                 = true;
    /**
     * Maximum number of lines for the press string.
     */
    private static int            press_lineLimit                 = 1;

    /**
     * Vertical gap in pixels between drawn text lines; ParseNameInfo also multiplies it by the
     * text size to get the slack kept at the right edge.
     */
    private final static int      LINE_GAP                        = 2;

    /**
     * Last classified touch: a TOUCH_DOWN_* value after a press on a button, a TOUCH_UP_* value
     * after a release on that same button, and an INVALID value otherwise.
     */
    private int touch_state                                        = TOUCH_UP_BT_INVALID;

    /**
     * Bit set of CLICK, EDIT and DOWNLOAD_* flags; SetBookInfo seeds it from the book's download
     * state and SetState replaces it whole.
     */
    private int viewState                                          = 0;
    private boolean itemOnDrag                                     = false;

    private Context       context                                  = null;
    public  BookInfo      bookInfo                                 = null;
    private BookSelectListener  bookSelectListener                 = null;
    /**
     * Overlay colour that DrawForground paints over the cover; it starts fully transparent and is
     * rebuilt by setBackgroundColor.
     */
    private int		      forground_color                          = 0x00FFFFFF;
    private int           progress_color                           = 0xFF0067DC;

    /**
     * Set only by onSizeChanged for positive sizes; every rectangle below is computed from these
     * two values.
     */
    private int		      view_width   	                           = 0;
    private int		      view_height  	                           = 0;
    /**
     * Layout rectangles in view coordinates, filled by CalcBounds; for each button the same
     * rectangle serves both drawing and hit-testing.
     */
    private Rect          bound_bookName                          = new Rect();
    private Rect          bound_bookCover                         = new Rect();
    private Rect          bound_coverShadow                       = new Rect();
    private Rect          bound_paperShadow                       = new Rect();
    private Rect          bound_bookvishion                       = new Rect();
    private Rect          bound_VisionShadow                      = new Rect();
    private Rect          bound_deleteButton                      = new Rect();
    private Rect          bound_newIndicator                      = new Rect();
    private Rect          bound_infoButton                        = new Rect();
    private Rect          bound_continueButton                    = new Rect();
    private Rect          bound_updateButton                      = new Rect();
    private Rect          bound_studyProcess                      = new Rect();
    private Rect          bound_bookPress                         = new Rect();

    private Rect          bound_downingprogress                   = new Rect();
    /**
     * Created by calcDownLoadArea as a copy of bound_downingprogress moved 35 px down, so it is
     * null until the first layout.
     */
    private Rect          bound_downPauseProgress                 = null;
    private Rect          bound_downfilesize                      = new Rect();
    private Rect          bound_downCompresion                    = new Rect();
    private Rect          bound_downloadInfo                      = new Rect();
    private Rect          bound_downloadShadow                    = new Rect();

    /**
     * Oval for the download ring: the download box inset by DOWNLOAD_ARC_OFT on each side.
     */
    private RectF         bound_downloadArc;

    /**
     * Flag bits for viewState; each is a distinct power of two, so they combine with | and are
     * tested with &.
     */
    public  static final int CLICK                                  = 0x0000080;   //the type of click and press
    public  static final int EDIT                                   = 0x0000001;
    public  static final int DOWNLOAD_ING                           = 0x0000002;
    public  static final int DOWNLOAD_PAUSE                         = 0x0000004;
    public  static final int DOWNLOAD_COMPLETE                      = 0x0000008;
    public  static final int DOWNLOAD_WAIT          			   	 = 0x0000010;
    public  static final int DOWNLOAD_FAIL                          = 0x0000020;
    public  static final int DOWNLOAD_DECOMPRESSION                 = 0x0000040;

    /**
     * Cover image for this item, set through setBookCoverBg and reset to null in
     * InitialComponents.
     */
    public  Drawable bookCover                                      = null;
    public  Drawable referanceDrawable                              = null;
    /**
     * Static images are loaded from assets by the first item that initialises and are reused as
     * the same objects by every later item.
     */
    private static Drawable coverShadow                             = null;
    private static Drawable paperShadow                             = null;
    private static Drawable bookVision                              = null;
    private static Drawable bookVisionShadow                        = null;
    private static Drawable delNormal                               = null;
    private static Drawable delPress                                = null;
    private static Drawable infoNormal                              = null;
    private static Drawable infoPress                               = null;
    private static Drawable continueNormal                          = null;
    private static Drawable continuePress                           = null;
    private static Drawable updateNor;
    private static Drawable updatePress;
    private static Drawable newIndicator;
    private static Drawable mAddItemNor                             = null;
    private static Drawable mAddItemPress                           = null;
    private static Drawable itemPressed                             = null;
    private static Drawable bgStudyProcess;
    private static Drawable downWaitImage;
    private static Drawable downPauseImage;
    private static Drawable downFailImage;

    private static Drawable bookNameBgd                             = null;
    private static Drawable downloadBg                              = null;

    /**
     * Cleared when a touch ends outside the cover or becomes a swipe; the tap, the long press and
     * the pressed overlay all check it, and an ACTION_DOWN that misses the buttons sets it again.
     */
    private  boolean        click_avaliable                         = true;
    /**
     * Prevents setOnLongClickListener() from installing a second listener; cleared when an add
     * item removes the listener.
     */
    private boolean         mHasLongClickSet                        = false;

    /**
     * TOUCH_UP_* values 0 to 4 mean released and TOUCH_DOWN_* values 5 to 9 mean pressed;
     * reactToTouchState switches on them.
     */
    private static final int TOUCH_UP_BT_INVALID                    = 0;
    private static final int TOUCH_UP_BT_DEL                        = 1;
    private static final int TOUCH_UP_BT_INFO                       = 2;
    private static final int TOUCH_UP_BT_CONTINUE                   = 3;
    private static final int TOUCH_UP_BT_UPDATE                     = 4;

    private static final int TOUCH_DOWN_BT_INVALID                  = 5;
    private static final int TOUCH_DOWN_BT_DEL                      = 6;
    private static final int TOUCH_DOWN_BT_INFO                     = 7;
    private static final int TOUCH_DOWN_BT_CONTINUE                 = 8;
    private static final int TOUCH_DOWN_BT_UPDATE                   = 9;

    // 防抖余量：按下时记下坐标，移动时计算差值
    private final int   PREVENT_SHAKE_OFT   = 5;

    private static final int BT_STATE_PRESSED           = 1;
    private static final int BT_STATE_UNPRESSED         = 2;

    /**
     * Inset in pixels of the progress ring from the edges of the download box.
     */
    private static final int DOWNLOAD_ARC_OFT           = 5;

    /**
     * Start point for swipe detection; Utility.UNINIT_INT marks it unset, and it is set only when
     * ACTION_DOWN misses every active button.
     */
    private float mPointX = Utility.UNINIT_INT;
    private float mPointY = Utility.UNINIT_INT;
    /**
     * mDownFlag allows at most one slide callback per press, and mDownX and mDownY keep the press
     * point for the shake tolerance.
     */
    private boolean mDownFlag = false;
    private int  mDownX   = 0;
    private int  mDownY   = 0;

    /**
     * Side in pixels of the square download box centred on the cover.
     */
    private final static int DOWNLOAD_COVER_SIZE        = 116;
    /**
     * Margin by which the foreground overlay extends past each cover edge.
     */
    private final static int COPY_WITH_COVER_OFT        = 10;

    /**
     * Shadow sizes relative to the cover: with width 157 the book shadow is (int)(157 * 1.106 -
     * 157) / 2 = 8 px wider on each side, and the paper shadow (int)(157 * 1.223 - 157) / 2 = 17
     * px.
     */
    private static final float     COVER_SHADOW_RIGHT_EX            = 1.106f;
    private static final float     COVER_SHADOW_BOTTON_EX           = 1.019f;
    private static final float     COVER_PAPER_SHADOW_RIGHT_EX      = 1.223f;
    private static final float     COVER_PAPER_SHADOW_BOTTON_EX     = 1.026f;
    /**
     * Top of the 0 to 100 scale used by setBackgroundColor and getBackgroundColor.
     */
    private static final int FULL_COLOR                             = 100;
    private Paint mNormalPaint                  = new Paint();
    private Paint mBookNamePaint                = new Paint();

    //下載
    private Paint mDownLoadTextPaint            = new Paint();
    private Paint mDownloadPaint                = new Paint();
    private Paint mDownloadFailPaint            = new Paint();
    private Paint mTestPaint                    = new Paint();

    /**
     * Swipe thresholds set from the cover size: horizontal travel must exceed a quarter of the
     * cover width and vertical drift must stay under half its height, which is 39 and 104 px for a
     * 157 x 209 cover.
     */
    private int   mXLimit                       = 0;
    private int   mYLimit                       = 0;
    /**
     * Insets of the on-cover text bands from the cover's left, right and bottom edges.
     */
    private static int sNameLeftMargin              = 0;
    private static int sNameRightMargin = 0;
    private static int sNameBottomMargin = 5;

    /**
     * Gap between the cover bottom and the view bottom, and between marginTop and the above-cover
     * name area.
     */
    private static final int CANVAS_MARGIN = 10;

    /**
     * Handler on the thread that built the view, used to delay the hover callback.
     */
    private Handler mHandler = new Handler();


    /**
     * Replaces the shared add-item images for all items; InitialComponents loads its asset images
     * only while these are still null.
     */
    public static void setPlusItemDrawable(Drawable nor, Drawable press){
        mAddItemNor = nor;
        mAddItemPress = press;
    }

    /**
     * Sets the shared overlay drawn over the cover while a normal item is pressed.
     */
    public static void setItemPress(BitmapDrawable press){
        itemPressed = press;
    }

    /**
     * Sets the shared band image behind on-cover text; if it is null while name_on_cover is set,
     * InitialComponents loads one from assets.
     */
    public static void setbookNameBgDrawable(Drawable bookNamebg) {
        bookNameBgd = bookNamebg;
    }

    public static void setNameOnCoverWithBg(boolean with) {
        name_with_cover = with;
    }

    /**
     * Turns the continue button on or off for all items, for both drawing and hit-testing.
     */
    public static void EnableContinue(boolean enable)
    {
        continue_enable = enable;
    }

    public static void enableLongClickListener(boolean enable) {
        sLongClickEnable = enable;
    }

    /**
     * Changes the cover size for all items; it takes effect at the next measure and size change,
     * because bounds are computed only in onSizeChanged.
     */
    public static void SetCoverWidthHeight(int width, int height){
        COVER_WIDTH = width;
        COVER_HEIGHT = height;
    }

    /**
     * BOOKNAME_HEIGHT does not follow this value, since it was fixed when the class loaded.
     */
    public static void SetBookNameLineLimit(int nameLineLimit){
        bookName_lineLimit = nameLineLimit;
    }

    public static void setPressLineLimit(int pressLineLimit) {
        press_lineLimit = pressLineLimit;
    }

    /**
     * Sizes of zero or less are ignored, while the colour is always stored; the paints pick these
     * values up only in paintInit, so only items constructed afterwards use them.
     */
    public static void SetFontInfo(int bookName_textSize, int bookName_textColor)
    {
        if (bookName_textSize > 0) {
            BookShelfItemView.bookName_textSize = bookName_textSize;
        }
        BookShelfItemView.bookName_textColor = bookName_textColor;
    }

    public static void SetMarginTop(int marginTop){
        BookShelfItemView.marginTop = marginTop;
    }

    public static void SetCoverShadowOn(boolean on) {
        BookShelfItemView.cover_shadow_on = on;
    }

    public static void SetBookVisionOn(boolean on) {
        BookShelfItemView.book_vision_on = on;
    }

    /**
     * Moves the name between a band on the cover and the area above it; it also picks the
     * left-aligned parsed drawing in drawStringInBound and changes the measured height.
     */
    public static void PrintBookNameOnCover(boolean nameOnCover) {
        BookShelfItemView.name_on_cover = nameOnCover;
    }

    /**
     * Takes effect at layout, where calcNameBound then clears name_on_cover.
     */
    public static void setPressInCover(boolean in){
        sPressOnCover = in;
    }

    /**
     * Margins in pixels used by getStringInCoverArea for the on-cover text bands.
     */
    public static void setNameAreaScale(int lefMargin, int rightMargin, int bottomMargin) {
        sNameLeftMargin = lefMargin;
        sNameRightMargin = rightMargin;
        sNameBottomMargin = bottomMargin;
    }

	/**
	 * The listener is stored before InitialComponents installs the click listeners that call it,
	 * and InitialComponents creates the mParseNameInfo that SetBookInfo needs.
	 */
	public BookShelfItemView(Context context, BookSelectListener selectListener)
	{
		super(context);
		this.context = context;
        setBookSelectListener(selectListener);
        setAutoOnHoverListen();
        InitialComponents();
	}

    /**
     * Raises the requested width to at least the cover plus 20 px and the height to the cover,
     * name area and margins, then caps the width at one column of the parent's measured width.
     * Example: a 720 px parent, 4 columns and a 200 px request give min(180, 200) = 180.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // get maximum width
        int wMaxWidth = 0;
        int mode = MeasureSpec.getMode(widthMeasureSpec);

        // EXACTLY and AT_MOST both take the parent's measured width as the row width.
        if (mode == MeasureSpec.EXACTLY)
        {
            // set width of item
            wMaxWidth = ((View)getParent()).getMeasuredWidth();

        }
        else if(mode == MeasureSpec.AT_MOST)
        {
            wMaxWidth = ((View)getParent()).getMeasuredWidth();
        }

        if (width < COVER_WIDTH + 20) {
            width = COVER_WIDTH + 20;
        }

        // The height grows only when it is below the minimum, and the grown value also adds
        // marginTop, plus 10 px below a name area. With defaults the threshold is 209 + 20 + 80 =
        // 309, and a smaller request becomes 319 + marginTop.
        if (name_on_cover) {
            if (height < COVER_HEIGHT + 20) {
                height = COVER_HEIGHT + 20 + marginTop;
            }
        } else {
            if (height < COVER_HEIGHT + 20 + BOOKNAME_HEIGHT) {
                height = COVER_HEIGHT + 20 + BOOKNAME_HEIGHT + marginTop + 10;
            }
        }

        // The parent width is divided by BookListAdapter.getNumColumns() to get the width of one
        // column.
        int newWidth = Math.min(wMaxWidth/BookListAdapter.getNumColumns(), width);
        int newHeight = height;
        setMeasuredDimension(newWidth, newHeight);
    }

    /**
     * Static height that matches the measure thresholds plus marginTop, without the extra 10 px
     * that onMeasure adds below a name area.
     */
    public static int getItemHeight() {
        return name_on_cover ?
                COVER_HEIGHT + 20 + marginTop :
                COVER_HEIGHT + 20 + BOOKNAME_HEIGHT + marginTop;
    }

	/**
	 * Layout depends on the final size, so every rectangle is recomputed here; zero sizes are
	 * skipped, which keeps the previous rectangles.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0){
			view_width = w;
			view_height = h;

			// 在其被替换后在更新相关范围
			CalcBounds();
		}
	}

    /**
     * A press is matched to the first button whose rectangle and enabling condition hold, in the
     * order delete, info, continue, update, and a release counts as a tap only on the same button
     * that was pressed. Any other press is a cover press that shows the pressed overlay and starts
     * swipe tracking. reactToTouchState then acts on the result, and events it does not handle go
     * to View's own handling, which drives the click and long-click listeners.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // With no bound book, no touch is consumed here.
        if (bookInfo == null) return false;

        boolean eventMixed = false;
        int x = (int)event.getX();
        int y = (int)event.getY();
        int action = event.getAction();
        switch(action)
        {
            case MotionEvent.ACTION_DOWN: {

                mDownX = x;
                mDownY = y;
                mDownFlag = true;
                // Delete only counts in edit mode; where rectangles overlap, the earlier test
                // wins.
                if (((viewState & EDIT) != 0) && bound_deleteButton.contains(x, y)) {
                    touch_state = TOUCH_DOWN_BT_DEL;
                } else if (bookInfo.bookIntroduce != null && bound_infoButton.contains(x, y)) {
                    touch_state = TOUCH_DOWN_BT_INFO;
                } else if (continue_enable && bookInfo.isLastOpen && bound_continueButton.contains(x, y)) {
                    touch_state = TOUCH_DOWN_BT_CONTINUE;
                } else if (bookInfo != null && bookInfo.hasNewVersion && bound_updateButton.contains(x, y)) {
                    touch_state = TOUCH_DOWN_BT_UPDATE;
                } else {
                    // A press that misses the buttons re-enables clicks and sets CLICK so onDraw
                    // shows the pressed overlay.
                    click_avaliable = true;
                    touch_state = TOUCH_DOWN_BT_INVALID;
                    viewState |= CLICK;
                    invalidate();

                    // 经过以上处理后，用户接下来可能触发的事件只有长按和滑动
                    // 仅当接下来出现的是滑动事件时才会将将这些坐标有效化，否则无意义
                    mPointX = x;
                    mPointY = y;
                }
            }
                break;

            case MotionEvent.ACTION_UP: {

                // Every release ends swipe tracking, wherever it lands.
                initMoveFlag();
                if (((viewState & EDIT) != 0) && bound_deleteButton.contains(x, y)) {
                    if (touch_state == TOUCH_DOWN_BT_DEL) {
                        touch_state = TOUCH_UP_BT_DEL;
                    } else
                        touch_state = TOUCH_UP_BT_INVALID;
                } else if (bookInfo.bookIntroduce != null && bound_infoButton.contains(x, y)) {
                    if (touch_state == TOUCH_DOWN_BT_INFO) {
                        touch_state = TOUCH_UP_BT_INFO;
                    } else
                        touch_state = TOUCH_UP_BT_INVALID;
                } else if (continue_enable && bookInfo.isLastOpen && bound_continueButton.contains(x, y)) {
                    if (touch_state == TOUCH_DOWN_BT_CONTINUE) {
                        touch_state = TOUCH_UP_BT_CONTINUE;
                    } else
                        touch_state = TOUCH_UP_BT_INVALID;
                } else if (bookInfo != null && bookInfo.hasNewVersion && bound_updateButton.contains(x, y)) {
                    if (touch_state == TOUCH_DOWN_BT_UPDATE) {
                        touch_state = TOUCH_UP_BT_UPDATE;
                    } else
                        touch_state = TOUCH_UP_BT_INVALID;
                } else {
                    // A release that misses the buttons clears the pressed overlay.
                    touch_state = TOUCH_UP_BT_INVALID;
                    viewState &= ~CLICK;
                    invalidate();
                }
            }
                break;
            // Cancel drops the pressed overlay and falls through to reset touch_state, as outside
            // and unknown actions do.
            case MotionEvent.ACTION_CANCEL: {
                viewState &= ~CLICK;
            }
            case MotionEvent.ACTION_OUTSIDE:
            default:
                touch_state = TOUCH_UP_BT_INVALID;
                break;

            case MotionEvent.ACTION_MOVE: {

                // Both axes must move more than 5 px before the pressed overlay is dropped; a move
                // along one axis only keeps it.
                if (Math.abs(x - mDownX) > PREVENT_SHAKE_OFT &&
                        Math.abs(y - mDownY) > PREVENT_SHAKE_OFT)
                    viewState &= ~CLICK;

                // 当mPointX、mPointY有效时才去处理slider判断
                if (mPointX != Utility.UNINIT_INT &&
                        mPointY != Utility.UNINIT_INT &&
                        bound_bookCover.contains(x, y)) {

                    // Slide detection runs only while the pointer is over the cover and a start
                    // point is recorded.
                    eventMixed = onTouchMoveSlideDel(event);
                }
            }
                break;
        }

        // A detected swipe skips button handling; otherwise a handled button event consumes the
        // touch before View's handler sees it, so no tap fires, and ending outside the cover
        // disables the tap for this gesture.
        if (eventMixed) {
        } else if (reactToTouchState()) {
            return true;
        } else if (!bound_bookCover.contains(x, y)) {
            click_avaliable = false;
        }

        // A swipe also disables the tap and long press for this gesture.
        if (eventMixed)
            click_avaliable = false;
		return super.onTouchEvent(event);
    }

    /**
     * Resets press and swipe tracking; the long-click listener calls it as well, so a long press
     * cannot later count as a swipe.
     */
    private void initMoveFlag() {
        mDownFlag = false;
        mDownX  = 0;
        mDownY  = 0;

        mPointX = Utility.UNINIT_INT;
        mPointY = Utility.UNINIT_INT;
    }

    /**
     * Fires a slide callback when horizontal travel since the press exceeds mXLimit while vertical
     * drift stays under mYLimit. Example: on a 157 x 209 cover, dx = -50 and dy = 30 pass 50 > 39
     * and 30 < 104, so a direction listener gets onLeftSlide. mDownFlag is cleared first so a
     * gesture yields one callback; the result is true only when a callback ran.
     */
    private boolean onTouchMoveSlideDel(MotionEvent ev) {

        float moveDx = ev.getX() - mPointX;
        int dx = (int) moveDx;
        int dy = (int) Math.abs(ev.getY() - mPointY);

        boolean eventMixed = false;
        // 条件：滑动跨度明显，回调方法不为null，非添加项
        if ((bookInfo == null || !bookInfo.isAddItem) &&
                Math.abs(dx) > mXLimit &&
                dy < mYLimit &&
                mOnSlideListener != null && mDownFlag) {

            mDownFlag = false;
            Log.d(TAG, "滑屏回调！");
            if (mOnSlideListener instanceof OnSlideDirectionListener) {

                if (dx > 0) {
                    ((OnSlideDirectionListener) mOnSlideListener).onRightSlide();
                } else {
                    ((OnSlideDirectionListener) mOnSlideListener).onLeftSlide();
                }
            } else {

                mOnSlideListener.onHorizontalSlide();
            }
            eventMixed = true;
        }
        return eventMixed;
    }

    /**
     * Keeps the first listener and ignores later ones.
     */
    public void setOnSlideListener(BookShelfOnSlideListener osl) {
        if (mOnSlideListener == null) {
            mOnSlideListener = osl;
        }
    }

    public void setOnItemHoverListener(OnItemHoverListener oil) {
        if (mOnItemHoverListener == null) {
            mOnItemHoverListener = oil;
        }
    }

    /**
     * Adds the updater's offset so positions built from getY, such as the hover area, follow a
     * shifted item; without an updater the View's own Y is returned.
     */
    @Override
    public float getY() {

        float oftY = 0;
        if (mOnPositionUpdater != null) {

            oftY = mOnPositionUpdater.updateY();
        }
        Log.d(TAG, "getY:oftY " + oftY);
        return super.getY() + oftY;
    }

    /**
     * Applies touch_state to the button images and runs the button action on a release; any button
     * down or up state returns true. It returns false without changes while the delete or info
     * drawable is missing, as after ReleaseAssert, and every other path schedules a redraw.
     */
    private boolean reactToTouchState() {
        boolean reacted = true;

        if (del_background == null || info_background == null) {
            reacted = false;
            return reacted;
        }

        switch(touch_state)
        {
            case TOUCH_DOWN_BT_DEL:
                del_background.setState(BT_PRESSED);
                break;
            case TOUCH_UP_BT_DEL:
                del_background.setState(BT_UNPRESSED);
                ClickDeleteButton();
                break;
            case TOUCH_DOWN_BT_INFO:
                info_background.setState(BT_PRESSED);
                break;
            case TOUCH_UP_BT_INFO:
                info_background.setState(BT_UNPRESSED);
                ClickInfoButton();
                break;
            case TOUCH_DOWN_BT_CONTINUE:
                continueLearn.setState(BT_PRESSED);
                break;
            case TOUCH_UP_BT_CONTINUE:
                continueLearn.setState(BT_UNPRESSED);
                ClickContinueButton();
                break;
            case TOUCH_DOWN_BT_UPDATE:
                mBtUpdate.setState(BT_PRESSED);
                break;
            case TOUCH_UP_BT_UPDATE:
                mBtUpdate.setState(BT_UNPRESSED);
                clickUpdateButton();
                break;
            // Invalid states reset all four buttons to unpressed and report that nothing was
            // handled.
            default:
                reacted = false;
                del_background.setState(BT_UNPRESSED);
                info_background.setState(BT_UNPRESSED);
                continueLearn.setState(BT_UNPRESSED);
                mBtUpdate.setState(BT_UNPRESSED);
                break;
        }
        postInvalidate();

        return reacted;
    }

    //Paints  initialization
    private void paintInit()
    {
        // The paints read the static font settings once per view; download text is 2 px smaller
        // than the name.
        mBookNamePaint.setTextSize(bookName_textSize);
        mBookNamePaint.setColor(bookName_textColor);
        mBookNamePaint.setAntiAlias(true);

        mDownLoadTextPaint.setTextSize(bookName_textSize - 2);
        mDownLoadTextPaint.setColor(Color.WHITE);
        mDownLoadTextPaint.setAntiAlias(true);

        mDownloadFailPaint.setStyle(Paint.Style.FILL);
        mDownloadFailPaint.setAntiAlias(true);
        mDownloadFailPaint.setColor(0xFFFF3548);

        mDownloadPaint.setStyle(Paint.Style.FILL);
        mDownloadPaint.setAntiAlias(true);
        mDownloadPaint.setColor(progress_color);

        mTestPaint.setColor(Color.BLACK);
        mTestPaint.setAntiAlias(true);
        mTestPaint.setStrokeWidth(2);
        mTestPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Layers are painted back to front, so later ones cover earlier ones: shadow, edge image,
     * cover, name, edge shadow, download overlay, badges and buttons, then the colour overlay. The
     * add item draws only its own image, and the pressed overlay goes on top in both cases.
     */
    @Override
	protected void onDraw(Canvas canvas)
	{
        if (bookInfo != null && bookInfo.isAddItem) {
            DrawAddItem(canvas, mNormalPaint);
        } else {
            DrawBookCoverShadow(canvas, mNormalPaint);
            DrawBookVision(canvas, mNormalPaint);
            DrawBookCover(canvas, mNormalPaint);
            DrawBookName(canvas, mBookNamePaint);
            DrawBookVisionShadow(canvas, mNormalPaint);
            DrawDownloadInfo(canvas, mDownloadPaint);
            DrawDeleteButton(canvas, mNormalPaint);
            DrawNewDeclare(canvas, mNormalPaint);
            drawStudyProcessInfo(canvas);
            DrawInfoButton(canvas, mNormalPaint);
            DrawContinueButton(canvas, mNormalPaint);
            DrawForground(canvas, mNormalPaint);
        }
        DrawItemPressed(canvas, mNormalPaint);
	}

    /**
     * Writes the fraction as a truncated whole percent on one centred line: 0.456 becomes "45%".
     */
    private void drawDownloadProcess(Canvas canvas, float compleshment, Paint paint, Rect bound) {
        int pro = (int)(compleshment * 100);
        String s = String.valueOf(pro);
        drawStringInBoundCenter(canvas, paint, bound, new StringBuilder(s).append("%").toString(), 1);
    }

    /**
     * Casts bookInfo to DownloadBookInfo, so it is only called for books in a downloading state; a
     * size of 0 or less draws nothing.
     */
    private void drawDownloadFileSize(Canvas canvas, Paint paint) {
        DownloadInfo load = ((DownloadBookInfo)bookInfo).downloadInfo;
        long size = load.getFileSize();
        if (size > 0)
            drawStringInBoundCenter(canvas, paint, bound_downfilesize, Utility.getSizeString(size), 1);
    }

    /**
     * Shown only after the book has been opened and has a progress text.
     */
    private void drawStudyProcessInfo(Canvas canvas)
    {
        if (bgStudyProcess == null
                || bookInfo == null
                || !bookInfo.beOpened
                || bookInfo.studyProcess == null)
            return;

        bgStudyProcess.setBounds(bound_studyProcess);
        bgStudyProcess.draw(canvas);
        drawStringInBoundCenter(canvas, mDownLoadTextPaint, bound_studyProcess , bookInfo.studyProcess , 1);
    }

    /**
     * The pressed overlay needs a valid click, no edit mode, the CLICK bit and the shared press
     * image; the add item uses its own press image over the edge-image rectangle, and other items
     * use the press image over the cover.
     */
    private void DrawItemPressed(Canvas canvas, Paint paint) {
        if (!click_avaliable
                || (viewState & EDIT) != 0
                || (viewState & CLICK) != CLICK
                || itemPressed == null) {
            return;

        } else if (bookInfo != null
                && bookInfo.isAddItem
                && mAddItemPress != null) {
            mAddItemPress.setBounds(bound_bookvishion);
            mAddItemPress.draw(canvas);
        } else {
            itemPressed.setBounds(bound_bookCover);
            itemPressed.draw(canvas);
        }
    }

    /**
     * Fills the cover grown by COPY_WITH_COVER_OFT on each side with forground_color, which stays
     * transparent until setBackgroundColor is called.
     */
    private void DrawForground(Canvas canvas, Paint paint)
    {
        paint.setColor(forground_color);
        canvas.drawRect(	bound_bookCover.left - COPY_WITH_COVER_OFT,
                bound_bookCover.top  - COPY_WITH_COVER_OFT,
                bound_bookCover.right + COPY_WITH_COVER_OFT,
                bound_bookCover.bottom + COPY_WITH_COVER_OFT, paint);
    }

    /**
     * Draws the optional band image first, then the press string in its on-cover band, then the
     * name through drawStringInBound.
     */
    private void DrawBookName(Canvas canvas, Paint paint)
    {
        if (name_on_cover || sPressOnCover) {
            if (bookNameBgd != null && name_with_cover) {
                if (sPressOnCover)
                    bookNameBgd.setBounds(bound_bookPress);
                else
                    bookNameBgd.setBounds(bound_bookName);
                bookNameBgd.draw(canvas);
            }
        }

        // Press-on-cover mode keeps name_on_cover off, so the name is drawn centred above the
        // cover and not left-aligned in a band.
        if (sPressOnCover) {
            name_on_cover = false;
            if (bookInfo != null && bookInfo.press != null) {
                drawStringInBound(canvas, paint, bound_bookPress, bookInfo.press, press_lineLimit);
            }

        }

        if (bookInfo == null
                || bookInfo.bookName == null)
            return;

        drawStringInBound(canvas, paint, bound_bookName, bookInfo.bookName, bookName_lineLimit);
    }

    /**
     * With the edge image on, the book shadow is used, otherwise the paper shadow; both need
     * cover_shadow_on and a loaded coverShadow.
     */
    private void DrawBookCoverShadow(Canvas canvas, Paint paint)
    {
        if (coverShadow == null || !cover_shadow_on)
            return;
        if (book_vision_on) {
            coverShadow.setBounds(bound_coverShadow);
            coverShadow.draw(canvas);
        } else {
            if (paperShadow != null) {
                paperShadow.setBounds(bound_paperShadow);
                paperShadow.draw(canvas);
            }
        }
    }

    private void DrawBookVision(Canvas canvas, Paint paint)
    {
        if (!book_vision_on || bookVision == null)
            return;
        bookVision.setBounds(bound_bookvishion);
        bookVision.draw(canvas);
    }

    private void DrawBookVisionShadow(Canvas canvas, Paint paint)
    {
        if (!book_vision_on || bookVisionShadow == null)
            return;
        bookVisionShadow.setBounds(bound_VisionShadow);
        bookVisionShadow.draw(canvas);
    }

    /**
     * With no cover image yet, only the shadows and the edge image show.
     */
    private void DrawBookCover(Canvas canvas, Paint paint)
    {
        if (bookInfo == null
                || bookCover == null)
            return;
        bookCover.setBounds(bound_bookCover);
        bookCover.draw(canvas);
    }

    private void DrawAddItem(Canvas canvas, Paint paint){
        if (bookInfo != null && mAddItemNor != null) {
            mAddItemNor.setBounds(bound_bookvishion);
            mAddItemNor.draw(canvas);
        }
    }

    /**
     * delNormal and delPress are drawn directly; del_background only tracks the pressed state.
     */
    private void DrawDeleteButton(Canvas canvas, Paint paint) {
        if ((viewState & EDIT) == 0
                || del_background == null)
            return;
        if (del_background.getState().equals(BT_PRESSED)) {
            delPress.setBounds(bound_deleteButton);
            delPress.draw(canvas);
        } else {
            delNormal.setBounds(bound_deleteButton);
            delNormal.draw(canvas);
        }
    }

    /**
     * The update badge takes priority; the new badge shows only for a completed download that was
     * never opened.
     */
    private void DrawNewDeclare(Canvas canvas, Paint paint){
        if (bookInfo == null)
                return;
        if (bookInfo.hasNewVersion) {
            mBtUpdate.setBounds(bound_updateButton);
            mBtUpdate.draw(canvas);
        } else if (!bookInfo.beOpened && newIndicator != null && (viewState & DOWNLOAD_COMPLETE) != 0) {
            newIndicator.setBounds(bound_newIndicator);
            newIndicator.draw(canvas);
        }
    }

    private void DrawInfoButton(Canvas canvas, Paint paint) {
        if (bookInfo == null
                || bookInfo.bookIntroduce == null
                || info_background == null)
            return;
        info_background.setBounds(bound_infoButton);	//Must set its boundary in order to have its corresponding drawing area
        info_background.draw(canvas);
    }

    /**
     * Requires continue to be enabled and the book to be both opened and marked as last opened.
     */
    private void DrawContinueButton(Canvas canvas, Paint paint) {
        if (!continue_enable
                || bookInfo == null
                || !bookInfo.beOpened
                || !bookInfo.isLastOpen
                || continueLearn == null)
            return;
        continueLearn.setBounds(bound_continueButton);
        continueLearn.draw(canvas);
    }

    /**
     * Runs only for books Utility treats as downloading. A failed download gets a full disc in the
     * fail colour under the fail image; otherwise the ring is drawn and the state bits choose the
     * percent with file size, the pause or wait image with the percent below it, or the unpacking
     * text.
     */
    private void DrawDownloadInfo(Canvas canvas, Paint paint) {
        if (bookInfo == null || !Utility.isDownloadingBookInfo(bookInfo))
            return;

        if (downloadBg != null) {
            downloadBg.setBounds(bound_downloadInfo);
            downloadBg.draw(canvas);
        }
        if ((viewState & DOWNLOAD_FAIL) != 0
                && downFailImage != null) {

            // 环形进度条展示
            canvas.drawArc(bound_downloadArc, 270, 360, true, mDownloadFailPaint);

            downFailImage.setBounds(bound_downloadInfo);
            downFailImage.draw(canvas);
        } else {

            drawDownloadArc(canvas, paint);
            if ((viewState & DOWNLOAD_ING) != 0) {
                // 显示进度值
                drawDownloadProcess(canvas,
                        bookInfo.fileCompleshment,
                        mDownLoadTextPaint,
                        bound_downingprogress);
                // 显示文件大小
                drawDownloadFileSize(canvas, mDownLoadTextPaint);
            } else if ((viewState & DOWNLOAD_PAUSE) != 0
                    && downPauseImage != null) {
                downPauseImage.setBounds(bound_downloadInfo);
                downPauseImage.draw(canvas);
                drawDownloadProcess(canvas,
                        bookInfo.fileCompleshment,
                        mDownLoadTextPaint,
                        bound_downPauseProgress);
            } else if ((viewState & DOWNLOAD_WAIT) != 0 && downWaitImage != null) {
                downWaitImage.setBounds(bound_downloadInfo);
                downWaitImage.draw(canvas);
                drawDownloadProcess(canvas,
                        bookInfo.fileCompleshment,
                        mDownLoadTextPaint,
                        bound_downPauseProgress);
            } else if ((viewState & DOWNLOAD_DECOMPRESSION) != 0) {
                drawStringInBoundCenter(canvas,
                        mDownLoadTextPaint,
                        bound_downCompresion,
                        "解压中...",
                        1);
            }
        }
    }

    /**
     * Sweeps clockwise from the top, which is 270 degrees in Android arc angles, by fraction *
     * 360, so 0.25 gives a quarter circle. A fraction above 0.999999 first hands the book to
     * Utility.updateFileCompleshment.
     */
    private void drawDownloadArc(Canvas canvas, Paint paint) {
        if (bookInfo.fileCompleshment > 0.999999) {
            Utility.updateFileCompleshment((DownloadBookInfo)bookInfo);
        }
        float progress_arc = bookInfo.fileCompleshment * 360;
        canvas.drawArc(bound_downloadArc, 270, progress_arc, true, paint);
    }

    /**
     * Measures string[offset, end_offset) rounded to the nearest pixel; an end before the start
     * gives 0.
     */
    private int GetSubStringWidth(int offset, int end_offset, String string, Paint paint) {
        int width = 0;
        if (end_offset >= offset) {
            String subString = string.substring(offset, end_offset);
            width = (int)(paint.measureText(subString) + 0.5f);
        }
        return width;
    }

    // 根据矩形框区域的长宽，算出合适的行数显示
    private int getCenterLineCounts(String string, Paint paint, Rect bound)
    {
        // Finds the smallest line count whose average width fits: a total of 300 px in a 140 px
        // bound fails at 300 and 150 and fits at 300 / 3 = 100, so 3 lines. The width covers
        // characters 0 to length - 1 exclusive.
        int total_width = GetSubStringWidth(0, string.length() - 1, string, paint);
        int line_count = 1;
        while(true) {
            if (total_width / line_count <= bound.width()) {
                break;
            } else {
                line_count++;
            }
        }

        return line_count;
    }

    /**
     * Splits the string into lines of equal character counts and centres each line horizontally.
     * If the lines fit within lineLimit the block is centred vertically; otherwise lineLimit lines
     * end at the bound bottom and the last one is cut one character short with "...". Example:
     * "abcdefghij" needing 3 lines with a limit of 2 gives perLineLen 3 and the lines "abc" and
     * "de...".
     */
    private void drawStringInBoundCenter(Canvas canvas, Paint paint, Rect bound, String string, int lineLimit)
    {
        float char_height = paint.getTextSize();
        int line_count = getCenterLineCounts(string, paint, bound);
        int perLineLen = string.length() / line_count;
        int string_y;
        boolean isCut = line_count > lineLimit;
        if (line_count > lineLimit) {
            string_y = (int)(bound.bottom - lineLimit * (char_height + LINE_GAP));
            line_count = lineLimit;
        } else {
            string_y = (int)(bound.top + (bound.height() - line_count * (char_height + LINE_GAP)) / 2 + char_height);
        }
        // Keeps the first baseline at least one text height below the canvas top.
        if (string_y < char_height) {
            string_y = (int)char_height;
        }

        int substring_offset = 0;
        int substring_end = 0;
        boolean isMore = false;

        for (int i = 0; i < line_count; i++) {
            if (i < line_count - 1) {
                substring_end += perLineLen;
            } else {
                int tempEnd = substring_end + perLineLen;
                if (!isCut || tempEnd >= string.length()) {
                    substring_end = string.length();
                } else {
                    isMore = true;
                    substring_end += perLineLen - 1;
                }
            }

            if (substring_offset < substring_end) {
                String printString = string.substring(substring_offset, substring_end);
                if (isMore) {
                    printString = new StringBuilder(printString).append("...").toString();
                    isMore = false;
                }
                canvas.drawText(printString, (int)(bound.left + (bound.width() - paint.measureText(printString)) / 2), string_y, paint);
                string_y += paint.getTextSize() + LINE_GAP;
                substring_offset = substring_end;
            }
        }
    }

    /**
     * On-cover names use the left-aligned lines parsed by ParseNameInfo; all other text is
     * centred.
     */
    private void drawStringInBound(Canvas canvas, Paint paint,Rect bound, String string, int lineLimit)
    {
        if (!name_on_cover) {
            drawStringInBoundCenter(canvas, paint, bound, string, lineLimit);
        } else {
            mParseNameInfo.drawStringInBoundAlignLeft(canvas, paint, bound, string, lineLimit);
        }
    }

    /**
     * Binds a book, or null, to this reused view: stores the position updater, parses the name
     * into the current name rectangle, resets viewState to the book's download bits, which drops
     * EDIT and CLICK, updates the long-click listener and redraws. The add item gets no download
     * bits. Before the first layout the name rectangle is empty, so the parse stores the string
     * but computes no lines.
     */
    public void SetBookInfo(BookInfo bookInfo, OnPositionUpdater positionUpdater) {
        mOnPositionUpdater = positionUpdater;
        this.bookInfo = bookInfo;
        mParseNameInfo.parseStringInBound(mBookNamePaint, bound_bookName,
                this.bookInfo != null ? this.bookInfo.bookName : null, bookName_lineLimit);
        viewState = 0;
        if (bookInfo != null) {
            updateLongClickListener(bookInfo);
            if (!bookInfo.isAddItem)
                viewState |= bookInfo.downloadState;
        }

        postInvalidate();
    }

    /**
     * Installs one long-click listener per view. It resets swipe tracking, then reports the long
     * press to LongClickBook only while clicks are still valid; returning true consumes it, so no
     * tap follows.
     */
    private void setOnLongClickListener() {
        if (sLongClickEnable && !mHasLongClickSet) {
            mHasLongClickSet = true;
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 长按需要一并将滑动时的一些内容重置（不然连续数据就有问题）
                    initMoveFlag();
                    boolean eventMixed = false;
                    if (click_avaliable
                            && bookSelectListener != null) {
                        bookSelectListener.LongClickBook(bookInfo, BookShelfItemView.this, bound_bookCover);
                        eventMixed = true;
                    }
                    return eventMixed;
                }
            });
        }
    }

    /**
     * The add item gets no long-click listener; clearing mHasLongClickSet lets a later real book
     * install one again.
     */
    private void updateLongClickListener(BookInfo info) {
        if (info.isAddItem) {
            setOnLongClickListener(null);
            mHasLongClickSet = false;
        } else {
            setOnLongClickListener();
        }
    }

    /**
     * Installs the tap listener, which acts only with a valid click and outside edit mode; with no
     * bound book it passes an empty BookInfo.
     */
    private void SetViewClickAttribute() {
        if (sLongClickEnable) {
            setOnLongClickListener();
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click_avaliable
                        && bookSelectListener != null
                        && (viewState & EDIT) == 0) {
                    if (bookInfo != null) {
                        bookSelectListener.SelectBook(bookInfo, BookShelfItemView.this);
                    } else {
                        BookInfo bookInfo_temp = new BookInfo();
                        bookSelectListener.SelectBook(bookInfo_temp, BookShelfItemView.this);
                    }
                }
            }
        });
    }

    /**
     * Takes a 0 to 100 value, not a colour: the value scales to 0 to 255 for red and green, alpha
     * is 255 minus that, and blue is always full. Example: 40 gives 102, alpha 153 and 0x996666FF,
     * while 100 gives a fully transparent overlay.
     */
    @Override
    public void setBackgroundColor(int color_percent)
    {
        int color_r_g_b = color_percent;
        color_r_g_b = color_r_g_b * 255 / FULL_COLOR;

        int alpha = 255 - color_r_g_b;
        forground_color = alpha << 24 | color_r_g_b << 16 | color_r_g_b << 8 | 0x000000FF;
        postInvalidate();
    }

    /**
     * Maps the green channel back to the 0 to 100 scale; integer division can lose a step: 40 goes
     * to 102 and back to 40, but 33 goes to 84 and back to 32.
     */
    public int getBackgroundColor()
    {
        int color = (forground_color >> 8) & 0x000000FF;
        color = color * FULL_COLOR / 255;
        return color;
    }

    //init coverShadow,bookVision,bookVisionShadow in InitialComponents
    private void InitialComponents()
    {
        // Each shared image is loaded only while its static field is null, so the first item
        // constructed loads the assets and later items reuse the same Drawable objects; the button
        // state lists are built per view around those shared images.
        mParseNameInfo = new ParseNameInfo();
        if (coverShadow == null) {
            coverShadow = AssetsObtain.GetDrawableFromAssets(context, "book_cover_shadow.png");
        }
        if (paperShadow == null) {
            paperShadow = AssetsObtain.GetDrawableFromAssets(context, "paper_cover_shadow.png");
        }
        if (bookVision == null) {
            bookVision = AssetsObtain.GetDrawableFromAssets(context, "bookvision_default.png");
        }
        if (bookVisionShadow == null) {
            bookVisionShadow = AssetsObtain.GetDrawableFromAssets(context, "bookvision_shadow.png");
        }
        // The band image is loaded here only if on-cover names are already enabled when the item
        // is built.
        if (bookNameBgd == null && name_on_cover) {
            bookNameBgd = AssetsObtain.GetDrawableFromAssets(context, "name_bgd.png");
        }

        if (downloadBg == null) {
            downloadBg = AssetsObtain.GetDrawableFromAssets(context, "download_bg.png");
        }

        if (downPauseImage == null) {
            downPauseImage = AssetsObtain.GetDrawableFromAssets(context, "download_pause.png");
        }
        if (downWaitImage == null) {
            downWaitImage = AssetsObtain.GetDrawableFromAssets(context, "download_waiting.png");
        }

        if (downFailImage == null) {
            downFailImage = AssetsObtain.GetDrawableFromAssets(context, "dowanload_fail.png");
        }
        if (mAddItemNor == null) {
            mAddItemNor = AssetsObtain.GetDrawableFromAssets(context, "add_item_nor.png");
        }
        if (mAddItemPress == null) {
            mAddItemPress = AssetsObtain.GetDrawableFromAssets(context, "add_item_press.png");
        }
        if (del_background == null) {
            if (delNormal == null) {
                delNormal = AssetsObtain.GetDrawableFromAssets(context, "del_unpressed.png");
            }
            if (delPress == null) {
                delPress = AssetsObtain.GetDrawableFromAssets(context, "del_pressed.png");
            }
            del_background = new StateListDrawable();
            del_background.addState(BT_PRESSED, delPress);
            del_background.addState(BT_UNPRESSED, delNormal);
            del_background.setState(BT_UNPRESSED);

        }
        if (itemPressed == null) {
            itemPressed = AssetsObtain.GetDrawableFromAssets(context, "item_pressed.png");
        }
        if (bgStudyProcess == null) {
            bgStudyProcess = AssetsObtain.GetDrawableFromAssets(context, "bs_study_process_bg.png");
        }
        if (info_background == null) {
            if (infoNormal == null) {
                infoNormal = AssetsObtain.GetDrawableFromAssets(context, "info_unpressed.png");
            }
            if (infoPress == null) {
                infoPress = AssetsObtain.GetDrawableFromAssets(context, "info_pressed.png");
            }
            info_background = new StateListDrawable();
            info_background.addState(BT_PRESSED, infoPress);
            info_background.addState(BT_UNPRESSED, infoNormal);
            info_background.setState(BT_UNPRESSED);
        }
        if (newIndicator == null) {
            newIndicator = AssetsObtain.GetDrawableFromAssets(context, "new_declare.png");
        }

        if (continueLearn == null) {
            if (continueNormal == null) {
                Log.d(TAG, "InitialComponents get continueNormal");
                continueNormal = AssetsObtain.GetDrawableFromAssets(context, "continue_learn_nor.png");
            }
            if (continuePress == null) {
                Log.d(TAG, "InitialComponents get continuePress");
                continuePress = AssetsObtain.GetDrawableFromAssets(context, "continue_learn_rev.png");
            }
            continueLearn = new StateListDrawable();
            continueLearn.addState(BT_PRESSED, continuePress);
            continueLearn.addState(BT_UNPRESSED, continueNormal);
            continueLearn.setState(BT_UNPRESSED);
        }
        if (mBtUpdate == null) {
            if (updateNor == null) {
                updateNor = AssetsObtain.GetDrawableFromAssets(context, "bs_bt_update_nor.png");
            }
            if (updatePress == null) {
                updatePress = AssetsObtain.GetDrawableFromAssets(context, "bs_bt_update_press.png");
            }
            mBtUpdate = new StateListDrawable();
            mBtUpdate.addState(BT_PRESSED, updatePress);
            mBtUpdate.addState(BT_UNPRESSED, updateNor);
            mBtUpdate.setState(BT_UNPRESSED);
        }

        // The paints take the current static font settings here, and the click listeners are
        // installed last.
        paintInit();
        bookCover = null;
        SetViewClickAttribute();
    }

    /**
     * Places a band at the bottom of the cover, inset by the side margins. Its height is the band
     * image height plus 5 when that is shorter than the cover, otherwise 37.7% of the cover, and
     * its top sits a further bottom margin higher. Example: image height 40, bottom margin 5 and a
     * cover ending at 300 give a band from 245 to 295.
     */
    private void getStringInCoverArea(Rect stringRect, Drawable bg) {
        int areaHeight;
        if (bg != null && bg.getIntrinsicHeight() < bound_bookCover.height()) {
            areaHeight = bg.getIntrinsicHeight() + 5;
        } else {
            areaHeight = (int)(bound_bookCover.height() * NAME_HEIGHT_SCALE);
        }

        stringRect.left = bound_bookCover.left + sNameLeftMargin;
        stringRect.right = bound_bookCover.right - sNameRightMargin;
        stringRect.bottom = bound_bookCover.bottom - sNameBottomMargin;
        stringRect.top = stringRect.bottom - areaHeight - sNameBottomMargin;
    }

    /**
     * Centres the cover horizontally, sits it CANVAS_MARGIN above the view bottom and derives the
     * swipe thresholds from its size. Example: a 180 x 309 view with a 157 x 209 cover gives left
     * 11, right 168, bottom 299 and top 90.
     */
    private void calcBaseCoverBound() {

        bound_bookCover.left = (view_width - COVER_WIDTH) / 2;
        bound_bookCover.bottom = view_height - CANVAS_MARGIN;
        bound_bookCover.top = bound_bookCover.bottom - COVER_HEIGHT;
        bound_bookCover.right = (view_width + COVER_WIDTH) / 2;

        mXLimit = bound_bookCover.width() >> 2;
        mYLimit = bound_bookCover.height() >> 1;
    }

    /**
     * Runs after calcBaseCoverBound because the on-cover bands are cut from the cover rectangle;
     * the above-cover name area has the cover's width and starts at marginTop + CANVAS_MARGIN.
     */
    private void calcNameBound() {
        if (sPressOnCover) {
            name_on_cover = false;
            getStringInCoverArea(bound_bookPress, bookNameBgd);
        }

        if (name_on_cover) {

            getStringInCoverArea(bound_bookName, bookNameBgd);
        } else {
            bound_bookName.left = (view_width - COVER_WIDTH) / 2;
            bound_bookName.top = marginTop + CANVAS_MARGIN;
            bound_bookName.bottom = bound_bookName.top + BOOKNAME_HEIGHT;
            bound_bookName.right = (view_width + COVER_WIDTH) / 2;
        }
    }

    /**
     * The shadows widen equally on both sides and extend down from the cover top, while the edge
     * image grows only to the right and down.
     */
    private void calcCoverEffectBound() {
        bound_VisionShadow.set(bound_bookCover);

        bound_bookvishion.left = bound_bookCover.left;
        bound_bookvishion.right = (int)(bound_bookCover.left + COVER_WIDTH * BOOK_VISION_RIGHT_EX);
        bound_bookvishion.top = bound_bookCover.top;
        bound_bookvishion.bottom = (int)(bound_bookCover.top + COVER_HEIGHT * BOOK_VISION_BOTTOM_EX);

        int leftSideEx = (int)(COVER_WIDTH * COVER_SHADOW_RIGHT_EX - bound_bookCover.width()) / 2;
        bound_coverShadow.left		= bound_bookCover.left - leftSideEx;
        bound_coverShadow.right    	= bound_bookCover.right + leftSideEx;

        bound_coverShadow.top		= bound_bookCover.top;
        bound_coverShadow.bottom   	= (int)(bound_bookCover.top + COVER_HEIGHT * COVER_SHADOW_BOTTON_EX);

        leftSideEx = (int)(COVER_WIDTH * COVER_PAPER_SHADOW_RIGHT_EX - bound_bookCover.width()) / 2;
        bound_paperShadow.left = bound_bookCover.left - leftSideEx;
        bound_paperShadow.right = bound_bookCover.right + leftSideEx;

        bound_paperShadow.top = bound_bookCover.top;
        bound_paperShadow.bottom = (int)(bound_bookCover.top + COVER_HEIGHT * COVER_PAPER_SHADOW_BOTTON_EX);
    }

    /**
     * The buttons hang off the cover: delete sits 24 px left of and 14 px above its top-left
     * corner, update shares that top and reaches an eighth of the cover width past the right edge,
     * and the new badge is a square of 46% of the cover width in the top-right corner with the
     * study badge below it. A 157 px cover gives a 72 px badge.
     */
    private void calcButtonBound() {

        int delWH = Utility.getDrawableHeight(context, delNormal);
        bound_deleteButton.left = bound_bookCover.left - 24;
        bound_deleteButton.right = bound_deleteButton.left + delWH;
        bound_deleteButton.top = bound_bookCover.top - 14;
        bound_deleteButton.bottom = bound_deleteButton.top + delWH;

        int updateHeight = Utility.getDrawableHeight(context, updatePress);

        bound_updateButton.right = bound_bookCover.right + (bound_bookCover.width() >> 3);
        bound_updateButton.left = bound_updateButton.right - Utility.getDrawableWidth(context, updatePress);
        bound_updateButton.top = bound_deleteButton.top;
        bound_updateButton.bottom = bound_updateButton.top + updateHeight;

        bound_newIndicator.left   = bound_bookCover.right - (int)(bound_bookCover.width() * 0.46);
        bound_newIndicator.right  = bound_bookCover.right;
        bound_newIndicator.top    = bound_bookCover.top;
        bound_newIndicator.bottom = bound_bookCover.top + bound_newIndicator.width();

        int len = Utility.getDrawableHeight(context, bgStudyProcess);
        bound_studyProcess.top = bound_newIndicator.bottom;
        bound_studyProcess.bottom = bound_studyProcess.top + len;
        bound_studyProcess.right  = bound_bookCover.right;
        bound_studyProcess.left   = bound_studyProcess.right - len;

        bound_infoButton.left     = bound_bookCover.right  - 50;
        bound_infoButton.right    = bound_bookCover.right  - 10;
        bound_infoButton.top      = bound_bookCover.top + 40;
        bound_infoButton.bottom   = bound_bookCover.top + 80;

        bound_continueButton.left   = bound_bookCover.left;
        bound_continueButton.right  = (int)(bound_continueButton.left + bound_bookCover.width() * 0.75);
        bound_continueButton.top    = (int)(bound_bookCover.top + bound_bookCover.height() * 0.1) - 10;
        bound_continueButton.bottom = bound_continueButton.top + Utility.getDrawableHeight(context, continueNormal);
    }

    /**
     * The cover rectangle comes first because every later step derives from it.
     */
    private void CalcBounds() {

        calcBaseCoverBound();
        calcNameBound();
        calcCoverEffectBound();
        calcButtonBound();
        calcDownLoadArea();
    }

    /**
     * Centres the 116 px download box on the cover. The percent band starts (116 - 60) / 2 = 28 px
     * below its top and is 30 px tall, the file size band sits under it, the pause and wait
     * percent sits 35 px lower, and the unpacking text is centred.
     */
    private void calcDownLoadArea() {

        bound_downloadInfo.left = bound_bookCover.centerX() - (DOWNLOAD_COVER_SIZE >> 1);
        bound_downloadInfo.right = bound_bookCover.centerX() + (DOWNLOAD_COVER_SIZE >> 1);
        bound_downloadInfo.top = bound_bookCover.centerY() - (DOWNLOAD_COVER_SIZE >> 1);
        bound_downloadInfo.bottom = bound_bookCover.centerY() + (DOWNLOAD_COVER_SIZE >> 1);

        bound_downloadShadow.set(bound_bookCover);
        bound_downloadArc = new RectF(bound_downloadInfo.left + DOWNLOAD_ARC_OFT,
                bound_downloadInfo.top + DOWNLOAD_ARC_OFT,
                bound_downloadInfo.right - DOWNLOAD_ARC_OFT,
                bound_downloadInfo.bottom - DOWNLOAD_ARC_OFT);

        bound_downingprogress.top = bound_downloadInfo.top
                + (bound_downloadInfo.height() - (15 << 2)) / 2;
        bound_downingprogress.bottom = bound_downingprogress.top
                + (15 << 1);
        bound_downingprogress.left = bound_downloadInfo.left;
        bound_downingprogress.right = bound_downloadInfo.right;

        // A new Rect on each layout, so the moved copy shares nothing with the running percent
        // band.
        bound_downPauseProgress = new Rect(bound_downingprogress);
        bound_downPauseProgress.offset(0, 35);

        bound_downfilesize.top = bound_downingprogress.bottom;
        bound_downfilesize.bottom = bound_downfilesize.top
                + (15 << 1);
        bound_downfilesize.left = bound_downingprogress.left;
        bound_downfilesize.right = bound_downingprogress.right;

        bound_downCompresion.top = bound_downloadInfo.top
                + (bound_downloadInfo.height() - (15 << 1)) / 2;
        bound_downCompresion.bottom = bound_downCompresion.top
                + (15 << 1);

        bound_downCompresion.left = bound_downfilesize.left;
        bound_downCompresion.right = bound_downfilesize.right;
    }

    /**
     * Passes the bound book to DeleteBook; a missing listener or book is only logged.
     */
    private void ClickDeleteButton() {

        if (bookSelectListener != null) {

            if (bookInfo != null) {
                bookSelectListener.DeleteBook(bookInfo);
            } else {
                Log.e(TAG, "ClickDeleteButton bookInfo is null");
            }
        } else {
            Log.e(TAG, "ClickDeleteButton bookSelectListener is null");
        }
    }

    /**
     * With no bound book a short toast asks the user to wait, and the listener is not called.
     */
    private void ClickInfoButton() {

        if (bookSelectListener != null) {
            if (bookInfo != null) {
                bookSelectListener.DetailBook(bookInfo);
            } else {
                Toast.makeText(context, "正在读取书本信息，请稍后操作", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the book through SelectBook with a null view, whereas a tap passes this item.
     */
    private void ClickContinueButton() {
        if (bookSelectListener != null && (viewState & EDIT) == 0) {
            if (bookInfo != null) {
                bookSelectListener.SelectBook(bookInfo, null);
            } else {
                Toast.makeText(context, "正在读取书本信息，请稍后操作", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Acts only outside edit mode, for listeners that implement OnSyncBookShelfSelectListener and
     * books Utility treats as fully downloaded; the cast to DownloadBookInfo depends on that
     * check.
     */
    private void clickUpdateButton() {

        if (bookSelectListener != null
                && (viewState & EDIT) == 0
                && bookSelectListener instanceof OnSyncBookShelfSelectListener) {

            if (bookInfo != null && Utility.isDownloadOverBookInfo(bookInfo)) {

                ((OnSyncBookShelfSelectListener) bookSelectListener).onUpdateClicked((DownloadBookInfo)bookInfo);
            } else {
                Log.e(TAG, "clickUpdateButton ,but data is null or has some problem!");
            }
        }
    }

    /**
     * Replaces every flag, including the download bits and CLICK, so callers pass the complete
     * state.
     */
    public void SetState(int state) {
        // disable the delete function of the "生词库"
        if (bookInfo != null &&
                bookInfo.bookName != null &&
                bookInfo.bookName.equals(UNREMOVEABLE_BOOK_NAME_0)) {
            state &= ~EDIT;
        }
        viewState = state;
        postInvalidate();
    }

    public int GetState() {
        return viewState;
    }

    public boolean IsOnDraging() {
        return itemOnDrag;
    }

    /**
     * Shared hover switch for all items; each delivered hover callback turns it off, so it must be
     * enabled again before the next one.
     */
    private static boolean enableHoverListen = false;

    /**
     * Starts a 2 s timer when the pointer enters over the cover and cancels it on exit or when the
     * pointer moves off the cover; when it fires, the hover listener gets the book and an area in
     * parent coordinates. Events are consumed only while hovering is enabled for a bound book that
     * is not the add item.
     */
    private void setAutoOnHoverListen() {

        setOnHoverListener(new OnHoverListener() {

            private final int HOVER_TIME = 2000;

            private Runnable mTimerRunnable = new Runnable() {
                @Override
                public void run() {

                    if (mOnItemHoverListener != null) {

                        mOnItemHoverListener.onHoverNow(bookInfo, getSuspendArea());
                        setEnableHoverListen(false);
                    } else {
                        Log.d(TAG, "mOnItemHoverListener is null !");
                    }
                }
            };

            @Override
            public boolean onHover(View v, MotionEvent event) {
                int acId = event.getActionMasked();

                if (        enableHoverListen &&
                            bookInfo != null &&
                            !bookInfo.isAddItem) {

                    int x = (int)event.getX();
                    int y = (int)event.getY();
                    switch (acId) {
                        case MotionEvent.ACTION_HOVER_ENTER: {

                            if (bound_bookCover.contains(x, y))
                                mHandler.postDelayed(mTimerRunnable, HOVER_TIME);
                        }
                            break;
                        case MotionEvent.ACTION_HOVER_EXIT: {

                            mHandler.removeCallbacks(mTimerRunnable);
                        }
                            // Exit is never reported as consumed.
                            return false;
                        case MotionEvent.ACTION_HOVER_MOVE: {

                            if (!bound_bookCover.contains(x, y)) {
                                mHandler.removeCallbacks(mTimerRunnable);
                            }
                        }
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
                return false;
            }
        });
    }

    // 计算悬停回调所需的区域，并偏移到该item当前位置
    private Rect getSuspendArea() {
        Rect area = new Rect();
        // The area is centred vertically on the cover at half its height; its left edge is a
        // quarter of the spare width from the view's left and its right edge the same amount past
        // the cover's right. getX and getY, which include the updater offset, move it into the
        // parent's coordinates. Example: view 180 and cover 157 give a spare quarter of 5.
        area.left = (getWidth() - bound_bookCover.width()) / 4;
        area.right = bound_bookCover.right + (getWidth() - bound_bookCover.width()) / 4;
        area.top = bound_bookCover.top + bound_bookCover.height() / 4;
        area.bottom = area.top + bound_bookCover.height() / 2;

        area.offset((int)getX(), (int)getY());

        return area;
    }

    public static void setEnableHoverListen(boolean enable) {
        enableHoverListen = enable;
    }

    /**
     * Drops the per-view button state lists; afterwards reactToTouchState reports nothing handled
     * and the delete, info and continue buttons are not drawn.
     */
    protected void ReleaseAssert()
    {
        continueLearn = null;
        del_background = null;
        info_background = null;
    }

    private void setBookSelectListener(BookSelectListener listener) {

        bookSelectListener = listener;
    }

    /**
     * Replaces the cover image and redraws; SetBookInfo leaves it alone, so a reused view keeps
     * its previous cover until this is called.
     */
    public void setBookCoverBg(Drawable db) {
        bookCover = db;
        invalidate();
    }

    /**
     * 通过位置更新接口得到Y方向的偏移值
     */
    public interface OnPositionUpdater {

        /**
         * Called on every getY call; the returned offset is added to the View's own Y.
         */
        float updateY();
    }

    /**
     * Works out where the book name breaks into lines for left-aligned drawing on the cover and
     * caches the result along with the string and rectangle it used.
     */
    public class ParseNameInfo
    {
        private final String points = "...";

        /**
         * mLineList holds the end index of each line, mNeedHeight the total text height used to
         * centre the lines vertically, and mNeedPatchPoint marks a last line cut short and drawn
         * with "...".
         */
        public int mNeedHeight = Utility.UNINIT_INT;
        public boolean mNeedPatchPoint = false;
        public ArrayList<Integer> mLineList = new ArrayList<Integer>();

        // 最近一次解析的字符串与区域
        private String mString = null;
        private Rect   mRect = null;

        private void init() {
            mNeedHeight = Utility.UNINIT_INT;
            mNeedPatchPoint = false;
            mLineList.clear();
        }

        /**
         * Walks the string one character at a time, measuring from the current line start, and
         * ends a line once the width reaches the bound width minus LINE_GAP text heights. On the
         * last allowed line the width of "..." is added, and the cut goes one character earlier
         * before stopping. Example: text size 20 and width 150 give a 110 px limit.
         */
        public void parseStringInBound(Paint paint, Rect bound, String string, int lineLimit) {
            mString = string;
            mRect = bound;

            // An empty rectangle or a null string leaves the previous results in place.
            if (bound.width() == 0
                    || bound.height() == 0
                    || string == null)
                return;

            int substring_offset = 0;
            float char_height = paint.getTextSize();
            int pointsLen = (int)paint.measureText(points, 0, points.length());
            int string_len = string.length();
            int string_y = 0;
            int lineCounts = 1;
            boolean isLastLine = false;
            int cutLen;
            init();
            for (int index_char = 0; index_char < string_len; index_char++) {
                cutLen = (int)paint.measureText(string, substring_offset, index_char);

                // The line counts as the last one in two cases: another line would not fit within
                // the bound height less three quarters of a line, or lineLimit lines are already in
                // use. Room for "..." is then added to the measured width.
                if ((string_y + char_height + LINE_GAP > bound.height() - char_height * 0.75)
                        || (lineCounts == lineLimit)) {

                    isLastLine = true;
                    cutLen += pointsLen;
                }
                if (cutLen >= bound.width() - LINE_GAP * char_height) {

                    if (isLastLine) {

                        mNeedPatchPoint = true;
                        mLineList.add(index_char - 1);
                        break;
                    }
                    mLineList.add(index_char);
                    if (index_char == string_len - 1) {
                        index_char ++;
                    }
                    string_y += char_height + LINE_GAP;
                    substring_offset = index_char;
                    lineCounts++;
                }
            }

            // With no cut, the last line ends at the end of the string.
            if (!mNeedPatchPoint) {
                mLineList.add(string.length());
            }

            // Height of all lines plus the gaps between them: 3 lines at size 20 need 3 * 20 + 2 *
            // 2 = 64 px.
            int oft = 0;
            if (lineCounts > 1) {
                oft = (lineCounts - 1) * LINE_GAP;
            }
            mNeedHeight = (int)(lineCounts * char_height + oft);
        }

        /**
         * 使用上面解析好的参数进行画图
         */
        public void drawStringInBoundAlignLeft(Canvas canvas, Paint paint, Rect bound, String string, int lineLimit)
        {
            // Needs an earlier parseStringInBound call, normally from SetBookInfo; it draws the
            // cached string rather than the argument and parses again only when no lines are
            // cached.
            if (mString == null
                    || mRect == null) {
                Log.e(TAG, "can not draw content ,because it has not parse.");
                return;
            }

            if (mLineList.size() == 0
                    || mNeedHeight == Utility.UNINIT_INT) {

                parseStringInBound(paint, bound, string, lineLimit);
            }

            int substring_offset = 0;
            float char_height = paint.getTextSize();
            // Lines start one text height in from the left, and mNeedHeight centres the block
            // vertically.
            int string_x = (int)(mRect.left + char_height);
            int string_y = (int)(mRect.top + (mRect.height() - mNeedHeight) / 2 + char_height);
            String drawS;
            if (mLineList.size() > 0) {
                for (Integer cut : mLineList) {
                    if (cut < 0) {
                        Log.e(TAG, "draw exception," + mString);
                        return;
                    }
                    drawS = mString.substring(substring_offset, cut);

                    // The dots follow the line whose end equals the last cut, which is the
                    // truncated line.
                    if (mNeedPatchPoint && cut.equals(mLineList.get(mLineList.size() - 1))) {
                        drawS = new StringBuilder(drawS).append("...").toString();
                    }
                    canvas.drawText(drawS, string_x, string_y, paint);
                    string_y += paint.getTextSize() + LINE_GAP;
                    substring_offset = cut;
                }
            }
        }
    }
}
