/*
 * Opens a book data file through native code and turns named records from it into Java objects. A
 * constructor stores the integer handle returned by the native init. The read and get methods pass
 * that handle and a record path to the native getData. The inner classes then parse the returned
 * bytes with MyBufferInputStream at fixed little-endian offsets. A handle of 0 stands for no open
 * file, and those methods then return null or 0; finalize releases the handle and clears it.
 */
package com.gardebex.soundbook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class DataManager implements Serializable  {
	private static final long serialVersionUID = 229;
	static{
		// The native methods below resolve against the SoundBook library, so it is loaded when the
		// class is first initialised, before any constructor can call init.
		System.loadLibrary("SoundBook");
	}
	//打开的文件句柄
	 private transient int fileHandle=0;
	//构造函数1
    public DataManager(String inputFile)
    {
        // Whatever init returns is stored unchecked; if it is 0 the read and get methods behave as
        // if no file were open.
        fileHandle=init(inputFile);
    }
    //构造函数2
    public DataManager(String inputFile,int commen,int ApplyForSize)
    {
        // Same as the one-argument form, but the two extra integers are passed unchanged to the
        // native init.
        fileHandle=init(inputFile,commen,ApplyForSize);
    }
    //设置动画字典路径
    public  void setAnimeDictPath(String path){
    	// Logs the path to standard output before handing it to the native side; fileHandle is not
    	// checked here.
    	System.out.println("setAnimeDictPath=="+path);
    	setAnimeDict(path);
    }
    //JAVA对象还没有被GC的时候，关闭打开的文件句柄
    public void finalize() {
    	//还没有关闭打开的文件句柄，进行关闭
    	if(fileHandle!=0){
    		// Releasing only a non-zero handle and then zeroing it keeps uninit from running a
    		// second time on the same handle if finalize is invoked again.
    		uninit(fileHandle);
    		fileHandle=0;
    	}
    }

    //判断是否为大图版本
    public boolean hasBiggerPicData(){
    	// The native call reports the flag as an int and only exactly 1 maps to true, so 0, 2 or
    	// -1 all give false; unlike the readers, this passes fileHandle without checking it for 0.
    	if(1 == hasBiggerPic(fileHandle))
    		return true;
    	else
    		return false;
    }
    
    //读取二进制数据
    public synchronized byte[] read(String dataPath){
    	// This is the only synchronized reader, and it returns the raw record bytes without
    	// parsing them.
    	if(fileHandle!=0)
    		return getData(fileHandle,dataPath);
    	else
    		return null;
    }

    //读取OutlineRect数据
    public OutlineRect readOutline(String dataPath){

        // Each typed reader below fetches the record named by dataPath and hands the whole array
        // to an inner-class constructor, which starts reading at its own fixed offset.
        if(fileHandle!=0){
            byte[] temp = getData(fileHandle, dataPath);
            // OutlineRect is a non-static inner class, so this instance is bound to this
            // DataManager; its 28-byte layout starts at offset 0 here.
            return new OutlineRect(temp);
        }else
            return null;
    }

    public PageInfo readPageInfo(String dataPath){

        if(fileHandle!=0){
            byte[] temp = getData(fileHandle, dataPath);
            return new PageInfo(temp);
        }else
            return null;
    }

    public OutlineInfo readOutlineInfo(String dataPath){

        if(fileHandle!=0){
            byte[] temp = getData(fileHandle, dataPath);
            return new OutlineInfo(temp);
        }else
            return null;
    }

    public VoiceInfo readVoiceInfo(String dataPath){

        if(fileHandle!=0){
            byte[] temp = getData(fileHandle, dataPath);
            return new VoiceInfo(temp);
        }else
            return null;
    }
    
    public VideoInfo readVideoInfo(String dataPath){

        if(fileHandle!=0){
            byte[] temp = getData(fileHandle, dataPath);
            return new VideoInfo(temp);
        }else
            return null;
    }
    
    public QuestionInfo readQuestionInfo(String dataPath){

        if(fileHandle!=0){
            byte[] temp = getData(fileHandle, dataPath);
            return new QuestionInfo(temp);
        }else
            return null;
    }
    
    public AnswerInfo readAnswerInfo(String dataPath){

        if(fileHandle!=0){
            byte[] temp = getData(fileHandle, dataPath);
            return new AnswerInfo(temp);
        }else
            return null;
    }
    //读bookinfo
    public BookInfo readBookInfo(){
    	// The book-level record lives under the fixed key bookInfo rather than a caller-supplied
    	// path.
    	String key = "bookInfo";
    	if(fileHandle != 0){
    		byte[] temp = getData(fileHandle,key);
    		return new BookInfo(temp);
    	}else
    		return null;
    }
    //读取Cover，封面大图，比如：pageHead\page0\bigPicture\picData.jpg
    public Bitmap readBookCover(){
    	// The cover is always the big picture of page 0, stored under this backslash-separated
    	// key.
    	String CoverName = new String("pageHead\\page0\\bigPicture\\picData.jpg");
    	if(fileHandle != 0){
    		byte[] temp = getData(fileHandle,CoverName);
    		try{
    			// decodeByteArray returns null when the bytes are not a decodable image, so
    			// callers get null both for undecodable data and for the out-of-memory case below.
    			return BitmapFactory.decodeByteArray(temp, 0, temp.length);
    		}catch(OutOfMemoryError e){
    			e.printStackTrace();
    			return null;
    		}
    	}else
    		return null;
    }
    //读取PageRange
    public PageRange readPageRange(){
    	if(fileHandle != 0){
    		byte[] temp = getData(fileHandle,"pageRange");
    		return new PageRange(temp);
    	}else
    		return null;
    }
    //获取字典中词汇模块的数量
    public int getVocabularyModuleCount(){
    	//dict\\vocabulary<key>DWORD</key> <value>dwModuleNum</>
    	if(fileHandle != 0){
    		byte[] temp = getData(fileHandle,"dict\\vocabulary");
    		//转换字节数组
    		MyBufferInputStream in = new MyBufferInputStream(temp);
    		// The count sits after a 12-byte header as a little-endian int; for example, bytes 05
    		// 00 00 00 at offsets 12 to 15 give 5. An empty record makes readInt return 0 without
    		// reading.
    		in.skip(12);
    		return in.readInt();
    	}
    	else
    		return 0;
    }
    
    //获取词汇模块信息
    public ModuleInfo getModuleInfo(String key){
    	if(fileHandle!= 0){
    		byte[] temp=getData(fileHandle,key);
    		// An empty record means there is nothing under this key, and it is reported as null
    		// instead of being parsed.
    		if(temp.length!=0)
    			return new ModuleInfo(temp);
    		return null;
    	}
    	return null;
    }
    
    //获取PicIndex 图片索引
    public PicIndex getPicIndex(String key){
    	if(fileHandle!=0){
    		byte[] temp=getData(fileHandle,key);
    		// Same empty-record rule as getModuleInfo.
    		if(temp.length!=0)
    			return new PicIndex(temp);
    		return null;
    	}
    	return null;
    }
    
    //由jni实现的函数
    private native int init(String file);//文件路径
    private native int init(String file,int Commen,int ApplyForSize);//文件路径
    /**
     * Every typed reader in this class parses the array returned here.
     */
    private native byte[] getData(int fileHandle,String dataPath);
    private native void uninit(int fileHandle);//关闭一个已经打开的文件句柄
    private native int hasBiggerPic(int fileHandle);//判断是否为大图
    private native  void setAnimeDict(String path);
    
    //和页相关的数据结构，都是每页一个
    //OutlineRect，以下为按JNI数据转换的字段定义
    public class OutlineRect {
        //按c++定义的数据结构，取14个short
        public short areaType;
        public short minx;
        public short miny;
        public short maxx;
        public short maxy;

        public short leftX;
        public short leftY;
        public short rightX;
        public short rightY;
        public short angle;

        public short thirdX;
        public short thirdY;
        public short forthX;
        public short forthY;

        /**
         * Reads 14 consecutive shorts, 28 bytes in all, from the start of input.
         */
        public OutlineRect(byte[] input){
            MyBufferInputStream in = new MyBufferInputStream(input);
            
            areaType=in.readshort();
            minx=in.readshort();
            miny=in.readshort();
            maxx=in.readshort();
            maxy=in.readshort();
            leftX=in.readshort();
            leftY=in.readshort();
            rightX=in.readshort();
            rightY=in.readshort();
            angle=in.readshort();
            thirdX=in.readshort();
            thirdY=in.readshort();
            forthX=in.readshort();
            forthY=in.readshort();
        }

        public String toString(){
            return "OutlineRect [areaType=" + areaType + ", minx=" + minx
                    + ", miny=" + miny + ", maxx=" + maxx + ", maxy=" + maxy
                    + ", leftX=" + leftX + ", leftY=" + leftY + ", rightX="
                    + rightX + ", rightY=" + rightY + ", angle=" + angle
                    + ", thirdX=" + thirdX + ", thirdY=" + thirdY + ", forthX="
                    + forthX + ", forthY=" + forthY + "]";
        }
        
        /**
         * Same 28-byte layout starting preOffset bytes in; OutlineInfo and AnswerInfo pass 4 to
         * read a rectangle that follows a leading int.
         */
        public OutlineRect(byte[] input,int preOffset){
            MyBufferInputStream in = new MyBufferInputStream(input);
            in.skip(preOffset);
            areaType=in.readshort();
            minx=in.readshort();
            miny=in.readshort();
            maxx=in.readshort();
            maxy=in.readshort();
            leftX=in.readshort();
            leftY=in.readshort();
            rightX=in.readshort();
            rightY=in.readshort();
            angle=in.readshort();
            thirdX=in.readshort();
            thirdY=in.readshort();
            forthX=in.readshort();
            forthY=in.readshort();
        }
    }
    
    public class PageInfo {
        public int iPage;//页号
        public int lMode;//页模式
        public int lUnit;//页模块
        public int lLesson;//课号
        public int attr;//页附加属性
        public int nOutline;
        public boolean hasQuiz;
        public int lAttrExt;
        public int lAllOutlineAttr;

        /**
         * Fields start after an 8-byte header: iPage at offset 8 through nOutline at 28 and the
         * quiz marker at 32. Then 8 bytes are skipped, leaving lAttrExt at 44 and lAllOutlineAttr
         * at 48.
         */
        public PageInfo(byte[] input) {
            MyBufferInputStream in = new MyBufferInputStream(input);
            in.skip(8);

            iPage = in.readInt();
            lMode = in.readInt();
            lUnit = in.readInt();
            lLesson = in.readInt();
            attr = in.readInt();
            nOutline = in.readInt();
            int x = in.readInt();
            // 0xFFFFFFFF is the int -1, so a marker of all one-bits means no quiz, and any other
            // value, 0 included, means a quiz.
            if (x == 0xFFFFFFFF) {
                hasQuiz = false;
            } else {
                hasQuiz = true;
            }
            in.skip(8);
            lAttrExt = in.readInt();
            lAllOutlineAttr = in.readInt();
        }

    }					


    public class OutlineInfo {
        public OutlineRect rect;
        public int Linktag;
        public int lMode;
        public int lUnit;
        public int lLesson;
        public int attr;
        public int attrEx;
        public int lIndexs;
        public int lOrderOfClick;
        public int nText;
        public int lSongTimeAddr;
        public int lSongTimeCount;
        public int nVideoCount;
        public OutlineInfo(byte[] input) {
            // Two cursors are used: the rectangle is parsed by its own stream from offset 4. This
            // stream skips 4 and then 32 bytes to reach offset 36, passing the 28-byte rectangle
            // and 4 more bytes.
            MyBufferInputStream in = new MyBufferInputStream(input);
            in.skip(4);
            rect = new OutlineRect(input, 4);
            in.skip(32);

            attr = in.readInt();
            attrEx = in.readInt();
            // The arithmetic shift copies the sign bit, so the mask is needed to keep just the
            // upper 16 bits as an unsigned value; for example, 0x00030001 at offset 44 gives 3.
            lIndexs = (in.readInt() >> 16) & 0xFFFF;
            in.skip(4);
            
            // Keeps the low 16 bits of the int at offset 52; offsets 48 to 51 were skipped.
            lOrderOfClick = in.readInt() & 0xFFFF;
            
            // Upper 16 bits of the int at offset 56, taken the same way as lIndexs.
            nText = (in.readInt() >> 16) & 0xFFFF;

            Linktag = in.readInt();
            
            // Linktag came from offset 60; skipping 64 to 79 puts lMode at 80, followed by lUnit,
            // lLesson, lSongTimeAddr and lSongTimeCount at 84 to 96.
            in.skip(16);
            lMode = in.readInt();
            lUnit = in.readInt();
            lLesson = in.readInt();
            lSongTimeAddr = in.readInt();
            lSongTimeCount = in.readInt();
            in.skip(8);
            // After 8 more skipped bytes, the video count is a short at offset 108, sign-extended
            // into the int field.
            nVideoCount = in.readshort();
        }
    }					

    public class VoiceInfo {
        public int lAttr;	//4

        public VoiceInfo(byte[] input){
            MyBufferInputStream in=new MyBufferInputStream(input);
            in.skip(8);
            // lAttr is the int at offset 8, after an 8-byte header.
            lAttr=in.readInt();
        }
    }					

    public class VideoInfo {
        public int lAttr;//4
        public short nWidth;//2
        public short nHeight;//2
        public VideoInfo(byte[] input) {
            MyBufferInputStream in = new MyBufferInputStream(input);
            in.skip(8);
            lAttr = in.readInt();
            in.skip(4);
            // After lAttr at 8 and 4 skipped bytes, width and height are shorts at offsets 20 and
            // 22.
            nWidth = in.readshort();
            nHeight = in.readshort();
        }
    }					

    public class QuestionInfo {
        public int lVoiceIndexOfYuanwen;	//4
        public int lVoiceIndexOfYuanwen2;
        public int lVoiceIndexOfYuanwen3;
        public int lVoiceIndexOfQuestion;//4
        public short nAnswerNum;//2
        public QuestionInfo(byte[] input) {
            MyBufferInputStream in = new MyBufferInputStream(input);
            // This record has no header: four ints at offsets 0 to 15, then the answer count as a
            // short at 16.
            lVoiceIndexOfYuanwen = in.readInt();
            lVoiceIndexOfYuanwen2 = in.readInt();
            lVoiceIndexOfYuanwen3 = in.readInt();
            lVoiceIndexOfQuestion = in.readInt();
            nAnswerNum = in.readshort();
        }
    }					

    public class AnswerInfo {
        public OutlineRect rect;
        public int page;//4
        public AnswerInfo(byte[] input) {
            MyBufferInputStream in = new MyBufferInputStream(input);
            // This stream reads only the page int at offset 0, while the rectangle is parsed by a
            // separate stream from offsets 4 to 31.
            page = in.readInt();
            rect = new OutlineRect(input, 4);
        }
    }					

    public class BookInfo{
        public String cNameOfBook;//字符128
        public String  cPublicHouse;//字符256
        public int lVersionOfBook;
        public int   lPages;
        public int   lWidth;         //宽
        public int   lHeight;       //高
        public int   lThickness;    //厚度
        public int   lHeightOfGroove;
        public	short leftPageTopX;
        public	short leftPageTopY;
        public	short leftPageBottomX;
        public	short leftPageBottomY;
        public	short rightPageTopX;
        public	short rightPageTopY;
        public	short rightPageBottomX;
        public	short rightPageBottomY;
        public int   lStartpage;
        public int   cFirstPageAtLR;
        public int   cBookType;
        public int   cBookTypeSet;
        public int   lIsPageNumRepare;
        public int   lNegativePageNum;
        public int   lHGroovVersion;
        public int   lHeightOfGroove_Repair;
        public int   nBlankPages;
        public int   ucGrade;
        public int   ucCourse;
        public int   ucDisText;
        public int   reserved;
        public short   blackLeftOnLeft;
        public short   blackRightOnLeft;
        public byte[]  cVocKind;             //4
        public short   lBookType;            //2
        public short   lTrainType;           //2
        public int   lBookUniqueID;
        public BookInfo(byte[] input) {
            MyBufferInputStream in = new MyBufferInputStream(input);
            // After a 12-byte header, the name fills bytes 12 to 139 and the publisher 140 to 395,
            // both decoded as GB2312. Each whole field is decoded, so zero bytes after the text
            // stay in the string as U+0000 characters.
            in.skip(12);
            try{
            	cNameOfBook=new String(in.readByte(128),"gb2312");
            	cPublicHouse=new String(in.readByte(256),"gb2312");
            }catch(UnsupportedEncodingException e){
            	e.printStackTrace();
            }
            // lVersionOfBook is at 396; the 36 skipped bytes put lPages through lHeightOfGroove at
            // offsets 436 to 455.
            lVersionOfBook=in.readInt();
            in.skip(36);
            lPages=in.readInt();
            lWidth=in.readInt();
            lHeight=in.readInt();
            lThickness=in.readInt();
            lHeightOfGroove=in.readInt();
            // Eight shorts follow at offsets 456 to 471, then lStartpage at 472.
            leftPageTopX=in.readshort();
            leftPageTopY=in.readshort();
            leftPageBottomX=in.readshort();
            leftPageBottomY=in.readshort();
            rightPageTopX=in.readshort();
            rightPageTopY=in.readshort();
            rightPageBottomX=in.readshort();
            rightPageBottomY=in.readshort();
            lStartpage=in.readInt();
            // readChar consumes one byte, so these four fields occupy offsets 476 to 479 and each
            // holds 0 to 255.
            cFirstPageAtLR=(int)in.readChar();
            cBookType=(int)in.readChar();
            cBookTypeSet=(int)in.readChar();
            lIsPageNumRepare=(int)in.readChar();
            lNegativePageNum=in.readInt();
            // Skipping 484 to 523 places lHGroovVersion, lHeightOfGroove_Repair and nBlankPages at
            // 524, 528 and 532.
            in.skip(40);
            lHGroovVersion=in.readInt();
            lHeightOfGroove_Repair=in.readInt();
            nBlankPages=in.readInt();
            in.skip(40);
            // After another 40 skipped bytes, four single-byte fields sit at 576 to 579, and then
            // 44 bytes are skipped.
            ucGrade=(int)in.readChar();
            ucCourse=(int)in.readChar();
            ucDisText=(int)in.readChar();
            reserved=(int)in.readChar();
            in.skip(44);
            // The tail starts at 624 with two shorts, then 4 raw bytes at 628, shorts at 632 and
            // 634, and the ID int at 636, so parsing reaches byte 640.
            blackLeftOnLeft=in.readshort();
            blackRightOnLeft=in.readshort();
            cVocKind=in.readByte(4);
            lBookType=in.readshort();
            lTrainType=in.readshort();
            lBookUniqueID=in.readInt();
        }
    }						

    public class PageRange{
        public int lPrefacePageStart;
        public int lPrefacePageEnd;
        public int lMainPageStart;
        public int lMainPageEnd;
        public int lApendixPageStart;
        public int lApendixPageEnd;
        public int lContentPageStart;
        public int lContentPageEnd;
        public PageRange(byte[] input){
            MyBufferInputStream in=new MyBufferInputStream(input);
            // Eight ints follow a 12-byte header at offsets 12 to 43, read as four start and end
            // pairs.
            in.skip(12);
            lPrefacePageStart=in.readInt();
            lPrefacePageEnd=in.readInt();
            lMainPageStart=in.readInt();
            lMainPageEnd=in.readInt();
            lApendixPageStart=in.readInt();
            lApendixPageEnd=in.readInt();
            lContentPageStart=in.readInt();
            lContentPageEnd=in.readInt();
        }
    }					
    
    public class ModuleInfo{
    	public int lWords;//b0-b4词汇总量
    	public int lPageStart; //b4-b8模块起始页码
    	public int lPageEnd;//b8-b12模块结束页码
    	public int lMode; //b20-b24模式
    	public int lUnit; //b24-b28单元
    	public int lLesson; //b28-32课数
    	public ModuleInfo(byte[] input){
    		MyBufferInputStream in = new MyBufferInputStream(input);
    		lWords=in.readInt();
    		lPageStart=in.readInt();
    		lPageEnd=in.readInt();
    		// Bytes 12 to 19 are skipped, so lMode, lUnit and lLesson land at offsets 20, 24 and
    		// 28.
    		in.skip(8);
    		lMode=in.readInt();
    		lUnit=in.readInt();
    		lLesson=in.readInt();
    	}
    }
    
    public class PicIndex{
    	public int lOffset; //b0-b4 偏移量
    	public int lFileSize; //b4-b8文件大小
    	public String fileType;//b8-12 文件类型
    	public short fileHeight;//b12-b14 高度
    	public short fileWidth; //b14-b16 宽度
    	public int lAttr; //b16-b20 属性
    	public int reserved0; //b20-b24保留
    	public int reserved1;
    	public int reserved2;
    	public PicIndex(byte[] input){
    		// Reads exactly 32 bytes per entry, from offset 0 with no header.
    		MyBufferInputStream in = new MyBufferInputStream(input);
    		lOffset=in.readInt();
    		lFileSize=in.readInt();
    		try{
    			// readByte advances the cursor before decoding, so if GB2312 is unavailable
    			// fileType stays null while the following fields are still read from offset 12 on.
    			fileType = new String(in.readByte(4),"gb2312");
    		}catch(UnsupportedEncodingException e){
    			e.printStackTrace();
    		}
    		fileHeight=in.readshort();
    		fileWidth=in.readshort();
    		lAttr=in.readInt();
    		reserved0=in.readInt();
    		reserved1=in.readInt();
    		reserved2=in.readInt();
    	}
    }						//每个picindex大小为32字节
}
