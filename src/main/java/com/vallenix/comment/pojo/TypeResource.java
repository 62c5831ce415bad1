/*
 * Holds six string facts about a resource, with getters and setters that store and return values
 * unchanged. Callers must test both for the text "null" and for a Java null.
 */
package com.vallenix.comment.pojo;

/**
 * The facts shown for a resource on the comment screen. Missing values arrive as the text "null".
 */
public class TypeResource implements CMTypeFactory {
    private String grade;    // 年级
    private String subject;    // 学科
    private String publish;    // 出版社
    /**
     * Kept as a string, not a number, so whatever size text the data carries is passed through
     * untouched.
     */
    private String fileSize;    // 文件大小
    private String title;    // 文件标题
    private String fileext;    // 文件格式

    /**
     * No conversion happens in any getter, so a value of "null" comes back as that four-letter
     * text.
     */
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

    public String getPublish() {
        return publish;
    }

    public void setPublish(String publish) {
        this.publish = publish;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileext() {
        return fileext;
    }

    public void setFileext(String fileext) {
        this.fileext = fileext;
    }
}
