/*
 * Pairs a comment list with an overall score, both filled through setters.
 */
package com.vallenix.comment.pojo;

import java.util.List;

/**
 * The loaded comments of a resource together with its overall score.
 */
public class CMCommentListAndScore implements CMTypeFactory {
    /**
     * Null until setCommentContentList is called; the setter keeps the caller's list object
     * itself.
     */
    private List<CMCommentContent> commentContentList;
    /**
     * 0 until it is set.
     */
    private float totalScore;

    public List<CMCommentContent> getCommentContentList() {
        return commentContentList;
    }

    public void setCommentContentList(List<CMCommentContent> commentContentList) {
        this.commentContentList = commentContentList;
    }

    public float getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(float totalScore) {
        this.totalScore = totalScore;
    }
}
