package com.gardebex.uploadmanager.task;

/**
 * One row of the uploadtask table: a local file to be sent to url by the upload service.
 */
public class UploadTask {
    /** The task waits for the upload service. */
    public static final int STATE_WAITING = 0;

    private int id;
    private int state;
    private int exceptionCounter;
    private String url;
    private String fileName;
    private String filePath;
    private String remark;
    private long updateTime;

    /**
     * A new waiting task for the configured upload server (see {@link DefaultFtpTask#SERVER_PROPERTY}), by FTP.
     */
    public UploadTask(String fileName, String filePath) {
        this(0, STATE_WAITING, 0, "ftp://" + DefaultFtpTask.getDefaultServerAddress() + "/", fileName, filePath, null,
                System.currentTimeMillis());
    }

    public UploadTask(int id, int state, int exceptionCounter, String url, String fileName,
            String filePath, String remark, long updateTime) {
        this.id = id;
        this.state = state;
        this.exceptionCounter = exceptionCounter;
        this.url = url;
        this.fileName = fileName;
        this.filePath = filePath;
        this.remark = remark;
        this.updateTime = updateTime;
    }

    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public int getExceptionCounter() {
        return exceptionCounter;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getRemark() {
        return remark;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
