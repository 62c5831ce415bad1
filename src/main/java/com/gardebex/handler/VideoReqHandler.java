/*
 * Loads a book's video chapter tree from the server and caches the chapter and book lists in one
 * process-wide instance, which the other methods then query. handleRequest sends a
 * "getChapterByBookId" request, and the response parser stores both lists. It then walks the tree
 * so that every leaf chapter gets its videos as children. Each video created on that walk is also
 * appended to mDownedInfo, which getHasDownVideo later checks against download records.
 * mDownloadCommond is created in handleRequest, so the count and lookup methods depend on a
 * request having been handled first.
 */
package com.gardebex.handler;

import android.app.DownloadManager;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.dm.util.DownloadCommond;
import com.gardebex.network.HttpReq;
import com.gardebex.network.HttpService;
import com.gardebex.network.ReqParam;
import com.gardebex.networkdata.ReadJson;
import com.gardebex.pojo.BookInfo;
import com.gardebex.pojo.video.ChapterInfo;
import com.gardebex.pojo.video.VideoModel;
import com.gardebex.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoReqHandler extends BaseReqHandler implements Contorller {
	private VideoReqHandler() { }
	private static class VideoReqHandlerHolder {
		private static final VideoReqHandler instance = new VideoReqHandler();
	}
	public static VideoReqHandler getInstance() {
		return VideoReqHandlerHolder.instance;
	}
	private List<BookInfo> mBook ;
	private List <ChapterInfo> mChapter;
	/**
	 * Only grows through getFileVideoInfoByClassId and is emptied only by clean, so repeated tree
	 * walks add the same videos again.
	 */
	private List<ChapterInfo> mDownedInfo = new ArrayList<ChapterInfo>();
	private DownloadCommond mDownloadCommond;

	public List <ChapterInfo> getDownedInfo() {
		return mDownedInfo;
	}

	public void setDownedInfo(List <ChapterInfo> downInfo) {
		this.mDownedInfo = downInfo;
	}

	/**
	 * Empties the lists in place rather than replacing them, so any list already returned by
	 * getChapter, getBook or getDownedInfo is emptied as well.
	 */
	public void clean(){
		if(mChapter != null){
			mChapter.clear();
		}
		if(mBook != null){
			mBook.clear();
		}
		if(mDownedInfo != null){
			mDownedInfo.clear();
		}
	}

	public int getCount() {
		return mDownedInfo.size();
	}

	@Override 
	public boolean handleRequest(Object changed, ReqParam param){
		// Rebuilt on every request because it needs mContext, which is only used here once the
		// request arrives.
		mDownloadCommond = new DownloadCommond(mContext);
		if(!super.handleRequest(changed, param)){

			if(changed instanceof BookInfo ){
				// An empty id and the literal text "null" are both treated as missing, and the
				// caller is told "error_no_data" without any network call.
				if(TextUtils.isEmpty(((BookInfo)changed).getGjc_videoClassId())){
					onResult("error_no_data", null);
					return true;
				} else if (((BookInfo)changed).getGjc_videoClassId().equals("null")){
					onResult("error_no_data", null);
					return true;
				} else{
					ReqParam pa = new ReqParam("getChapterByBookId");
					pa.addParam("bookId", ((BookInfo)changed).getGjc_videoClassId()); 
					pa.addParam("machineId", Utils.getMachineId());
					pa.addParam("packageName", mContext.getPackageName());
					try {
						pa.addParam("versionName",Utils.getVersionName(mContext));
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					pa.addParam("devicemodel",Utils.getDeviceModel());
					pa.addParam("deviceosversion",Utils.getDeviceOsVersion());
					doRequest(pa);
				}
			} 
		}
		// Returns true in every branch, including for objects that are not a BookInfo, so the
		// request is never passed on as unhandled.
		return true;
	}

	private void doRequest(ReqParam param){
		HttpReq req = new HttpReq(param){
			// Runs when the response arrives. If parsing yields no model, the previous mChapter
			// and mBook are kept and the tree is walked again over them.
			protected Object processResponse(Object response) throws Exception {
				VideoModel model = null;
				model = ReadJson.getVideoModel(response.toString());
				if( model != null) {
					mChapter = model.getChapterList();
					mBook = model.getDataList();
				}
				prePareData();
				return model;
			};
		};
		// The parsed model comes back through this handler's onResult, which forwards it with
		// setCallBack unless the base class consumes it.
		req.setCallBack(this);
		HttpService.getInstance().addImmediateReq(req);
	};

	@Override
	public boolean onResult(String tag, Object result) {
		if(!super.onResult(tag, result)){
			setCallBack(tag, result);
		}
		return true;
	}

	
	/**
	 * Synchronized with getHasDownVideo and getFileVideoInfoByClassId, so counting does not run
	 * while the walk is filling mDownedInfo.
	 */
	private synchronized void prePareData(){
		if(mChapter == null){
			return;
		}
		for (ChapterInfo UpChapterInfo : mChapter) {
			getAllChapterInfo(UpChapterInfo);
		}
	}
	
	public synchronized  int getHasDownVideo() {
		int num = 0;
		try {
			DownloadInfo downLoadInfo = null;
			for (ChapterInfo down_info : mDownedInfo) {
				downLoadInfo = mDownloadCommond.getDownloadInfoByResid(down_info.getId());
				if(null!=downLoadInfo && downLoadInfo.getState() == DownloadManager.STATUS_SUCCESSFUL){
					num += 1;
				}
			}
		} catch (Exception e) {
			// Any failure while counting, including a missing mDownloadCommond, stops the loop and
			// returns the number counted so far.
			System.out.println("========并发异常==========");
		}
		return num;
	}
	
	public void getHasDownVideoInBackGround(final ReqHandler.HandlerCallBack callBack){		
		// Runs the count off the UI thread, then hands the same integer to the callback as both
		// arguments on the UI thread.
		new AsyncTask<Void	, Void, Integer>(){
			@Override
			protected Integer doInBackground(Void... params) {
				return getHasDownVideo();
			}
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				callBack.onHandlerCallBack(result, result);
			}
		}.execute();
	}
	
	/**
	 * 递归展开目录，返回所有章节（含子目录）
	 */
	public List<ChapterInfo> getChapterInfo(ChapterInfo UpChapterInfo){
		// Children are visited from the last index down to the first. getChildNum must not exceed
		// the size of the child list, or list.get throws. For leaves this also appends their
		// videos to mDownedInfo.
		List<ChapterInfo> listChapter = new ArrayList<ChapterInfo>();
		if(UpChapterInfo.isHasChild())	{
			UpChapterInfo.setReallyChapter(true);
			List<ChapterInfo> list = UpChapterInfo.getChildList();
			for(int j = UpChapterInfo.getChildNum(); j > 0; j--){
				listChapter.add(list.get(j - 1));
				listChapter.addAll(getChapterInfo(list.get(j-1)));
			}
		}else{
			List<ChapterInfo> list = (List) getFileVideoInfoByClassId(String.valueOf(UpChapterInfo.getId()));
			UpChapterInfo.setChildList(list);
			UpChapterInfo.setReallyChapter(true);
			listChapter.add(UpChapterInfo);
		}
		return listChapter;
	}
	
	/**
	 * 将所有列入下载的目录加入mDownedInfo
	 */
	public void getAllChapterInfo(ChapterInfo UpChapterInfo){
		// Same traversal as getChapterInfo, kept for its side effects: each leaf gets its video
		// list as children, and those videos are added to mDownedInfo.
		if(UpChapterInfo.isHasChild())	{
			UpChapterInfo.setReallyChapter(true);
			List<ChapterInfo> list = UpChapterInfo.getChildList();
			for(int j = UpChapterInfo.getChildNum(); j > 0; j--){
				getAllChapterInfo(list.get(j-1));
			}
		}else{
			List<ChapterInfo> list;
			//filePth for downloads
			list = (List) getFileVideoInfoByClassId(String.valueOf(UpChapterInfo.getId()));
			UpChapterInfo.setChildList(list);
			UpChapterInfo.setReallyChapter(true);
		}
	}

	/**
	 * 根据书籍id,返回书 
	 * @param Id 每一本的id
	 * @return BookInfo 
	 */
	public BookInfo getVideoBookInfoById(int Id) {
		// A linear scan that returns the first book with the given id, or null if none matches.
		// mBook must already be loaded.
		BookInfo bookInfo = null;
		for (Iterator<BookInfo> iterator = mBook.iterator(); iterator.hasNext();) {
			BookInfo bookTemp = iterator.next();
			if(bookTemp.getId() == Id){
				return bookTemp;
			}
		}
		return bookInfo;
	}

	public BookInfo getBookInfoById(int Id) {
		return getVideoBookInfoById(Id);
	}
	
	public synchronized List<Object> getFileVideoInfoByClassId(String classId) {
		List<Object> listbook;
		if (mBook == null ) {
			listbook = new ArrayList<Object>();
		} else if(mBook.isEmpty()){
			listbook = new ArrayList<Object>();
		}else {
			listbook = new ArrayList<Object>();
			for(BookInfo book : mBook){
				// Matching ignores case, so a class id of "ab" matches books stored under "AB". A
				// book with a null class id would throw here.
				if(book.getClassId().equalsIgnoreCase(classId)){
					ChapterInfo ci = new ChapterInfo();
					ci.setId(book.getId());
					ci.setTitle(book.getTitle());
					ci.setChildNum(0);
					ci.setHasChild(false);
					ci.setFilePath(book.getFilePath());
					ci.setReallyChapter(false);//是否就是第几讲的标示
					listbook.add(ci);
					//所有列入下载的目录加入mDownedInfo
					mDownedInfo.add(ci);
					// Without a download record, the video keeps the state ChapterInfo starts
					// with.
					DownloadInfo downinfo = mDownloadCommond.getDownloadInfoByResid(ci.getId());
					if(downinfo != null){
						ci.setState(downinfo.getState());
					}					
				} else {
					continue;
				}
			}
		}
		return listbook;
	}


	/**
	 * Unlike getFileVideoInfoByClassId, this returns the BookInfo objects themselves and leaves
	 * mDownedInfo unchanged.
	 */
	public List<Object> getVideoInfoByClassId(String classId) {
		List<Object> listbook;
		if (mBook == null ) {
			listbook = new ArrayList<Object>();
		} else if(mBook.isEmpty()){
			listbook = new ArrayList<Object>();
		} else {
			listbook = new ArrayList<Object>();
			for(BookInfo book : mBook){
				if(book.getClassId().equalsIgnoreCase(classId)){
					listbook.add(book);
				} else {
					continue;
				}
			}
		}
		return listbook;
	}


	public List <ChapterInfo> getChapter() {
		return mChapter;
	}
	public void setmChapter(List <ChapterInfo> mChapter) {
		this.mChapter = mChapter;
	}
	public List<BookInfo> getBook() {
		return mBook;
	}
	public void setmBook(List<BookInfo> mBook) {
		this.mBook = mBook;
	}
}
