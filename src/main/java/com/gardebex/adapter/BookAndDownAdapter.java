/*
 * Lists downloadable books, each row with a cover, text details and a download state view, and
 * forwards cover taps to an item-click listener. getView binds each row through a ViewHolder in a
 * fixed order: text, download progress, cover image, then the click handler. Covers load through a
 * Volley ImageLoader on a request queue shared by all instances. Download state comes from
 * DownloadCommond and is copied into each BookInfo by updateDownLoadInfo or by the
 * readDownLoadInfo and applyDownLoadInfo pair. The getBookInfo and getIDownLoadState lookups give
 * the state views a row's data by index.
 */
package com.gardebex.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.gardebex.cache.BitmapCache;
import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.dm.util.DownloadCommond;
import com.gardebex.global.ModuleInfoSynthesize;
import com.gardebex.global.ModuleParam;
import com.gardebex.networkdata.R;
import com.gardebex.pojo.BookInfo;
import com.gardebex.pojo.IDownLoadState;
import com.gardebex.view.DownLoadStateView;

import java.util.ArrayList;
import java.util.List;

public class BookAndDownAdapter extends BaseAdapterEx {

    private Context mContext;
    /**
     * Replaced wholesale by setBooksList; positions passed to getView, getBookInfo and
     * getIDownLoadState index into it.
     */
    private List<BookInfo> bookInfoList;
    private LayoutInflater mLayoutInflater;
    private DownloadCommond mDownloadCommond;


    public static final String COMMENT_ID = "id"; //编号
    public static final String THREECLASSROOM_PARENTID_BOOKID = "bookId";

    public static final String COMMENT_TITLE = "title"; //书名
    public static final String COMMENT_PUBLISHER = "publisher"; //出版社
    public static final String COMMENT_GRADE = "grade";//年级
    public static final String COMMENT_MD5 = "md5";  //文件的MD5

    public static final String COMMENT_FILESIZE = "fileSize";//文件大小
    public static final String COMMENT_URL = "url"; //下载路径
    public static final String COMMENT_COVER = "cover"; //封面
    public static final String COMMENT_PIC = "pic";  //图片

    public static final String COMMENT_SUBJECT = "subject";//学科
    public static final String COMMENT_FILEEXT = "fileExt";//扩展名
    public static final String COMMENT_CONTENT = "content";//内容
    public static final String COMMENT_MODULENAME = "moduleName";  //模块名字

    private AdapterView.OnItemClickListener mItemClickListener;
    private RequestQueue mQueue;
    private ImageLoader mImageLoader;
    private ImageLoader.ImageListener mListener;
    /**
     * One queue for the whole process, created lazily from the application context so that it does
     * not hold on to any single Activity.
     */
    private static RequestQueue sSharedQueue;

    /**
     * synchronized so that two adapters built at the same time on different threads cannot each
     * create a queue.
     */
    private static synchronized RequestQueue sharedQueue(Context context) {
        if (sSharedQueue == null) {
            sSharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sSharedQueue;
    }

    public BookAndDownAdapter(Context context, DownloadCommond downloadControl) {
        mLayoutInflater = LayoutInflater.from(context);
        mDownloadCommond = downloadControl;
        bookInfoList = new ArrayList<>();

        // All adapters share one Volley request queue. Cover bitmaps go through an
        // ImageLoader backed by BitmapCache.
        mQueue = sharedQueue(context);
        // Each adapter gets its own ImageLoader and a new BitmapCache instance, although all
        // requests share the queue.
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());

        mContext = context;

    }

    public void setBooksList(List<BookInfo> list) {
        bookInfoList = list;
        notifyDataSetChanged();
    }

    public List<BookInfo> getBooksList() {
        return bookInfoList;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        mItemClickListener = l;
    }

