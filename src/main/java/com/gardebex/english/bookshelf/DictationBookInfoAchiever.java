/*
 * Reads book metadata and cover images from .hsr files through LibReader for the bookshelf. Files
 * that are missing, empty or not .hsr give null. Metadata is kept only for headers whose subject
 * is 3 and that SynTool.isSynJuniorData accepts, and the book's weight is built from grade,
 * version and term. Cover bytes come back with a 16-byte header, and its size field is checked
 * before the image is cut out.
 */
package com.gardebex.english.bookshelf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.gardebex.bookshelf.BookInfo;
import com.gardebex.english.config.SynBookInfo;
import com.gardebex.english.menu.SynTool;
import com.gardebex.utils.FileUtils;
import com.gardebex.searcher.SearchAssist;
import com.gardebex.syncommon.jni.InfoHeader;
import com.gardebex.syncommon.jni.LibReader;

public class DictationBookInfoAchiever implements BookInfo.BookInfoAchiever<SynBookInfo>
{
  /**
   * Passed as the last argument of every LibReader.getBookCover call here.
   */
  private int mCoverType=2;

	public DictationBookInfoAchiever()
	{

	}

	@Override
	public SynBookInfo GetBookInfoWithOutCover(String pbookPath)
	{
		if(!FileUtils.isFileExist(pbookPath) || FileUtils.getFileSize(pbookPath) == 0) {
			return null;
		}
		
		SynBookInfo bookInfo = null;
		// Lower-cased so the extension test ignores case; bookName is also taken from this
		// lower-cased path.
		String subBook = pbookPath.toLowerCase();
	
		if (subBook.endsWith(".hsr"))
		{
			bookInfo = this.getHsrBookInfo(pbookPath);
		}
		if(bookInfo != null){
			bookInfo.bookPath = pbookPath;
			bookInfo.bookName = SearchAssist.GetFileNameWithoutPath(subBook);
		}

		return bookInfo;
	}

	@Override
	public Drawable GetBookCover(String pbookPath)
	{
		if(!FileUtils.isFileExist(pbookPath) || FileUtils.getFileSize(pbookPath) == 0) {
			return null;
		}
		
		Drawable drawableCover = null;
		String subBook = pbookPath.toLowerCase();
		
		if (subBook.endsWith(".hsr"))
		{
			drawableCover = this.GetBookCoverData(pbookPath);
		}	

		return drawableCover;		
	}

	/**
	 * Only the type is consulted; subject, grade and publisher do not affect acceptance.
	 */
	@Override
	public boolean AcceptDownload(String subject, String type, String grade, String press)
	{
		return SynTool.isSupportType(type);		
	}
	
	public byte[] GetBookBigCover(String pbookPath){
		if(!FileUtils.isFileExist(pbookPath) || FileUtils.getFileSize(pbookPath) == 0) {
			return null;
		}
		
		byte [] bigCover=null;
		// Only file type 1 produces a large cover; other types return null.
		int type = SynTool.getFileType(pbookPath);
		
		switch(type){
		case 1:
			LibReader libReader=new LibReader();
			byte [] temp=libReader.getBookCover(pbookPath, 1, 1,mCoverType);
			// 前16字节为封面数据头，第4~7字节为图片大小
			if(temp!=null&& temp.length>16){
				int bigCoverSize=SynTool.GetIntFromByteArray(temp, 4, 4);
				// This bounds check keeps the copy inside temp: a 1016-byte result accepts sizes
				// up to 1000.
				if(bigCoverSize>0 && bigCoverSize<=temp.length-16){
					bigCover=new byte[bigCoverSize];
					System.arraycopy(temp, 16, bigCover, 0, bigCover.length);
				}
			}
			break;			
		}	
		return bigCover;		
	}
	public int getmCoverType() {
		return mCoverType;
	}

	public void setmCoverType(int mCoverType) {
		this.mCoverType = mCoverType;
	}

	/**
	 * Returns null for null input, or when decoding the bytes gives no bitmap.
	 */
	private Drawable GetBookCoverFromByte(byte[] srcData){
		BitmapDrawable bitMapDrawable= null;
		if(srcData != null){
			Bitmap bm = SynTool.Bytes2Bimap(srcData);
			if(bm != null){
				bitMapDrawable = new BitmapDrawable(bm);
			}
		}
		return bitMapDrawable;
	}

	
	private Drawable GetBookCoverData(String pBookPath){
		Drawable drawable = null;
		
		LibReader libReader=new LibReader();
		// Same request as GetBookBigCover, except that the third argument is 0 instead of 1.
		byte [] temp=libReader.getBookCover(pBookPath, 1, 0,mCoverType);
		if(temp!=null && temp.length>16){
			int coverSize=SynTool.GetIntFromByteArray(temp, 4, 4);
			if(coverSize>0 && coverSize<=temp.length-16){
				byte [] coverData=new byte[coverSize];
				System.arraycopy(temp, 16, coverData, 0, coverData.length);
				drawable = GetBookCoverFromByte(coverData);
			}
		}
		return drawable;
	}

	private SynBookInfo getHsrBookInfo(String subBook) {
		SynBookInfo bookInfo = null;
		
		LibReader libReader=new LibReader();
		InfoHeader infoBlock=libReader.getInfoHeader(subBook);
	
		if(infoBlock != null && subBook.toLowerCase().endsWith(".hsr")){
			int grade = infoBlock.getUlGrade();
			int subject = infoBlock.getUlSubject();
			int term = infoBlock.getUlTerm();
			int version = infoBlock.getUlVesion();
			
			if(subject != 3 || !SynTool.isSynJuniorData(infoBlock,subBook)){
				return bookInfo;
			}
			
			bookInfo = new SynBookInfo();
			bookInfo.grade = grade;
			bookInfo.subject = subject;
			bookInfo.coverCounts = 2;
			bookInfo.term = term;
			bookInfo.vesion = version;
			if(bookInfo.beOpened == false){
				bookInfo.weight += 0x01;
			}
			// Terms 4, 2 and 3 map to 3, 2 and 1, and any other term maps to 0. Example: grade 3,
			// version 1 and term 4 give (3<<19)|(1<<7)|3 = 1572864+128+3 = 1572995.
			int tmpTerm =0;
			if(4 == term){
				tmpTerm = 3;
			}else if (2 == term) {
				tmpTerm = 2;
			}else if (3 == term) {
				tmpTerm = 1;
			}
			// 权重由年级、版本和册次组合而成
			bookInfo.weight = (grade<<19) | (version<<7) | ((tmpTerm<<0));
			
		}
		return bookInfo;
	}
	
}
