/*
 * Wraps a DownloadCommond to list, add, pause, resume, reload, update and delete download records,
 * and builds DownloadBookInfo entries for a bookshelf from those records. GetModuleDownloadTask
 * pulls a module's records and filters them through the optional BookInfoAchiever set by
 * SetBookInfoAchiever. It copies each surviving record into a DownloadBookInfo, using taskList as
 * scratch storage that it empties before returning. The same achiever also enriches a single
 * DownloadBookInfo from a file on disk. Static helpers report whether any network is connected.
 */
package com.gardebex.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.gardebex.bookshelf.BookInfo;
import com.gardebex.bookshelf.DownloadBookInfo;
import com.gardebex.dm.bean.DownloadInfo;
import com.gardebex.dm.util.DownloadCommond;
import com.gardebex.searcher.SearchAssist;

import java.util.ArrayList;
import java.util.Iterator;

public class BookShelfDownloadManager
{

	private static final String TAG = "BookShelfDownloadManager";

	/**
	 * GetDownloadList hands this list out live; RemoveDownload deletes every entry in it whose id
	 * matches the removed task.
	 */
	private ArrayList<DownloadInfo> downinfoList = new ArrayList<DownloadInfo>();
	private DownloadCommond mDLCommond;
	/**
	 * Scratch list that is filled during one GetModuleDownloadTask call and cleared at its end.
	 * GetDownloadBookInfo(long) searches it, so repeated ids within one call share a single entry.
	 */
	private ArrayList<DownloadBookInfo> taskList = new ArrayList<DownloadBookInfo>();
	protected static final int MSG_CHANGEDOWNLOADINFO = 74529;
	/**
	 * When null, every download is accepted, and GetDownloadBookInfo(String, DownloadBookInfo)
	 * returns its argument unchanged.
	 */
	private BookInfo.BookInfoAchiever<? extends BookInfo> dBookInfoAchiever;
	
	/**
	 * Only the context is used, to create the DownloadCommond that the download operations
	 * delegate to.
	 */
	public BookShelfDownloadManager(Context context, int middleFlag)
	{
		mDLCommond = new DownloadCommond(context);
	}
	
	/**
	 * Logging only; states outside the five listed values print nothing.
	 */
	private void printDownloadState(int state) {
		switch (state) {
		case DownloadManager.STATUS_RUNNING:
			Log.d(TAG, "GetModuleDownloadTask state: STATUS_RUNNING");
			break;
		case DownloadManager.STATUS_PAUSED:
			Log.d(TAG, "GetModuleDownloadTask state: STATUS_PAUSED");
			break;
		case DownloadManager.STATUS_PENDING:
			Log.d(TAG, "GetModuleDownloadTask state: STATUS_PENDING");
			break;
		case DownloadManager.STATUS_SUCCESSFUL:
			Log.d(TAG, "GetModuleDownloadTask state: STATUS_SUCCESSFUL");
			break;
		case 16:
			Log.d(TAG, "GetModuleDownloadTask state: STATUS_FAILED");
			break;

		default:
			break;
		}

	}
	

	/**
	 * Keeps only the records in STATUS_SUCCESSFUL, removing the others in place from the list that
	 * getDownloadList returned. A null result from getDownloadList is passed back as null, and an
	 * empty list comes back empty.
	 */
	public ArrayList<DownloadInfo> GetModuleDownloadOverTask(String moduleName, int middleFalg)
	{
		ArrayList<DownloadInfo> allList = mDLCommond.getDownloadList(moduleName, middleFalg, 0);
		
		// Records are collected first and removed afterwards, because removing them inside the
		// for-each loop would throw ConcurrentModificationException.
		ArrayList<DownloadInfo> removeList = new ArrayList<DownloadInfo>();
		if(allList != null && allList.size() > 0){
			for(DownloadInfo dinfo : allList){
				if(dinfo.getState() != DownloadManager.STATUS_SUCCESSFUL){
					removeList.add(dinfo);
				}
			}    

			
			if(removeList.size() > 0){
				allList.removeAll(removeList);
			}
			
			return allList;		
		}
	      
		return allList;

	}

