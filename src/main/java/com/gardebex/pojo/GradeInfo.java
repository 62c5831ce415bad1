package com.gardebex.pojo;

/**
 * 年级 (gradeList of getGradeList): the server's {"id":int,"title":str} entry, read by Gson through the field names.
 */
public class GradeInfo {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
