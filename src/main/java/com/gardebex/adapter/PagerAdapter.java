/*
 * Lists books with a DownLoadStateView on each row and, in edit mode, a delete icon for books
 * whose state is not 0. The list is raw-typed, but getView, getBookInfo and getDowningCount cast
 * its elements to BookInfo, so it must hold BookInfo objects. Deleting, one book at a time or
 * through deleteAll, removes the DownloadCommond record and, for completed downloads, a media-scan
 * file, then resets the book's state to 0 without taking it out of the list. updateDownLoadInfo
 * syncs books without children from DownloadCommond.
 */
package com.gardebex.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.dm.util.DownloadCommond;
import com.gardebex.handler.Contorller;
import com.gardebex.networkdata.R;
import com.gardebex.pojo.BookInfo;
import com.gardebex.pojo.IDownLoadState;
import com.gardebex.utils.FileUtils;
import com.gardebex.utils.MediaScan;
import com.gardebex.view.DownLoadStateView;

import java.util.ArrayList;
import java.util.List;

public class PagerAdapter extends BaseAdapterEx {

    private Context mContext;
    private List mList;

    private DownloadCommond mDownloadCommond;

    /**
     * When true, rows for books with a non-zero state swap their state view for a delete icon.
     */
    private boolean mEditState = false;

    /**
     * Only stored and returned within this class.
     */
    private Contorller mContorller;

    public PagerAdapter(Context context, DownloadCommond downloadControl) {
        mContext = context;
        mList = new ArrayList();

        mDownloadCommond = downloadControl;

    }

    public List getList() {
        return mList;
    }

    public void setList(List list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Deletes each book with a non-zero state. Only each book's state changes and never the list
     * itself, so iterating while deleting does not throw. notifyDataSetChanged runs once per
     * deleted book.
     */
    public void deleteAll() {
        List<BookInfo> mList = getList();
        if (mList != null) {
            {
                for (BookInfo mBookInfo : mList) {
                    if (mBookInfo.getState() != 0)
                        setOnDeleteClickListener(mBookInfo);
                }
            }
        }
    }

    /**
     * Books with children are skipped and keep whatever state they had. A book with no record is
     * reset to state 0 with zero sizes and "0" for time and speed.
     */
    public void updateDownLoadInfo() {
        List<BookInfo> mList = getList();
        for (int i = 0; mList != null && i < mList.size(); i++) {
            BookInfo mBookInfo = mList.get(i);
            if (!mBookInfo.isHasChild()) {
                DownloadInfo downloadInfo = mDownloadCommond.getDownloadInfoByResid(mBookInfo.getId());
                if (downloadInfo != null) {
                    // The record's URL is not copied into the book here, unlike the book-list
                    // adapter.
                    mDownloadCommond.updateOneLoadinfo(downloadInfo);
                    mBookInfo.setState(downloadInfo.getState());
                    mBookInfo.setLoadSize(downloadInfo.getLoadedSize());
                    mBookInfo.setFileSizeLong(downloadInfo.getFileSize());
                    mBookInfo.setNeedtime(downloadInfo.getNeedtime());
                    mBookInfo.setSpeed(downloadInfo.getSpeed());
                    mBookInfo.setSavePath(downloadInfo.getSavePath());
                } else {
                    mBookInfo.setState(0);
                    mBookInfo.setLoadSize(0L);
                    mBookInfo.setFileSizeLong(0L);
                    mBookInfo.setNeedtime("0");
                    mBookInfo.setSpeed("0");
                }
            }
        }
    }


    /**
     * Counts every non-zero state, so completed and in-progress books alike. State 0 is what a
     * book gets when it has no download record or has been deleted.
     */
    public int getDowningCount() {
        int count = 0;
        for (Object obj : mList) {
            BookInfo mBookInfo = (BookInfo) obj;
            if (mBookInfo.getState() != 0) {
                count++;
            }
        }
        return count;
    }


    /**
     * Every row is cast to BookInfo for the delete step. The text is set first, then the delete
     * icon or state view is chosen, then progress is refreshed.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.networkdata_video_senior_item, null);
            holder = new ViewHolder(convertView, this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Object object = getItem(position);

        holder.handleText(object);

        holder.handleDelete((BookInfo) object);

        holder.handleProgress(position);

        return convertView;
    }

    class ViewHolder {
        TextView name;
        ImageView delete;
        DownLoadStateView mDownLoadStateView;

        public ViewHolder(View view, BaseAdapterEx base) {
            name = (TextView) view.findViewById(R.id.book_name);
            delete = (ImageView) view.findViewById(R.id.delete);

            mDownLoadStateView = (DownLoadStateView) view.findViewById(R.id.downLoadStateView1);
            mDownLoadStateView.setDownAdapter(base);
        }

        public void handleDelete(final BookInfo info) {

            // The listener is replaced on each bind so that the icon deletes the book now bound to
            // this row. The state view is hidden while the icon shows.
            if (isEditState() && info.getState() != 0) {

                delete.setVisibility(View.VISIBLE);

                delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setOnDeleteClickListener(info);
                    }
                });

                mDownLoadStateView.setVisibility(View.GONE);

            } else {
                delete.setVisibility(View.GONE);
                mDownLoadStateView.setVisibility(View.VISIBLE);
            }
        }

        public void handleText(Object object) {

            BookInfo info = (BookInfo) object;
            name.setText(info.getTitle());
            // The text colour is reset on every bind to opaque 0xFF272727.
            name.setTextColor(0xFF272727);
        }

        public void handleProgress(int position) {
            mDownLoadStateView.update(position);
        }

    }

    public Contorller getContorller() {
        return mContorller;
    }

    public void setContorller(Contorller contorller) {
        mContorller = contorller;
    }

    /**
     * Despite its name, this performs the delete. It removes the record by book id, then removes
     * the media-scan file only if the state equals DownloadManager.STATUS_SUCCESSFUL. The state
     * check must come before setState(0), or that branch could never run.
     */
    private void setOnDeleteClickListener(BookInfo info) {

        int kemucode = info.getId();

        String path = info.getFilePath();

        deleteInProvider(kemucode);

        /**
         *  删除数据时，同时删除媒体库里缓存的文件。
         */

        if (info.getState() == DownloadManager.STATUS_SUCCESSFUL) {

            // The path returned for the book's file is removed only when it is non-null and
            // present on disk.
            String synFilePath = MediaScan.getSynFilePath(mContext, path);

            if (synFilePath != null && FileUtils.isFileExist(synFilePath))
                FileUtils.removeFile(synFilePath);
        }

        info.setState(0);

        notifyDataSetChanged();
    }

    /**
     * Deletes nothing when no record matches the id; in that case it only prints a message to
     * standard output.
     */
    private void deleteInProvider(int kemucode) {

        DownloadInfo dbInfo = mDownloadCommond.getDownloadInfoByResid(kemucode);

        if (dbInfo != null)
            mDownloadCommond.deleteDowninfo(dbInfo);
        else
            System.out.println("###==不科学");

    }

    @Override
    public BookInfo getBookInfo(int id) {
        return (BookInfo) mList.get(id);
    }

    @Override
    public IDownLoadState getIDownLoadState(int id) {
        return (IDownLoadState) mList.get(id);
    }

    public boolean isEditState() {
        return mEditState;
    }

    /**
     * The refresh makes every visible row re-run handleDelete with the new mode.
     */
    public void setEditState(boolean editState) {
        this.mEditState = editState;

        notifyDataSetChanged();
    }

}