	/**
	 * Returns null both when getDownloadList gives null and when no record survives the achiever
	 * filter; it never returns an empty list.
	 */
	public ArrayList<DownloadBookInfo> GetModuleDownloadTask(String moduleName, int middleFalg)
	{
		ArrayList<DownloadInfo> allList = mDLCommond.getDownloadList(moduleName, middleFalg, 0);

		Log.d(TAG, "GetModuleDownloadTask moduleName: " + moduleName + " middleFalg " + middleFalg);
		if (allList != null)
		{
			Log.d(TAG, "GetModuleDownloadTask size: " + allList.size());
		}else{
			return null;
		}
	

		String subject = "";
		String type = "";
		String grade = "";
		String press = "";
		DownloadBookInfo taskInfo = null;
		for (DownloadInfo downloadInfo : allList)
		{
			Log.d(TAG, "downloadInfo name: " + downloadInfo.getFileName());
			this.printDownloadState(downloadInfo.getState());

			long id = downloadInfo.getDLId();
			// Finds an entry already built in this call for the same id, so a repeated id updates
			// that entry instead of creating a second one.
			taskInfo = this.GetDownloadBookInfo(id);

			if (taskInfo == null)
			{
				taskInfo = new DownloadBookInfo();
			}
	
			subject = downloadInfo.getSubject();
			type = downloadInfo.getFileExtension();
			grade = downloadInfo.getGrade();
			press = downloadInfo.getPublisher();

			//dBookInfoAchiever不为null且它的AcceptDownload返回false时跳过该任务
			if (dBookInfoAchiever != null && !dBookInfoAchiever.AcceptDownload(subject, type, grade, press))
			{
				Log.e(TAG, "dBookInfoAchiever is null or AcceptDownload returned flase : " + downloadInfo.getFileName());
				continue;
			}
			String name = downloadInfo.getFileName();
			String path = downloadInfo.getSavePath();
			int state = downloadInfo.getState();
			long fileSize = downloadInfo.getFileSize();
			long downloadSize = downloadInfo.getLoadedSize();
			String url = downloadInfo.getUrl();

			{
				taskInfo.downloadInfo.setFileExtension(type);
				taskInfo.downloadInfo.setGrade(grade);
				taskInfo.downloadInfo.setSubject(subject);
				taskInfo.downloadInfo.setFileName(name);
				taskInfo.downloadInfo.setSavePath(path);
				taskInfo.downloadInfo.setDLId(id);
				taskInfo.downloadInfo.setLoadedSize(downloadSize);
				taskInfo.downloadInfo.setFileSize(fileSize);
				taskInfo.downloadInfo.setState(state);
				taskInfo.downloadInfo.setUrl(url);
				taskInfo.bookName = SearchAssist.GetFileNameWithoutSuffix(name);
				taskInfo.bookPath = path;

				// Progress as a fraction: 512 loaded of 2048 gives 0.25. A size of zero or less
				// yields 0 instead of the infinity or NaN that the float division would produce.
				if (fileSize > 0)
				{
					taskInfo.fileCompleshment = ((float) downloadSize) / ((float) fileSize);
				}
				else
				{
					taskInfo.fileCompleshment = 0;
				}
			}

			// Identity check: an entry reused from taskList is already in it and must not be added
			// twice.
			if (this.GetDownloadBookInfo(id) != taskInfo)
			{
				taskList.add(taskInfo);
			}

		}
		
		// The list is copied and then cleared, so the next call starts with an empty scratch list
		// and the caller's list stays apart from it.
		ArrayList<DownloadBookInfo> list = null;
		if (taskList.size() > 0)
		{
			list = (ArrayList<DownloadBookInfo>) taskList.clone();
			taskList.clear();
			
		}

		return list;

	}

    //添加下载任务
	public boolean AddDownloadTask(DownloadInfo downInfo)
	{
		// Stays false when no DownloadCommond exists; otherwise it carries the result of addTask.
		boolean b = false;
		if(mDLCommond!= null ){
			Log.d(TAG, "resId"+downInfo.getResId()+ " url:" + downInfo.getUrl());
			b = mDLCommond.addTask(downInfo);
			
		}else{
			Log.d(TAG, "AddDownloadTask mDLCommond is null!");			
		}
		
		return b;

	}

	/**
	 * Linear search of taskList under its lock; returns the first entry with the matching download
	 * id, or null.
	 */
	private DownloadBookInfo GetDownloadBookInfo(long id)
	{
		DownloadBookInfo find = null;
		synchronized (taskList)
		{
			for (DownloadBookInfo bookInfo : taskList)
			{
				if (id == bookInfo.downloadInfo.getDLId())
				{
					find = bookInfo;
					break;
				}
			}
		}

		return find;
	}

	public ArrayList<DownloadInfo> GetDownloadList()
	{
		return downinfoList;
	}

