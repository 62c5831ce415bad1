/*
 * Wraps a ModelInfo list held in field moduleList but exposed as subjectInfoList; null until set.
 */
package com.gardebex.pojo;

import java.util.List;

public class SubjectInfoModel {
    private List<ModelInfo> moduleList;

    public void setSubjectInfoList(List<ModelInfo> subjectInfoList) {
        this.moduleList = subjectInfoList;
    }

    public List<ModelInfo> getSubjectInfoList() {
        return moduleList;
    }
}
