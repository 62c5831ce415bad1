/*
 * Counts the entries in each section of a file from the headers exposed by FileViewInfo. It then
 * lays the sections out back to back starting at position 0, in a fixed order. Each start-position
 * getter adds the previous section's count to that section's start, so positions are re-summed on
 * every call from the current public counts. Example: menu 10, data 5 and key phrase 3 give
 * DataContent start 10, KeyPhrase start 15 and LayerPhrase start 18.
 */
package com.gardebex.english.menu;

public class FileSerials
{
	/**
	 * Position of the first section in the chain; nothing assigns it after initialization.
	 */
	private int mStartPos = 0; 
	/**
	 * These counts are public and mutable; changing one moves the start of every later section.
	 */
	public int mMenuData = 0;
	public int mDataContent = 0;
	public int mKeyPhrase = 0;
	public int mLayerPhrase = 0;
	public int mTranslation = 0;
	public int mBookQuestion = 0;
	public int mMediaClass = 0;
	public int mAttentionHead = 0;
	public int mAttentionExp = 0;
	public int mWordHead = 0;
	public int mWordExp = 0;
	public int mIntroduce =0;
	
	private FileViewInfo mFileViewInfo = null;
	
	public FileSerials(FileViewInfo fileViewInfo)
	{
		// Must be assigned first, since every count helper below reads it.
		mFileViewInfo = fileViewInfo;
		
		mMenuData = getMenuDataNums();		
		mDataContent=getDataContentNums();
		mKeyPhrase = getKeyPhraseNums();
		mLayerPhrase=getLayerPhraseNums();
		mTranslation = getTranslationNums();
		mBookQuestion =getBookQuestionNums();
		mMediaClass =getMediaClassNums();
		mAttentionHead =getAttentionHeadNums();
		mAttentionExp =getAttentionExpNums();
		mWordHead = getWordHeadNums();
		mWordExp =getWordExpNums();
		// The introduce count is the menu count, yet its start position comes after the word
		// sections rather than at the menu data.
		mIntroduce = mMenuData;
	}

	public int getMenuDataStartPos()
	{
		return mStartPos;
	}
	
	public int getDataContentStartPos()
	{
		return getMenuDataStartPos() + mMenuData;
	}
	
	public int getKeyPhraseStartPos()
	{
		return getDataContentStartPos() + mDataContent;
	}
	
	public int getLayerPhraseStartPos()
	{
		return getKeyPhraseStartPos() + mKeyPhrase;
	}
	
	public int getTranslationStartPos()
	{
		return getLayerPhraseStartPos() + mLayerPhrase;
	}
	
	public int getBookQuestionStartPos()
	{
		return getTranslationStartPos()+ mTranslation;
	}
	
	public int getMediaClassStartPos()
	{
		return getBookQuestionStartPos()+ mBookQuestion;
	}
	
	public int getAttentionHeadStartPos()
	{
		return getMediaClassStartPos()+ mMediaClass;
	}
	
	public int getAttentionExpStartPos()
	{
		return getAttentionHeadStartPos() + mAttentionHead;
	}
	
	public int getWordHeadStartPos()
	{
		return getAttentionExpStartPos() + mAttentionExp;
	}
	
	public int getWordExpStartPos()
	{
		return getWordHeadStartPos() + mWordHead;
	}
	
	/**
	 * Last link in the chain; with both word counts at 0 it equals the word-head and
	 * word-expression start positions.
	 */
	public int getIntroduceStartPos()
	{
		return getWordExpStartPos() + mWordExp;
	}
	
	private int getMenuDataNums()
	{
		int nums = 0;
		// The guarded helpers return 0 when no FileViewInfo was given.
		if (null != mFileViewInfo)
		{
			nums = mFileViewInfo.getMenuHeader().getMenuNums();
		}
		return nums;
	}
	
	private int getDataContentNums()
	{
		int nums = mFileViewInfo.getDataInfoHeader().getDataNums();
		return nums;
	}
	
	private int getKeyPhraseNums()
	{
		int nums = 0;
		if (null != mFileViewInfo)
		{
			nums = mFileViewInfo.getDataInfoHeader().getKeyPhraseNums();
		}
		return nums;
	}
	
	private int getLayerPhraseNums()
	{
		int nums = 0;
		if (null != mFileViewInfo)
		{
			nums = mFileViewInfo.getInfoHeader().getUlClassParseNum();
		}
		return nums;
	}

	private int getTranslationNums()
	{
		int nums = 0;
		if (null != mFileViewInfo)
		{
			nums = mFileViewInfo.getInfoHeader().getUlTranslateNum();
		}
		return nums;
	}
	
	private int getBookQuestionNums()
	{
		int nums = 0;
		if (null != mFileViewInfo)
		{
			nums = mFileViewInfo.getInfoHeader().getUlBookContentNum();
		}
		return nums;
	}
	
	private int getMediaClassNums()
	{
		int nums = 0;
		if (null != mFileViewInfo)
		{
			nums = mFileViewInfo.getInfoHeader().getUlMediaHeadNum();
		}
		return nums;
	}
	
	private int getAttentionHeadNums()
	{
		int nums = 0;
		if (null != mFileViewInfo)
		{
			nums = mFileViewInfo.getAttentionHeader().getInforNum();
		}
		return nums;
	}
	
	/**
	 * Uses the same header field as getAttentionHeadNums, so both attention sections span the same
	 * number of entries.
	 */
	private int getAttentionExpNums()
	{
		int nums = 0;
		if (null != mFileViewInfo)
		{
			nums = mFileViewInfo.getAttentionHeader().getInforNum();
		}
		return nums;
	}
	
	/**
	 * Both word sections always have zero length, so they add nothing to later start positions.
	 */
	private int getWordHeadNums()
	{
		return 0;
	}
	
	private int getWordExpNums()
	{
		return 0;
	}
}
