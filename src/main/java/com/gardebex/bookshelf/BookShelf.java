/*
 * Shows a bookshelf as a ListView filled by BookListAdapter, built from local files found by a
 * BookSearcher and from tasks held by a download manager. CreateSearcher starts a search whose
 * batches collect in mSearchResult. Worker threads hand their results to mHandler on the main
 * looper. At search end, run() scans the registered modules' downloads on a worker thread, and
 * BookShelfSearcherAddOver sorts, fills the adapter, releases the search lock and runs any queued
 * re-search. IsBookShelfSearchOver gates manual adds, and many static setters configure item views
 * for every shelf. Item taps reach BookShelfItemSelectListener, which drives download actions or
 * forwards to the app's BookSelectListener.
 */
package com.gardebex.bookshelf;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardebex.dm.bean.BaseReserver;
import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.dm.util.BaseReserverUtils;
import com.gardebex.dm.util.DownloadManagerPro;
import com.gardebex.dm.util.FileExtractorUtils;
import com.gardebex.download.BookShelfDownloadManager;
import com.gardebex.item.BookListAdapter;
import com.gardebex.item.BookListItemLayout;
import com.gardebex.item.BookShelfItemView;
import com.gardebex.item.OnItemHoverListener;
import com.gardebex.loader.ImageLoader;
import com.gardebex.searcher.BookSearcher;
import com.gardebex.searcher.SearchAssist;
import com.gardebex.util.AssetsObtain;
import com.gardebex.util.Utility;
import com.gardebex.widget.BsProgressDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @brief android书架控件 一款基于ListView的书架 功能 1.加载出给定目录的文件信息(包含文件封面)
 *        2.支持长按编辑--即删除各图书，并额外自动加一个不能删除的item项 3.提供按目录搜索文件扩展名的功能
 *        4.提供检索到新文件刷新书架的功能
 */
public class BookShelf extends RelativeLayout implements Runnable {
    /**
     * Holds the displayed entries; its getAllBookInfos list is what mSearchResult is rebuilt from
     * before a refresh, a manual commit or a download rescan.
     */
    private BookListAdapter mBookAdapter;
    // 单独的消息定义
    private final int MSG_UPDATE_VIEWSTATE = 74529;
    /**
     * Sent by run() with the list of collected module download entries as obj; the handler adds
     * them and then finishes the search.
     */
    private final int MSG_ADD_DOWNLOADITEMVIEW = 74530;

    /**
     * Sent by run() when the wait dialog was backed out of; the handler drops any queued re-search
     * and finishes with what was found.
     */
    private final int MSG_SEARCHING_EXCEPTION_BROKEN = 74548;
    /**
     * Sent for each batch from the searcher; the handler pushes the whole mSearchResult to the
     * adapter, so the shelf grows while the search runs.
     */
    private final int MSG_UPDATE_WITH_SEARCHLIST = 74565;
    /**
     * The handler reads obj as a folder path and refreshes the shelf by searching that folder with
     * the stored suffixes.
     */
    private final int MSG_UPDATE_AFTER_DECOMPRESS = 74566;

    /**
     * Public so callers can use the same code; its handling, SearchNativeBookOver, either starts
     * the download scan or finishes the search at once.
     */
    public static final int MSG_SEARCHOVER_UPDATEDISPLAY = 819;
    /**
     * Only asks the adapter to redraw; used from mDownOverDataUpdate, which runs on a worker
     * thread and cannot touch the list view itself.
     */
    private final int MSG_UPDATE_BOOK_LIST = 74567;
    /**
     * Carries the HashMap built by the app from the map delivered by getDownOverData4Update; the
     * handler passes a non-empty map to the adapter.
     */
    private final int MSG_UPDATE_NEW_VERSION = 74568;
    // 共享消息定义
    public static final int UPDATE_DOWNLOADLIST = 818;

    private static final String TAG = "BookShelf";
    private Context mContext = null;
    /**
     * Built in initialComponents with argument 1; supplies module task lists, refreshed task info,
     * and the pause, continue, reload and remove actions.
     */
    private BookShelfDownloadManager downloadManager = null;
    private BookSelectListener mBookSelectListener = null;
    /**
     * Progress dialog shown while a search runs; its back-press handler can abort the search.
     */
    private BsProgressDialog waittingBarDialog = null;
    private OnDownOverDataUpdateListener mOnDownOverDataUpdateListener;
    private OnDownloadOverListener mOnDownloadOverListener;
    /**
     * Default column count handed to the adapter until SetNumColumn changes it.
     */
    public static final int NUM_COLUMN_PER_PAGE = 5;

    public static final int MODE_LIST = 2;
    public static final int MODE_ICON = 1;

    public static final int COVER_SCALE_MODE_CROP = 1;
    public static final int COVER_SCALE_MODE_EXPLICIT = 2;

    public static final int EDIT_STATE_NORMAL = 1;
    public static final int EDIT_STATE_EDIT = 2;

    private ListView mListView;
    /**
     * Static, so every shelf shares it; initialComponents uses it to pick the row background
     * asset.
     */
    private static STYLE mStyle = STYLE.JUNIOR_STYLE;
    /**
     * Passed as the second argument of GetModuleDownloadTask and GetModuleDownloadOverTask;
     * setBookShelfStyle sets it to 1 or 2.
     */
    private static int mMiddleFlag = 1;

    public static enum STYLE {
        JUNIOR_STYLE, SENIOR_STYLE
    };

    /**
     * Whether the adapter keeps a plus item at the end; passed to changeMode, clear and
     * updateData, and checked by addAddItem.
     */
    private boolean mIsWithAddItem = true;
    /**
     * Read only in initialComponents, so closeAutoAddAddItem affects shelves constructed after the
     * call, not existing ones.
     */
    private static boolean isCloseAutoAdd = false;
    /**
     * Static so the last-opened marker is shared across shelves; weak references let the book and
     * view be collected once nothing else holds them.
     */
    private static WeakReference<BookInfo> lastOpenBook = null;
    private static WeakReference<View> lastOpenBookView = null;
    /**
     * Set by a back press on the wait dialog and cleared by StartSearch; while set, run() skips
     * the download scan and the handler stops adding download entries.
     */
    private boolean mIsSearchingExceptionBroken = false;
    private int numColumn = NUM_COLUMN_PER_PAGE;
    /**
     * Module names registered through AddModuleDownloadTask; when it is empty the end of a search
     * skips the download scan entirely.
     */
    private ArrayList<String> moduleNameList = null;

    /**
     * @brief 书架的搜索器
     */
    private BookSearcher searcher = null;

    // 暂时保存新搜索到的列表，用于替换mSearchResult
    private ArrayList<BookInfo> mTempNewSearchedList;

    // 存放扫描到的书籍信息
    private ArrayList<BookInfo> mSearchResult;

    /**
     * @brief 监听搜索完后 操作的监听器
     */
    private BookShelfSearchMonitor monitor = null;

    /**
     * @brief 封装BookInfo 子类的生成方法
     */
    private BookInfo.BookInfoAchiever<? extends BookInfo> mInfoAchiever = null;

    /**
     * Receives results from the BookSearcher; mTempNewSearchedList remembers the last batch so
     * each new batch can replace it inside mSearchResult.
     */
    private BookSearcher.BookShelfUpdater mBookShelfUpdater = new BookSearcher.BookShelfUpdater() {

        @Override
        public void addNewFileInfo(ArrayList<BookInfo> tempNewSearchedList) {
            // Each batch replaces the previous one rather than adding to it. Example: last batch
            // [A, B], new batch [A, B, C]: A and B are removed, then A, B, C appended, so
            // mSearchResult holds no duplicates of them.
            mSearchResult.removeAll(mTempNewSearchedList);
            mTempNewSearchedList.clear();
            mTempNewSearchedList.addAll(tempNewSearchedList);
            mSearchResult.addAll(mTempNewSearchedList);
            // 通知以新的搜索结果刷新
            mHandler.sendEmptyMessage(MSG_UPDATE_WITH_SEARCHLIST);
        }

        @Override
        public void NotifySearchOver(ArrayList<BookInfo> items, int newCounts) {
            // The final display is done on the main thread by MSG_SEARCHOVER_UPDATEDISPLAY, which
            // leads to SearchNativeBookOver.
            Log.d(TAG, "NotifySearchOver " + items.size() + " newCounts " + newCounts);
            Log.d(TAG, "NotifySearchOver mSearchResult size " + mSearchResult.size());
            mHandler.sendEmptyMessage(MSG_SEARCHOVER_UPDATEDISPLAY);
        }
    };

