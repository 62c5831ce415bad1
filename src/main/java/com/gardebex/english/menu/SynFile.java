package com.gardebex.english.menu;

/**
 * Describes a file by path, title, type and resource id.
 */
public class SynFile
{
	private String mFilePath = null;
	private String mTitle = null;
	private int mFileType = 0;
	private int mResourceId = 0;

	public SynFile()
	{

	}

	public SynFile(String filePath, String title, int fileType, int resourceId)
	{
		super();
		mFilePath = filePath;
		mTitle = title;
		mFileType = fileType;
		mResourceId = resourceId;
	}

	public String getFilePath()
	{
		return mFilePath;
	}

	public void setFilePath(String filePath)
	{
		mFilePath = filePath;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String title)
	{
		mTitle = title;
	}

	public int getFileType()
	{
		return mFileType;
	}

	public void setFileType(int fileType)
	{
		mFileType = fileType;
	}

	public int getmResourceId()
	{
		return mResourceId;
	}

	public void setmResourceId(int mResourceId)
	{
		this.mResourceId = mResourceId;
	}

	/**
	 * Returns null for a null path. Otherwise it cuts off the directory part and the last
	 * extension: for "/a/b/book.v2.dat", start is 5 and end is 12, giving "book.v2". A dot that
	 * only appears in a directory, as in "/a.b/c", gives end 2, which is below start 5, so the
	 * whole "c" is kept.
	 */
	public String getmFileName()
	{
		String fileName =null;
		if(null != mFilePath)
		{
			int start = mFilePath.lastIndexOf("/") + 1;
			int end = mFilePath.lastIndexOf(".");
			// no extension in the file name: keep the whole name
			if (end < start)
			{
				end = mFilePath.length();
			}
			fileName = mFilePath.substring(start, end);
		}
		return fileName;
	}
}
