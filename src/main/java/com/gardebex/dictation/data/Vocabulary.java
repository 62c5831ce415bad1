/*
 * Reads one dictation module's entries from a DataManager using backslash-separated resource paths
 * of the form dict\moduleN\wordK\..., returning titles and word texts as strings decoded from
 * GB2312, voice clips as raw MP3 bytes, and pictures as decoded bitmaps. getModuleWordCount
 * records the module in mCurrentModule, and every other reader builds its paths from that field,
 * so it is normally called first. Entry word0 holds the module title, while caller word index i
 * reads entry word(i+1).
 */
package com.gardebex.dictation.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gardebex.soundbook.DataManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class Vocabulary {
	private DataManager mDataManager = null;
	/**
	 * Public, so callers can switch modules directly, but that leaves mModuleInfo describing the
	 * earlier module.
	 */
	public int mCurrentModule = 0;
	private DataManager.ModuleInfo mModuleInfo = null;
	
	public Vocabulary(DataManager dm)
	{
		mDataManager = dm;
	}

	public int getModuleWordCount( int moduleNum )
	{
		mCurrentModule = moduleNum;
		mModuleInfo = null;
		int totalWords = 0;
		try
		{
			mModuleInfo = mDataManager.getModuleInfo("dict\\module" + moduleNum +"\\moduleinfo" );
			// One is subtracted because entry word0 is the title: lWords 11 gives 10, and indexes
			// 0 to 9 then reach word1 to word10. Any exception while loading leaves the count at
			// 0.
			totalWords = mModuleInfo.lWords - 1;
		}
		catch ( Exception exception )
		{
			exception.printStackTrace();
		}
		return totalWords;
	}

	public String getTitle( boolean bEng )
	{
		byte[] tempBuffer;
		String strTxt = null;
		if( bEng )
		{
			tempBuffer = mDataManager.read( "dict\\module" + mCurrentModule + "\\word0\\engtext\\data.txt" );

		}
		else
		{
			tempBuffer = mDataManager.read( "dict\\module" + mCurrentModule + "\\word0\\chntext\\data.txt" );
		}
		try
		{
			// If the charset is not supported, the exception is only logged and null is returned.
			strTxt = new String( tempBuffer, "gb2312" );
		}
		catch ( UnsupportedEncodingException ex )
		{
			ex.printStackTrace();
		}
		return strTxt;
	}

	public byte[] getTitleSound( boolean bEng )
	{
		byte[] tempBuffer;
		if( bEng )
		{
			tempBuffer = mDataManager.read( "dict\\module" + mCurrentModule + "\\word0\\engvoice\\voiceData.mp3" );
		}
		else
		{
			tempBuffer = mDataManager.read( "dict\\module" + mCurrentModule + "\\word0\\chnvoice\\voiceData.mp3" );
		}
		return tempBuffer;
	}

	/**
	 * Reads the text of entry wordnum+1 in mCurrentModule, so wordnum 0 reads word1.
	 */
	public String getContent( int module, boolean bEng,int wordnum )
	{
		byte[] tempBuffer;
		String strTxt = null;
		int selected = wordnum;
		if( bEng )
		{
			tempBuffer = mDataManager.read( "dict\\module" + mCurrentModule + "\\word" + (selected + 1 ) +  "\\engtext\\data.txt" );

		}
		else
		{
			tempBuffer = mDataManager.read( "dict\\module" + mCurrentModule + "\\word" + (selected + 1 ) +  "\\chntext\\data.txt" );

		}
		try
		{
			strTxt = new String( tempBuffer, "gb2312" );
		}
		catch ( UnsupportedEncodingException ex )
		{
			ex.printStackTrace();

		}
		return strTxt;
	}

	/**
	 * Same indexing as getContent: wordnum 4 reads the MP3 bytes under word5, returned undecoded.
	 */
	public byte[] getContentSound( boolean bEng ,int wordnum )
	{
		byte[] tempBuffer;
		int selected = wordnum;
		if( bEng )
		{
			tempBuffer = mDataManager.read( "dict\\module" + mCurrentModule + "\\word" + (selected + 1 ) +  "\\engvoice\\voiceData.mp3" );

		}
		else
		{

			tempBuffer = mDataManager.read( "dict\\module" + mCurrentModule + "\\word" + (selected + 1 ) +  "\\chnvoice\\voiceData.mp3" );

		}
		return tempBuffer;
	}

	/**
	 * Returns the pictures of entry item+1 that decode. The list is empty when there is no
	 * DataManager or the picnum record is missing or shorter than four bytes.
	 */
	public ArrayList<Bitmap> getPicture( int item )
	{
		int i = 0;
		byte[] byData;
		InputStream in;
		Bitmap btp;
		ArrayList<Bitmap> picArray = new ArrayList<Bitmap>( 3 );
		if( null != mDataManager )
		{
			byte[] buffer = mDataManager.read( "dict\\module" + mCurrentModule + "\\word" + (item + 1 ) +  "\\picdata\\picnum" );
			if( null != buffer && buffer.length >= 4 )
			{
				// picture count is stored as a little-endian int
				int picNum = 0;
				// Example: bytes 03 00 00 00 give 3, so picData0.jpg to picData2.jpg are read.
				picNum |= buffer[0] & 0xff;
				picNum |= (buffer[1] & 0xff) << 8;
				picNum |= (buffer[2] & 0xff) << 16;
				picNum |= (buffer[3] & 0xff) << 24;
				for( i = 0; i < picNum; i++)
				{
					byData = mDataManager.read( "dict\\module" + mCurrentModule + "\\word" + (item + 1 ) +  "\\picdata\\picData" + i + ".jpg" );
					in = new ByteArrayInputStream( byData );
					BitmapFactory.Options options = new BitmapFactory.Options();
					// RGB_565 uses two bytes per pixel and inSampleSize 2 halves width and height,
					// so each bitmap needs about an eighth of a full-size ARGB_8888 decode.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					options.inInputShareable = true;
					options.inJustDecodeBounds = false;
					options.inSampleSize = 2;
					btp = null;
					try
					{
						// Catching OutOfMemoryError lets the loop go on to the remaining pictures.
						btp = BitmapFactory.decodeStream( in, null, options );
					}
					catch ( OutOfMemoryError e )
					{
						e.printStackTrace();
					}
					// decodeStream returns null for undecodable data, so the list can hold fewer
					// than picNum bitmaps.
					if( null != btp )
						picArray.add( btp );
				}
			}
		}
		return picArray;
	}
}