	/**
	 * Per-task results are discarded, so callers cannot tell which additions failed.
	 */
	protected void AddDownloadTask(ArrayList<DownloadInfo> downInfos)
	{
		for (DownloadInfo downInfo : downInfos)
		{
			this.AddDownloadTask(downInfo);
		}
	}

	/**
	 * True as soon as any reported network is in CONNECTED state; a null context or a null network
	 * array gives false.
	 */
	public static boolean IsNetConnecting(android.content.Context context)
	{
		boolean result = false;
		if (context != null)
		{
			ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo[] info = mgr.getAllNetworkInfo();

			if (info != null)
			{
				for (int i = 0; i < info.length; i++)
				{
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Only connectivity decides the result; the task argument is not examined.
	 */
	public static boolean TaskContinueAble(DownloadInfo taskInfo, Context context)
	{
		boolean result = false;
		if (IsNetConnecting(context))
		{
			return true;
		}

		return result;
	}

	public void PauseDownload(DownloadInfo downInfo)
	{
		if (mDLCommond != null)
		{

			mDLCommond.pauseDownload(downInfo);
		}
		else
		{
			Log.d(TAG, "暂停下载任务异常！" + downInfo.getFileName());
		}
	}

	public void ContinueDownload(DownloadInfo downInfo)
	{
		if (mDLCommond != null)
		{
			mDLCommond.resumeDownload(downInfo);
		}
		else
		{
			Log.e(TAG, "继续下载任务异常！" + downInfo.getFileName());
		}
	}

	/**
	 * Nothing happens without a DownloadCommond. Otherwise the record is deleted there, and every
	 * cached entry with the same id is dropped through the iterator, which allows removal during
	 * the walk.
	 */
	public void RemoveDownload(DownloadInfo downInfo)
	{
		if (mDLCommond != null)
		{
			mDLCommond.deleteDowninfo(downInfo);

			long removeIndex = downInfo.getDLId();
			Iterator<DownloadInfo> iterator = this.downinfoList.iterator();
			while (iterator.hasNext())
			{
				DownloadInfo downInfo_i = iterator.next();
				long downInfoId = downInfo_i.getDLId();
				if (downInfoId == removeIndex)
				{
					Log.d(TAG, "删除下载任务：" + downInfo.getUrl());
					iterator.remove();
				}
			}

		}
	}

	public void reLoad(DownloadInfo downInfo)
	{
		if (mDLCommond != null)
		{
			mDLCommond.reloadDowninfo(downInfo);

		}
	}

	public void UpdateDownloadInfo(DownloadInfo downInfo)
	{
		if (mDLCommond != null)
		{
		  mDLCommond.updateOneLoadinfo(downInfo);
		}
	}

	public void SetBookInfoAchiever(BookInfo.BookInfoAchiever<? extends BookInfo> bookInfoAchiever)
	{
		this.dBookInfoAchiever = bookInfoAchiever;
	}

	/**
	 * If the achiever returns a DownloadBookInfo, that new object replaces the argument but keeps
	 * the argument's downloadInfo; any other BookInfo is copied into the argument. With a null
	 * argument, a null path, no achiever or a failed lookup, the argument comes back as passed, so
	 * callers must use the return value.
	 */
	public DownloadBookInfo GetDownloadBookInfo(String bookPath, DownloadBookInfo bookInfo)
	{
		Log.d(TAG, "GetDownloadBookInfo ...");

		if (bookInfo != null && bookPath != null && dBookInfoAchiever != null)
		{
			Log.d(TAG, "GetDownloadBookInfo call GetBookInfoWithOutCover!");
			BookInfo temp_info = dBookInfoAchiever.GetBookInfoWithOutCover(bookPath);
			if (temp_info != null)
			{
				if (temp_info instanceof DownloadBookInfo)
				{
					Log.d(TAG, "recreate new download bookinfo!");
					DownloadBookInfo ret = (DownloadBookInfo) temp_info;
					ret.downloadInfo = bookInfo.downloadInfo;
					bookInfo = ret;

				}
				else
				{
					Log.d(TAG, "get a normal bookinfo!");					
					bookInfo.copy(temp_info);
				}
				
				

			}
			else
			{
				Log.d(TAG, "get fail!");	
			}
		}

		return bookInfo;

	}

	/**
	 * Same call as UpdateDownloadInfo.
	 */
	public void updateOneLoadinfo(DownloadInfo downloadInfo){
		if(mDLCommond!=null)
			mDLCommond.updateOneLoadinfo(downloadInfo);
	}
	
}
