package com.gardebex.pojo.video;

/**
 * Common base of BookInfo and ChapterInfo: the server's id and title, plus the list-tree state of
 * the video screens (child flag, expanded flag, depth). Only id and title come from the JSON; the
 * tree state is transient. Subclasses declare their own fields, so no field name here may repeat
 * one of theirs (Gson rejects duplicate field names).
 */
public class VideoBaseInfo {
    private int id;
    private String title;
    private transient boolean hasChild;
    private transient boolean expand;
    private transient int level;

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

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
