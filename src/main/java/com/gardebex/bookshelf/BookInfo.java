/*
 * Holds one shelf book's metadata and display state, and defines book identity: equals and
 * hashCode key on bookPath, and fall back to bookName when the path is null. copy merges another
 * instance's values into this one. The nested BookInfoAchiever interface is how callers supply
 * covers, build instances for a path, and accept or refuse downloads.
 */
package com.gardebex.bookshelf;

import android.graphics.drawable.Drawable;

import com.gardebex.util.Utility;

import java.util.ArrayList;

public class BookInfo {
	/**
	 * 书的路径
	 */
	public String bookPath = null;

	/**
	 * 书名
	 */
	public String bookName = null;

	/**
	 * 出版社
	 */
	public String press = null;

	/**
	 * 出版社版本
	 */
	public int pressVersion = 0;
	
	/**
	 * 书的简介
	 */
	public String bookIntroduce = null;

	/**
	 * 书封面
	 * 
	 * @see {@link BookInfoAchiever}
	 */
	public Object bookCover = null;

	/**
	 * 下载时间
	 */
	public int time_download = 0;
	
	/**
	 * 年级
	 */
	public int grade = Utility.UNINIT_INT;

	/**
	 * 封面数(默认1个)
	 */
	public int coverCounts = 1;
	
	/**
	 * 是不是添加书条目
	 */
	public boolean isAddItem = false;
	
	/**
	 * 是否被打开过
	 */
	public boolean beOpened = false;
	
	/**
	 * 是否是最后一个打开的
	 */
	public boolean isLastOpen = false;
	
	/**
	 * 是否有新版本
	 */
	public boolean hasNewVersion = false;
	
	/**
	 * 文件完整度(0~1)
	 */
	public float fileCompleshment = 1;
	
	/**
	 * 下载状态
	 */
	public int downloadState = 8;
	
	/**
	 * 学习进度
	 */
	public String studyProcess = null;
	
	/**
	 * 是否是文件夹
	 */
	public boolean isFolder = false;
	
	/**
	 * 文件夹里的文件
	 */
	public ArrayList<String> file_in_folder = null;

	/**
	 * 是否是特殊的文件
	 */
	public boolean isSpecialFile = false;

	/**
	 * 复制
	 * 
	 * @param info
	 */
	public void copy(BookInfo info) {
		// A null source leaves every field unchanged, and bookCover and isSpecialFile are never
		// copied, so they keep their current values.
		if (null != info) {
			// Path and name are taken only when the source has them, so a source without them
			// leaves this object's identity as it was; every field from press on is overwritten,
			// even with null.
			if (null != info.bookPath)
				bookPath = info.bookPath;

			if (null != info.bookName)
				bookName = info.bookName;

			press = info.press;

			pressVersion = info.pressVersion;

			bookIntroduce = info.bookIntroduce;

			time_download = info.time_download;

			grade = info.grade;

			coverCounts = info.coverCounts;

			isAddItem = info.isAddItem;

			beOpened = info.beOpened;

			isLastOpen = info.isLastOpen;

			hasNewVersion = info.hasNewVersion;

			fileCompleshment = info.fileCompleshment;

			downloadState = info.downloadState;

			studyProcess = info.studyProcess;
			
			isFolder = info.isFolder;
			
			// The list reference is shared, so edits made through either object show in both.
			file_in_folder = info.file_in_folder;
		}

	}

	@Override
	public String toString() {
		return "bookPath:" + bookPath + " downloadState:" + downloadState
				+ " grade:" + grade;
	}

	@Override
	public boolean equals(Object o) {
		// When bookPath is null on both sides, books match by bookName. With both fields null, the
		// object equals nothing, not even itself.
		if (o instanceof BookInfo) {
			if (bookPath == null) {
				// For example, this {path null, name "A"} equals another {path null, name "A"} but
				// not {path "/x", name "A"}.
				if (bookName == null || ((BookInfo) o).bookPath != null) {
					return false;
				}
				return bookName
						.equals(((BookInfo) o).bookName);
			} else {
				// A book with a path never equals one without a path, which keeps the rule
				// symmetric.
				if(((BookInfo) o).bookPath==null){
					return false;
				}
				return bookPath
						.equals(((BookInfo) o).bookPath);
			}
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Hashes on the same key that equals uses, so equal books get equal hashes.
		if (bookPath != null) {
			return bookPath.hashCode();
		}
		return bookName == null ? 0 : bookName.hashCode();
	}

	/**
	 * 书架书对象的获取接口
	 */
	public interface BookInfoAchiever<TYPE extends BookInfo> {
		/**
		 * 获得书架的图书封面
		 * 
		 * @param BookPath
		 * @return
		 */
		public Drawable GetBookCover(String BookPath);

		/**
		 * 根据书的路径得到书本对象(不含有封面)
		 * 
		 * @param bookPath
		 * @return
		 */
		public TYPE GetBookInfoWithOutCover(String bookPath);
		
		/**
		 * 询问是否接受该下载
		 * 
		 * @return
		 */
		public boolean AcceptDownload(String resPath,String resName,String press,String pressVersion);
	}
}
