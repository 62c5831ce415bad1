/*
 * Loads a book's test chapters with a "getChapterByBookId" request keyed by the book's gjc_testId.
 * The reply fills mChapter (the chapter tree) and mBook (a flat list of items). Still inside
 * processResponse, prePareData walks the tree. Each leaf chapter's child list is replaced with new
 * ChapterInfo entries built from the mBook items whose classId matches the chapter id. Each entry
 * also records its download state and is appended to mDownedInfo. getHasDownVideo counts the
 * entries in mDownedInfo that DownloadCommond reports as successfully downloaded, either directly
 * or on an AsyncTask. Access to mDownedInfo in clean, getHasDownVideo and
 * getFileVideoInfoByClassId is synchronized on this handler.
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
 * 初中课后评测数列表请求处理
 */
public class JuniorTestReqHandler extends BaseReqHandler implements Contorller {
	/**
	 * mChapter holds the top-level chapters from the reply; mBook holds every item, matched to
	 * chapters by classId.
	 */
	private List<ChapterInfo> mChapter;
	private List<BookInfo> mBook;

	/**
	 * Collects every video entry built by getFileVideoInfoByClassId. getCount and getHasDownVideo
	 * work from this list.
	 */
	private List<ChapterInfo> mDownedInfo = new ArrayList<ChapterInfo>();
	/**
	 * Replaced on every handleRequest call and used to look up download state by resource id.
	 */
	private DownloadCommond mDownloadCommond;

	public List<ChapterInfo> getmDownedInfo() {
		return mDownedInfo;
	}

	public void setmDownedInfo(List<ChapterInfo> mDownedInfo) {
		this.mDownedInfo = mDownedInfo;
	}

	@Override
	public void clean() {
		if (mChapter != null) {
			mChapter.clear();
		}
		if (mBook != null) {
			mBook.clear();
		}

		// Clearing happens under the same lock as the copy in getHasDownVideo and the append in
		// getFileVideoInfoByClassId, so these cannot overlap.
		synchronized (this) {
			if (mDownedInfo != null) {
				mDownedInfo.clear();
			}
		}
	}

	/**
	 * Counts every collected entry, whether or not it is downloaded.
	 */
	public int getCount() {
		return mDownedInfo.size();
	}

