/*
 * Shows a chapter tree as a flat list of headings, plain chapters and downloadable items, and
 * manages the download and delete of the downloadable ones. expandAll and downLoadAll both fill
 * mList from getChapterInfo. downLoadAll also looks up each downloadable entry's BookInfo through
 * the Contorller and queues a task with DownloadCommond. updateDownLoadInfo copies progress from
 * the download records back into the entries, and the delete paths remove the record and the file
 * and reset the entry's state to 0. Each row's DownLoadStateView reads from this adapter and
 * reports to it, and the adapter passes those events on to the listener set with
 * setOnStateChangeListener.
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
import java.util.List;

/**
 * 列表
 */
public class SeniorVideoAdapter extends BaseAdapterEx implements DownLoadStateView.OnStateChange{
	private Context mContext;
	/**
	 * Raw list, but every reader casts its elements to ChapterInfo, so setList must be given only
	 * ChapterInfo entries.
	 */
	private List mList;
	private boolean mEditMode;
	/**
	 * Null until setContorller is called; downLoadAll and getBookInfo dereference it without a
	 * check.
	 */
	private Contorller mContorller;
	private DownloadCommond mDownloadCommond;
	/**
	 * May stay null; both forwarding callbacks and deleteBookInfo check before calling it.
	 */
	private DownLoadStateView.OnStateChange mOnStateChange;
	public SeniorVideoAdapter(Context context,DownloadCommond mDownloadCommond) {
		this.mContext=context;
		mList=new ArrayList<ChapterInfo>();
		this.mDownloadCommond=mDownloadCommond;
	}

	public List getList() {
		return mList;
	}

