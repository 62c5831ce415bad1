/*
 * Backs a list of video chapter rows (ChapterInfo) that can be flattened from a chapter tree,
 * queued for download, refreshed from download records and deleted. The inner ViewHolder draws
 * three kinds of row: parents with children, leaf rows that are real chapters, and leaf rows that
 * are not. Only the last kind gets the DownLoadStateView, a progress indicator and, in edit mode,
 * the delete button. Download records are read and written through the DownloadCommond passed to
 * the constructor. BookInfo lookups go through the Contorller, which must be set with
 * setContorller before downLoadAll or getBookInfo run. State 0 means a row has no download, and
 * DownloadManager.STATUS_SUCCESSFUL marks a finished one.
 */
package com.gardebex.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.dm.util.DownloadCommond;
import com.gardebex.global.ModuleParam;
import com.gardebex.handler.Contorller;
import com.gardebex.networkdata.R;
import com.gardebex.pojo.BookInfo;
import com.gardebex.pojo.IDownLoadState;
import com.gardebex.pojo.video.ChapterInfo;
import com.gardebex.utils.FileUtils;
import com.gardebex.utils.MediaScan;
import com.gardebex.utils.Utils;
import com.gardebex.view.DownLoadStateView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <br>
 * 功能简述:视频适配器
 */
public class VideoAdapter extends BaseAdapterEx implements DownLoadStateView.OnStateChange {
    /**
     * Rows of the list, cast to ChapterInfo wherever they are read; setList, downLoadAll and
     * expandAll replace the reference rather than copying into it.
     */
    private List mList;
    private Contorller mContorller;
    private Context mContext;
    /**
     * When true, downloadable rows with a nonzero state show the delete button instead of their
     * state view.
     */
    private boolean mEditMode;
    /**
     * Outside listener that gets forwarded download-success events, and delete-success events from
     * deleteBookInfo.
     */
    private DownLoadStateView.OnStateChange mOnStateChange;
    private DownloadCommond mDownloadCommond;

    /**
     * 构造函数
     *
     * @param context 上下文对象
     */
    public VideoAdapter( final Context context, DownloadCommond downloadCommond ) {
        mContext = context;
        mList = new ArrayList();
        this.mDownloadCommond = downloadCommond;
    }

    /**
     * Returns the live list, so changes made through it show up at the next notifyDataSetChanged.
     */
    public List getList() {
        return mList;
    }

    /**
     * Keeps the caller's list by reference and redraws.
     */
    public void setList( final List list ) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext( final Context mContext ) {
        this.mContext = mContext;
    }

    @Override
    public Object getItem( final int position ) {
        return mList.get( position );
    }