    /**
     * Runs on the thread started by getDownOverData4Update. It gathers finished tasks for every
     * registered module, lets the adapter patch its entries, then builds a map from resource id to
     * decoded URL for every finished download entry on the shelf and hands it to the listener on
     * this worker thread.
     */
    private Runnable mDownOverDataUpdate = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "mDownOverDataUpdate run ...");
            ArrayList<DownloadInfo> downloadTaskList = new ArrayList<DownloadInfo>();
            ArrayList<DownloadInfo> downloadTaskListTmp;
            // 添加下载完成任务
            for (String moduleName : moduleNameList) {
                downloadTaskListTmp = downloadManager.GetModuleDownloadOverTask(moduleName,
                        mMiddleFlag);
                if (downloadTaskListTmp != null) {
                    downloadTaskList.addAll(downloadTaskListTmp);
                }
            }
            // With no finished tasks in any module, neither the adapter nor the listener is
            // called.
            if (downloadTaskList.size() > 0) {
                // 开始处理
                if (mBookAdapter.patchDownInfo2DownOver(downloadTaskList)) {
                    // The redraw goes through the handler because this code runs off the main
                    // thread; it is sent only when the adapter reports that it changed something.
                    mHandler.sendEmptyMessage(MSG_UPDATE_BOOK_LIST);
                }
                // Keyed by resource id, so two shelf entries with the same id leave only the URL
                // of the later one.
                HashMap<Long, String> resMap = new HashMap<Long, String>();
                ArrayList<DownloadBookInfo> downloadOverList = getAllDownloadOverBookInfo();
                // getAllDownloadOverBookInfo returns null while a search runs, so in that case the
                // listener receives an empty map.
                if (downloadOverList != null && downloadOverList.size() > 0) {
                    for (DownloadBookInfo dbinfo : downloadOverList) {
                        Log.d(TAG, "mDownOverDataUpdate ret:" + dbinfo.toString());
                        resMap.put(Long.valueOf(dbinfo.downloadInfo.getResId()),
                                DownloadManagerPro.decodeUTF_8(dbinfo.downloadInfo.getUrl()));
                    }
                } else {
                    Log.e(TAG, "getDownOverData4Update,there are none of download over files.");
                }
                // The callback runs on this worker thread, not the main thread.
                if (mOnDownOverDataUpdateListener != null) {
                    mOnDownOverDataUpdateListener.onDownOverData4Update(resMap);
                }
            } else {
                Log.d(TAG, "mDownOverDataUpdate downloadTaskList is null");
            }
        }
    };

    /**
     * Bound to the main looper in initHandler; every adapter change requested from a worker thread
     * is routed through it.
     */
    private Handler mHandler = null;

    // 标记搜索锁状态 以保证在调用插入 提交插入后 不在搜索状态
    private boolean mSearchLock = false;

    /**
     * True from construction and while attached, false after detach; ShowProcessBar refuses to
     * show the dialog while it is false.
     */
    private boolean mAteched = false;

    /**
     * Pending re-search, set when CreateSearcher is called while a searcher still exists.
     * BookShelfSearcherAddOver runs it once after the old search ends and clears it;
     * MSG_SEARCHING_EXCEPTION_BROKEN discards it.
     */
    private Runnable run_after_search_add_over = null;
    private final String SEARCHING_TIP = "努力加载中...";

    /**
     * @brief 构造函数
     */
    public BookShelf(Context context, AttributeSet attrs, int defStyle) {
        // Every constructor ends in initialComponents, so the list view, adapter, handler and
        // dialogs exist before any other method can be called.
        super(context, attrs, defStyle);
        initialComponents(context);
    }

    /**
     * @brief 仅继承view的构造函数 (上层通过xml引用)
     */
    public BookShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialComponents(context);
    }

    public BookShelf(Context context) {
        super(context);
        initialComponents(context);
    }

    /**
     * @brief 设置控件是否可见
     * @param visible： 可视状态
     */
    public void setVisibility(int visible) {
        super.setVisibility(visible);
    }

    /**
     * @brief 在书架上部绘制页数量及相关信息的组件可见性(未实现)
     * @param visibility
     */
    public void SetPageIndicatorVisibility(int visibility) {
        Log.e(TAG, "SetPageIndicatorVisibility 未实现！");
    }

    /**
     * @brief 手动切换封面的时候需要调用
     */
    public void ManualChangeBookCover() {
        Log.d(TAG, "手动切换封面！");
        if (mBookAdapter != null) {
            mBookAdapter.releaseImageCache();
            mBookAdapter.manualChangeData();
        }
    }

    /**
     * @brief 是否显示继续学习 按钮
     */
    public static void EnableContinueLearn(boolean isEnable) {
        BookShelfItemView.EnableContinue(isEnable);
    }

    /**
     * @brief 是否允许书架长按事件
     */
    public static void enableLongClickListener(boolean enable) {
        BookShelfItemView.enableLongClickListener(enable);
    }

    /**
     * @brief 无功能
     */
    public static void EnableDragEvent(boolean visible) {
        Log.e(TAG, "EnableDragEvent 无功能");
    }

    /**
     * Replaces the shared last-opened references and marks bi; it does not clear the flag on the
     * previous book, which nativeItemSelectDeal does before calling it. bi must not be null.
     */
    public static void SetlastOpenBook(View view, BookInfo bi) {
        lastOpenBookView = new WeakReference<View>(view);
        lastOpenBook = new WeakReference<BookInfo>(bi);
        bi.isLastOpen = true;
    }

    /**
     * @brief 设置列表条目的背景
     * 
     * @param drawable
     */
    public static void setListItemBg(Drawable drawable) {
        BookListItemLayout.setListItemBg(drawable);
    }

    /**
     * @brief 对自定义的资源进行设定 对加号按钮 进行注册自定义图片的
     */
    public static void setPlusItemRes(BitmapDrawable drawbale, BitmapDrawable press_drawable) {
        BookShelfItemView.setPlusItemDrawable(drawbale, press_drawable);
    }

    /**
     * @brief 设置按压的自定义图片
     */
    public static void setItemPress(BitmapDrawable press_drawable) {
        BookShelfItemView.setItemPress(press_drawable);
    }

    /**
     * @brief 设置list模式下，选中条目背景为无色透明
     */
    public static void setNoneRowBackground() {
        BookListItemLayout.setNoneItemBg();
    }

    /**
     * @brief 设置书名显示的行数
     */
    public static void SetBookNameLineLimit(int line_icon, int line_list) {
        // 仅表格模式有效
        if (line_icon > 0) {
            BookShelfItemView.SetBookNameLineLimit(line_icon);
        }
    }

    public static void setPressLineLimit(int line_press) {
        // A value of 0 or less leaves the current limit unchanged.
        if (line_press > 0) {
            BookShelfItemView.setPressLineLimit(line_press);
        }
    }

    /**
     * @brief 设置封面的缩放方式 1：裁剪至充满模型 2：显式模式 (按原比例缩放大小)
     */
    public void SetBookCoverScaleMode(int mode) {
        ImageLoader.SetIconScaleMode(mode);
    }

    /**
     * @brief 设置书籍封面的阴影效果
     */
    public static void SetBookCoverShadowOn(boolean showShandow) {
        BookShelfItemView.SetCoverShadowOn(showShandow);
    }

    /**
     * @brief 设置按压行为内嵌入封面的效果
     */
    public static void setPressInCover(boolean pic_in_cover) {
        BookShelfItemView.setPressInCover(pic_in_cover);
    }

    /**
     * @brief 开启/关闭书籍的视觉效果
     */
    public static void SetBookVisionOn(boolean visionOn) {
        BookShelfItemView.SetBookVisionOn(visionOn);
    }

    /**
     * @brief 设置书名背景
     */
    public static void setBookNameBg(Drawable drawable) {
        BookShelfItemView.setbookNameBgDrawable(drawable);
    }

    /**
     * @brief 设置书名是否需要背景 true则添加NameBg背景
     */
    public static void setNameOnCoverWithBg(boolean with_bg) {
        BookShelfItemView.setNameOnCoverWithBg(with_bg);
    }

    /**
     * @brief 设置封面名称区域的边界缩放值
     */
    public static void setNameAreaScale(int left, int top, int bottom) {
        BookShelfItemView.setNameAreaScale(left, top, bottom);
    }

    /**
     * @brief 设置字体大小和颜色
     * @param icon_bookName_textSize 封面模式下的书名字号
     * @param icon_bookName_textColor 封面模式下的书名字体颜色
     * @param list_bookName_textSize 列表模式下的书名字号
     * @param list_bookName_textColor 列表模式下的书名字体颜色
     * @param list_bookInfo_textSize 列表模式下的书的信息字号
     * @param list_bookInfo_textColor 列表模式下的书的信息字体颜色
     */
    public static void SetFontInfo(int icon_bookName_textSize, int icon_bookName_textColor,
            int list_bookName_textSize, int list_bookName_textColor, int list_bookInfo_textSize,
            int list_bookInfo_textColor) {
        BookShelfItemView.SetFontInfo(icon_bookName_textSize, icon_bookName_textColor);
    }

    public void SetBookShelfEditState(int mode) {
        // Any value other than the two edit constants is ignored; the adapter rebuilds its rows
        // with or without the plus item for the new state.
        if (EDIT_STATE_NORMAL == mode || EDIT_STATE_EDIT == mode) {
            Log.e(TAG, "SetBookShelfEditState 设置编辑状态 " + mode);
            editState = mode;
            mBookAdapter.changeMode(editState, mIsWithAddItem);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Restores the flag that lets the wait dialog be shown.
        mAteched = true;
        super.onAttachedToWindow();
    }

    /**
     * @brief 界面分离
     */
    @Override
    protected void onDetachedFromWindow() {
        // Leaving the window releases the adapter's cover cache and stops the wait dialog from
        // being shown by later searches.
        mAteched = false;
        ManualReleaseCache();
        super.onDetachedFromWindow();
    }

    private Drawable background;

    /**
     * @brief 设置外部背景
     */
    @Override
    public void setBackgroundDrawable(Drawable d) {
        background = d;
        Log.e(TAG, "setBackgroundDrawable 设置背景");
    }

    /**
     * @brief 设置背景
     */
    @Override
    public void setBackgroundResource(int resid) {
        background = mContext.getResources().getDrawable(resid);
        setBackgroundDrawable(background);
    }

    private OnConvertPropertyListener mOnConvertPropertyListener = null;

    public void setOnConvertPropertyListener(OnConvertPropertyListener listener) {
        mOnConvertPropertyListener = listener;
    }

    public void SetListModeBackgroundDrawablw(Drawable drawable) {
        Log.e(TAG, "SetListModeBackgroundDrawablw 未实现！");
    }

    /**
     * @brief 初始化item 上边距
     */
    public void InitBookShelfWith(int H_Space, int itemH, int Mode) {
        // Only itemH is applied, as the items' top margin, followed by a layout request.
        BookShelfItemView.SetMarginTop(itemH);
        MakeBookShelfViewDisplay();
    }

    public void setRowHeight(int height) {
        BookListItemLayout.setItemHeight(height);
    }

    public static void SetIconWidthHeight(int width, int height) {
        BookShelfItemView.SetCoverWidthHeight(width, height);
    }

    public static void SetIconWidthHeight(int icon_width, int icon_height, int list_width,
            int list_height) {
        BookShelfItemView.SetCoverWidthHeight(icon_width, icon_height);
    }

    public static void PrintBookNameOnCover(boolean printOn) {
        BookShelfItemView.PrintBookNameOnCover(printOn);
    }

    /**
     * Always reports 1, the value of MODE_ICON.
     */
    public int GetBookShelfViewMode() {
        return 1;
    }

    /**
     * Either EDIT_STATE_NORMAL or EDIT_STATE_EDIT; the plus item is added only in normal state,
     * and taps open books only in normal state.
     */
    private int editState = EDIT_STATE_NORMAL;

    public int GetBookShelfEditState() {
        return editState;
    }

    public void setVerticalSpacing(int VSpace) {
        Log.d(TAG, "这是个空函数 setVerticalSpacing");
    }

    public void SetItemMarginTop(int itemH) {
        BookShelfItemView.SetMarginTop(itemH);
    }

    /**
     * @brief 手动清理缓存
     */
    public void ManualReleaseCache() {
        Log.d(TAG, "手动清理缓存！");
        if (mBookAdapter != null) {
            mBookAdapter.releaseImageCache();
        }
    }

    /**
     * @brief 设置BookInfo的生成方式 以自定义BookInfo格式信息 用来适应不同的应用场景
     * @param achiever 返回subclass类型
     */
    public void SetBookInfoAchiver(BookInfo.BookInfoAchiever<? extends BookInfo> achiever) {
        // Kept in mInfoAchiever so each searcher created later gets it, and forwarded to the
        // components that already exist; the searcher is null between searches, so only the stored
        // copy reaches the next one.
        mInfoAchiever = achiever;
        if (downloadManager != null) {
            downloadManager.SetBookInfoAchiever(achiever);
        }
        if (searcher != null) {
            searcher.SetBookInfoAchiever(achiever);
        }
        if (mBookAdapter != null) {
            mBookAdapter.setBookInfoAchiever(achiever);
        }
    }

    /**
     * @brief 继承BookShelfFileSorter实现自定义的列表排序方式
     */
    private BookShelfFileSorter<? extends BookInfo> mFileSorter = null;

    /**
     * Used by sortDeal to order local entries; with null the collected order is kept.
     */
    public void SetBookShelfFileSorter(BookShelfFileSorter<? extends BookInfo> sorter) {
        mFileSorter = sorter;
    }

    /**
     * @brief 获取当前的所有书籍的信息 在书架刷新过整个之后调用
     * @return 当前的所有书籍信息
     */
    public ArrayList<BookInfo> GetAllNativeBookInfo() {
        // Returns an empty list while a search is running. Otherwise it copies the adapter list
        // and drops downloading entries and the plus item, e.g. [book, downloading, plus] gives
        // [book].
        ArrayList<BookInfo> nativeList = new ArrayList<BookInfo>();
        if (mBookAdapter != null && IsBookShelfSearchOver()) {
            nativeList.addAll(mBookAdapter.getAllBookInfos());
            nativeList = getAllNativeBookInfo(nativeList);
        } else {
            Log.e(TAG, "GetAllNativeBookInfo,but is searching.");
        }
        return nativeList;
    }

    /**
     * @brief 获取当前的所有下载完成的书籍信息 在书架刷新过整个之后调用
     * @return 当前的所有下载完成书籍信息
     */
    private ArrayList<DownloadBookInfo> getAllDownloadOverBookInfo() {
        // Returns null while searching or when the shelf is empty; otherwise the finished download
        // entries, excluding the plus item.
        ArrayList<DownloadBookInfo> downoverBookInfos = null;
        if (mBookAdapter != null && IsBookShelfSearchOver()) {
            ArrayList<BookInfo> allList = mBookAdapter.getAllBookInfos();
            if (allList != null && allList.size() > 0) {
                downoverBookInfos = new ArrayList<DownloadBookInfo>();
                for (BookInfo info : allList) {
                    if (Utility.isDownloadOverBookInfo(info) && !info.isAddItem) {
                        downoverBookInfos.add((DownloadBookInfo) info);
                    }
                }
            }
        }
        return downoverBookInfos;
    }

    /**
     * The listener is stored, then the work runs on a new thread; the listener is called from that
     * thread, and only when some module has finished tasks.
     */
    public void getDownOverData4Update(OnDownOverDataUpdateListener listener) {
        mOnDownOverDataUpdateListener = listener;
        (new Thread(mDownOverDataUpdate)).start();
    }

    /**
     * @brief 在方式getDownOverData4Update执行后，交给数据适配器更新
     * @param 分段的数据项标识
     */
    public void setDownOverDate2update(HashMap<Long, Object> segment) {
        // Posts the map to the main thread; the handler ignores a null or empty map.
        Message msg = new Message();
        msg.what = MSG_UPDATE_NEW_VERSION;
        msg.obj = segment;
        mHandler.sendMessage(msg);
    }

    /**
     * For null or empty input the same reference is returned; otherwise a new list without
     * downloading entries and without the plus item.
     */
    private ArrayList<BookInfo> getAllNativeBookInfo(ArrayList<BookInfo> allList) {
        ArrayList<BookInfo> list;
        if (allList != null && allList.size() > 0) {
            list = new ArrayList<BookInfo>();
            for (BookInfo info : allList) {
                if (!Utility.isDownloadingBookInfo(info) && !info.isAddItem) {
                    list.add(info);
                }
            }
        } else {
            list = allList;
        }
        return list;
    }

    /**
     * For null or empty input the same reference is returned; otherwise a new list holding only
     * the entries Utility reports as downloading.
     */
    private ArrayList<BookInfo> getDownLoadingBookInfo(ArrayList<BookInfo> allList) {
        ArrayList<BookInfo> list;
        if (allList != null && allList.size() > 0) {
            list = new ArrayList<BookInfo>();
            for (BookInfo info : allList) {
                if (Utility.isDownloadingBookInfo(info)) {
                    list.add(info);
                }
            }
        } else {
            list = allList;
        }
        return list;
    }

    /**
     * @brief 获取BookInfo数量
     */
    public int GetAllBookCount() {

        // Counts every entry the adapter returns, which can include the plus item, since other
        // methods filter it out by isAddItem.
        return mBookAdapter.getAllBookInfos() != null ? mBookAdapter.getAllBookInfos().size() : 0;
    }

    /**
     * @brief 请求重新布局
     */
    private void MakeBookShelfViewDisplay() {
        requestLayout();
    }

    /**
     * Suffixes of the latest search; UpdateDownloadItemView reuses them to search a folder
     * extracted from a finished archive, and skips that step while this is null.
     */
    private String[] search_suffix = null;

    /**
     * @brief 设置用于 depress file 的后缀
     */
    public void SetSuffixForDepressFileRefresh(String[] search_surffix) {
        search_suffix = search_surffix;
    }

    /**
     * @brief 创建一个换新搜索器
     * @param root: 搜索的开头路径
     * @param search_surffix: 选其的搜索后缀
     */
    public void CreateSearcher(final String root, final String[] search_surffix) {
        // Takes the search lock first so manual adds are rejected from now on. If a searcher
        // exists it is stopped and the new one is built later by run_after_search_add_over; a
        // second call before that overwrites the pending runnable, so only the latest request
        // runs.
        mSearchLock = true;
        if (searcher != null) {
            StopSearch();
            run_after_search_add_over = new Runnable() {

                @Override
                public void run() {
                    search_suffix = search_surffix;
                    searcher = new BookSearcher(mContext, search_surffix, mBookShelfUpdater, root);
                    searcher.SetBookInfoAchiever(mInfoAchiever);
                    StartSearch();
                }
            };
        } else {
            search_suffix = search_surffix;
            searcher = new BookSearcher(mContext, search_surffix, mBookShelfUpdater, root);
            searcher.SetBookInfoAchiever(mInfoAchiever);
            StartSearch();
        }
    }

    /**
     * @brief 创建一个换新搜索器
     * @param root: 搜索的开头路径
     * @param search_surffix: 选其的搜索后缀
     */
    public void CreateSearcher(final String[] root, final String[] search_surffix) {
        // Same flow as the single-root overload, with several root paths handed to the searcher.
        mSearchLock = true;
        if (searcher != null) {
            StopSearch();
            run_after_search_add_over = new Runnable() {

                @Override
                public void run() {
                    search_suffix = search_surffix;
                    searcher = new BookSearcher(mContext, search_surffix, mBookShelfUpdater, root);
                    searcher.SetBookInfoAchiever(mInfoAchiever);
                    StartSearch();
                }
            };
        } else {
            search_suffix = search_surffix;
            searcher = new BookSearcher(mContext, search_surffix, mBookShelfUpdater, root);
            searcher.SetBookInfoAchiever(mInfoAchiever);
            StartSearch();
        }
    }

    /**
     * @brief 创建一个换新搜索器 主要用于初始更新列表 已有部分内容固定
     * @param root: 搜索的开头路径
     * @param search_surffix: 选其的搜索后缀
     */
    public void CreateSearcher(final String[] root, final String[] search_surffix,
            final ArrayList<BookInfo> baseFiles) {
        // Same flow as the other overloads; the paths of baseFiles are handed to the searcher as
        // already known files. RefreshBookShelf passes mSearchResult itself here.
        mSearchLock = true;
        if (searcher != null) {
            StopSearch();
            run_after_search_add_over = new Runnable() {

                @Override
                public void run() {
                    search_suffix = search_surffix;
                    searcher = new BookSearcher(mContext, search_surffix, mBookShelfUpdater, root,
                            SearchAssist.getPathListFormBookInfos(baseFiles));
                    searcher.SetBookInfoAchiever(mInfoAchiever);
                    StartSearch();
                }
            };
        } else {
            search_suffix = search_surffix;
            searcher = new BookSearcher(mContext, search_surffix, mBookShelfUpdater, root,
                    SearchAssist.getPathListFormBookInfos(baseFiles));
            searcher.SetBookInfoAchiever(mInfoAchiever);
            StartSearch();
        }
    }

    private void StartSearch() {
        // Clearing the last-batch list means the first batch removes nothing from mSearchResult,
        // which keeps the entries it was seeded with. With no searcher nothing starts and no
        // dialog appears.
        mIsSearchingExceptionBroken = false;
        if (searcher != null) {
            searcher.StartSearch();
            mTempNewSearchedList.clear();
            ShowProcessBar(true, SEARCHING_TIP);
        }
    }

    /**
     * @brief 停止搜索
     */
    public void StopSearch() {
        // The dialog is dismissed even when there is no searcher; the searcher field is left set,
        // so IsBookShelfSearchOver stays false until BookShelfSearcherAddOver clears it.
        if (searcher != null) {
            searcher.StopSearch();
        } else {
            Log.e(TAG, "searcher is null!");
        }
        ShowProcessBar(false, SEARCHING_TIP);
    }

    /**
     * @brief 设置监听器
     */
    public void SetBookSelectListener(BookSelectListener listener) {
        mBookSelectListener = listener;
    }

    /**
     * @brief 设置搜索完后 监听器
     */
    public void SetBookShelfSearchMonitor(BookShelfSearchMonitor monitor) {
        this.monitor = monitor;
    }

    /**
     * SearchOver is called on the main thread by searchMonitorDeal, after the plus item has been
     * put back.
     */
    public static interface BookShelfSearchMonitor {
        public void SearchOver();
    }

    /**
     * @brief 初始化 正在搜索提示条
     */
    private void InitWaittingBar() {
        // Back closes the dialog but touches outside do not. A back press stops a running search
        // and sets mIsSearchingExceptionBroken, so the following download scan is skipped.
        waittingBarDialog = new BsProgressDialog(mContext);
        waittingBarDialog.setIndeterminate(true);
        waittingBarDialog.setCancelable(true);
        waittingBarDialog.setCanceledOnTouchOutside(false);
        waittingBarDialog.setmonBackPressedListener(new BsProgressDialog.OnBackPressedListener() {

            @Override
            public void onBackPressed() {
                if (searcher != null && !searcher.IsSearchOver()) {
                    Log.d(TAG, "setmonBackPressedListener StopSearch!!");
                    searcher.StopSearch();
                }
                mIsSearchingExceptionBroken = true;
            }
        });
    }

    /**
     * Returns false when there is no adapter; otherwise the adapter's result.
     */
    public boolean deleteItem(BookInfo info) {

        return mBookAdapter != null ? mBookAdapter.delete(info) : false;
    }

    /**
     * Passed to the adapter, so every item click, long click, delete and update request arrives
     * here first.
     */
    private BookShelfItemSelectListener mSelectListener = new BookShelfItemSelectListener();

    /**
     * Shows the book name in the popup sized to the item's area; the area is moved into screen
     * coordinates in place before the popup is placed at its top-left corner.
     */
    private OnItemHoverListener mOnItemHoverListener = new OnItemHoverListener() {
        @Override
        public void onHoverNow(BookInfo bookinfo, Rect showArea) {
            Log.d(TAG, "bookinfo " + bookinfo.bookName + "showArea: " + showArea);
            if (mPopupWindow != null) {
                ((TextView) mPopupWindow.getContentView()).setText(bookinfo.bookName);
                mPopupWindow.setWidth(showArea.width());
                mPopupWindow.setHeight(showArea.height());
                modifyOftShowNameArea(showArea);
                mPopupWindow.showAtLocation(getRootView(), Gravity.NO_GRAVITY, showArea.left,
                        showArea.top);
            }
        }
    };

    /**
     * mPopupWindow is created before the adapter that gets the hover listener using it, and both
     * result lists exist before any search can start. The row background comes from assets only
     * when no background was set before, chosen by the shared style.
     */
    private void initialComponents(Context context) {
        mAteched = true;
        mContext = context;
        if (isCloseAutoAdd) {
            mIsWithAddItem = false;
        }
        moduleNameList = new ArrayList<String>();
        downloadManager = new BookShelfDownloadManager(mContext, 1);
        initHandler(mContext);
        InitWaittingBar();
        initSuspendNameWindow();
        mListView = new ListView(getContext());
        mBookAdapter = new BookListAdapter(getContext(), mSelectListener, mOnItemHoverListener);
        mBookAdapter.setNumColumns(numColumn);
        mListView.setAdapter(mBookAdapter);
        mListView.setDivider(null);
        mListView.setSelector(android.R.color.transparent);
        addView(mListView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mSearchResult = new ArrayList<BookInfo>();
        mTempNewSearchedList = new ArrayList<BookInfo>();
        if (!BookListItemLayout.isListItemBgSet()) {
            if (STYLE.SENIOR_STYLE == mStyle) {
                setListItemBg(AssetsObtain.get9PatchFromAssets(mContext, "shelf_senior.9.png"));
            } else {
                setListItemBg(AssetsObtain.get9PatchFromAssets(mContext, "shelf_junior.9.png"));
            }
        }

    }

    private PopupWindow mPopupWindow = null;

    /**
     * Builds the name popup: a black, 24-size, three-line TextView with marquee ellipsizing.
     * Dismissing it turns hover listening back on through a static setter, so it applies to every
     * shelf.
     */
    private void initSuspendNameWindow() {
        mPopupWindow = new PopupWindow(mContext);
        TextView nameView = new TextView(mContext);
        nameView.setTextSize(24);
        nameView.setTextColor(Color.BLACK);
        nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        nameView.setFocusable(true);
        nameView.setFocusableInTouchMode(true);
        nameView.setLines(3);
        mPopupWindow.setContentView(nameView);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setEnableSuspendShowName(true);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void RevertOritation() {
        Log.d(TAG, "这是个空函数 RevertOritation");
    }

    public void RevertOritation(long delay) {
        Log.d(TAG, "这是个空函数 RevertOritation");
    }

    /**
     * @brief 清除搜索结果中已不存在的本地文件项
     */
    private void clearNoneBookinfo() {
        // Removes local entries whose file Utility.access no longer reports as present; special
        // files and downloading entries are always kept.
        if (mSearchResult != null && mSearchResult.size() > 0) {
            ArrayList<BookInfo> removeList = new ArrayList<BookInfo>();
            for (BookInfo cur : mSearchResult) {
                if (!cur.isSpecialFile && !Utility.isDownloadingBookInfo(cur)
                        && !Utility.access(cur.bookPath)) {
                    removeList.add(cur);
                }
            }
            if (removeList.size() > 0) {
                mSearchResult.removeAll(removeList);
            }
        }
    }

    /**
     * @brief 刷新书架
     * @param 需要搜索的根路径 和依照的后缀名
     */
    public void RefreshBookShelf(String[] paths, String[] suffix) {
        // Leaves edit mode first. While a search runs the call does nothing more; otherwise
        // mSearchResult is rebuilt from the shelf, pruned of missing files, and used as the base
        // of a new search.
        if (editState != EDIT_STATE_NORMAL) {
            ReverseEditState();
        }
        if (IsBookShelfSearchOver()) {
            // 重搜时以当前书架内容为基础
            mSearchResult.clear();
            mSearchResult.addAll(mBookAdapter.getAllBookInfos());
            clearNoneBookinfo();
            CreateSearcher(paths, suffix, mSearchResult);
        }
    }

    /**
     * @brief 变换编辑状态
     */
    public void ReverseEditState() {
        // Toggles between the two edit states and has the adapter redraw its rows for the new one.
        if (editState == EDIT_STATE_EDIT) {
            editState = EDIT_STATE_NORMAL;
        } else if (editState == EDIT_STATE_NORMAL) {
            editState = EDIT_STATE_EDIT;
        }
        mBookAdapter.changeMode(editState, mIsWithAddItem);
    }

    /**
     * @brief 添加下载的模块
     * @param moduleName
     */
    public void AddModuleDownloadTask(String moduleName) {
        // Names are not checked for duplicates; a name added twice has its tasks collected twice
        // in each scan.
        moduleNameList.add(moduleName);
    }

    public void SetNumColumn(int num_column) {
        // The value is stored so it survives, and passed on to the adapter at once when it exists.
        Log.d(TAG, "SetNumColumn numColumn " + num_column);
        numColumn = num_column;
        if (mBookAdapter != null) {
            mBookAdapter.setNumColumns(num_column);
        }

    }

    public void SetNumRow(int num_row) {
        Log.e(TAG, "SetNumRow 空函数 无功能");
    }

    /**
     * @brief 清除书架上的所有书籍
     */
    public void RemoveAllBook() {
        // Stops the search before clearing, and clears the shared last-opened references, which
        // affects every shelf.
        StopSearch();
        mBookAdapter.clear(mIsWithAddItem);
        lastOpenBook = null;
        lastOpenBookView = null;
        System.gc();
    }

    /**
     * Empties both the collected results and the adapter without stopping a running search.
     */
    public void ClearBookShelf() {
        if (mSearchResult != null) {
            mSearchResult.clear();
        }
        mBookAdapter.clear(mIsWithAddItem);
    }

    public void RemoveAllBookExceptCurPage() {
        Log.e(TAG, "RemoveAllBookExceptCurPage 空函数 无功能");
    }

    public void RecoverBooksExceptCurPage() {
        Log.e(TAG, "RecoverBooksExceptCurPage 空函数 无功能");
    }

    public void AddItemAt(BookInfo info, int position) {
        // Rejected while a search runs; the entry is marked fully complete before it is inserted.
        if (IsBookShelfSearchOver()) {
            info.fileCompleshment = 1.0f;
            mBookAdapter.addItem(info, position);
        } else {
            Log.e(TAG, "正在搜索 插入失败！");
        }
    }

    public void AddItem(BookInfo info) {
        if (IsBookShelfSearchOver()) {
            info.fileCompleshment = 1.0f;
            mBookAdapter.addItem(info);
        } else {
            Log.e(TAG, "正在搜索 插入失败！");
        }
    }

    public void addItemList(ArrayList<BookInfo> infoList) {
        // Null or empty input and calls during a search are rejected. The list is appended to the
        // adapter, then mSearchResult is rebuilt from it, pruned, sorted back into the adapter,
        // and the plus item restored.
        if (infoList != null && infoList.size() > 0) {
            if (IsBookShelfSearchOver()) {
                mBookAdapter.addItemList(infoList);
                nativePreDeal();
                sortDeal();
                addAddItem();
            } else {
                Log.e(TAG, "正在搜索 插入失败！");
            }
        } else {
            Log.e(TAG, "参数为空或长度是0");
        }
    }

    public void addItemListAfterClear(ArrayList<BookInfo> infoList) {
        // Replaces the adapter contents with infoList; mSearchResult is not touched.
        if (IsBookShelfSearchOver()) {
            mBookAdapter.updateData(infoList, mIsWithAddItem);
        } else {
            Log.e(TAG, "正在搜索 插入失败！");
        }
    }

    public void AddItem(ArrayList<BookInfo> infoList) {
        addItemListAfterClear(infoList);
    }

    /**
     * @brief 提交增加的结果(主要是排序) 在添加完后 需手动调用该方法
     */
    public void SummitAddOver() {
        // Takes the lock so further adds are refused until the shelf is finished, copies the shelf
        // into mSearchResult, and lets the handler run SearchNativeBookOver, whose path ends in
        // BookShelfSearcherAddOver releasing the lock.
        Log.d(TAG, "SummitAddOver... mSearchLock " + mSearchLock);
        if (IsBookShelfSearchOver()) {
            mSearchLock = true;
            mSearchResult.clear();
            mSearchResult.addAll(mBookAdapter.getAllBookInfos());
            mHandler.sendEmptyMessage(MSG_SEARCHOVER_UPDATEDISPLAY);
        } else {
            Log.e(TAG, "searching now,bad call.");
        }
    }

    /**
     * Rebuilds mSearchResult from what the adapter shows and drops local entries whose files are
     * gone.
     */
    private void nativePreDeal() {
        mSearchResult.clear();
        mSearchResult.addAll(mBookAdapter.getAllBookInfos());
        clearNoneBookinfo();
    }

    public void SummitAddDownloadOver() {
        // Skips the native search and goes straight to the download scan; onUpdateClicked calls it
        // after queuing a replacement task. Calls during a search do nothing.
        Log.d(TAG, "SummitAddDownloadOver... mSearchLock " + mSearchLock);
        if (IsBookShelfSearchOver()) {
            mSearchLock = true;
            // 数据预处理
            nativePreDeal();
            startSearchDownLoadFileT();
        } else {
            Log.e(TAG, "IsBookShelfSearchOver not and call SummitAddDownloadOver!!");
        }
    }

    private void startSearchDownLoadFileT() {
        // The lock is set before the thread starts so adds are refused for the whole scan.
        mSearchLock = true;
        (new Thread(this)).start();
    }

    /**
     * Public way to finish the shelf through the same message as a completed search.
     */
    public void NotifySearchOver() {
        Log.e(TAG, "NotifySearchOver 空功能！");
        mHandler.sendEmptyMessage(MSG_SEARCHOVER_UPDATEDISPLAY);
    }

    /**
     * @brief 显示或隐藏 正在搜索提示条
     * 
     */
    private void ShowProcessBar(boolean show, String msg) {
        // The dialog is shown only while mAteched is true. It is dismissed in any case.
        if (null != waittingBarDialog) {
            if (show) {
                if (mAteched) {
                    waittingBarDialog.setMessage(msg);
                    waittingBarDialog.show();
                }
            } else {
                waittingBarDialog.dismiss();
            }
        }
    }

    /**
     * @brief 移除相应的下载任务
     */
    private void RemoveDownInfo(DownloadInfo downInfo) {
        // The task is handed to the download manager for removal.
        downloadManager.RemoveDownload(downInfo);
    }

    /**
     * 初始化主线程处理(进行ui的构建 即界面显示部分)
     */
    private void initHandler(Context context) {
        // Handler on the main looper: every branch that touches the adapter or list view runs
        // here, whichever thread sent the message.
        mHandler = new Handler(context.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SEARCHOVER_UPDATEDISPLAY: // 扫描完成，更新UI
                        SearchNativeBookOver();
                        break;
                    // The raw download state is mapped to an item state before the item is
                    // updated.
                    case MSG_UPDATE_VIEWSTATE:
                        if (downloadManager != null) {
                            final DownloadBookInfo dbInfo = (DownloadBookInfo) (msg.obj);
                            dbInfo.downloadState = GetDownState(dbInfo.downloadInfo.getState());
                            UpdateDownloadItemView(dbInfo);
                        }
                        break;
                    case MSG_UPDATE_BOOK_LIST:
                        mBookAdapter.notifyDataSetChanged();
                        break;
                    // Entries are added to mSearchResult one by one until a back press has set the
                    // broken flag; the rest are skipped. BookShelfSearcherAddOver is called in
                    // every case, so the lock is released even for an empty list.
                    case MSG_ADD_DOWNLOADITEMVIEW: {
                        @SuppressWarnings("unchecked")
                        ArrayList<DownloadBookInfo> downloadTaskList = (ArrayList<DownloadBookInfo>) msg.obj;
                        if (downloadTaskList != null && downloadTaskList.size() > 0) {
                            Log.d(TAG, "MSG_ADD_DOWNLOADITEMVIEW size " + downloadTaskList.size());
                            for (DownloadBookInfo bookInfo : downloadTaskList) {
                                if (!mIsSearchingExceptionBroken) {
                                    AddDownloadBookInfo(bookInfo);
                                } else {
                                    break;
                                }
                            }
                        } else {
                            Log.d(TAG, "MSG_ADD_DOWNLOADITEMVIEW ,segment is null or size 0");
                        }
                        BookShelfSearcherAddOver();
                        Log.d(TAG, "MSG_ADD_DOWNLOADITEMVIEW add over");
                    }
                        break;
                    // The queued re-search is dropped before finishing, so a back press also
                    // cancels a replacement search requested meanwhile.
                    case MSG_SEARCHING_EXCEPTION_BROKEN:
                        run_after_search_add_over = null;
                        BookShelfSearcherAddOver();
                        break;
                    // Runs once per batch and pushes the whole list each time.
                    case MSG_UPDATE_WITH_SEARCHLIST:
                        mBookAdapter.updateData(mSearchResult, mIsWithAddItem);
                        break;
                    case MSG_UPDATE_AFTER_DECOMPRESS:
                        String decompressPath = (String) msg.obj;
                        RefreshBookShelf(new String[] {
                            decompressPath
                        }, search_suffix);
                        break;
                    case MSG_UPDATE_NEW_VERSION:
                        @SuppressWarnings("unchecked")
                        HashMap<Long, Object> segment = (HashMap<Long, Object>) msg.obj;
                        if (segment != null && segment.size() > 0) {
                            // 开始处理 相应的数据项
                            mBookAdapter.setDownOverDate2update(segment);
                        } else {
                            Log.e(TAG, "setDownOverDate2update,but segment is null or size is 0!");
                        }
                        break;
                }
            }
        };
    }

    /**
     * With a sorter, entries that are neither downloading nor the plus item are sorted and placed
     * first, downloading entries after them, and anything else dropped. Example with a name
     * sorter: [dl1, B, plus, A] gives [A, B, dl1]. Without a sorter the order stays. An empty list
     * clears the adapter when it holds anything, even just the plus item.
     */
    @SuppressWarnings("unchecked")
    private void sortDeal() {
        if (mSearchResult.size() > 0) {
            if (mFileSorter != null) {
                ArrayList<BookInfo> nativeList = getAllNativeBookInfo(mSearchResult);
                ArrayList<BookInfo> loadingList = getDownLoadingBookInfo(mSearchResult);
                nativeList = (ArrayList<BookInfo>) mFileSorter.SortFile(nativeList);
                mSearchResult.clear();
                if (nativeList != null) {
                    mSearchResult.addAll(nativeList);
                } else {
                    Log.e(TAG, "sort 本地列表为空！");
                }
                if (loadingList != null) {
                    mSearchResult.addAll(loadingList);
                } else {
                    Log.e(TAG, "sort 下载中列表为空！");
                }
            }
            mBookAdapter.updateData(mSearchResult, mIsWithAddItem);
        } else {
            Log.e(TAG, "mSearchResult is null or size is 0!!");
            if (GetAllBookCount() > 0) {
                mBookAdapter.clear(mIsWithAddItem);
            }
        }
    }

    /**
     * With modules registered the scan runs on a worker thread and the shelf is finished later by
     * its message; otherwise it is finished now. The adapter redraw happens immediately in both
     * cases.
     */
    private void SearchNativeBookOver() {
        if (moduleNameList != null && moduleNameList.size() > 0) {
            startSearchDownLoadFileT();
        } else {
            BookShelfSearcherAddOver();
        }
        mBookAdapter.notifyDataSetChanged();
    }

    /**
     * A finished entry is added only when it has a path, is not a .zip or .rar, exists on disk and
     * is not already listed; its info is fetched again from the manager when one exists. An
     * unfinished entry gets its completion fraction refreshed and is added unless already listed.
     * Entries go to mSearchResult, not straight to the adapter.
     */
    private void AddDownloadBookInfo(DownloadBookInfo downbookInfo) {
        downbookInfo.downloadState = GetDownState(downbookInfo.downloadInfo.getState());
        Log.d(TAG, "------AddDownloadBookInfo begin " + downbookInfo.toString() + "------");
        if (downbookInfo.downloadState == BookShelfItemView.DOWNLOAD_COMPLETE) {
            // 添加下载完成的文件项
            if (downbookInfo.bookPath == null) {
                Log.e(TAG,
                        downbookInfo.toString() + " 下载信息异常 路径为空！");
                return;
            }

            if (isDownloadFileCompressed(downbookInfo.bookPath)) {
                Log.e(TAG, "cur down info " + downbookInfo.bookPath + "is Compressed,no add");
                return;
            }
            File file = new File(downbookInfo.bookPath);
            if (!file.exists()) {
                Log.e(TAG, "cur down info " + downbookInfo.bookPath + "is not exist");
                return;
            }

            if (!SearchAssist.isBookInfoListContian(mSearchResult, downbookInfo)) {
                if (downloadManager != null) {
                    DownloadBookInfo regetInfo = downloadManager.GetDownloadBookInfo(
                            downbookInfo.bookPath, downbookInfo);
                    addDownLoadBookInfo(regetInfo);
                } else {
                    addDownLoadBookInfo(downbookInfo);
                }
                Log.d(TAG, "AddDownloadBookInfo downloading file not over~" + downbookInfo.toString());
            } else {
                Log.e(TAG, "AddDownloadBookInfo add error,已经存在于本地列表！" + downbookInfo.toString());
            }
        } else {
            // 未完成或意外终止的文件项
            if (!SearchAssist.isBookInfoListContian(mSearchResult, downbookInfo)) {
                Log.d(TAG,
                        "AddDownloadBookInfo downloading file over~ " + downbookInfo.toString());
                Utility.updateFileCompleshment(downbookInfo);
                addDownLoadBookInfo(downbookInfo);
            } else {
                Log.e(TAG, "AddDownloadBookInfo add error,已经存在于本地列表！" + downbookInfo.toString());
            }
        }
        Log.d(TAG, "---------AddDownloadBookInfo over -------------------");
    }

    /**
     * The listener is only checked to log; the entry is appended to mSearchResult and reaches the
     * adapter at the next sortDeal.
     */
    private void addDownLoadBookInfo(DownloadBookInfo downbookInfo) {
        if (mOnConvertPropertyListener != null) {
            Log.e(TAG, "OnConvertPropertyListener 接口已不适用！");
        }
        mSearchResult.add(downbookInfo);
    }

    /**
     * Finishes a search or a download scan. sortDeal runs on the caller's thread, which is always
     * the main thread. mSearchLock is
     * cleared at once, but searcher is only nulled inside the posted runnable, so
     * IsBookShelfSearchOver keeps returning false until that runnable has run.
     */
    private void BookShelfSearcherAddOver() {
        sortDeal();
        mSearchLock = false;
        if (mHandler != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Log.d(TAG, "BookShelfSearcherAddOver ShowProcessBar !");
                    ShowProcessBar(false, SEARCHING_TIP);
                    searcher = null;
                    if (run_after_search_add_over != null) {
                        run_after_search_add_over.run();
                        run_after_search_add_over = null;
                    }

                    searchMonitorDeal();
                }
            });
        }
    }

    private void searchMonitorDeal() {
        if (mBookAdapter != null) {
            addAddItem();
        }
        if (monitor != null) {
            monitor.SearchOver();
        }
    }

    /**
     * @brief 只要mIsWithAddItem为true 无论自动搜索 还是手动添加 都得保证加号项 即末尾项的规范
     */
    public void addAddItem() {
        // Nothing is added in edit mode or when the plus item is turned off.
        if (mIsWithAddItem && mBookAdapter != null && editState != EDIT_STATE_EDIT) {
            mBookAdapter.addAddItem();
        }
    }

    /**
     * Can be called from any thread; the view update runs on the main thread.
     */
    private void notifiDownloadStateChange(DownloadBookInfo downInfo) {
        final Message msg = new Message();
        msg.obj = downInfo;
        msg.what = MSG_UPDATE_VIEWSTATE;
        mHandler.sendMessage(msg);
    }

    /**
     * Both checks are needed: the lock covers the time before a searcher exists and the download
     * scan after it, and the searcher field covers the time until BookShelfSearcherAddOver's
     * posted runnable has run.
     */
    public boolean IsBookShelfSearchOver() {
        return searcher == null && !mSearchLock;
    }

    /**
     * An unfinished download only gets its completion fraction refreshed. A finished one becomes
     * complete and unopened, takes the save path as its book path, then goes one of two ways: an
     * archive, when suffixes are known, is judged by its extraction status, and anything else is
     * fetched again and reported to the download-over listener. The adapter is updated with
     * downBookInfo in every case.
     */
    private void UpdateDownloadItemView(DownloadBookInfo downBookInfo) {
        if (downBookInfo.downloadState != BookShelfItemView.DOWNLOAD_COMPLETE) {
            Utility.updateFileCompleshment(downBookInfo);
        } else {
            downBookInfo.fileCompleshment = 1.0f;
            downBookInfo.beOpened = false;
            downBookInfo.bookPath = downBookInfo.downloadInfo.getSavePath();
            Log.d(TAG,
                    "下载完成 获取getSavePath" + downBookInfo.bookPath);
            if (isDownloadFileCompressed(downBookInfo.bookPath) && search_suffix != null) {
                BaseReserver reserver = BaseReserverUtils.getReserverValue(downBookInfo.downloadInfo);
                // Without reserver data the default status is used, which falls to the default
                // branch and marks the item as extracting.
                int compressStatus = reserver == null ? FileExtractorUtils.COMPRESS_STATUS_DEFAULE : reserver.getCompressStatus();
                switch (compressStatus) {
                    case FileExtractorUtils.COMPRESS_STATUS_SUCCESS:
                        Log.d(TAG,
                                "解压文件成功 COMPRESS_STATUS_SUCCESS");
                        mBookAdapter.delete(downBookInfo);
                        // The archive entry was removed above; the folder is the path minus its
                        // suffix. Example: "/sd/books/a.ZIP" lowercased ends with ".zip" at index
                        // 11, giving "/sd/books/a", with the original case kept.
                        String depressPath = GetDownloadFileDepressPath(downBookInfo.bookPath);
                        if (depressPath != null && new File(depressPath).exists()) {
                            Log.d(TAG, "depressPath:" + depressPath);
                            // 以解压目录刷新书架
                            RefreshBookShelf(new String[] {
                                depressPath
                            }, search_suffix);
                            Log.d(TAG,
                                    "书架检测到压缩文件下载完成！");
                        } else {
                            Log.d(TAG,
                                    "获取解压路径失败！");
                        }
                        break;
                    case FileExtractorUtils.COMPRESS_STATUS_FAILURE:
                        downBookInfo.downloadState = BookShelfItemView.DOWNLOAD_FAIL;
                        Log.d(TAG,
                                "解压文件失败");
                        break;
                    case FileExtractorUtils.COMPRESS_STATUS_EXCEPTION:
                        downBookInfo.downloadState = BookShelfItemView.DOWNLOAD_FAIL;
                        Log.d(TAG,
                                "解压文件异常");
                        break;
                    default:
                        downBookInfo.downloadState = BookShelfItemView.DOWNLOAD_DECOMPRESSION;
                        break;
                }
            } else {
                DownloadBookInfo getInfo;
                if (downloadManager != null) {
                    getInfo = downloadManager.GetDownloadBookInfo(downBookInfo.bookPath,
                            downBookInfo);
                } else {
                    getInfo = downBookInfo;
                }
                // The listener receives the re-fetched info, which can be another object than the
                // one updated in the adapter below.
                downloadOverDear(getInfo);
            }
        }
        mBookAdapter.updateDownloadDate(downBookInfo);
    }

    private void downloadOverDear(DownloadBookInfo downBookInfo) {
        if (mOnDownloadOverListener != null) {
            mOnDownloadOverListener.onDownLoadOver(downBookInfo);
        }
    }

    /**
     * Case-insensitive check for a .zip or .rar ending; null gives false.
     */
    private boolean isDownloadFileCompressed(String bookName) {
        String bookName_low_format;
        boolean isCompressed = false;
        if (bookName != null) {
            bookName_low_format = bookName.toLowerCase();
            if (bookName_low_format.endsWith(".zip") || bookName_low_format.endsWith(".rar")) {
                isCompressed = true;
            }
        }
        return isCompressed;
    }

    /**
     * Returns the path without its .zip or .rar suffix, or null for any other ending. bookName
     * must not be null; the only caller checks the suffix first.
     */
    private String GetDownloadFileDepressPath(String bookName) {
        String bookName_low_format;
        int end = -1;
        String depressPath = null;
        bookName_low_format = bookName.toLowerCase();
        if (bookName_low_format.endsWith(".zip")) {
            end = bookName_low_format.lastIndexOf(".zip");
            depressPath = bookName.substring(0, end);
        } else if (bookName_low_format.endsWith(".rar")) {
            end = bookName_low_format.lastIndexOf(".rar");
            depressPath = bookName.substring(0, end);
        }
        return depressPath;
    }

    /**
     * Null when there is no download manager.
     */
    public ArrayList<DownloadInfo> GetDownloadList() {
        if (downloadManager != null) {
            return downloadManager.GetDownloadList();
        }
        return null;
    }

    /**
     * Maps a DownloadManager status to an item state; any status not listed shows as waiting.
     */
    private int GetDownState(int state) {
        switch (state) {
            case DownloadManager.STATUS_PENDING:
                return BookShelfItemView.DOWNLOAD_WAIT;
            case DownloadManager.STATUS_RUNNING:
                return BookShelfItemView.DOWNLOAD_ING;
            case DownloadManager.STATUS_PAUSED:
                return BookShelfItemView.DOWNLOAD_PAUSE;
            case DownloadManager.STATUS_SUCCESSFUL:
                return BookShelfItemView.DOWNLOAD_COMPLETE;
            case 16:
                return BookShelfItemView.DOWNLOAD_FAIL;
            default:
                return BookShelfItemView.DOWNLOAD_WAIT;
        }
    }

    /**
     * 书架项选择监听类
     */
    private final class BookShelfItemSelectListener
            implements

                OnSyncBookShelfSelectListener {

        /**
         * state is a bit set. Extracting items ignore the tap. An item running or waiting is
         * paused; otherwise a paused one resumes and a failed one is reloaded, both only with a
         * network, else a toast. Example: only the pause bit set gives ContinueDownload when
         * online.
         */
        private void downloadItemSelectDeal(final DownloadInfo downInfo, final int state) {
            if (downloadManager != null) {
                if ((state & BookShelfItemView.DOWNLOAD_DECOMPRESSION) != 0) {
                    Log.d(TAG, "解压中 点击无效……");
                } else if ((0 == (state & BookShelfItemView.DOWNLOAD_ING)) && (0 == (state & BookShelfItemView.DOWNLOAD_WAIT))) {
                    if ((state & BookShelfItemView.DOWNLOAD_PAUSE) != 0) {
                        if (BookShelfDownloadManager.IsNetConnecting(mContext)) {
                            downloadManager.ContinueDownload(downInfo);
                        } else {
                            Toast.makeText(mContext, "检测到网络无连接，请先连接网络！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else if ((state & BookShelfItemView.DOWNLOAD_FAIL) != 0) {
                        // 重新开启下载
                        if (BookShelfDownloadManager.IsNetConnecting(mContext)) {
                            Log.d(TAG, "downloadItemSelectDeal reLoad ...");
                            downloadManager.reLoad(downInfo);
                        } else {
                            Toast.makeText(mContext, "检测到网络无连接，请先连接网络！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } else {
                    downloadManager.PauseDownload(downInfo);
                }
            }
        }

        /**
         * Acts only in normal state with a listener. If the listener refuses, false is returned
         * and nothing is marked. Otherwise, unless the name is null or the one fixed name checked
         * here, the previous book is unmarked and its view redrawn before this one is marked;
         * beOpened is set either way.
         */
        private boolean nativeItemSelectDeal(BookInfo bookInfo, View book_view) {
            if (mBookSelectListener != null && EDIT_STATE_NORMAL == editState) {
                if (!mBookSelectListener.SelectBook(bookInfo, book_view)) {
                    return false;
                }
                if (bookInfo.bookName != null && !"生词库".equals(bookInfo.bookName)) {
                    if (lastOpenBook != null) {

                        BookInfo info = lastOpenBook.get();
                        if (info != null) {
                            info.isLastOpen = false;
                        }
                        if (lastOpenBookView != null) {
                            View view = lastOpenBookView.get();
                            if (view != null) {
                                view.postInvalidate();
                            }
                        }
                    }
                    SetlastOpenBook(book_view, bookInfo);
                }
                bookInfo.beOpened = true;
            }
            return true;
        }

        @Override
        public boolean SelectBook(BookInfo bookInfo, View book_view) {
            boolean isBehind = true;
            int state = 0;
            if (book_view instanceof BookShelfItemView) {
                state = ((BookShelfItemView) book_view).GetState(); // 获取其状态
            }
            if (Utility.isDownloadingBookInfo(bookInfo)) { // 判定是否是下载中文件
                DownloadBookInfo item = (DownloadBookInfo) bookInfo;
                DownloadInfo downInfo = item.downloadInfo;
                downloadItemSelectDeal(downInfo, state);
            } else {
                isBehind = nativeItemSelectDeal(bookInfo, book_view);
            }
            return isBehind;
        }

        @Override
        public void DetailBook(BookInfo info) {
            if (mBookSelectListener != null) {
                Log.d(TAG, "书架回调" + info.bookPath);
                mBookSelectListener.DetailBook(info);
            }
        }

        @Override
        public void DeleteBook(BookInfo info) {
            DownloadInfo downInfo = null;
            Log.d(TAG, "DeleteBook ," + info.bookPath);
            if (info.isAddItem) {
                return;
            }
            if (Utility.isDownloadBookInfo(info)) {
                DownloadBookInfo item = (DownloadBookInfo) info;
                downInfo = item.downloadInfo;
                Log.d(TAG, "DeleteBook ,bookInfo is DownloadBookInfo");
            } else {
                Log.d(TAG, "DeleteBook ,bookInfo is not DownloadBookInfo");
            }
            // 删除下载任务
            if (downInfo != null && downloadManager != null) {
                RemoveDownInfo(downInfo);
            }
            mBookAdapter.delete(info);
            if (mBookSelectListener != null) {
                if (info.downloadState == BookShelfItemView.DOWNLOAD_COMPLETE) {
                    mBookSelectListener.DeleteBook(info);
                } else {
                    DeleteDownloadingBook();
                }
            }
        }

        @Override
        public void LongClickBook(BookInfo bookInfo, View book_view, Rect cover_bound) {
            if (mBookSelectListener != null && EDIT_STATE_NORMAL == editState) {
                if (BookShelfItemView.DOWNLOAD_COMPLETE == bookInfo.downloadState && !bookInfo.isAddItem) {
                    mBookSelectListener.LongClickBook(bookInfo, book_view, cover_bound);
                }
            }
        }

        @Override
        public void DeleteDownloadingBook() {
            if (mBookSelectListener != null) {
                mBookSelectListener.DeleteDownloadingBook();
            }
        }

        @Override
        public DownloadInfo onUpdateClicked(final DownloadBookInfo info) {
            // 有新的下载信息 则下载添加新任务
            Log.d(TAG, "onUpdateClicked==" + info.toString());
            if (mBookSelectListener != null
                    && mBookSelectListener instanceof OnSyncBookShelfSelectListener) {
                DownloadInfo newDInfo = ((OnSyncBookShelfSelectListener) mBookSelectListener)
                        .onUpdateClicked(info);
                if (newDInfo != null) {
                    // 取消老的 下载任务
                    RemoveDownInfo(info.downloadInfo);
                    mBookAdapter.delete(info.downloadInfo);
                    // 删除掉已下载的旧文件
                    if (isDownloadFileCompressed(info.downloadInfo.getSavePath())) {
                        // 压缩文件的删除
                        try {
                            Utility.deletefile(SearchAssist.getUpperPath(info.bookPath));
                        } catch (Exception e1) {

                            e1.printStackTrace();
                            Log.e(TAG, "更新，删除旧文件失败！");
                        }
                    } else {
                        File file = new File(info.downloadInfo.getSavePath());
                        file.delete();
                    }
                    // 开始下载 下一个任务
                    downloadManager.AddDownloadTask(newDInfo);
                    SummitAddDownloadOver();
                } else {
                    Log.e(TAG, "User give me a null downloadinfo,that is crazy.");
                }
            }
            return null;
        }
    }

    @Override
    public void run() {
        Log.d(TAG, "进入遍历现在线程！");
        if (addDownloadTaskOver) {
            Log.d(TAG, "开始扫描本模块添加的下载资料");
            if (!mIsSearchingExceptionBroken) {
                addDownloadTaskOver = false;
                try {
                    if (null != downloadManager) {
                        // Task lists of all registered modules are merged in the order the names
                        // were added.
                        ArrayList<DownloadBookInfo> downloadTaskList = new ArrayList<DownloadBookInfo>();
                        ArrayList<DownloadBookInfo> downloadTaskListTmp;
                        Log.d(TAG, "downloadTaskList size:" + downloadTaskList.size());
                        // 添加下载任务
                        for (String moduleName : moduleNameList) {
                            downloadTaskListTmp = downloadManager.GetModuleDownloadTask(moduleName,
                                    mMiddleFlag);
                            if (downloadTaskListTmp != null) {
                                downloadTaskList.addAll(downloadTaskListTmp);
                            }
                        }
                        // Must run before the list is posted. Download entries in mSearchResult
                        // (finished or not) whose task no longer appears in the manager's list are
                        // dropped, so they are not shown again.
                        cleanDeletedDownloadingInfo(downloadTaskList);
                        Message msg = new Message();
                        msg.obj = downloadTaskList;
                        msg.what = MSG_ADD_DOWNLOADITEMVIEW;
                        mHandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "下载资料获取出错！");
                    e.printStackTrace();
                    // On failure the shelf is finished on the main thread, so the sort and
                    // adapter update run there.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            BookShelfSearcherAddOver();
                        }
                    });
                } finally {
                    // Reset in finally so a failed scan still lets the next one run.
                    addDownloadTaskOver = true;
                }
            } else {
                // The broken path never touches addDownloadTaskOver; it only asks the main thread
                // to finish.
                Log.e(TAG, "run ！mIsSearchingExceptionBroken is true!");
                Message msg = new Message();
                msg.what = MSG_SEARCHING_EXCEPTION_BROKEN;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Volatile so each worker thread sees the value written by the previous one.
     */
    private volatile boolean addDownloadTaskOver = true;

    public void setDefaultBookCover(Bitmap drawable) {
        // A null bitmap or missing adapter leaves the current default cover.
        if (drawable != null && mBookAdapter != null) {
            mBookAdapter.setDefaultCover(drawable);
        }
    }

    /**
     * For each downloading entry the manager refreshes its task info, then a state update is
     * queued to the main thread.
     */
    public void updateDownLoadItems() {
        ArrayList<BookInfo> dataList = mBookAdapter.getAllBookInfos();
        // 更新
        if (dataList != null) {
            for (BookInfo bookinfo : dataList) {
                if (Utility.isDownloadingBookInfo(bookinfo)) {
                    DownloadBookInfo dbInfo = (DownloadBookInfo) bookinfo;
                    downloadManager.UpdateDownloadInfo(dbInfo.downloadInfo);
                    notifiDownloadStateChange((DownloadBookInfo) bookinfo);
                }
            }
        }
    }

    public void updateDownLoadItemsUi() {
        mBookAdapter.notifyDataSetChanged();
    }

    /**
     * Entries are matched by download id. An empty task list removes every download entry. A
     * finished entry goes too: its task was removed (update, re-download), and a new task that
     * saves to the same path brings its own entry.
     */
    private void cleanDeletedDownloadingInfo(ArrayList<DownloadBookInfo> downloadTaskList) {
        if (mSearchResult != null && mSearchResult.size() > 0) {
            ArrayList<BookInfo> removeList = new ArrayList<BookInfo>();
            long downId;
            for (BookInfo binfo : mSearchResult) {
                if (Utility.isDownloadBookInfo(binfo)) {
                    // Entries that are not download entries are never removed here.
                    downId = ((DownloadBookInfo) binfo).downloadInfo.getDLId();
                    if (!isDownloadingTastInList(downloadTaskList, downId)) {
                        removeList.add(binfo);
                    }
                }
            }
            if (removeList.size() > 0) {
                mSearchResult.removeAll(removeList);
            }
        }
    }

    /**
     * Linear scan by download id; a null or empty list always gives false.
     */
    private boolean isDownloadingTastInList(ArrayList<DownloadBookInfo> downloadTaskList,
            long downId) {
        boolean isIn = false;
        if (downloadTaskList != null && downloadTaskList.size() > 0) {
            for (DownloadBookInfo dinfo : downloadTaskList) {
                if (dinfo.downloadInfo.getDLId() == downId) {
                    isIn = true;
                    break;
                }
            }
        }
        return isIn;
    }

    /**
     * A resource that fails to decode gives null, which the Bitmap overload ignores.
     */
    public void setDefaultBookCover(int coverId) {
        setDefaultBookCover(BitmapFactory.decodeResource(getResources(), coverId));
    }

    public void setOnSlideListener(BookShelfOnSlideListener listener) {
        mBookAdapter.setOnSlideListener(listener);
    }

    /**
     * Static: only shelves constructed afterwards start without the plus item.
     */
    public static void closeAutoAddAddItem() {
        BookShelf.isCloseAutoAdd = true;
    }

    public void closeAutoAddPlusItem() {
        // Affects this shelf only, from the next adapter call that passes the flag.
        mIsWithAddItem = false;
    }

    /**
     * Static, so hover name popups are turned on or off for every shelf.
     */
    public static void setEnableSuspendShowName(boolean enable) {
        BookShelfItemView.setEnableHoverListen(enable);
    }

    /**
     * The task is handed straight to the download manager; the shelf shows it only after a later
     * scan.
     */
    public void addTaskTest(DownloadInfo info) {
        downloadManager.AddDownloadTask(info);
    }

    /**
     * Static, so it affects every shelf. mMiddleFlag is 2 for the senior style and 1 otherwise.
     */
    public static void setBookShelfStyle(STYLE style) {
        // Shelves already built keep their row background; the new flag is used by the next
        // download scan of any shelf.
        mStyle = style;
        if (STYLE.SENIOR_STYLE == mStyle) {
            mMiddleFlag = 2;
        } else {
            mMiddleFlag = 1;
        }
    }

    /**
     * Turns an area relative to this view into screen coordinates. Example: shelf at screen (0,
     * 100), area (10, 20, 110, 220) becomes (10, 120, 110, 320).
     */
    private void modifyOftShowNameArea(Rect area) {
        int[] parentLoaction = new int[2];
        getLocationOnScreen(parentLoaction);
        area.offset(parentLoaction[0], parentLoaction[1]);
    }

    /**
     * The listener is called from UpdateDownloadItemView on the main thread when a non-archive
     * download completes.
     */
    public void setOnDownloadOverListener(OnDownloadOverListener odlol) {
        mOnDownloadOverListener = odlol;
    }

}
