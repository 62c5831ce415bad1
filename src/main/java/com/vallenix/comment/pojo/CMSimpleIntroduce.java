package com.vallenix.comment.pojo;

/**
 * The short introduction (HTML text) of a resource.
 */
public class CMSimpleIntroduce implements CMTypeFactory {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
