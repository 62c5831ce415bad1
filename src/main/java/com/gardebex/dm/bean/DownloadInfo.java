/*
 * Serializable record of one downloadable resource. It holds the source URL, file name, size,
 * extension and MD5 value, plus grade, subject and publisher. It also carries the local save path,
 * progress fields (state, loaded size, speed text, time estimate) and a free-form reserver string.
 * It is a plain holder with getters and setters. The full constructor fills only the descriptive
 * fields, leaving download id, priority, save path, state and progress at their defaults.
 */
package com.gardebex.dm.bean;

import java.io.Serializable;

/**
 * 下载的Info类
 * 
 */
public class DownloadInfo implements Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes instances serialized earlier fail
     * to deserialize.
     */
    private static final long serialVersionUID = 1L;

    
    /**
     * No constructor assigns the download id, so it stays 0 until setDLId is called.
     */
    private long mDLId;
    /**
     * Starts as an empty string rather than null, so the no-argument constructor still yields a
     * non-null module name.
     */
    private String mModulename = "";
    /**
     * Default of 1 applies to instances made with the no-argument constructor.
     */
    private int mMiddleFlag = 1;
    
    // 资源ID
    private int mResId;
   
    // 优先级
    private int mPriority;
    
    // 文件的URL
    private String mUrl;
    
    // 文件名
    private String mFileName;
    
    // 文件大小
    private long mFileSize;
    
    // 文件后缀/扩展名
    private String mFileExtension;
    
    // 文件保存地址（本地）
    private String mSavePath;

    // 当前状态
    private int mState;
    
    // 文件对应的年级
    private String mGrade;
    
    // 文件对应的科目
    private String mSubject;
    
    // 文件对应的出版社
    private String mPublisher;
    
    // 当前下载速度
    private String mSpeed;
    
    // 预估时间
    private String mNeedtime;
    
    // 已加载大小
    private long mLoadedSize;
    
    // 预留属性
    private String mReserver;
    
    // MD5值
    private String mMD5;
    
    
    /**
     * Leaves fields at their defaults (module name empty, middle flag 1, the rest zero or null)
     * for filling through the setters.
     */
    public DownloadInfo() {
    }

    
	/**
	 * Copies every argument as given, without checks or normalisation; the MD5 string is stored
	 * exactly as supplied.
	 */
	public DownloadInfo(String modulename, int middleflag, int resId, String url,
			String filename, long filesize, String fileExtension, String grade,
			String subject, String publisher, String MD5) {
		mModulename = modulename;
		mMiddleFlag = middleflag;
		mResId = resId;
		mUrl = url;
        mFileName = filename;
        mFileSize = filesize;
        mFileExtension = fileExtension;
        mGrade = grade;
        mSubject = subject;
        mPublisher = publisher;
        mMD5 = MD5;
	}


	public long getDLId() {
		return mDLId;
	}


	public void setDLId(long mDLId) {
		this.mDLId = mDLId;
	}


	public String getModulename() {
		return mModulename;
	}


	public void setModulename(String mModulename) {
		this.mModulename = mModulename;
	}


	public int getMiddleFlag() {
		return mMiddleFlag;
	}


	public void setMiddleFlag(int mMiddleFlag) {
		this.mMiddleFlag = mMiddleFlag;
	}


	public int getResId() {
		return mResId;
	}

	public void setResId(int resId) {
		this.mResId = resId;
	}
	
	public int getPriority() {
		return mPriority;
	}
	
	public void setPriority(int priority) {
		this.mPriority = priority;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getFileName() {
		return mFileName;
	}
	
	public void setFileName(String fileName) {
		this.mFileName = fileName;
	}
	
	public long getFileSize() {
		return mFileSize;
	}
	
	public void setFileSize(long fileSize) {
		this.mFileSize = fileSize;
	}
	
	public String getFileExtension() {
		return mFileExtension;
	}
	
	public void setFileExtension(String fileExtension) {
		this.mFileExtension = fileExtension;
	}
	
    public String getSavePath() {
        return mSavePath;
    }

    public void setSavePath(String savePath) {
        this.mSavePath = savePath;
    }
    
    public int getState() {
        return mState;
    }

    public void setState(int state) {
        this.mState = state;
    }
    
    public String getGrade() {
        return mGrade;
    }

    public void setGrade(String grade) {
        this.mGrade = grade;
    }
    
    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        this.mSubject = subject;
    }
    
    public String getPublisher() {
        return mPublisher;
    }

    public void setPublisher(String publisher) {
        this.mPublisher = publisher;
    }
    
    public String getSpeed() {
        return mSpeed;
    }

    public void setSpeed(String speed) {
        this.mSpeed = speed;
    }
    
    public String getNeedtime() {
        return mNeedtime;
    }

    public void setNeedtime(String needtime) {
        this.mNeedtime = needtime;
    }
    
    public long getLoadedSize() {
        return mLoadedSize;
    }

    public void setLoadedSize(long loadedSize) {
        this.mLoadedSize = loadedSize;
    }
    
	/**
	 * BaseReserverUtils keeps the JSON form of a BaseReserver here, with compression status and
	 * picture path; null means nothing has been stored yet.
	 */
	public String getReserver() {
		return mReserver;
	}


	public void setReserver(String mReserver) {
		this.mReserver = mReserver;
	}


	public String getMD5() {
		return mMD5;
	}


	public void setMD5(String MD5) {
		this.mMD5 = MD5;
	}
	
}
