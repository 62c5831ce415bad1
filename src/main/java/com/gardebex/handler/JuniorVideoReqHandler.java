/*
 * Loads a book's video chapters with a "getChapterByBookId" request keyed by the book's
 * gjc_videoClassId. The reply fills mChapter and mBook. prePareData then turns each leaf chapter's
 * child list into ChapterInfo video entries, matched to the chapter by classId. Each entry carries
 * its download state and is collected in mDownedInfo. getHasDownVideo counts the collected entries
 * whose download state is STATUS_SUCCESSFUL, either directly or on an AsyncTask. prePareData,
 * getHasDownVideo and getFileVideoInfoByClassId are synchronized methods on this handler.
 * getChapterInfo walks the tree the same way and also returns the chapters it visits.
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

/**
 * 初中中视频请求处理，请求大章和小章视频
 */
public class JuniorVideoReqHandler extends BaseReqHandler implements Contorller {
	/**
	 * mChapter holds the top-level chapters; mBook holds every video item, matched to chapters by
	 * classId.
	 */
	private List<ChapterInfo> mChapter;
	private List<BookInfo> mBook;

	/**
	 * Collects every video entry built by getFileVideoInfoByClassId. getCount and getHasDownVideo
	 * work from this list.
	 */
	private List<ChapterInfo> mDownedInfo = new ArrayList<ChapterInfo>();

	/**
	 * Replaced on every handleRequest call and used for lookups of download state by resource id.
	 */
	private DownloadCommond mDownloadCommond;

	public List<ChapterInfo> getDownedInfo() {
		return mDownedInfo;
	}

	public void setDownedInfo(List<ChapterInfo> downInfo) {
		this.mDownedInfo = downInfo;
	}

	@Override
	public void clean() {
		if (mChapter != null) {
			mChapter.clear();
		}
		if (mBook != null) {
			mBook.clear();
		}

		// Clears the collected entries in place, so a list obtained earlier from getDownedInfo
		// also empties.
		if (mDownedInfo != null) {
			mDownedInfo.clear();
		}

	}

	/**
	 * Counts every collected entry, downloaded or not.
	 */
	public int getCount() {
		return mDownedInfo.size();
	}