	/**
	 * 获取下载完成的个数
	 */
	public int getHasDownVideo() {
		int count = 0;
		List<ChapterInfo> infos;
		synchronized (this) {
			// The list is copied under the lock and the download lookups run on the copy outside
			// it, so the lock is not held during those lookups.
			infos = new ArrayList<ChapterInfo>(mDownedInfo);
		}
		for (ChapterInfo info : infos) {
			DownloadInfo downinfo = mDownloadCommond
					.getDownloadInfoByResid(info.getId());
			// Example: with three entries, where two have state STATUS_SUCCESSFUL and one has no
			// DownloadInfo, the result is 2.
			if (downinfo != null && downinfo.getState() == DownloadManager.STATUS_SUCCESSFUL) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 在异步任务中查询已经下载完成的个数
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
				// The count is passed as both arguments. onPostExecute runs on the main thread
				// after the background count finishes.
				callBack.onHandlerCallBack(result, result);
			}

		}.execute();
	}

	@Override
	public boolean handleRequest(Object type, ReqParam params) {
		// The DownloadCommond is created before the base check, so getFileVideoInfoByClassId has
		// one when the response is processed.
		mDownloadCommond = new DownloadCommond(mContext);
		if (super.handleRequest(type, params)) {
			return true;
		} else {
			if (type instanceof BookInfo) {

				// An empty test id, or the literal text "null", reports "error_no_data" through
				// onResult without sending anything.
				if (TextUtils.isEmpty(((BookInfo) type).getGjc_testId())) {
					onResult("error_no_data", null);
					return true;
				}

				if (((BookInfo) type).getGjc_testId().equals("null")) {
					onResult("error_no_data", null);
					return true;
				}
				ReqParam reqParam = new ReqParam("getChapterByBookId");
				reqParam.addParam("bookId", ((BookInfo) type).getGjc_testId());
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
				// If parsing yields no model, mChapter and mBook keep their previous values, and
				// prePareData still runs on them.
				if (model != null) {
					mChapter = model.getChapterList();
					mBook = model.getDataList();
				}

				// 准备数据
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
	private void prePareData() {
		// Without chapters there is nothing to walk; mDownedInfo stays as it is.
		if (mChapter == null) {
			return;
		}
		List<ChapterInfo> upChapterList = mChapter;
		for (ChapterInfo info : upChapterList) {
			getAllChapterInfo(info);
		}

	}

	/**
	 * 递归获取小章视频集合
	 * 
	 * @param upChapterInfo
	 *            大章节
	 */
	public void getAllChapterInfo(ChapterInfo upChapterInfo) {

		// Children are visited by childNum rather than by list size, from the last index down.
		// Example: childNum 3 visits indices 2, 1, 0.
		if (upChapterInfo.isHasChild()) {
			upChapterInfo.setReallyChapter(true);
			List<ChapterInfo> list = upChapterInfo.getChildList();
			int index = upChapterInfo.getChildNum();
			while (index-- > 0) {
				getAllChapterInfo(list.get(index));
			}

		} else {
			// A leaf chapter's own id, as a string, is the classId matched against the items in
			// mBook.
			List<Object> videoList = getFileVideoInfoByClassId(String.valueOf(upChapterInfo
					.getId()));
			// The leaf's child list is replaced with the converted video entries; an empty list is
			// set when nothing matches.
			upChapterInfo.setChildList((List) videoList);
			upChapterInfo.setReallyChapter(true);
		}
	}

	/**
	 * 获取大章小节的视频内容，并将其结构转化为章节结构；
	 * 
	 * @param classId
	 *            某一大章节id
	 * @return 转化的List<ChapterInfo>；
	 */
	public List<Object> getFileVideoInfoByClassId(String classId) {
		List<Object> videoInfo;
		if (mBook == null) {
			videoInfo = new ArrayList<Object>();
		} else if (mBook.isEmpty()) {
			videoInfo = new ArrayList<Object>();
		} else {
			videoInfo = new ArrayList<Object>();
			for (BookInfo info : mBook) {
				// classId is compared ignoring case, so "A1" matches "a1".
				if (info.getClassId().equalsIgnoreCase(classId)) {

					ChapterInfo chapterInfo = new ChapterInfo();
					chapterInfo.setId(info.getId());
					chapterInfo.setTitle(info.getTitle());
					chapterInfo.setChildNum(0);
					chapterInfo.setFilePath(info.getFilePath());
					// A false reallyChapter marks these video entries, unlike the chapters that
					// getAllChapterInfo sets to true.
					chapterInfo.setReallyChapter(false);
					videoInfo.add(chapterInfo);
					synchronized (this) {
						// Entries are appended rather than replaced; only clean empties
						// mDownedInfo.
						mDownedInfo.add(chapterInfo);
					}

					DownloadInfo downinfo = mDownloadCommond
							.getDownloadInfoByResid(chapterInfo.getId());

					// The state is copied only when a download record exists for this id;
					// otherwise the entry keeps ChapterInfo's default state.
					if (downinfo != null) {
						chapterInfo.setState(downinfo.getState());
					}
				}
			}
		}
		return videoInfo;
	}

	/**
	 * 通过id获取视频实体
	 */
	public BookInfo getVideoBookInfoById(int id) {

		// This is a linear search over mBook that returns the first match or null; mBook must
		// already be set.
		Iterator<BookInfo> iterator = mBook.iterator();
		while (iterator.hasNext()) {
			BookInfo book = iterator.next();
			if (book.getId() == id) {
				return book;
			}
		}
		return null;
	}

	/**
	 * 获取小章的视频；
	 * 
	 * @param classId
	 *            小章id；
	 */
	public List<Object> getVideoInfoByClassId(String classId) {
		List<Object> videoInfo;
		if (mBook == null) {
			videoInfo = new ArrayList<Object>();
		} else if (mBook.isEmpty()) {
			videoInfo = new ArrayList<Object>();
		} else {
			videoInfo = new ArrayList<Object>();
			// Unlike getFileVideoInfoByClassId, this returns the raw BookInfo items and leaves
			// mDownedInfo unchanged.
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

	@Override
	public BookInfo getBookInfoById(int id) {
		return getVideoBookInfoById(id);
	}

}
