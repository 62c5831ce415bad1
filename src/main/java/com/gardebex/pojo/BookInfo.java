/*
 * Holds one textbook entry: descriptive metadata (edition, grade, subject, publisher, links,
 * checksum, linked video, term and test ids) plus mutable download progress. It extends
 * VideoBaseInfo and meets IDownLoadState through state, fileSizeLong, loadSize and savePath. getId
 * is not declared here, so this concrete class must inherit it through VideoBaseInfo. Every member
 * is a plain field with a getter and setter, and no setter validates or converts anything, so
 * whoever drives a download must update state, loadSize, speed and remaining time itself.
 */
package com.gardebex.pojo;

import com.gardebex.pojo.video.VideoBaseInfo;

public class BookInfo extends VideoBaseInfo implements IDownLoadState {
    /**
     * 教材的版本
     */
    private String edition;
    /**
     * Kept as text rather than a parsed time, so a caller that sorts or compares entries by it
     * must parse it first.
     */
    private String lastTime;
    /**
     * 大小
     */
    private String fileSize;
    /**
     * 下载地址
     */
    private String filePath;
    /**
     * 图片地址
     */
    private String pic;
    /**
     * 年级
     */
    private String grade;
    /**
     * 科目
     */
    private String subject;
    /**
     * 出版社
     */
    private String publisher;
    /**
     * 上册或者下册或者初中
     */
    private String teacher;

    /**
     * 文件类型
     */
    private String fileExt;
    /**
     * 模块名
     */
    private String moduleName;
    /**
     * 备注内容
     */
    private String content;
    private String classId;
    /**
     * 备用链接
     */
    private String bakUrl;
    /**
     * 获取数据md5
     */
    private String md5;
    /**
     * 下载状态
     */
    private int state;
    /**
     * long类型文件大小，使用换算，无法直接转化
     */
    private long fileSizeLong;
    /**
     * 已下载多少
     */
    private long loadSize;
    /**
     * 下载速度，临时显示使用
     */
    private String mSpeed;
    /**
     * 完成下载需要的时间
     */
    private String mNeedtime;
    /**
     * 教材对应的视频
     */
    private String gjc_videoClassId;
    /**
     * 教材的词条
     */
    private String gjc_tpClassId;
    /**
     * 教材的评测
     */
    private String gjc_testId;
    /**
     * 文件保存的路径
     */
    private String savePath;

    /**
     * Returned as stored; nothing here falls back from filePath to this link, so choosing between
     * them is the caller's job.
     */
    public String getBakUrl() {
        return bakUrl;
    }

    public void setBakUrl(String bakUrl) {
        this.bakUrl = bakUrl;
    }

    /**
     * Only holds the digest; no hashing or comparison against downloaded data happens in this
     * class.
     */
    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * This is display text; the numeric size lives separately in fileSizeLong, and setting one
     * never updates the other, so both must be set to stay consistent.
     */
    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the raw code last passed to setState; this class defines no state constants and does
     * not check the range.
     */
    @Override
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public long getFileSizeLong() {
        return fileSizeLong;
    }

    public void setFileSizeLong(long fileSizeLong) {
        this.fileSizeLong = fileSizeLong;
    }

    /**
     * Not clamped to fileSizeLong. A caller deriving progress as loadSize divided by fileSizeLong
     * gets 2,500,000 / 10,000,000 = 25%, but must guard the default fileSizeLong of 0 before
     * setFileSizeLong is called.
     */
    @Override
    public long getLoadSize() {
        return loadSize;
    }

    public void setLoadSize(long loadSize) {
        this.loadSize = loadSize;
    }

    /**
     * Lists every field declared in this class but none from VideoBaseInfo, because
     * super.toString() is not called.
     */
    @Override
    public String toString() {
        return "BookInfo [edition=" + edition + ", lastTime=" + lastTime + ", fileSize=" + fileSize + ", filePath=" + filePath + ", pic=" + pic + ", grade=" + grade + ", subject=" + subject
                + ", publisher=" + publisher + ", teacher=" + teacher + ", fileExt=" + fileExt + ", moduleName=" + moduleName + ", classId=" + classId
                + ", content=" + content + ", md5=" + md5 + ", state=" + state + ", fileSizeLong=" + fileSizeLong + ", loadSize=" + loadSize
                + ", mSpeed=" + mSpeed + ", mNeedtime=" + mNeedtime + ", gjc_videoClassId=" + gjc_videoClassId + ", gjc_tpClassId=" + gjc_tpClassId
                + ", gjc_testId=" + gjc_testId + ", savePath=" + savePath + "]";
    }

    public String getGjc_videoClassId() {
        return gjc_videoClassId;
    }

    public void setGjc_videoClassId(String gjc_videoClassId) {
        this.gjc_videoClassId = gjc_videoClassId;
    }

    public String getGjc_testId() {
        return gjc_testId;
    }

    public void setGjc_testId(String gjc_testId) {
        this.gjc_testId = gjc_testId;
    }

    public String getGjc_tpClassId() {
        return gjc_tpClassId;
    }

    public void setGjc_tpClassId(String gjc_tpClassId) {
        this.gjc_tpClassId = gjc_tpClassId;
    }

    /**
     * These accessors use the name speed while the field is mSpeed (likewise needtime and
     * mNeedtime), so property-based and field-based mappers see different names.
     */
    public String getSpeed() {
        return mSpeed;
    }

    public void setSpeed(String speed) {
        mSpeed = speed;
    }

    public String getNeedtime() {
        return mNeedtime;
    }

    public void setNeedtime(String needtime) {
        mNeedtime = needtime;
    }

    /**
     * Local destination required by IDownLoadState, distinct from filePath, which holds the
     * download address.
     */
    @Override
    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