	public void setList(List mList) {
		this.mList = mList;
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

	/**
	 * Counts every entry whose state is not 0, the value the delete paths reset to, so finished
	 * downloads count too. For example, states [0, 8, 2] give 2.
	 */
	public int getDowningCount(){
		int downNum=0;
		List<ChapterInfo> list=mList;
		for ( ChapterInfo info:list) {
			if(info.getState()!=0){
				downNum++;
			}
		}
		return downNum;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public boolean isEditMode() {
		return mEditMode;
	}

	public void setEditMode(boolean mEditMode) {
		this.mEditMode = mEditMode;
		notifyDataSetChanged();
	}


	/**
	 * Replaces the list with the flattened tree and tells the list. Every entry that is not a
	 * real chapter gets a download task, so setContorller must have been called first.
	 */
	public void downLoadAll(ChapterInfo upChapterInfo) {
		mList=getChapterInfo(upChapterInfo);
		notifyDataSetChanged();
		// Iterates the freshly flattened list, so tasks are queued in the same pre-order in which
		// the rows appear.
		List<ChapterInfo> list=mList;
		for (ChapterInfo info:list) {
			if(!info.isReallyChapter()){
				BookInfo bookInfo=mContorller.getBookInfoById(info.getId());
				DownloadInfo mDownloadInfo=initDownloadInfo(bookInfo);
				mDownloadCommond.addTask(mDownloadInfo);
			}
		}
	}
	/**
	 *更新下载信息 
	 */
	public void updateDownLoadInfo(){
	    List<ChapterInfo> list = getList();
		for(int i=0;list!=null&&i<list.size();i++){
			ChapterInfo info = list.get(i);
			if(!info.isHasChild()){
				DownloadInfo downInfo = mDownloadCommond.getDownloadInfoByResid(info.getId());
				if(downInfo!=null){
					mDownloadCommond.updateOneLoadinfo(downInfo);
					info.setState(downInfo.getState());
					info.setLoadSize(downInfo.getLoadedSize());
					info.setFileSizeLong(downInfo.getFileSize());
					info.setNeedtime(downInfo.getNeedtime());
					info.setSpeed(downInfo.getSpeed());
					info.setSavePath(downInfo.getSavePath());
				}else{
					info.setState(0);
					info.setLoadSize(0L);
					info.setNeedtime("0");
					info.setSpeed("0");
				}
			}
		}
	}
	/**
	 * Builds a task from the book's fields. The size string is converted to a long by
	 * Utils.changeStrToLong, and the grade type comes from the ModuleParam singleton, not from the
	 * book.
	 */
	private DownloadInfo initDownloadInfo(BookInfo mBookInfo) {
		int id = mBookInfo.getId();
		String url = mBookInfo.getFilePath();//下载地址
		String moduleName = mBookInfo.getModuleName();
		long fileSize = Utils.changeStrToLong(mBookInfo.getFileSize());//大小
		String fileExten = mBookInfo.getFileExt();//文件类型
		String grade = mBookInfo.getGrade();
		String subject = mBookInfo.getSubject();
		String pubsher = mBookInfo.getPublisher();
		String fileName = mBookInfo.getTitle();//文件名字
		String md5 = mBookInfo.getMd5();
		DownloadInfo downInfo = new DownloadInfo(moduleName, ModuleParam.getInstance().getDefaultGradeType(),
				id, url, fileName, fileSize, fileExten, grade, subject, pubsher,md5);
		return downInfo;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycles rows through the view tag. handleText styles headings and plain chapters, and
		// handleBookInfo styles downloadable rows. handleDelete runs last so that, in edit mode,
		// it can override the state view's visibility set by the first two.
		ViewHolder viewHolder=null;
		if(convertView==null){
			convertView= View.inflate(mContext, R.layout.networkdata_video_senior_item,null);
			viewHolder=new ViewHolder(convertView,this);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		Object gradeInfo=getItem(position);
		viewHolder.handleText(gradeInfo);
		viewHolder.handleBookInfo(gradeInfo,position);
		viewHolder.handleDelete(gradeInfo);
		return convertView;
	}
	
	public Contorller getContorller() {
		return mContorller;
	}


	public void setContorller(Contorller mContorller) {
		this.mContorller = mContorller;
	}

	/**
	 * Removes the download record for the resource id, if one exists.
	 */
	private void deleteInProvider(int id) {//更新数据库的数据
		DownloadInfo downdowninfo = mDownloadCommond
				.getDownloadInfoByResid(id);
		if (downdowninfo != null) {
			mDownloadCommond.deleteDowninfo(downdowninfo);
		}else{
			System.out.println("###==不科学");
		}
	}

	public void expandAll(ChapterInfo upChapterInfo) {
		mList=getChapterInfo(upChapterInfo);
		notifyDataSetChanged();
	}
	/**
	 * Flattens the tree depth-first in pre-order: each child is followed by all of its
	 * descendants, and upChapterInfo itself is left out. A node without children yields an empty
	 * list. Example: children A (with A1 and A2) and B give [A, A1, A2, B]. Each entry is one
	 * level below its parent, and each parent is marked expanded.
	 */
	public List<ChapterInfo> getChapterInfo(ChapterInfo upChapterInfo){
		List<ChapterInfo> listChapter=new ArrayList<ChapterInfo>();
		if(upChapterInfo.isHasChild()){
				upChapterInfo.setExpand(true);
				List<ChapterInfo> list=upChapterInfo.getChildList();
				System.out.println("============list======"+list.size());
				for(int i=0;i<list.size();i++){
					// The level is set before recursing, so each child's own children get this
					// level plus one.
					list.get(i).setLevel(upChapterInfo.getLevel()+1);
					listChapter.add(list.get(i));
					listChapter.addAll(getChapterInfo(list.get(i)));
					System.out.println("=====list.get(i)==="+list.get(i).getTitle());
				}
			return listChapter;
		}
		return listChapter;
	  }
	/**
	 * Deleting a completed download resolves the file through MediaScan from the entry's file
	 * path, and it resets the state and notifies only when removal succeeds. Any other state
	 * removes the file at the record's save path, if present, and resets the state regardless.
	 */
	private void deleteBookInfo(Object object,int downState) {
		int id=((ChapterInfo)object).getId();
		String name=((ChapterInfo)object).getFilePath();
		String path=null;
		// Fetched before deleteInProvider removes the record, so the save path of an unfinished
		// download is still known below.
		DownloadInfo downInfo=mDownloadCommond.getDownloadInfoByResid(id);
		deleteInProvider(id);
		if(downState==DownloadManager.STATUS_SUCCESSFUL){
		    path=MediaScan.getSynFilePath(mContext, name);
			if((path!=null)&&(FileUtils.isFileExist(path))){
				boolean isDeleteSucc=FileUtils.removeFile(path);
				if(isDeleteSucc){
				    ((ChapterInfo)object).setState(0);
				    if(mOnStateChange!=null){
				        mOnStateChange.onDeleteSuccessful(path);
				    }
				}
			}
		}else{
			if(downInfo!=null){
				path=downInfo.getSavePath();
			}
			if(!TextUtils.isEmpty(path)&&(FileUtils.isFileExist(path))){
				FileUtils.removeFile(path);
			}
			((ChapterInfo)object).setState(0);
		}
		// Redraws after every single deletion, so deleteAll notifies once per entry it removes.
		notifyDataSetChanged();
	}	
	/**
	 * Deletes each entry with a nonzero state, passing that state so deleteBookInfo picks the
	 * right removal branch.
	 */
	public void deleteAll(ChapterInfo upChapterInfo) {
		List<ChapterInfo> list=mList;
		for ( ChapterInfo info:list) {
			if(info.getState()!=0){
				deleteBookInfo(info,info.getState());
			}
		}
	}
	public void deleteAll(){
		List<ChapterInfo> list=mList;
		for ( ChapterInfo info:list) {
			if(info.getState()!=0){
				deleteBookInfo(info,info.getState());
			}
		}
	}
	
	/**
	 * Caches one row's views. The constructor wires the state view to the adapter both as its data
	 * source and as its state listener, so base must implement OnStateChange or the cast fails.
	 */
	class ViewHolder{
		private TextView name;
		private DownLoadStateView mDownLoadStateView;
		private ImageView delete;
		public ViewHolder(View view,BaseAdapterEx base){
			name=(TextView)view.findViewById(R.id.book_name);
			delete=(ImageView)view.findViewById(R.id.delete);
			mDownLoadStateView=(DownLoadStateView)view.findViewById(R.id.downLoadStateView1);
			mDownLoadStateView.setDownAdapter(base);
			mDownLoadStateView.setOnStateChangeListener((DownLoadStateView.OnStateChange)base);
		}
		
		/**
		 * Applies only to downloadable leaves (no children and not a real chapter). Their indent
		 * is a fixed 20 px whatever their level, and handleProgress then sets the state view and
		 * indicator.
		 */
		public void handleBookInfo(Object object, int position) {
			if(((ChapterInfo)object).isHasChild()||((ChapterInfo)object).isReallyChapter()){
				mDownLoadStateView.setVisibility(View.GONE);
			}else{
				int level=((ChapterInfo)object).getLevel();
				name.setText(((ChapterInfo)object).getTitle());
				name.setPadding(20, 0,0, 0);
				name.setTextColor(0xff717171);
				mDownLoadStateView.setVisibility(View.VISIBLE);
				handleProgress(position);
			}
		}
		public void handleDelete(final Object object){
			// The delete icon appears only in edit mode, on downloadable rows whose state is
			// nonzero, and there it replaces the state view.
			if(!isEditMode()||((ChapterInfo)object).isHasChild()||((ChapterInfo)object).isReallyChapter()){
				delete.setVisibility(View.GONE);
			}else{
				final int state=((ChapterInfo)object).getState();
				if(state!=0){
					delete.setVisibility(View.VISIBLE);
					mDownLoadStateView.setVisibility(View.GONE);
				}else{
					delete.setVisibility(View.GONE);
					mDownLoadStateView.setVisibility(View.VISIBLE);
				}
				delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Uses the state captured when the row was bound, so the branch chosen in
						// deleteBookInfo reflects the state at that moment.
						deleteBookInfo( object, state);
					}
				});
			}
		}
		/**
		 * Headings are blue and plain chapters grey, each indented level*20 px; for example, level
		 * 2 gives 40 px. The left drawable is cleared because a recycled row may still carry an
		 * indicator from handleProgress.
		 */
		public void handleText(Object object) {
			if(((ChapterInfo)object).isHasChild()){
				int level=((ChapterInfo)object).getLevel();
				name.setText(((ChapterInfo)object).getTitle());
				name.setPadding(level* 20, 0, 0, 0);
				name.setTextColor(0xff0064fc);
				mDownLoadStateView.setVisibility(View.GONE);
				name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			if(((ChapterInfo)object).isHasChild()==false&&((ChapterInfo)object).isReallyChapter()){
				int level=((ChapterInfo)object).getLevel();
				name.setText(((ChapterInfo)object).getTitle());
				name.setPadding(level* 20, 0, 0, 0);
				name.setTextColor(0xffcccccc);
				mDownLoadStateView.setVisibility(View.GONE);
				name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
		
		/**
		 * Shows the light indicator only for STATUS_SUCCESSFUL and the grey one for every other
		 * state.
		 */
		public void handleProgress(int position) {
			mDownLoadStateView.update(position);
			ChapterInfo info=(ChapterInfo) getItem(position);
			if(info.getState()==DownloadManager.STATUS_SUCCESSFUL){
				Drawable leftDrawable =mContext.getResources().getDrawable(R.drawable.networkdata_video_indicator_light);
				name.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
			}else{
				Drawable leftDrawable =mContext.getResources().getDrawable(R.drawable.networkdata_video_indicator_grey);
				name.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
			}
		}
	}

	/**
	 * Resolves the row's full BookInfo through the Contorller by the entry's id.
	 */
	@Override
	public BookInfo getBookInfo(int position) {
		ChapterInfo bookInfo=(ChapterInfo)mList.get(position);
		BookInfo info=mContorller.getBookInfoById(bookInfo.getId());
		return info;
	}

	@Override
	public IDownLoadState getIDownLoadState(int position) {
		return (ChapterInfo)mList.get(position);
	}
	public void setOnStateChangeListener(DownLoadStateView.OnStateChange listener){
	    mOnStateChange=listener;
	}
    /**
     * Passes state-view events on to the outer listener, if one is set.
     */
    @Override
    public void onDownSuccessful(String path) {
        if(mOnStateChange!=null){
            mOnStateChange.onDownSuccessful(path);
        }
    }

    @Override
    public void onDeleteSuccessful(String path) {
        if(mOnStateChange!=null){
            mOnStateChange.onDeleteSuccessful(path);
        }
    }
}
