/*
 * Lists video titles and file paths from the Android media store, looks up files by bare name
 * among those paths, and finds supported book files on external storage that a caller's list does
 * not yet hold. Each query method opens a ContentResolver cursor, walks it once and closes it.
 * They return null for a null context or an empty key argument, and an empty list when the
 * resolver or cursor is missing. The name-lookup helpers reuse getVideoPathList and compare only
 * the part after the last '/'. getChangedFileList chains getSupportFileList into
 * getDifferentFileList, which keeps only new paths whose book info can be read.
 */
package com.gardebex.english.config;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.gardebex.english.bookshelf.DictationBookInfoAchiever;
import com.gardebex.utils.DebugTool;
import com.gardebex.utils.FileUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods; the private constructor below keeps it from being instantiated.
 */
public class MediaScan {
	private MediaScan(){
		
	}
	
	/**
	 * Returns the TITLE of every external video, in title order; null for a null context, and an
	 * empty list if the resolver or cursor is null or the store has no videos.
	 */
	public static ArrayList<String> getVideoNameList(Context context){
		if(context == null){
			return null;
		}
		
		final ArrayList<String> videoNameList = new ArrayList<String>();
	    final ContentResolver cr = context.getContentResolver();  

	    if(cr != null){
		    String[] projection = new String[]{MediaStore.Video.VideoColumns.TITLE};
		    final Cursor  cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.VideoColumns.TITLE);  
		    if( cursor != null){  
		   	  // moveToFirst plus getCount drives the loop, so an empty cursor gives zero passes
		   	  // and the first row is read without a prior move.
		   	  cursor.moveToFirst();
		   	  final int fileNum = cursor.getCount();
		   	  for (int counter = 0; counter < fileNum; counter++) {  
		   		  String videoFileName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE));
		   		  videoNameList.add(videoFileName); 
		   		  
				  cursor.moveToNext();  
		      }  
		      cursor.close();  
		    }  
		      
	    } 

	    return videoNameList;
	}
	
	/**
	 * Like the one-argument form, but keeps only titles ending with videoSuffix; the test is on
	 * TITLE, not on the file path, and is case-sensitive. An empty or null suffix returns null
	 * rather than an unfiltered list.
	 */
	public static ArrayList<String> getVideoNameList(Context context, String videoSuffix){
		if(TextUtils.isEmpty(videoSuffix) || context == null){
			return null;
		}
		
		final ArrayList<String> videoNameList = new ArrayList<String>();
	    final ContentResolver cr = context.getContentResolver();  

	    if(cr != null){
		    String[] projection = new String[]{MediaStore.Video.VideoColumns.TITLE};
		    final Cursor  cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.VideoColumns.TITLE);  
		    if( cursor != null){  
		   	  cursor.moveToFirst();
		   	  final int fileNum = cursor.getCount();
		   	  for (int counter = 0; counter < fileNum; counter++) {  
		   		  String videoFileName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE));
		   		  if(videoFileName.endsWith(videoSuffix)){
		   			  videoNameList.add(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE))); 
		   		  }
		   		  
				  cursor.moveToNext();  
		      }  
		      cursor.close();  
		    }  
		      
	    } 

	    return videoNameList;
	}
	
	/**
	 * 获取路径列表
	 * @param context
	 * @return
	 */
	public static ArrayList<String> getVideoPathList(Context context){
		// Returns the DATA column, the absolute file path, of every external video, ordered by
		// title rather than by path.
		if(context == null){
			return  null;
		}
		final ArrayList<String> videoNameList = new ArrayList<String>();
	    final ContentResolver cr = context.getContentResolver();  

	    if(cr != null){
		    String[] projection = new String[]{MediaStore.Video.VideoColumns.DATA};
		    final Cursor  cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.VideoColumns.TITLE);  
		    if( cursor != null){  
		   	  cursor.moveToFirst();
		   	  final int fileNum = cursor.getCount();
		   	  for (int counter = 0; counter < fileNum; counter++) {  
		   		  videoNameList.add(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA))); 
				  cursor.moveToNext();  
		      }  
		      cursor.close();  
		    }  
	    } 

	    return videoNameList;
	}
	
	/**
	 * Keeps only paths ending with videoSuffix; for example, suffix ".mp4" keeps "/sdcard/a.mp4"
	 * but not "/sdcard/a.MP4", since endsWith is case-sensitive.
	 */
	public static ArrayList<String> getVideoPathList(Context context, String videoSuffix){
		if(context == null || TextUtils.isEmpty(videoSuffix)){
			return null;
		}
		final ArrayList<String> videoNameList = new ArrayList<String>();
	    final ContentResolver cr = context.getContentResolver();  

	    if(cr != null){
		    String[] projection = new String[]{MediaStore.Video.VideoColumns.DATA};
		    final Cursor  cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.VideoColumns.TITLE);  
		    if( cursor != null){  
		   	  cursor.moveToFirst();
		   	  final int fileNum = cursor.getCount();
		   	  for (int counter = 0; counter < fileNum; counter++) {  
		   		  if(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)).endsWith(videoSuffix)){
		   			  videoNameList.add(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA))); 
		   		  }
				  cursor.moveToNext();  
		      }  
		      cursor.close();  
		    }  
	    } 

	    return videoNameList;
	}
	
	/**
	 * 按文件名查找视频，找到时返回其路径
	 */
	public static String checkVideoIsExist(Context context, String fileName){
		// Scans all video paths and returns the first whose last segment equals fileName exactly,
		// so "/sdcard/v/unit1.mp4" matches "unit1.mp4"; null when none matches or an argument is
		// missing.
		if(context == null || TextUtils.isEmpty(fileName)){
			return null;
		}
		
		final ArrayList<String> pathList = getVideoPathList(context);
		if(pathList != null){
			for(String path : pathList){
				// lastIndexOf returns -1 for a path with no '/', so the whole path is taken as the
				// name.
				final String name = path.substring(path.lastIndexOf('/') + 1, path.length());
				if(name.equals(fileName)){
					DebugTool.println("文件找到啦，路径为：" + path);
					return path;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns 0 when an argument is missing or only some names are found, 1 when every name of
	 * videoList is found among the media paths, and 2 when none is.
	 */
	public static int checkVideoListIsExist(Context context, ArrayList<String> videoList){
		int isExist = 0;
		if(context != null && videoList != null && videoList.size() > 0){
			final ArrayList<String> pathList = getVideoPathList(context);
			if(pathList != null){
				int index = 0;
				// Worked case: if videoList is {a, b} and only a is on disk, index is 1 after a,
				// not 2, so the loop goes on. b adds nothing, the loop ends, and index 1 leaves
				// the result at 0. With both found, index reaches 2 on b and the result is 1.
				for(String videoPath : videoList){
					for(String path : pathList){
						// A name counts once even if several paths share it, because break leaves
						// the inner loop at the first match.
						if(path.substring(path.lastIndexOf('/') + 1, path.length()).equals(videoPath)){
							index++;
							break;
						}
					}
					// index counts entries of videoList found among the media paths.
					if(index == videoList.size()){
						isExist = 1;
						break;
					}
				}
				if(index == 0){
					isExist = 2;
				}
			}
		}
		return isExist;
	}
	
	/**
	 * Starts at 1 and turns 2 as soon as any name in videoList matches the last segment of a path
	 * in srcVideoList whose file FileUtils.isFileExist reports as present. Null lists or an empty
	 * videoList leave 1. The break only leaves the inner loop, so later names are still scanned
	 * but cannot set the result back to 1.
	 */
	public static int checkVideoListIsExist(List<String> srcVideoList, ArrayList<String> videoList){
		int isExist = 1;
		if(srcVideoList != null && videoList != null && videoList.size() > 0){
			for(String dstVideoPath : videoList){
				for(String srcVideoPath : srcVideoList){
					if(srcVideoPath.substring(srcVideoPath.lastIndexOf('/') + 1, srcVideoPath.length()).equals(dstVideoPath)
							&& FileUtils.isFileExist(srcVideoPath)){
						isExist = 2;
						break;
					}
				}
			}
		}
		return isExist;
	}
	
	/**
	 * Returns the first entry of videoNames whose part after the last '/' equals fileName, or
	 * null; it searches a caller-supplied list instead of querying the media store.
	 */
	public static String haveVideo(ArrayList<String> videoNames, String fileName){
		if(videoNames == null || TextUtils.isEmpty(fileName)){
			return null;
		}
		for(String videoPath : videoNames){
			if(videoPath.substring(videoPath.lastIndexOf('/') + 1).equals(fileName)){
				return videoPath;
			}
		}
		return null;
	}

	
	/**
	 * Finds a file anywhere in the external Files table with the same bare name as srcPathName.
	 * The query narrows rows to paths ending in srcPathName's extension, then names are compared
	 * in Java. For example, "/old/dir/book.dat" gives LIKE "%dat" and target name "book.dat", and
	 * the first stored path with that name is returned, or null.
	 */
	public static String getSynFilePath(Context context, String srcPathName){

		if(context == null || TextUtils.isEmpty(srcPathName)){
			return null;
		}
		
		String filePath = null;
		// With no '.' in srcPathName, lastIndexOf is -1 and the whole string becomes the suffix.
		final String suffix = srcPathName.substring(srcPathName.lastIndexOf('.') + 1, srcPathName.length());
		final String likeType = " LIKE ?";
		
		final ContentResolver cr = context.getContentResolver();  
		if(cr != null){
			Uri contenturi = MediaStore.Files.getContentUri("external");
			Cursor cursor = cr.query(contenturi, 
					new String[]{MediaStore.Files.FileColumns.DATA, 
				       			 MediaStore.Files.FileColumns.SIZE},    //用于返回查询的列名
				       MediaStore.Files.FileColumns.DATA + likeType,
				       new String[]{"%" + suffix},
				       null); 
			
			if(cursor != null){
				// moveToFirst is false for an empty result, so the do-while body never reads a
				// missing row.
				if (cursor.moveToFirst()) {  
					String fileName = srcPathName.substring(srcPathName.lastIndexOf('/') + 1, srcPathName.length());
					do {
						final String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));  
						final String name = path.substring(path.lastIndexOf('/') + 1, path.length());
						if(name.equals(fileName)){
							filePath = path;
							break;
						}
				    } while (cursor.moveToNext());  
				}               
				if(!cursor.isClosed()){
					cursor.close();
				}
			}
		}
		
		return filePath;
	}
	
	/**
	 * 获取改变的文件列表，有新增文件时会有改变
	 * @param context
	 * @param searchFileSuffix
	 * @param SDPathList
	 * @return
	 */
	public static ArrayList<String> getChangedFileList(Context context, String[] searchFileSuffix, ArrayList<String> SDPathList){
		// Null when context or suffixes are null, or when no new readable file is found, so
		// callers see null rather than an empty list.
		if(context == null || searchFileSuffix == null){
			return null;
		}
		
		// All existing files on external storage with any of the suffixes; getSupportFileList
		// returns null for an empty suffix array, which flows through to a null result.
		ArrayList<String> changedList = getSupportFileList(context, searchFileSuffix);
		
		changedList = getDifferentFileList(changedList, SDPathList);
		if(changedList == null || changedList.isEmpty()){
			changedList = null;
		}
		
		return changedList;
	}
	
	/**
	 * 返回newFileList中不在existFileList里、且能读取到书本信息的文件
	 * @param newFileList
	 * @param existFileList
	 * @return
	 */
	private static ArrayList<String> getDifferentFileList(ArrayList<String> newFileList, ArrayList<String> existFileList){
		// Stays null when newFileList is null or empty; otherwise it becomes a list, possibly
		// empty. Candidates are kept only if GetBookInfoWithOutCover returns non-null for them.
		ArrayList<String> differentFileList = null;
		if(newFileList != null && !newFileList.isEmpty()){
			DictationBookInfoAchiever infoAchiever = new DictationBookInfoAchiever();
			differentFileList = new ArrayList<String>();
			// With no existing list every new path is a candidate; otherwise a path is dropped
			// when it equals an existing one as an exact string.
			if(existFileList == null){
				for(String newFilePath : newFileList){
					if(infoAchiever.GetBookInfoWithOutCover(newFilePath) != null){
						differentFileList.add(newFilePath);
					}	
				}	
			}
			else{
				for(String newFilePath : newFileList){
					boolean isExist = false;
					// Linear scan per new path, so the cost grows with the product of both list
					// sizes.
					for(String existFilePath : existFileList){
						if(existFilePath.equals(newFilePath)){
							isExist = true;
							break;
						}
					}
					if(!isExist){
						if(infoAchiever.GetBookInfoWithOutCover(newFilePath) != null){
							differentFileList.add(newFilePath);
						}	
					}
				}	
				
			}

	}
	
	return differentFileList;
}
	

	public static ArrayList<String> getSupportFileList(Context context, String[] searchFileSuffix){
		// Returns null for a null context or a null or empty suffix array.
		if(context == null || searchFileSuffix == null || searchFileSuffix.length == 0){
			return null;
		}
		String searchPathName = "";

		final int suffixTypeCounts = searchFileSuffix.length;
		final String[] searchArgs = new String[suffixTypeCounts];

		// Builds one OR-joined selection with a placeholder per suffix. For {".mp3", ".dat"} it
		// yields "_data LIKE ? or _data LIKE ? " with args {"%.mp3", "%.dat"}, matching paths
		// ending in either.
		for(int index = 0; index < suffixTypeCounts; index++){
			searchPathName += MediaStore.Files.FileColumns.DATA + " LIKE ? ";
			searchArgs[index] = "%" + searchFileSuffix[index];
			// The "or " is appended only between terms, so the clause never ends with a dangling
			// operator.
			if(index + 1 < suffixTypeCounts){
				searchPathName += "or ";
			}
		}
		
		final ArrayList<String> searchFileList = new ArrayList<String>();
		Uri contenturi = MediaStore.Files.getContentUri("external");
		ContentResolver cr = context.getContentResolver();  
		Cursor cursor = cr.query(contenturi, 
				new String[]{MediaStore.Files.FileColumns.DATA, 
			       			 MediaStore.Files.FileColumns.SIZE,
			       			 MediaStore.Files.FileColumns._ID},    //用于返回查询的列名
			       			searchPathName,
			       searchArgs,
			       null); 
		
		if(cursor == null){
			System.out.println("Cursor 获取失败!");
		}
		else{
		    if (cursor.moveToFirst()) {
		        do {
		        	String filepath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
		        	// Rows whose file no longer exists on disk are skipped, so the list can be
		        	// shorter than the cursor.
		        	if(FileUtils.isFileExist(filepath)){
		        		try {
							searchFileList.add(new String(filepath.getBytes("UTF-8")));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
		        	} 
		        } while (cursor.moveToNext()); 
		    }
	    	if(!cursor.isClosed()){
	    		cursor.close();
	    	}
		}
		return searchFileList;
	}
	
}
