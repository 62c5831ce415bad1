/*
 * Carries one comment as plain mutable fields: resource id, author name, score, text and date. The
 * getters and setters read and write them with no checks, so any field may be null until it is
 * set.
 */
package com.vallenix.comment.pojo;

/**
 * One comment on a resource. The field names are the JSON keys of "resourceInformation" entries
 * and the form fields of commitResource.
 */
public class CMCommentContent implements CMTypeFactory {
    private String resourceId;
    private String userName;
    /**
     * Stays 0 when no score has been set.
     */
    private float userScore;
    private String commentText;
    /** yyyy-MM-dd */
    private String commentTime;

    /**
     * Returns the id as stored, so it is null until setResourceId is called.
     */
    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public float getUserScore() {
        return userScore;
    }

    public void setUserScore(float userScore) {
        this.userScore = userScore;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public String getCommentTime() {
        return commentTime;
    }

    /**
     * Stores the text unchanged; the date format is not checked here.
     */
    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }
}
