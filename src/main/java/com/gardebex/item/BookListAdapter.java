/*
 * Feeds a grid view of books: the flat book list is cut into rows of numColumn entries, and each
 * row view receives its slice as a sublist. In normal mode an optional add-item placeholder is
 * kept as the last entry, and it is removed while in edit mode (mode 2). Download-related methods
 * turn plain BookInfo entries into DownloadBookInfo by matching finished downloads, flag new
 * versions by resource id, and update or remove entries by download id. All of this works on the
 * shared mAllBookInfos list and the static column count.
 */
package com.gardebex.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gardebex.bookshelf.BookInfo;
import com.gardebex.bookshelf.BookSelectListener;
import com.gardebex.bookshelf.BookShelfOnSlideListener;
import com.gardebex.bookshelf.DownloadBookInfo;
import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.loader.ImageLoader;
import com.gardebex.searcher.SearchAssist;
import com.gardebex.util.AssetsObtain;
import com.gardebex.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BookListAdapter extends BaseAdapter {

    /**
     * Static, so setNumColumns changes the column count for every adapter instance; getCount,
     * getCurLineData and the row views all depend on it.
     */
    private static int numColumn = 5;

    private static String TAG = "BSadapter";

    /**
     * Some methods replace this field with a new list rather than mutating it, so outside code
     * should not keep a reference to it.
     */
    private ArrayList<BookInfo> mAllBookInfos;

    // 1: normal mode, 2: edit mode
    private int mode = 1;

    private Context mContext;

    private Bitmap mDefaultItemBg;

    private ImageLoader mImageLoader;

    private BookSelectListener mSlelectListener;

    private BookShelfOnSlideListener mOnSlideListener;
    private OnItemHoverListener mOnItemHoverListener;

    /**
     * Every row view ever created is kept here and never removed, so manualChangeData and
     * releaseImageCache reach recycled and off-screen rows too.
     */
    private ArrayList<BookListItemLayout> mItemLayoutList;

    public BookListAdapter(Context context, BookSelectListener slelectListener,OnItemHoverListener oil) {
        mContext = context;
        mAllBookInfos = new ArrayList<BookInfo>();
        mDefaultItemBg = AssetsObtain.GetBitmapFromAssets(context,
                "bookcover_default.png");

        mImageLoader = new ImageLoader(mContext);
        mImageLoader.setLoadingImage(mDefaultItemBg);

        mSlelectListener = slelectListener;
        mOnItemHoverListener = oil;

        mItemLayoutList = new ArrayList<BookListItemLayout>();
    }

    /**
     * Returns a shallow copy without the trailing placeholder, so callers can change the list
     * without affecting the adapter.
     */
    public ArrayList<BookInfo> getAllBookInfos() {
        ArrayList<BookInfo> copyList = (ArrayList<BookInfo>) mAllBookInfos.clone();
        if (isTheLastAddItem()) {
            copyList.remove(copyList.size() - 1);
        }
        return copyList;
    }

    /**
     * 检测常规补丁列表
     * 
     * @param srcList,下载文件信息列表
     * @param decInfo,待修补的书籍信息
     * */
    private DownloadBookInfo getNormalPatchInfo(
            ArrayList<DownloadInfo> srcList, BookInfo decInfo) {
        // Takes the first download whose save path equals the book path. A book that is already a
        // DownloadBookInfo is changed in place; otherwise a copy is made.
        DownloadBookInfo patchInfo = null;
        for (DownloadInfo dInfo : srcList) {
            String savePath = dInfo.getSavePath();
            if (savePath != null) {
                if (savePath.equals(decInfo.bookPath)) {
                    if (decInfo instanceof DownloadBookInfo) {
                        patchInfo = (DownloadBookInfo) decInfo;
                    } else {
                        patchInfo = new DownloadBookInfo();
                        patchInfo.copy(decInfo);
                    }
                    patchInfo.downloadInfo = dInfo;
                    break;
                }
            }
        }
        return patchInfo;
    }

    /**
     * 检测文件夹中的书籍补丁列表,
     * 
     * <br/>
     * 规则：<br/>
     * 下载压缩文件（zip/rar）的文件名与书架中文件夹书籍去掉后缀的名称匹配时, 返回匹配的那个;
     * 没有匹配的则返回null!
     * */
    private DownloadBookInfo getFolderPatchInfo(
            ArrayList<DownloadInfo> srcList, BookInfo decInfo) {
        // Only rar and zip downloads are considered, and getFileExtension must not return null
        // because equals is called on it directly. The first download whose bare name equals the
        // folder name without suffix wins.
        DownloadBookInfo patchInfo = null;
        for (DownloadInfo dInfo : srcList) {
            Log.d(TAG, "DownloadInfo suffix:" + dInfo.getFileExtension());

            if (dInfo.getFileExtension().equals("rar")
                    || dInfo.getFileExtension().equals("zip")) {

                String name1 = SearchAssist.GetFileNameWithoutPath(dInfo
                        .getSavePath());
                String name2 = SearchAssist.GetFileNameWithoutPath(SearchAssist
                        .GetFileNameWithoutSuffix(decInfo.bookPath));

                if (name2 != null && name1 != null) {
                    Log.d(TAG, "compare1:" + name1);
                    Log.d(TAG, "compare:2" + name2);

                    if (name1.equals(name2)) {
                        if (decInfo instanceof DownloadBookInfo) {
                            patchInfo = (DownloadBookInfo) decInfo;
                        } else {
                            patchInfo = new DownloadBookInfo();
                            patchInfo.copy(decInfo);
                        }
                        patchInfo.downloadInfo = dInfo;

                        break;
                    }
                }
            }
        }
        return patchInfo;
    }

    /**
     * 将下载管理中下载完成的数据对接到adapter所管理的同步数据当中！<br/>
     * 即把原来下载管理者数据给abook数据集合！
     * 
     * @param downloadInfoList,下载完成remote的数据
     * */
    public boolean patchDownInfo2DownOver(ArrayList<DownloadInfo> downloadInfoList) {

        // Builds a new list in the same order. The placeholder, special files and existing
        // download entries pass through unchanged, while other entries are matched against
        // downloads by folder name or exact path. The field is swapped only if some entry matched.
        // No redraw happens here, so the caller must notify.
        boolean patched = false;
        if (mAllBookInfos != null && mAllBookInfos.size() > 0) {

            ArrayList<BookInfo> tempAllBookInfo = new ArrayList<BookInfo>();
            for (int i = 0; i < mAllBookInfos.size(); i++) {

                BookInfo binfo = mAllBookInfos.get(i);
                if (binfo.isAddItem || binfo.isSpecialFile) {
                    tempAllBookInfo.add(binfo);
                    continue;
                }

                if (Utility.isDownloadBookInfo(binfo)) {
                    // already carries download info, keep as is
                    tempAllBookInfo.add(binfo);
                } else {
                    Log.d(TAG, "pacth:" + binfo.toString());
                    DownloadBookInfo patchInfo;
                    if (binfo.isFolder) {
                        patchInfo = getFolderPatchInfo(downloadInfoList, binfo);
                    } else {
                        patchInfo = getNormalPatchInfo(downloadInfoList, binfo);
                    }
                    if (patchInfo != null) {
                        patched = true;
                        tempAllBookInfo.add(patchInfo);
                    } else {
                        Log.d(TAG, "pacth -- fail.");
                        tempAllBookInfo.add(binfo);
                    }
                }
            }

            if (patched) {
                mAllBookInfos = tempAllBookInfo;
            }
        }
        return patched;
    }

    /**
     * 设置更新数据,标记哪些书有新版本
     * 
     * @param desMap,key是资源id
     * */
    public void setDownOverDate2update(HashMap<Long, Object> desMap) {
        // Only the keys are used as resource ids, so the unchecked cast on the values is never
        // exercised. Each matched entry is flagged, and a single redraw follows if any entry
        // matched.
        Iterator<?> iter = desMap.entrySet().iterator();

        boolean haveUpdate = false;
        Log.d(TAG, "setDownOverDate2update size:" + desMap.size());
        while (iter.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<Long, String> entry = (Map.Entry<Long, String>) iter.next();
            Long key = entry.getKey();

            DownloadBookInfo updateInfo = searchBookInfoByResId(key);
            if (updateInfo != null) {

                updateInfo.hasNewVersion = true;
                Log.d(TAG, "有版本更新：" + updateInfo.bookName);
                haveUpdate = true;

            } else {
                Log.e(TAG, "没找到：key " + key);
            }
        }

        if (haveUpdate) {
            notifyDataSetChanged();
        }
    }

    public void setBookInfoAchiever(
            BookInfo.BookInfoAchiever<? extends BookInfo> achiever) {
        mImageLoader.setBookInfoAchiever(achiever);
    }

    /**
     * After clearing, the placeholder may be re-added, depending on isAutoAdd and the mode.
     */
    public void clear(boolean isAutoAdd) {
        mAllBookInfos.clear();
        notifyDataSetChangedWithAddItem(isAutoAdd);
    }

    /**
     * Adds nothing if the placeholder is already last, so repeated calls never duplicate it. A
     * false result tells notifyDataSetChangedWithAddItem that no redraw has happened yet.
     */
    public boolean addAddItem() {
        boolean ret = true;

        if (!isTheLastAddItem()) {
            BookInfo item = new BookInfo();
            item.isAddItem = true;
            item.bookPath = "";
            item.bookName = "";
            mAllBookInfos.add(item);
            notifyDataSetChanged();
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * A placeholder is recognised only in the last position.
     */
    public boolean isTheLastAddItem() {
        boolean isThat = false;
        if (mAllBookInfos != null && mAllBookInfos.size() != 0) {
            BookInfo info = mAllBookInfos.get(mAllBookInfos.size() - 1);
            if (info != null) {
                isThat = info.isAddItem;
            }
        }
        return isThat;
    }

    /**
     * delete from the bookAdapter;<br/>
     * removes the first entry equal to delInfo.
     * */
    public boolean delete(BookInfo delInfo) {
        // Matches with BookInfo.equals and removes only the first match. It redraws only when
        // something was removed.
        boolean ret = false;
        if (mAllBookInfos != null && mAllBookInfos.size() > 0) {
            BookInfo findInfo = null;
            for (BookInfo info : mAllBookInfos) {
                if (info.equals(delInfo)) {
                    findInfo = info;
                    break;
                }
            }

            if (findInfo != null) {
                mAllBookInfos.remove(findInfo);
                notifyDataSetChanged();
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Finds the entry by download id. It returns true whenever a match is found, and the inner
     * delete's result is ignored.
     */
    public boolean delete(DownloadInfo delDownInfo) {
        boolean delOk = true;

        BookInfo removeInfo = searchBookInfo(delDownInfo);
        if (removeInfo != null) {

            delete(removeInfo);
            Log.d(TAG, "删除在线下载删除的数据！");

        } else {
            delOk = false;
            Log.e(TAG, "没有找到与下载信息匹配的数据！");
        }
        return delOk;
    }

    /**
     * Removes every entry equal to bInfo and puts bInfo at the position of the first one. For
     * example, [A, X1, B, X2] with X1 and X2 equal to bInfo becomes [A, B] and then [A, bInfo, B].
     * With no match bInfo is not added, but the view still redraws.
     */
    public void checkRepeatFile(DownloadBookInfo bInfo) {
        if (mAllBookInfos != null && mAllBookInfos.size() > 0) {
            ArrayList<BookInfo> removelist = new ArrayList<BookInfo>();
            int index = -1;
            for (int i = 0; i < mAllBookInfos.size(); i++) {
                BookInfo info = mAllBookInfos.get(i);

                if (info.equals(bInfo)) {
                    removelist.add(info);

                    if (-1 == index) {
                        index = i;
                    }
                }
            }

            if (index != -1) {
                mAllBookInfos.removeAll(removelist);
                mAllBookInfos.add(index, bInfo);
            }
            notifyDataSetChanged();
        }
    }

    private DownloadBookInfo searchBookInfo(DownloadInfo downInfo) {
        return searchBookInfo(downInfo.getDLId());
    }

    /**
     * Checks only DownloadBookInfo entries and returns the first whose download id matches, or
     * null.
     */
    private DownloadBookInfo searchBookInfo(long downId) {

        DownloadBookInfo decInfo = null;

        if (mAllBookInfos != null && mAllBookInfos.size() > 0) {

            for (BookInfo binfo : mAllBookInfos) {
                if (Utility.isDownloadBookInfo(binfo)) {
                    if (((DownloadBookInfo) binfo).downloadInfo.getDLId() == downId) {
                        decInfo = (DownloadBookInfo) binfo;
                        break;
                    }
                }
            }
        }
        return decInfo;
    }

    /**
     * Same search as above, but by resource id; a null result makes setDownOverDate2update log the
     * key as not found.
     */
    private DownloadBookInfo searchBookInfoByResId(long resId) {

        DownloadBookInfo decInfo = null;

        if (mAllBookInfos != null && mAllBookInfos.size() > 0) {

            for (BookInfo binfo : mAllBookInfos) {
                Log.d(TAG, "bookName:" + binfo.bookName);
                if (Utility.isDownloadBookInfo(binfo)) {
                    Log.d(TAG, "getResId:"
                            + ((DownloadBookInfo) binfo).downloadInfo
                                    .getResId());
                    if (((DownloadBookInfo) binfo).downloadInfo.getResId() == resId) {
                        decInfo = (DownloadBookInfo) binfo;
                        break;
                    }
                }
            }
        }
        return decInfo;
    }

    /**
     * Refills the existing list object instead of replacing it, so the list keeps its identity.
     */
    public void updateData(ArrayList<BookInfo> newList,boolean isAutoAdd) {

        mAllBookInfos.clear();
        mAllBookInfos.addAll(newList);
        notifyDataSetChangedWithAddItem(isAutoAdd);
    }

    /**
     * Copies the new data into the matching entry but does not redraw.
     */
    public void updateDownloadDate(DownloadBookInfo dbookINfo) {

        DownloadBookInfo updateInfo = searchBookInfo(dbookINfo.downloadInfo);
        if (updateInfo != null) {

            updateInfo.copy(dbookINfo);
        } else {
            Log.e(TAG, "没有找到对应的数据！");
        }
    }

    /**
     * Forces every created row, visible or not, to reload its covers.
     */
    public void manualChangeData() {
        for (BookListItemLayout curItem : mItemLayoutList) {
            curItem.enforceLoadCover();
        }
    }

    /**
     * Rejects items flagged by checkFolderListException and inserts others before the placeholder,
     * so [A, +] plus B gives [A, B, +]. No redraw happens here.
     */
    public void addItem(BookInfo itemInfo) {

        // 检测并排除马甲文件
        if (SearchAssist.checkFolderListException(itemInfo)) {
            Log.e(TAG, "checkFolderListException ~~~ 马甲文件 校验出错！");
        } else {
            // 将新添加的项目添加最后一个之前
            if (isTheLastAddItem()) {
                mAllBookInfos.add(mAllBookInfos.size() - 1, itemInfo);
            } else {
                mAllBookInfos.add(itemInfo);
            }
        }
    }

    /**
     * Filters out flagged items and items already present. The placeholder is removed before
     * merging so that getListAfterCheckFolderFile sees only books, then it is re-added. The view
     * is notified even when nothing was added.
     */
    public void addItemList(ArrayList<BookInfo> addList) {

        ArrayList<BookInfo> addLegitList = new ArrayList<BookInfo>();

        if (addList != null && addList.size() > 0) {

            // #ensure unrepeatge
            for (BookInfo info : addList) {
                // 检测并排除马甲文件
                if (!SearchAssist.checkFolderListException(info)) {
                    if (!SearchAssist.isBookInfoListContian(mAllBookInfos,
                            info)) {
                        addLegitList.add(info);
                    } else {
                        Log.e(TAG, "addItemList " + info.bookName + " 已存在");
                    }
                }
            }
        }

        if (addLegitList.size() > 0) {
            boolean isLastAdd = false;
            if (isTheLastAddItem()) {
                isLastAdd = true;
                removeLastItem();
            }
            mAllBookInfos.addAll(addLegitList);
            // check samefile
            mAllBookInfos = SearchAssist
                    .getListAfterCheckFolderFile(mAllBookInfos);

            if (isLastAdd) {
                addAddItem();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * In edit mode the placeholder is never added. When addAddItem adds it, that call has already
     * notified, so returning avoids a second redraw.
     */
    private void notifyDataSetChangedWithAddItem(boolean isAutoAdd) {
        if (isAutoAdd && 2 != mode) {
            if (addAddItem()) {
                return;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The caller must ensure the list is non-empty; both callers first check that the placeholder
     * is last.
     */
    private void removeLastItem() {
        mAllBookInfos.remove(mAllBookInfos.size() - 1);
    }

    /**
     * Inserts directly, without the placeholder check or the filter used by the other addItem;
     * index must lie between 0 and the list size.
     */
    public void addItem(BookInfo itemInfo, int index) {

        mAllBookInfos.add(index, itemInfo);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        int count = 0;

        if (mAllBookInfos != null) {

            // Ceiling division gives one row per numColumn entries, for example 12 entries in 5
            // columns give 2 rows plus 1 for the remainder, so 3.
            count = mAllBookInfos.size() / numColumn;
            if (mAllBookInfos.size() % numColumn != 0) {
                ++count;
            }
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        if (mAllBookInfos != null) {
            return getCurLineData(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BookListItemLayout itemView = getItemView(position, convertView);
        itemView.updateDate(getCurLineData(position), mode);

        return itemView;
    }

    public boolean isEditMode() {
        return 2 == mode;
    }

    /**
     * With autoAdd, entering edit mode drops the placeholder and any other mode restores it.
     * Without autoAdd, the mode only changes how rows draw.
     */
    public void changeMode(int mode, boolean autoAdd) {

        this.mode = mode;
        if (autoAdd) {
            if (2 == mode) {
                if (isTheLastAddItem()) {
                    removeLastItem();
                    notifyDataSetChanged();
                }
            } else {
                notifyDataSetChangedWithAddItem(autoAdd);
            }
        } else {
            notifyDataSetChanged();
        }
    }

    public void releaseImageCache() {

        if (mItemLayoutList != null && mItemLayoutList.size() > 0) {
            for (BookListItemLayout cur : mItemLayoutList) {
                cur.releaseImageCache();
            }
        }
    }

    public void printDataList() {
        if (mAllBookInfos != null && mAllBookInfos.size() > 0) {
            int count = 0;
            for (BookInfo info : mAllBookInfos) {
                Log.d(TAG, (++count) + ":" + info.toString());
            }
        } else {
            Log.d(TAG, "printDataList,data is null");
        }
    }

    /**
     * Listeners are attached only when a row is first created, so a slide listener set later
     * reaches only rows made afterwards. A recycled row with fewer slots than numColumn is resized
     * after the column count grows.
     */
    private BookListItemLayout getItemView(int position, View convertView) {
        BookListItemLayout curItem;
        if (convertView == null) {
            curItem = new BookListItemLayout(mContext, mSlelectListener,
                    numColumn);
            curItem.setImageLoader(mImageLoader);
            if (mOnSlideListener != null) {
                curItem.setOnSlideListener(mOnSlideListener);
            }

            if (mOnItemHoverListener != null) {
                curItem.setOnItemHoverListener(mOnItemHoverListener);
            }
            mItemLayoutList.add(curItem);
        } else {
            curItem = (BookListItemLayout) convertView;
        }
        // item data itself is updated in getView
        if (curItem.getItemCounts() < numColumn) {
            curItem.updateItems(numColumn);
        }

        return curItem;
    }

    private ArrayList<BookInfo> getCurLineData(int position) {

        ArrayList<BookInfo> curLineData = new ArrayList<BookInfo>();

        // For position 2 with 5 columns and 12 entries, i runs from 10 to min(15, 12) = 12, so the
        // last row holds only entries 10 and 11.
        int limit = Math.min(numColumn * (position + 1), mAllBookInfos.size());
        for (int i = numColumn * position; i < limit; ++i) {
            curLineData.add(mAllBookInfos.get(i));
        }
        return curLineData;
    }

    /**
     * Zero is ignored; any other value changes the count for all instances, and existing rows pick
     * it up when they are next bound.
     */
    public void setNumColumns(int numColumn) {
        if (numColumn != 0)
            BookListAdapter.numColumn = numColumn;
    }

    public static int getNumColumns() {
        return numColumn;
    }

    /**
     * Only images loaded after this call use the new cover.
     */
    public void setDefaultCover(Bitmap defaultCover) {
        mDefaultItemBg = defaultCover;
        mImageLoader.setLoadingImage(mDefaultItemBg);
    }

    public void setOnSlideListener(BookShelfOnSlideListener osl) {
        mOnSlideListener = osl;
    }
}