    /**
     * A recycled convertView keeps its ViewHolder in the tag, so each bind only refreshes the
     * content and listeners for the new position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.networkdata_item_network_data, null);
            // The holder passes this adapter to the row's DownLoadStateView, whose later
            // update(position) calls receive only an index.
            mViewHolder = new ViewHolder(convertView, BookAndDownAdapter.this);

            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        final BookInfo mBookInfo = bookInfoList.get(position);

        mViewHolder.handleText(mBookInfo);

        mViewHolder.handleProgress(position);

        mViewHolder.handlePhoto(mImageLoader, mBookInfo);

        mViewHolder.handleEvent(parent, convertView, position, getItemId(position));

        return convertView;
    }

    public class ViewHolder {

        ImageView iv_cover;
        TextView tv_name;
        TextView tv_publisherinfo;
        TextView tv_grade;
        TextView tv_filesize;
        TextView tv_updatedata;
        DownLoadStateView mDownLoadStateView;
        ImageLoader.ImageContainer mCoverContainer;
        /**
         * The time of the last accepted cover click; starting at 0 lets the first click through.
         */
        private long mClickIntervalTime = 0L;
        private static final long CLICK_INTERVAL_TIME = 1000L;

        public ViewHolder(View currentView, BaseAdapterEx base) {
            iv_cover = (ImageView) currentView.findViewById(R.id.iv_cover);
            tv_name = (TextView) currentView.findViewById(R.id.tv_name);
            tv_publisherinfo = (TextView) currentView.findViewById(R.id.tv_publisherinfo);
            tv_grade = (TextView) currentView.findViewById(R.id.tv_grade);
            tv_filesize = (TextView) currentView.findViewById(R.id.tv_filesize);
            tv_updatedata = (TextView) currentView.findViewById(R.id.tv_updatedata);
            mDownLoadStateView = (DownLoadStateView) currentView.findViewById(R.id.downLoadStateView);
            mDownLoadStateView.setDownAdapter(base);
        }

        private void recordCurrentClickTime() {
            mClickIntervalTime = System.currentTimeMillis();
        }

        /**
         * Example: after a click is accepted at t, a second click at t+600 ms is ignored and one
         * after t+1000 ms is accepted. Ignored clicks are not recorded, so they never extend the
         * wait.
         */
        private boolean canClickAgain() {
            return System.currentTimeMillis() - mClickIntervalTime > CLICK_INTERVAL_TIME;
        }

        public void handlePhoto(ImageLoader imageLoader, BookInfo bookInfo) {
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_cover, R.drawable.networkdata_other, R.drawable.networkdata_other);
            // A reused row may still have a pending request for the previous book's cover.
            // Cancelling it keeps that image from landing on this row.
            if (mCoverContainer != null) {
                mCoverContainer.cancelRequest();
                mCoverContainer = null;
            }