    /**
     * Ids are row positions, so they change whenever the list is replaced.
     */
    @Override
    public long getItemId( final int position ) {
        return position;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    /**
     * Redraws so every visible row re-runs handleDelete with the new mode.
     */
    public void setEditMode( final boolean mEditMode ) {
        this.mEditMode = mEditMode;
        notifyDataSetChanged();
    }

    /**
     * Deletes every row whose state is nonzero, finished or not; rows at state 0 have no download
     * to remove. Each delete calls notifyDataSetChanged on its own.
     */
    public void deleteAll() {
        for ( final Iterator iterator = mList.iterator(); iterator.hasNext(); ) {
            final ChapterInfo chapterInfo = (ChapterInfo) iterator.next();
            if ( chapterInfo.getState() != 0 ) {
                deleteBookInfo( chapterInfo, chapterInfo.getState() );
            }
        }
    }

    /**
     * Replaces the shown list with the flattened subtree of chapterInfo before queueing, and
     * tells the list. Only rows that are not real chapters get a download task.
     */
    public void downLoadAll(final ChapterInfo chapterInfo) {
        // Same flattening as expandAll, so the rows being queued are the ones now shown.
        mList = getChapterInfo(chapterInfo);
        notifyDataSetChanged();
        for (final Iterator iterator = mList.iterator(); iterator.hasNext(); ) {
            final ChapterInfo childChapterInfo = (ChapterInfo) iterator.next();
            System.out.println( "###===" + childChapterInfo.getTitle() );
            if ( !childChapterInfo.isReallyChapter() ) {
                // Needs setContorller to have been called, since each queued row is resolved to a
                // BookInfo through it.
                final BookInfo bookInfo = mContorller
                        .getBookInfoById( childChapterInfo.getId() );
                final DownloadInfo mDownloadInfo = initDownloadInfo( bookInfo );
                mDownloadCommond.addTask( mDownloadInfo );
            }
        }
    }

    /**
     * Counts rows with a nonzero state, which includes completed downloads as well as running
     * ones.
     */
    public int getDowningCount() {
        int count = 0;
        for ( final Iterator iterator = mList.iterator(); iterator.hasNext(); ) {
            final ChapterInfo chapterInfo = (ChapterInfo) iterator.next();
            if ( chapterInfo.getState() != 0 ) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Copies progress from the download record of each row without children into the row itself;
     * this method does not redraw, so callers still need notifyDataSetChanged.
     */
    public void updateDownLoadInfo() {
        final List<ChapterInfo> list = getList();
        for ( int i = 0; ( list != null ) && ( i < list.size() ); i++ ) {
            final ChapterInfo info = list.get( i );
            if ( !info.isHasChild() ) {
                final DownloadInfo downInfo = mDownloadCommond
                        .getDownloadInfoByResid( info.getId() );
                if ( downInfo != null ) {
                    // The record goes through updateOneLoadinfo before its fields are read, so the
                    // values copied are the ones after that update.
                    mDownloadCommond.updateOneLoadinfo( downInfo );
                    info.setState( downInfo.getState() );
                    info.setLoadSize( downInfo.getLoadedSize() );
                    info.setFileSizeLong( downInfo.getFileSize() );
                    info.setNeedtime( downInfo.getNeedtime() );
                    info.setSpeed( downInfo.getSpeed() );
                    info.setSavePath( downInfo.getSavePath() );
                } else {
                    // With no record the row goes back to state 0 with zero progress; its file
                    // size and save path keep their old values.
                    info.setState( 0 );
                    info.setLoadSize( 0L );
                    info.setNeedtime( "0" );
                    info.setSpeed( "0" );
                }

            }
        }
    }

    /**
     * Maps a BookInfo onto a new DownloadInfo: the module name becomes the resource name and the
     * file path the link, while the grade type comes from the ModuleParam default rather than from
     * the book.
     */
    private DownloadInfo initDownloadInfo( final BookInfo mBookInfo ) {
        final int cid = mBookInfo.getId();
        final String resLink = mBookInfo.getFilePath();
        final String resName = mBookInfo.getModuleName();
        // BookInfo holds the file size as a string; it is turned into a long here.
        final long resSize = Utils.changeStrToLong( mBookInfo.getFileSize() );
        final String resType = mBookInfo.getFileExt();
        final String resGrade = mBookInfo.getGrade();
        final String resSubject = mBookInfo.getSubject();
        final String resPress = mBookInfo.getPublisher();
        final String resTitle = mBookInfo.getTitle();
        final String md5 = mBookInfo.getMd5();
        final DownloadInfo downInfo = new DownloadInfo( resName,
                ModuleParam.getInstance().getDefaultGradeType(), cid,
                resLink, resTitle, resSize, resType, resGrade, resSubject,
                resPress, md5 );
        return downInfo;
    }

    @Override
    public View getView( final int position, View convertView, final ViewGroup arg2 ) {
        // The holder is kept in the row's tag. Because rows are recycled, each handler below must
        // reset whatever an earlier row may have set.
        ViewHolder viewHolder;
        if ( convertView == null ) {
            convertView = View.inflate( mContext,
                    R.layout.networkdata_video_junior_item, null );
            viewHolder = new ViewHolder( convertView, this );
            convertView.setTag( viewHolder );
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Object object = getItem( position );
        // Order matters: handleText styles parent and real-chapter rows, then handleBookInfo
        // styles downloadable rows, and handleDelete runs last so it can hide the state view again
        // in edit mode.
        viewHolder.handleText( object );
        viewHolder.handleBookInfo( object, position );
        viewHolder.handleDelete( object );

        return convertView;
    }

    public Contorller getContorller() {
        return mContorller;
    }

    public void setContorller( final Contorller mContorller ) {
        this.mContorller = mContorller;
    }

    /**
     * Holds the views of one row; as an inner class it reads the adapter's edit mode, context and
     * items directly.
     */
    class ViewHolder {
        TextView name;
        DownLoadStateView mDownLoadStateView;
        ImageView delete;

        public ViewHolder( final View view, final BaseAdapterEx base ) {
            name = (TextView) view.findViewById( R.id.book_name );
            delete = (ImageView) view.findViewById( R.id.delete );
            mDownLoadStateView = (DownLoadStateView) view
                    .findViewById( R.id.downLoadStateView1 );
            mDownLoadStateView.setDownAdapter( base );
            // The cast holds because the holder is only built with this adapter, which implements
            // OnStateChange.
            mDownLoadStateView.setOnStateChangeListener( (DownLoadStateView.OnStateChange) base );
        }

        public void handleBookInfo( final Object object, final int position ) {
            // Downloadable row: a leaf that is not a real chapter. It gets a fixed 20-pixel indent
            // whatever its level, grey text and a visible state view.
            if ( !( (ChapterInfo) object ).isHasChild()
                    && !( (ChapterInfo) object ).isReallyChapter() ) {
                ( (ChapterInfo) object ).getLevel();
                name.setText( ( (ChapterInfo) object ).getTitle() );
                name.setPadding( 20, 0, 0, 0 );
                name.setTextColor( 0xFF717171 );
                mDownLoadStateView.setVisibility( View.VISIBLE );
                // handleProgress also sets the indicator drawable, which handleText clears for the
                // other row kinds.
                handleProgress( position );
            } else {
                // Parent and real-chapter rows hide the state view.
                mDownLoadStateView.setVisibility( View.GONE );
            }
        }

        /**
         * In edit mode a downloadable row with a download shows the delete button in place of the
         * state view; at state 0 it keeps the state view and gets no button.
         */
        public void handleDelete( final Object object ) {
            if ( isEditMode()
                    && !( (ChapterInfo) object ).isHasChild()
                    && !( (ChapterInfo) object ).isReallyChapter() ) {
                // The state is captured here, so a click uses the value from when the row was last
                // bound, not the current one.
                final int state = ( (ChapterInfo) object ).getState();

                if ( state != 0 ) {
                    delete.setVisibility( View.VISIBLE );
                    mDownLoadStateView.setVisibility( View.GONE );
                } else {
                    delete.setVisibility( View.GONE );
                    mDownLoadStateView.setVisibility( View.VISIBLE );
                }
                delete.setOnClickListener( new View.OnClickListener() {

                    @Override
                    public void onClick( final View arg0 ) {
                        deleteBookInfo( object, state );
                    }
                } );
            } else {
                // Outside edit mode, and for other row kinds, the button is hidden so recycled
                // rows don't keep it.
                delete.setVisibility( View.GONE );

            }

        }

        /**
         * Styles parent rows (teal, no indent) and leaf real chapters (light grey, indented 20
         * pixels per level, so level 2 gives 40). Both drop any indicator drawable left over from
         * a recycled downloadable row.
         */
        public void handleText( final Object object ) {
            // 当前有子节点 展开
            if ( ( (ChapterInfo) object ).isHasChild() ) {
                ( (ChapterInfo) object ).getLevel();
                name.setText( ( (ChapterInfo) object ).getTitle() );
                name.setPadding( 0, 0, 0, 0 );
                name.setTextColor( 0xFF56B6AB );
                mDownLoadStateView.setVisibility( View.GONE );
                name.setCompoundDrawablesWithIntrinsicBounds( null, null, null,
                        null );
            }
            // 无子节点的章节，按层级缩进
            if ( !( (ChapterInfo) object ).isHasChild()
                    && ( (ChapterInfo) object ).isReallyChapter() ) {
                final int level = ( (ChapterInfo) object ).getLevel();
                name.setText( ( (ChapterInfo) object ).getTitle() );
                name.setPadding( level * 20, 0, 0, 0 );
                name.setTextColor( 0xFFCCCCCC );
                mDownLoadStateView.setVisibility( View.GONE );
                name.setCompoundDrawablesWithIntrinsicBounds( null, null, null,
                        null );
            }

        }

        /**
         * Refreshes the state view for this position, then picks the light indicator for
         * STATUS_SUCCESSFUL and the grey one for every other state, including 0.
         */
        public void handleProgress( final int position ) {
            mDownLoadStateView.update( position );
            final Drawable drawable;
            final ChapterInfo chapterInfo = (ChapterInfo) getItem( position );
            if ( chapterInfo.getState() == DownloadManager.STATUS_SUCCESSFUL ) {
                drawable = mContext.getResources().getDrawable(
                        R.drawable.networkdata_junior_video_indicator_light );

                name.setCompoundDrawablesWithIntrinsicBounds( drawable, null, null, null );
            } else {
                drawable = mContext.getResources().getDrawable(
                        R.drawable.networkdata_junior_video_indicator_grey );

                name.setCompoundDrawablesWithIntrinsicBounds( drawable, null, null, null );

            }
        }

    }

    /**
     * 删除方法私有方法 从provider 中取判断是否删除
     *
     * @param reID
     */
    private void deleteInProvider( int reID ) {
        // Removes the download record for this resource id if one exists; with no record nothing
        // changes except a console message.
        final DownloadInfo downInfo = mDownloadCommond
                .getDownloadInfoByResid( reID );
        if ( downInfo != null ) {
            mDownloadCommond.deleteDowninfo( downInfo );
        } else {
            System.out.println( "###==不科学" );
        }

    }

    /**
     * Depth-first, parent before its children, with the root itself left out. For a root with
     * children A(A1, A2) and B, the result is [A, A1, A2, B]. A leaf root gives an empty list.
     * Each row is one level below its parent, and each parent is marked expanded.
     */
    public List<ChapterInfo> getChapterInfo( final ChapterInfo chapterInfo ) {
        final List<ChapterInfo> listChapter = new ArrayList<ChapterInfo>();
        if ( chapterInfo.isHasChild() ) {
            // Applied at each recursion step, so the root and every parent below it end up marked
            // expanded.
            chapterInfo.setExpand( true );
            final List<ChapterInfo> list = chapterInfo.getChildList();
            for ( int i = 0; i < list.size(); i++ ) {
                list.get( i ).setLevel( chapterInfo.getLevel() + 1 );
                listChapter.add( list.get( i ) );
                listChapter.addAll( getChapterInfo( list.get( i ) ) );
            }
            return listChapter;

        } else {
            return listChapter;
        }
    }

    /**
     * Shows the whole subtree under parentInfo as a flat list without queueing any downloads.
     */
    public void expandAll( final ChapterInfo parentInfo ) {
        mList = getChapterInfo( parentInfo );
        notifyDataSetChanged();
    }



    /**
     * <br>
     * 功能简述:删除方法
     * <p>
     * 功能详细描述: 删除方法
     * </p>
     *  同步化
     * @param object 对象
     * @param status 状态
     */

    private void deleteBookInfo( final Object object, final int status ) {
        // Stays null unless one of the branches below finds a path.
        String path = null;
        final ChapterInfo chapterInfo = (ChapterInfo) object;
        // 获取 到cid
        final int reID = chapterInfo.getId();

        final String name = chapterInfo.getFilePath();
        // The record is read before deleteInProvider removes it, so its save path is still known
        // for the unfinished branch.
        final DownloadInfo downInfo = mDownloadCommond.getDownloadInfoByResid( reID );
        deleteInProvider( reID );
        // 如果是同步化 就是同步操作
        if ( status == DownloadManager.STATUS_SUCCESSFUL ) {

            // A finished download is located through MediaScan from the chapter's file path rather
            // than from the record.
            path = MediaScan.getSynFilePath( mContext, name );
            if ( ( path != null ) && FileUtils.isFileExist( path ) ) {

                // Only a successful file removal resets the row to state 0 and tells the listener.
                if ( FileUtils.removeFile( path ) ) {
                    chapterInfo.setState( 0 );
                    if ( mOnStateChange != null ) {
                        mOnStateChange.onDeleteSuccessful( path );
                    }
                }
            }
        } else {

            // 不是同步化权限
            if ( downInfo != null ) {
                path = downInfo.getSavePath();
            }
            if ( !TextUtils.isEmpty( path ) && FileUtils.isFileExist( path ) ) {

                FileUtils.removeFile( path );

            }
            // Unfinished downloads go back to state 0 whether or not a file was found or removed.
            chapterInfo.setState( 0 );
        }
        notifyDataSetChanged();
        // path 为文件的路径

    }

    /**
     * Resolves the row's chapter id to a BookInfo through the Contorller.
     */
    @Override
    public BookInfo getBookInfo( final int position ) {
        final ChapterInfo mChapterInfo = (ChapterInfo) mList.get( position );

        final BookInfo mBookInfo = mContorller
                .getBookInfoById( mChapterInfo.getId() );

        return mBookInfo;
    }

    @Override
    public IDownLoadState getIDownLoadState( final int position ) {
        // The ChapterInfo row itself serves as the download state for that position.
        return (ChapterInfo) mList.get( position );
    }

    public void setOnStateChangeListener( final DownLoadStateView.OnStateChange onStateChange ) {
        mOnStateChange = onStateChange;
    }

    /**
     * Forwards a completed download, reported through the listener each row's DownLoadStateView
     * was given, to the outside listener if one is set.
     */
    @Override
    public void onDownSuccessful( final String fileSavePath ) {
        if ( mOnStateChange != null ) {
            mOnStateChange.onDownSuccessful( fileSavePath );
        }
    }

    @Override
    public void onDeleteSuccessful( final String fileSavePath ) {

    }

}
