/*
 * Broadcast receiver that uploads the stored event records once the provider reports the table has
 * filled. It fetches all rows through the provider's call(), writes them as line-separated JSON to
 * upload.txt, zips that file under a timestamped name and queues it with the upload manager. Every
 * step sets the shared mUploadFailed flag on failure, and each later step is skipped, so the
 * fetched rows are deleted only when all steps succeeded and otherwise stay for the next
 * broadcast.
 */
package com.gardebex.DASpider.recevie;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gardebex.DASpider.DP;
import com.gardebex.DASpider.app.IActivityLifeCycle;
import com.gardebex.DASpider.entity.DAInfo;
import com.gardebex.platform.utils.UploadUtils;
import com.gardebex.upload.FileUtils;
import com.gardebex.upload.ZipUtil;
import com.gardebex.uploadmanager.UploadManager;
import com.gardebex.uploadmanager.task.UploadTask;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**<br>【用于接收DA进行上传操作的监听】</br>
 * <br>为了减少设备不工作的时候，去操作DB，上传到服务器，此处做了一个上传阈值监听</br>
 * <br>以免不断的去操作DB；<em>此处的触发动作由DASpiderAPPProvider里面的sendFullBoardCast函数发起</em></br>
 */
public class RecordFilledReceiver extends BroadcastReceiver{
	
	public static final String ACTION = ".uploadreceiver";

	/**
	 * Kept from onReceive for upload(), which needs it to start the service and reach the content
	 * resolver.
	 */
	private Context mContext;
	
	/**
	 * Set by compress() and read by upload(); null after a failed compression.
	 */
	private String mUploadFilePath;

	private boolean mUploadFailed;
	
	private String dirPath = "UploadManager";
	private String fileName = "upload.txt";

	/**
	 * 接下来操作文本的时候，需要压缩的后缀名
	 */
	private String compressFileSuffix = ".zip";
	/** 文件操作辅助类 */
	private FileUtils mFileUtils;

	public RecordFilledReceiver(){
		super();
		mFileUtils = new FileUtils(dirPath);
	}
	/**各进程同步操作，包括："getAllRecords", "removeAll"*/
	public static final String CUSTOMEMETHOD_GETALL = "getAllRecords";
	public static final String CUSTOMEMETHOD_REMOVEALL = "removeAll";
	
	@SuppressLint("NewApi") @Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		if(intent.getAction().equals(context.getPackageName() + ACTION)){
			ContentResolver cr = context.getContentResolver();
			if(cr != null){
				List<DAInfo> allRecords;
				// Goes through the content resolver so the provider's call() runs in the
				// provider's process; a null bundle ends the run with nothing changed.
				Bundle bundle = cr.call(IActivityLifeCycle.getContent_uri(), CUSTOMEMETHOD_GETALL, null, null);
				if(bundle != null){
					allRecords = (List<DAInfo>) bundle.getSerializable(CUSTOMEMETHOD_GETALL);
					
					mUploadFailed = false;
					try {
						String result = ToJson(allRecords);
						createLocalFile(result);
						if(!mUploadFailed) compress();
						if(!mUploadFailed) upload();
						// Sends the number of rows read; if 12 were read, "12" is passed and the
						// 12 lowest ids are deleted.
						if(!mUploadFailed) cr.call(IActivityLifeCycle.getContent_uri(), CUSTOMEMETHOD_REMOVEALL, String.valueOf(allRecords.size()), null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**把记录的数据转化为json格式*/
	private String ToJson(List<DAInfo> lists) throws JSONException{
		// Each record becomes one Gson JSON object followed by CRLF; an empty list gives an empty
		// string.
		StringBuffer buffer = new StringBuffer();
		Gson gson = new Gson();
		for(DAInfo daInfo:lists){
			String gsonString = gson.toJson(daInfo);
			System.out.println("gsonString:" + gsonString);
			buffer.append(gsonString);
			buffer.append("\r\n");
		}
		return buffer.toString();
	}

	/**在本地生成json格式的文本 */
	private void createLocalFile(String json) {
		
		FileOutputStream fos = null;
		try {
			File file = mFileUtils.createFileInSDCard(fileName, dirPath);
			// Opened without append, so each run replaces the previous upload.txt.
			fos = new FileOutputStream(file);
			fos.write(json.getBytes("UTF-8"));
			

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mUploadFailed = true;

		} catch (IOException e) {
			e.printStackTrace();
			mUploadFailed = true;

		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void compress() {
		try {
			// With a timestamp of 12345 the path is SD root + UploadManager + separator +
			// 12345.zip, so each archive gets its own name while upload.txt is reused.
			mUploadFilePath = mFileUtils.getSDCardRoot() + dirPath + File.separator + System.currentTimeMillis() + compressFileSuffix;
			ZipUtil.zip(mFileUtils.getSDCardRoot() + dirPath + File.separator	+ fileName, mUploadFilePath);
		} catch (IOException e) {
			e.printStackTrace();
			mUploadFilePath = null;
			mUploadFailed = true;
		}

	}

	public void upload() {
		DP.E("upload start :");
		try {
			/** 启动上传服务 */
			UploadUtils.startUploadService(mContext);
			/** 开始上传 */
			UploadTask task = new UploadTask("compress.zip", mUploadFilePath);
			UploadManager.addTask(mContext.getContentResolver(), task);
		} catch (Exception e) {
			e.printStackTrace();
			mUploadFailed = true;
		}
	}

	
	
}
