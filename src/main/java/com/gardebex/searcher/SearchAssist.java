/*
 * Turns file paths into BookInfo records, one at a time during a search or in bulk from a path
 * list, and hides books whose path is listed inside a folder record so they show only through that
 * folder. The instance keeps three pieces of state from beginSearch through later addNewFilepath
 * calls: a path-to-record map, the folder records seen, and a result list rebuilt from the map
 * after each add. That same list object is reused and handed to callers. When a BookInfoAchiever
 * is set it supplies the record for each path; otherwise a bare record named after the file is
 * made. Static helpers slice file names, find parent paths, test membership and pull paths out of
 * records.
 */
package com.gardebex.searcher;

import android.util.Log;

import com.gardebex.bookshelf.BookInfo;
import com.gardebex.bookshelf.BookInfo.BookInfoAchiever;
import com.gardebex.bookshelf.DownloadBookInfo;
import com.gardebex.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class SearchAssist {
    private static final String TAG = "SearchAssist";

    // 实现类，赋予我们 java 利用android 实现 底层数据 获取途径
    private BookInfoAchiever<? extends BookInfo> mInfoAchiver;

    /**
     * Keyed by path, so adding the same path again replaces its record rather than duplicating it.
     */
    private HashMap<String, BookInfo> mPathInfoMap = new HashMap<String, BookInfo>();

    /**
     * Folder records seen since beginSearch; they are never pruned, so their children stay hidden
     * for every later add.
     */
    private ArrayList<BookInfo> mFolderPathList = new ArrayList<BookInfo>();
    /**
     * Cleared and refilled in place, so any caller holding the returned reference sees it change
     * on the next add.
     */
    private ArrayList<BookInfo> searchedList = new ArrayList<BookInfo>();

    /**
     * Returns true at the first entry equal to curDownInfo; a null or empty list gives false.
     */
    public static boolean isBookInfoListContian(ArrayList<BookInfo> allBookInfos, BookInfo curDownInfo) {
        boolean isContain = false;

        if (allBookInfos == null || allBookInfos.size() == 0) {
            return isContain;
        }

        for (BookInfo curBookInfo : allBookInfos) {
            if (Utility.isDownloadBookInfo(curBookInfo)) {
                isContain = ((DownloadBookInfo) curBookInfo).equals(curDownInfo);
            } else {
                isContain = curBookInfo.equals(curDownInfo);
            }

            if (isContain) {
                break;
            }
        }
        return isContain;
    }

    private static boolean isListHaveAFolderInfo(ArrayList<BookInfo> allBookInfos) {
        boolean ret = false;
        if (allBookInfos == null || allBookInfos.size() <= 0) {
            return ret;
        }

        for (BookInfo info : allBookInfos) {
            if (info.isFolder) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static ArrayList<String> getPathListFormBookInfos(ArrayList<BookInfo> allBookInfos) {
        ArrayList<String> alwayHereList = new ArrayList<String>();
        // A null or empty input gives null, not an empty list.
        if (allBookInfos == null || allBookInfos.size() <= 0) {
            return null;
        }

        for (BookInfo curBook : allBookInfos) {
            getPathFormBookInfo(curBook, alwayHereList);
        }

        return alwayHereList;
    }

    private static void getPathFormBookInfo(BookInfo curBookInfo, ArrayList<String> addList) {
        if (curBookInfo instanceof DownloadBookInfo) {
            // A DownloadBookInfo contributes paths only when downloadState is 8; any other record
            // always contributes.
            if (8 == curBookInfo.downloadState) {
                addPath2List(curBookInfo, addList);
            }
        } else {
            addPath2List(curBookInfo, addList);
        }
    }
    private static void addPath2List(BookInfo curBookInfo, ArrayList<String> addList){
        // A folder adds its own path and then every child path, so the output can be longer than
        // the input.
        if (curBookInfo.isFolder) {
            addList.add(curBookInfo.bookPath);
            addList.addAll(curBookInfo.file_in_folder);
        } else {
            addList.add(curBookInfo.bookPath);
        }
    }

    /**
     *  remove the book in folder
     * @param allBookInfos
     *            book list
     * @return list after remove file book in folder
     */
    public static ArrayList<BookInfo> getListAfterCheckFolderFile(ArrayList<BookInfo> allBookInfos) {
        // Works on a shallow clone so the caller's list is left as it is; when no folder is
        // present the input list itself is returned. Example: entries folder F listing /a.txt,
        // /a.txt and /b.txt leave F and /b.txt.
        ArrayList<BookInfo> baseList = (ArrayList<BookInfo>) allBookInfos.clone();

        if (isListHaveAFolderInfo(baseList)) {
            ArrayList<String> sonPathList = new ArrayList<String>();

            // 记录所有文件夹内书列表。
            for (BookInfo info : baseList) {
                if (info.isFolder && info.file_in_folder != null) {
                    sonPathList.addAll(info.file_in_folder);
                }
            }

            ArrayList<BookInfo> removeList = new ArrayList<BookInfo>();

            // 所有 出现在文件夹内的书 ，都要剔除出 书列表。
            for (BookInfo info : baseList) {
                if (sonPathList.contains(info.bookPath)) {
                    removeList.add(info);
                }
            }
            baseList.removeAll(removeList);
            allBookInfos = baseList;
        }
        return allBookInfos;
    }

    /**
     * Applies the same filtering as addNewFilepath to a whole list at once: paths with no record
     * are skipped, and children of any folder record are dropped. The order of the result follows
     * HashMap iteration, not pathList.
     */
    public static ArrayList<BookInfo> getBookInfoFromPathList(ArrayList<String> pathList, BookInfoAchiever<? extends BookInfo> bookInfoAchiver) {
        BookInfo bookInfo;

        ArrayList<BookInfo> folderInfoList = new ArrayList<BookInfo>();
        HashMap<String, BookInfo> pathInfoMap = new HashMap<String, BookInfo>();

        // 得到 book info
        for (String bookPath : pathList) {
            bookInfo = GetBookInfo(bookPath, bookInfoAchiver);
            if (bookInfo == null) {
                continue;
            }
            pathInfoMap.put(bookPath, bookInfo);
            if (bookInfo.isFolder) {
                folderInfoList.add(bookInfo);
            }
        }

        // remove sonbook if the father folder is existed.
        if ((folderInfoList.size() > 0) && (!pathInfoMap.isEmpty())) {
            for (BookInfo info : folderInfoList) {
                for (String sonPath : info.file_in_folder) {
                    pathInfoMap.remove(sonPath);
                }
            }
        }

        // make book info list.
        ArrayList<BookInfo> searchedList = new ArrayList<BookInfo>();
        Set<Entry<String, BookInfo>> set = pathInfoMap.entrySet();
        Iterator<Entry<String, BookInfo>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Entry<String, BookInfo> entry = iterator.next();
            searchedList.add(entry.getValue());
        }

        return searchedList;
    }// getBookInfoFromPathList

    /**
     * check whether the folder book has no accessible book in it.
     * @param bookInfo
     * @return
     */
    public static boolean checkFolderListException(BookInfo bookInfo) {
        // Only folders can fail: a folder fails when its child list is null or empty, or when
        // Utility.access is false for every child. Example: three children with none accessible
        // gives true, and one accessible gives false.
        boolean ret = false;
        if (!bookInfo.isFolder) {
            return ret;
        }

        // if list is null is exception.
        if (bookInfo.file_in_folder == null || bookInfo.file_in_folder.size() == 0) {
            ret = true;
            return ret;
        }

        // if list is not null but have't books is exception.
        int fileCount = 0;
        for (String path : bookInfo.file_in_folder) {
            if (Utility.access(path)) {
                fileCount++;
            }
        }
        if (fileCount == 0) {
            ret = true;
        }

        return ret;
    }// checkFolderListException

    /**
     * @param bookPath
     *            本地 文档路径
     * @param bookInfoAchiver 
     * 				实现类 由用于实现数据库
     * @return
     */
    public static BookInfo GetBookInfo(final String bookPath, BookInfoAchiever<? extends BookInfo> bookInfoAchiver) {
        if (null == bookPath) {
            return null;
        }

        BookInfo bookInfo;

        String bookNameWithNoPath = GetFileNameWithoutPath(bookPath);
        // With an achiever, null means it has no record for the path or the folder check failed;
        // callers treat null as skip.
        if (bookInfoAchiver != null) {
            bookInfo = bookInfoAchiver.GetBookInfoWithOutCover(bookPath);// 查找数据库
            if (bookInfo == null) {
                return null;
            }

            if (checkFolderListException(bookInfo)) {
                Log.e(TAG, "checkFolderListException ~~~ 马甲文件 校验出错！");
                bookInfo = null;
                return null;
            }

            // 本地文件 马甲
            bookInfo.bookPath = bookPath;
            bookInfo.fileCompleshment = 1; // 文件完整性 100%
            if (bookInfo.bookName == null) {
                bookInfo.bookName = bookNameWithNoPath;
            }

        } else {
            bookInfo = new BookInfo();
            bookInfo.bookPath = bookPath; // 没有工具类的实现者 不能取得 bookName
            if (bookInfo.bookName == null) {
                bookInfo.bookName = bookNameWithNoPath;
            }
            bookInfo.fileCompleshment = 1;
        }

        return bookInfo;
    }

    // 截取 文档名， 不添后缀
    public static String GetFileNameWithoutPath(final String path) {
        if (null == path) {
            return null;
        }

        // Example: "/sd/a.b.txt" gives "a.b"; "/sd/v1.0/readme" has its last dot before the last
        // slash, so it gives "readme"; a path with no slash starts at index 0.
        final int index_of_lastSlash = path.lastIndexOf('/');
        int index_of_latdot = path.lastIndexOf('.');

        // 没有后缀，或最后的点在目录名中
        if (index_of_latdot <= index_of_lastSlash) {
            index_of_latdot = path.length();
        }

        final String fileName = path.substring(index_of_lastSlash + 1, index_of_latdot);
        return fileName;
    }// GetFileNameWithoutPath

    /**
     *   
     * @param path
     * 			文件路径 
     * @return
     * 		上一级 路径
     */
    public static String getUpperPath(final String path) {
        if (null == path) {
            return null;
        }

        // A path with no slash, or only a leading one, comes back unchanged: "/book" stays
        // "/book", while "/sd/book" gives "/sd".
        String upperPath = path;
        final int index_of_lastSlash = path.lastIndexOf('/');

        if (index_of_lastSlash > 0) {
            upperPath = path.substring(0, index_of_lastSlash);
        }

        return upperPath;
    }

    // 截取 文档名， 不添后缀
    public static String GetFileNameWithoutSuffix(final String fileName) {
        if (null == fileName) {
            return null;
        }

        final int index_of_lastSlash = 0;
        // Meant for a bare name: "a.b.txt" gives "a.b", and a name with no dot comes back whole.
        int index_of_latdot = fileName.lastIndexOf('.');

        if (index_of_latdot < 0) {
            index_of_latdot = fileName.length();
        }

        final String fileNameWithoutSuffix = fileName.substring(index_of_lastSlash, index_of_latdot);
        return fileNameWithoutSuffix;
    }

    /**
     * 清空上次的搜索结果
     */
    public void beginSearch() {
        // Must run before a new search's adds, or records and folder filters from the last search
        // carry over.
        mPathInfoMap.clear();
        mFolderPathList.clear();
        searchedList.clear();
    }

    public ArrayList<BookInfo> addNewFilepath(String path) {
        // When no record can be made, the current list is returned unchanged, so callers still see
        // the earlier results.
        BookInfo createInfo = GetBookInfo(path, mInfoAchiver);
        if (createInfo == null) {
            return searchedList;
        }

        mPathInfoMap.put(path, createInfo);
        if (createInfo.isFolder) {
            mFolderPathList.add(createInfo);
        }

        // Every folder seen so far is rescanned on each add, so a child added after its folder is
        // removed at once, and a folder added later removes children already present.
        if ((mFolderPathList.size() > 0) && (!mPathInfoMap.isEmpty())) {
            for (BookInfo info : mFolderPathList) {
                for (String sonPath : info.file_in_folder) {
                    mPathInfoMap.remove(sonPath);
                }
            }
        }

        // Rebuilt in HashMap order, so a record's position can shift between calls.
        searchedList.clear();
        Set<Entry<String, BookInfo>> set = mPathInfoMap.entrySet();
        Iterator<Entry<String, BookInfo>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Entry<String, BookInfo> entry = iterator.next();
            searchedList.add(entry.getValue());
        }

        return searchedList;
    }

    public ArrayList<BookInfo> getSearchedList() {
        return searchedList;
    }

    /**
     * 向 上层 注册的书架 需要实现的接口 传入 书名 和 filePath 文档路径
     * @param infoAchiver
     * 				实现类 由用于实现数据库
     */
    public void setBookInfoAchieve(BookInfoAchiever<? extends BookInfo> infoAchiver){
        // Should be set before searching; adds made before this get bare records named after the
        // file.
        mInfoAchiver = infoAchiver;
    }

}
