/*
 * Holds one page of comments returned by the network fetch: the comment entries plus an integer
 * total record count. The data model shown here reads only the comment list.
 */
package com.vallenix.comment.pojo;

import java.util.List;

public class BeanComment {
    private int totalRecord;

    public List<CMCommentContent> getResourceInformation() {
        return resourceInformation;
    }

    public void setResourceInformation(List<CMCommentContent> resourceInformation) {
        this.resourceInformation = resourceInformation;
    }

    public int getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(int totalRecord) {
        this.totalRecord = totalRecord;
    }

    private List<CMCommentContent> resourceInformation;

}