	@Override
	public boolean handleRequest(Object type, ReqParam params) {
		// Created before the base check, so the response processing that follows has a
		// DownloadCommond to query.
		mDownloadCommond = new DownloadCommond(mContext);
		if (super.handleRequest(type, params)) {
			return true;
		} else {
			if (type instanceof BookInfo) {
				
				// An empty video class id, or the literal text "null", reports "error_no_data"
				// through onResult and sends nothing.
				if(TextUtils.isEmpty(((BookInfo) type).getGjc_videoClassId())){
					onResult("error_no_data", null);
					return true;
				}

				if (((BookInfo) type).getGjc_videoClassId().equals("null")) {
					onResult("error_no_data", null);
					return true;
				}
				ReqParam reqParam = new ReqParam("getChapterByBookId");
				reqParam.addParam("bookId",
						((BookInfo) type).getGjc_videoClassId());
				reqParam.addParam("machineId", Utils.getMachineId());
				reqParam.addParam("packageName", mContext.getPackageName());
				try {
					reqParam.addParam("versionName",
							Utils.getVersionName(mContext));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				reqParam.addParam("devicemodel", Utils.getDeviceModel());
				reqParam.addParam("deviceosversion", Utils.getDeviceOsVersion());
				doRequest(reqParam);

			}
		}
		return true;

	}

	private void doRequest(ReqParam reqParam) {
		HttpReq httpReq = new HttpReq(reqParam) {
			@Override
			protected Object processResponse(Object response) throws Exception {
				VideoModel model = ReadJson.getVideoModel(response.toString());
				// If parsing yields no model, the previous mChapter and mBook remain and are
				// walked again.
				if (model != null) {
					mChapter = model.getChapterList();
					mBook = model.getDataList();
				}

				// The walk happens inside processResponse, so chapters have their video children
				// before the result reaches onResult.
				prePareData();
				return model;
			}
		};
		httpReq.setCallBack(this);
		HttpService.getInstance().addImmediateReq(httpReq);
	}

	@Override
	public boolean onResult(String type, Object object) {

		if (!super.onResult(type, object)) {
			setCallBack(type, object);
		}
		return true;
	}

	/**
	 * 初始化数据，一次性加载完所有的 大章集合，和视频列表集合； 设置递归调用，在递归获取小章的时候，顺带设置小章对应的视频集合；
	 */
	synchronized private void prePareData() {
		// Synchronized on this handler, like getHasDownVideo and getFileVideoInfoByClassId, so a
		// count cannot run while the build is appending to mDownedInfo.
		if (mChapter == null) {
			return;
		}
		List<ChapterInfo> upChapterList = mChapter;
		for (ChapterInfo info : upChapterList) {
			getAllChapterInfo(info);
		}

	}

	/**
	 * 获取已经下载完毕的个数
	 */
	synchronized public int getHasDownVideo() {
		int count = 0;
		// The loop reads mDownedInfo directly while holding the method lock. Any exception is
		// caught and logged, and the count so far is returned.
		try {
			List<ChapterInfo> infos = mDownedInfo;
			for (ChapterInfo info : infos) {
				DownloadInfo downinfo = mDownloadCommond
						.getDownloadInfoByResid(info.getId());
				// Example: if four entries have download records and three of them are
				// STATUS_SUCCESSFUL, the result is 3.
				if (downinfo != null && downinfo.getState() == DownloadManager.STATUS_SUCCESSFUL) {
					++count;
				}
			}

		} catch (Exception e) {
			System.out.println("========并发异常==========");
		}

		return count;

	}

	/**
	 * 在异步里面获取已下载完毕的个数
	 * 
	 * @param callBack
	 *            结果回调
	 */
	public void getHasDownVideoInBackGround(final ReqHandler.HandlerCallBack callBack) {
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				return getHasDownVideo();
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// The count is delivered as both arguments on the main thread after the background
				// work finishes.
				callBack.onHandlerCallBack(result, result);
			}

		}.execute();
	}

	/**
	 * 递归获取小章视频集合，并返回遍历到的章节列表
	 * 
	 * @param upChapterInfo
	 *            大章节
	 */
	public List<ChapterInfo> getChapterInfo(ChapterInfo upChapterInfo) {
		// Each visited child is appended before whatever its own call returns. A leaf call returns
		// a list holding that leaf after its video entries are attached.
		List<ChapterInfo> listChapter = new ArrayList<ChapterInfo>();
		if (upChapterInfo.isHasChild()) {
			upChapterInfo.setReallyChapter(true);
			List<ChapterInfo> list = upChapterInfo.getChildList();
			int index = upChapterInfo.getChildNum();
			// Indices run from childNum - 1 down to 0, so the children appear in reverse list
			// order.
			while (index-- > 0) {
				listChapter.add(list.get(index));
				listChapter.addAll(getChapterInfo(list.get(index)));
			}

		} else {
			List<Object> videoList = getFileVideoInfoByClassId(String
					.valueOf(upChapterInfo.getId()));
			upChapterInfo.setChildList((List) videoList);
			upChapterInfo.setReallyChapter(true);
			listChapter.add(upChapterInfo);
		}
		return listChapter;
	}

	/**
	 * 递归同步获取小章视频集合
	 * 
	 * @param upChapterInfo
	 *            大章节
	 */
	public void getAllChapterInfo(ChapterInfo upChapterInfo) {
		// Performs the same walk and conversion as getChapterInfo but collects nothing.
		if (upChapterInfo.isHasChild()) {
			upChapterInfo.setReallyChapter(true);
			List<ChapterInfo> list = upChapterInfo.getChildList();
			int index = upChapterInfo.getChildNum();
			while (index-- > 0) {
				getAllChapterInfo(list.get(index));
			}

		} else {
			List<Object> videoList = getFileVideoInfoByClassId(String
					.valueOf(upChapterInfo.getId()));
			upChapterInfo.setChildList((List) videoList);
			upChapterInfo.setReallyChapter(true);

		}
	}

	/**
	 * 获取某章节下子视频资源
	 * 
	 * @param classId
	 *            章节的id
	 * @return 子视频集合
	 */
	synchronized public List<Object> getFileVideoInfoByClassId(String classId) {
		List<Object> videoInfo;
		if (mBook == null) {
			videoInfo = new ArrayList<Object>();
		} else if (mBook.isEmpty()) {
			videoInfo = new ArrayList<Object>();
		} else {
			videoInfo = new ArrayList<Object>();
			for (BookInfo info : mBook) {
				// classId is compared ignoring case against the chapter id as a string.
				if (info.getClassId().equalsIgnoreCase(classId)) {

					ChapterInfo chapterInfo = new ChapterInfo();
					chapterInfo.setId(info.getId());
					chapterInfo.setTitle(info.getTitle());
					chapterInfo.setChildNum(0);
					// Video entries get no children, and reallyChapter is false, unlike the
					// chapters set to true by the walk.
					chapterInfo.setHasChild(false);
					chapterInfo.setFilePath(info.getFilePath());
					chapterInfo.setReallyChapter(false);
					videoInfo.add(chapterInfo);
					// Appended under the method lock; repeated walks keep adding until clean
					// empties the list.
					mDownedInfo.add(chapterInfo);
					DownloadInfo downinfo = mDownloadCommond
							.getDownloadInfoByResid(chapterInfo.getId());
					// The state is copied only when a download record exists for this id.
					if (downinfo != null) {
						chapterInfo.setState(downinfo.getState());
					}
				}
			}
		}
		return videoInfo;
	}

	/**
	 * 通过视频id，拿到视频对象；
	 */
	public BookInfo getVideoBookInfoById(int id) {

		// This is a linear search returning the first item with the id, or null; mBook must be set
		// first.
		Iterator<BookInfo> iterator = mBook.iterator();
		while (iterator.hasNext()) {
			BookInfo book = iterator.next();
			if (book.getId() == id) {
				return book;
			}
		}
		return null;
	}

	@Override
	public BookInfo getBookInfoById(int id) {
		return getVideoBookInfoById(id);
	}

	/**
	 * 获取某章节下的视频；
	 * 
	 * @param classId
	 *            章节id
	 */
	public List<Object> getVideoInfoByClassId(String classId) {
		List<Object> videoInfo;
		if (mBook == null) {
			videoInfo = new ArrayList<Object>();
		} else if (mBook.isEmpty()) {
			videoInfo = new ArrayList<Object>();
		} else {
			videoInfo = new ArrayList<Object>();
			// Returns the raw BookInfo items for the class id without converting them or touching
			// mDownedInfo.
			for (BookInfo info : mBook) {
				if (info.getClassId().equalsIgnoreCase(classId)) {
					videoInfo.add(info);
				}
			}

		}
		return videoInfo;
	}

	public List<ChapterInfo> getChapter() {
		return mChapter;
	}

	public void setmChapter(List<ChapterInfo> mChapter) {
		this.mChapter = mChapter;
	}

	public List<BookInfo> getBook() {
		return mBook;
	}

	public void setmBook(List<BookInfo> mBook) {
		this.mBook = mBook;
	}

}
