/*
 * Wraps a GradeInfo list held in gradeList but exposed as gradeInfoList; null until set.
 */
package com.gardebex.pojo;

import java.util.List;

public class GradeInfoModel {
    private List<GradeInfo> gradeList;

    public void setGradeInfoList(List<GradeInfo> gradeInfoList) {
        this.gradeList = gradeInfoList;
    }

    public List<GradeInfo> getGradeInfoList() {
        return gradeList;
    }
}
