package com.gardebex.pojo;

/**
 * 出版社 (pressList of getPressForSifting): the server's {"id":int,"title":str} entry, read by Gson through the field names.
 */
public class SiftInfo {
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