            // The text "null" marks a book without a picture. In that case a default image chosen
            // by the current module name is shown, and its resource id is stored in the view's
            // tag.
            if (!bookInfo.getPic().equals("null")) {
                mCoverContainer = imageLoader.get(bookInfo.getPic(), listener);
            } else {
                int pic = ModuleInfoSynthesize.getDefaultPicByModuleName(ModuleParam.getInstance().getModuelName());
                iv_cover.setImageResource(pic);
                iv_cover.setTag(pic);
            }
        }

        /**
         * Only the cover is clickable. The listener is replaced on every bind so that the position
         * and view it reports belong to the current row, and parent must be an AdapterView for the
         * cast to succeed.
         */
        public void handleEvent(final View parent, final View view, final int position, final long id) {
            //这里设置封面的监听
            iv_cover.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (canClickAgain()) {
                        if (mItemClickListener != null)
                            mItemClickListener.onItemClick((AdapterView<?>) parent, view, position, id);

                        // Recorded even when no item-click listener is set, so the 1000 ms gap
                        // applies either way.
                        recordCurrentClickTime();
                    }
                }
            });
        }


        public void handleText(BookInfo mBookInfo) {
            tv_name.setText(Html.fromHtml(mBookInfo.getTitle()));

            String publish = mBookInfo.getEdition();
            String grade = mBookInfo.getGrade();
            // An edition or grade stored as the text "null" hides that line, and the placeholder
            // text is still set on the hidden view.
            if (mBookInfo.getEdition().equals("null")) {
                publish = "暂无";
                tv_publisherinfo.setVisibility(View.GONE);
            } else {
                tv_publisherinfo.setVisibility(View.VISIBLE);
            }
            if (mBookInfo.getGrade().equals("null")) {
                grade = "暂无";
                tv_grade.setVisibility(View.GONE);
            } else {
                tv_grade.setVisibility(View.VISIBLE);
            }
            tv_publisherinfo.setText("出版信息：" + publish);
            tv_grade.setText("年\t  级：" + grade);
            tv_updatedata.setText("更新时间：" + mBookInfo.getLastTime());
            tv_filesize.setText("大    小：" + mBookInfo.getFileSize());

        }

        /**
         * Only the position is passed; the state view was given this adapter when the holder was
         * built.
         */
        public void handleProgress(int position) {
            mDownLoadStateView.update(position);
        }
    }

    @Override
    public int getCount() {
        return bookInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return bookInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    /**
     * Refreshes every book in the current list in place without calling notifyDataSetChanged, so
     * visible rows change only after a separate refresh.
     */
    public void updateDownLoadInfo() {
        List<BookInfo> mList = getBooksList();
        for (int i = 0; mList != null && i < mList.size(); i++) {
            BookInfo mBookInfo = mList.get(i);
            DownloadInfo downloadInfo = readDownLoadInfo(mBookInfo);
            applyDownLoadInfo(mBookInfo, downloadInfo);
        }
    }

    /**
     * Reads the book's download record; safe on a worker thread, the book is not changed.
     */
    public DownloadInfo readDownLoadInfo(BookInfo mBookInfo) {
        // Records are looked up by the book's id, and updateOneLoadinfo runs only when a record
        // exists.
        DownloadInfo downloadInfo = mDownloadCommond.getDownloadInfoByResid(mBookInfo.getId());
        if (downloadInfo != null) {
            mDownloadCommond.updateOneLoadinfo(downloadInfo);
        }
        return downloadInfo;
    }

    /**
     * With a record, the book takes its state, sizes, remaining time, speed, save path and URL.
     * Without one, it is reset to state 0 with zero sizes and "0" for time and speed, and it keeps
     * its previous save path and backup URL.
     */
    public void applyDownLoadInfo(BookInfo mBookInfo, DownloadInfo downloadInfo) {
            if (downloadInfo != null) {
                mBookInfo.setState(downloadInfo.getState());
                mBookInfo.setLoadSize(downloadInfo.getLoadedSize());
                mBookInfo.setFileSizeLong(downloadInfo.getFileSize());
                mBookInfo.setNeedtime(downloadInfo.getNeedtime());
                mBookInfo.setSpeed(downloadInfo.getSpeed());
                mBookInfo.setSavePath(downloadInfo.getSavePath());
                mBookInfo.setBakUrl(downloadInfo.getUrl());
            } else {
                mBookInfo.setState(0);
                mBookInfo.setLoadSize(0L);
                mBookInfo.setFileSizeLong(0L);
                mBookInfo.setNeedtime("0");
                mBookInfo.setSpeed("0");
            }
    }


    /**
     * The id is a list index, so values outside 0..getCount()-1 throw IndexOutOfBoundsException.
     */
    @Override
    public BookInfo getBookInfo(int id) {
        return bookInfoList.get(id);
    }


    /**
     * Returns the same BookInfo object as getBookInfo, which compiles only because BookInfo is an
     * IDownLoadState.
     */
    @Override
    public IDownLoadState getIDownLoadState(int id) {
        return bookInfoList.get(id);
    }


}
