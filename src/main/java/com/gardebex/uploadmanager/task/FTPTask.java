/*
 * Holds the settings and status of one FTP upload as plain fields. The 24-argument constructor
 * fills every field, and getters read them back. Server, account, target folders, module name,
 * remark and file suffix can be changed later through setters. The id, state, progress, error
 * code, file paths, output, httpPrefix and the numeric compression and rate values are fixed once
 * the object is built. DefaultFtpTask builds one in STATE_WAITING, with the local file as both
 * curLocalFile and pathList.
 */
package com.gardebex.uploadmanager.task;

/**
 * One row of the ftptask table: a local file to be sent by FTP to
 * serverAddress:serverPort into firstDir/secondDir/thirdDir, with its progress and state.
 */
public class FTPTask {
    /** The task waits for the upload service. */
    public static final int STATE_WAITING = 0;

    /**
     * Row id; DefaultFtpTask passes 0.
     */
    private int id;
    private int errorCode;
    /**
     * Holds one of the STATE_ constants; only STATE_WAITING (0) is declared here, and there is no
     * setter, so a changed state needs a new object.
     */
    private int state;
    private int progress;
    private String curLocalFile;
    private String curRemoteFile;
    private String output;
    private String moduleName;
    private String remark;
    /**
     * DefaultFtpTask stores the same path here as in curLocalFile.
     */
    private String pathList;
    private String serverAddress;
    private int serverPort;
    private String userName;
    /**
     * Stored and returned exactly as given; DefaultFtpTask uses the empty string.
     */
    private String password;
    /**
     * Three folder levels on the server; DefaultFtpTask gives each the empty string.
     */
    private String firstDir;
    private String secondDir;
    private String thirdDir;
    /**
     * Null when built by DefaultFtpTask.
     */
    private String fileSuffix;
    private String httpPrefix;
    /**
     * These numeric settings are set only by the constructor, and DefaultFtpTask passes 0 for all
     * of them.
     */
    private int updateStep;
    private int compressMaxWidth;
    private int compressMaxHeight;
    private float dataRate;
    private int compressQuality;

    /**
     * Each argument goes into the field of the same name, in declaration order. Nothing is
     * checked, so nulls, empty strings and negative numbers are kept as given.
     */
    public FTPTask(int id, int errorCode, int state, int progress, String curLocalFile,
            String curRemoteFile, String output, String moduleName, String remark, String pathList,
            String serverAddress, int serverPort, String userName, String password,
            String firstDir, String secondDir, String thirdDir, String fileSuffix,
            String httpPrefix, int updateStep, int compressMaxWidth, int compressMaxHeight,
            float dataRate, int compressQuality) {
        this.id = id;
        this.errorCode = errorCode;
        this.state = state;
        this.progress = progress;
        this.curLocalFile = curLocalFile;
        this.curRemoteFile = curRemoteFile;
        this.output = output;
        this.moduleName = moduleName;
        this.remark = remark;
        this.pathList = pathList;
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.userName = userName;
        this.password = password;
        this.firstDir = firstDir;
        this.secondDir = secondDir;
        this.thirdDir = thirdDir;
        this.fileSuffix = fileSuffix;
        this.httpPrefix = httpPrefix;
        this.updateStep = updateStep;
        this.compressMaxWidth = compressMaxWidth;
        this.compressMaxHeight = compressMaxHeight;
        this.dataRate = dataRate;
        this.compressQuality = compressQuality;
    }

    public int getId() {
        return id;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public String getCurLocalFile() {
        return curLocalFile;
    }

    public String getCurRemoteFile() {
        return curRemoteFile;
    }

    public String getOutput() {
        return output;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPathList() {
        return pathList;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public int getServerPort() {
        return serverPort;
    }

    /**
     * No range check; any int is stored.
     */
    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstDir() {
        return firstDir;
    }

    public void setFirstDir(String firstDir) {
        this.firstDir = firstDir;
    }

    public String getSecondDir() {
        return secondDir;
    }

    public void setSecondDir(String secondDir) {
        this.secondDir = secondDir;
    }

    public String getThirdDir() {
        return thirdDir;
    }

    public void setThirdDir(String thirdDir) {
        this.thirdDir = thirdDir;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public String getHttpPrefix() {
        return httpPrefix;
    }

    public int getUpdateStep() {
        return updateStep;
    }

    public int getCompressMaxWidth() {
        return compressMaxWidth;
    }

    public int getCompressMaxHeight() {
        return compressMaxHeight;
    }

    public float getDataRate() {
        return dataRate;
    }

    public int getCompressQuality() {
        return compressQuality;
    }
}
