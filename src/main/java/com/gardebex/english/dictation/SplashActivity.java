/*
 * Shows a launch screen for one second, then opens MenuActivity. Meanwhile a background thread
 * checks the "en_hsr" preference. When that value is empty, the thread scans for .hsr files and
 * picks one matching the user's grade, English press and current term. The chosen path is handed
 * to MenuActivity as the "exist_book_path" extra.
 */
package com.gardebex.english.dictation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.gardebex.dictation.R;
import com.gardebex.dictation.data.HsrBookInfo;
import com.gardebex.dictation.data.HsrBookInfoConverter;
import com.gardebex.english.bookshelf.PersonalInfo;
import com.gardebex.english.config.MediaScan;
import com.gardebex.utils.DebugTool;
import com.gardebex.english.util.ListUtils;

import java.util.ArrayList;

/**启动页面
 */
public class SplashActivity extends BaseActivity{
	
	/**
	 * Any message that arrives leads to the main page; only message 0 is sent.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			gotoMainPage();
		};
	};
	
	private String mExistFilePath = null;//存在的书
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_layout);
		
		//先用默认的(年级课本属性(年级，学期，出版社，科目)——缩写;)匹配
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				SharedPreferences preferences = getSharedPreferences("单词听写", MODE_PRIVATE);
				String hsrPath = preferences.getString("en_hsr", null);
				
				if(TextUtils.isEmpty(hsrPath)){
					String[] extral = {"hsr"};
					// Only files with the "hsr" extension are listed.
					ArrayList<String> existFilePathList = MediaScan.getSupportFileList(SplashActivity.this, extral);
					
					if (!ListUtils.isEmpty(existFilePathList)) {
						String grade = PersonalInfo.getGrade(SplashActivity.this);
						mExistFilePath = getDefaultHsrDataPath(existFilePathList, grade);
					}
				}
				
			}
		}).start();
		
		// 延迟跳转
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A back-key release is answered with false without reaching the superclass handler;
			// other keys get the default handling.
			return false;
		} else {
			return super.onKeyUp(keyCode, event);
		}
		
	}


	private void gotoMainPage() {
		Intent intent = new Intent();
		intent.setClass(SplashActivity.this, MenuActivity.class);
		// Carries whatever mExistFilePath holds when the message fires, or null if no match has
		// been stored yet.
		intent.putExtra("exist_book_path", mExistFilePath);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}

	
	/** 返回默认的数据路径，获取不到返回null
	 * @param grade
	 * @return
	 */
	private String getDefaultHsrDataPath(ArrayList<String> filePathList, String grade){
		String findFilePath = null;
		
		String subject = "英语";
		String press = HsrBookInfoConverter.getHsrPublish(PersonalInfo.getEnglishPress(this));
		String term = HsrBookInfoConverter.getTerm();
		
		// Without a grade or a mapped press, no match is tried and null is returned.
		if (TextUtils.isEmpty(grade) || TextUtils.isEmpty(press)) {
			return findFilePath;
		}
		
		HsrBookInfo hsrBookInfo = new HsrBookInfo(grade, subject, press, term);
		
		if(filePathList != null){
			// Returns the first path that both matches the grade, subject, press and term and ends
			// in ".hsr", ignoring case.
			for (String filePath : filePathList) {
				if(hsrBookInfo.isFindBook(filePath)){
					if (filePath.toLowerCase().endsWith(".hsr")) {
						findFilePath = filePath;
						break;
					}
				}
			}
		}
		
		DebugTool.println("findFilePath == " + findFilePath);
		
		return findFilePath;
	}
	
}
