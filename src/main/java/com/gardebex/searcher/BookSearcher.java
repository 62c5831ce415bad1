/*
 * Walks one root directory, or a list of given paths, on a background thread and picks out files
 * whose lowercased path ends with one of the requested extensions. Each match that is not already
 * among the shelf paths goes to SearchAssist, which builds the BookInfo records, and the current
 * result list is pushed to the BookShelfUpdater after each one. When the walk ends it reports the
 * final list and the count of new paths. StartSearch resets state and starts the thread;
 * StopSearch only clears a volatile flag that the recursive walk checks at every node.
 */
package com.gardebex.searcher;

import android.content.Context;

import com.gardebex.bookshelf.BookInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 调用类需实现 BookShelfUpdater 接口，接收搜索结果
 * */
public class BookSearcher implements Runnable {

	private File fileSystemRoot = null;
	private File[] filePathList = null;// 可能有多个路径 需要搜索，如SD卡，和U盘
	private int newfileCount = 0; // 新搜索到可显示在书架的 文件个数
	private ArrayList<String> bookPath_list = new ArrayList<String>();// 搜索到所有文档路径列表（记录所有搜索到的符合格式条件的文件)
	private ArrayList<String> baseBooks = null;// 已经显示在书架的书路径列表
	private String[] externFileName;// 外部传入需要搜索 文件格式名
	private volatile boolean continueSearch = true;// 搜索进程 继续标志
	private BookShelfUpdater updateListener;// 监听器

	private SearchAssist mSearchAssist = null;

	/**
	 * 案例1 sd卡
	 * 
	 * @param context
	 * @param exp
	 * @param holder
	 */
	public BookSearcher(final Context context, final String[] exp, final BookShelfUpdater holder, String rootPath) {

		updateListener = holder;
		externFileName = exp;

		// 外部文件名 全变小写， 准备比较
		for (int i = externFileName.length - 1; i >= 0; i--) {
			// Lowercases the caller's array in place, so the array passed in is changed too.
			externFileName[i] = externFileName[i].toLowerCase();
		}

		if (rootPath == null || rootPath.length() == 0) {
			// An empty or null rootPath falls back to the app's own external files directory.
			fileSystemRoot = context.getExternalFilesDir(null);
		} else {
			fileSystemRoot = new File(rootPath);
		}

		init();
	}

	/**
	 * fileSystemRoot is not set here, so if usbPath is null the walk starts from a null root and
	 * returns at once, reporting an empty result.
	 */
	public BookSearcher(final Context context, final String[] exp, final BookShelfUpdater holder, final String usbPath[]) {
		updateListener = holder;
		externFileName = exp;

		// 外部文件名 全变小写， 准备比较
		for (int i = externFileName.length - 1; i >= 0; i--) {
			externFileName[i] = externFileName[i].toLowerCase();
		}

		// 参数有 u盘的路径
		if (usbPath != null) {
			filePathList = new File[usbPath.length];
			for (int i = usbPath.length - 1; i >= 0; i--) {
				filePathList[i] = new File(usbPath[i]);
			}
		}

		init();
	}

	/**
	 * 加入参数，以前所有已经显示在书架的书列表
	 * 
	 * @param context
	 * @param exp
	 * @param holder
	 * @param usbPath 需要搜索的文档路径列表
	 * @param BaseBooks 已经显示在书架的书列表
	 */
	public BookSearcher(final Context context, final String[] exp, final BookShelfUpdater holder, final String usbPath[], ArrayList<String> BaseBooks) {

		this.baseBooks = BaseBooks;
		updateListener = holder;
		externFileName = exp;

		// 外部文件名 全变小写， 准备比较
		for (int i = externFileName.length - 1; i >= 0; i--) {
			externFileName[i] = externFileName[i].toLowerCase();
		}

		// 参数有 u盘的路径
		if (usbPath != null) {
			filePathList = new File[usbPath.length];
			for (int i = usbPath.length - 1; i >= 0; i--) {
				filePathList[i] = new File(usbPath[i]);
			}
		}

		init();
	}

