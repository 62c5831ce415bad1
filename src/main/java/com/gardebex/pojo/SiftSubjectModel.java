/*
 * Wraps a SiftSubjectInfo list; field and accessors share the name subjectList, and the getter
 * returns null until set.
 */
package com.gardebex.pojo;

import java.util.List;

public class SiftSubjectModel {
    private List<SiftSubjectInfo> subjectList;

    public List<SiftSubjectInfo> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(List<SiftSubjectInfo> subjectList) {
        this.subjectList = subjectList;
    }
}