	private void init() {
		mSearchAssist = new SearchAssist();
	}

	/**
	 * Clearing the assist before the thread starts keeps records from a previous search out of
	 * this one; each call starts a new thread.
	 */
	public void StartSearch() {
		continueSearch = true;
		newfileCount = 0;
		bookPath_list.clear();
		mSearchAssist.beginSearch();
		new Thread(this).start();// 开启搜索线程
	}

	/**
	 * The walk sees the flag at its next node and unwinds, but run still calls NotifySearchOver
	 * with the partial results.
	 */
	public void StopSearch() {
		continueSearch = false;
	}

	private void addSearchedFile(final String filePathString) {

		// 过滤 已经显示在书架的文件路径，解决 重复添加
		if (baseBooks != null && baseBooks.contains(filePathString)) {
			return;
		}

		newfileCount++;
		bookPath_list.add(filePathString);// 记录所有搜索到的 文档路径

		// The list returned is the assist's shared result list, holding every record so far and
		// not only the new one.
		ArrayList<BookInfo> addInfos = mSearchAssist.addNewFilepath(filePathString);
		if (addInfos != null && addInfos.size() > 0) {
			if (null == updateListener) {
				return;
			}
			updateListener.addNewFileInfo(addInfos);
		}

	}

	/*
	 * 在指定目录下搜索电子书文件
	 */
	private void SearchBookInPath(final File filePath) {
		if (null == filePath || !continueSearch) {
			return;
		}

		if (filePath.isFile()) {
			final String filePathString = filePath.getPath();
			for (final String exp : externFileName) {
				// For example, "/sd/Book.TXT" matches ".txt"; break stops a path from being added
				// twice when it matches two extensions.
				if (filePathString.toLowerCase().endsWith(exp)) {
					addSearchedFile(filePathString);
					break;
				}
			}
		} else if (filePath.isDirectory()) {
			// listFiles returns null for unreadable directories, which are skipped.
			final File[] fileInDirectory = filePath.listFiles();
			if (null != fileInDirectory) {
				for (final File file : fileInDirectory) {
					SearchBookInPath(file);
				}
			}
		}
	}

	/**
	 * 向 上层 注册的书架 需要实现的接口 传入 书名 和 filePath 文档路径
	 * @param bookInfoAchieve
	 * 			实现类 由用于实现数据库
	 */
	public void SetBookInfoAchiever(BookInfo.BookInfoAchiever<? extends BookInfo> bookInfoAchieve){
		mSearchAssist.setBookInfoAchieve(bookInfoAchieve);
	}
	
	public static interface BookShelfUpdater {

		public void addNewFileInfo(ArrayList<BookInfo> list);

		public void NotifySearchOver(final ArrayList<BookInfo> bookInfo_list, final int newBookAddCount);// 搜索结束的接口

		// final ArrayList<BookInfo> BookInfo_list 要添加到书架的列表，
		// final int newBookAddCount新添加到书的数量
	}

	/**
	 * Returns false before the first start and true right after StopSearch, even while the thread
	 * is still unwinding.
	 */
	public boolean IsSearchOver() {
		return !continueSearch;
	}

	@Override
	public void run() {

		if (filePathList == null) {
			SearchBookInPath(fileSystemRoot);// SD卡路径添加进去
		} else {
			for (final File filePath : filePathList) {// 用户U盘路径添加进去
				SearchBookInPath(filePath);
			}
		}

		if (updateListener != null) {
			// newfileCount counts paths not on the shelf, so it can exceed the list size when
			// folder records hide their child books.
			updateListener.NotifySearchOver(mSearchAssist.getSearchedList(), newfileCount);
		}
		continueSearch = false;
	}
}// class BookSearcher
