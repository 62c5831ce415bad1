/*
 * Wraps a SiftInfo list held in field pressList and exposed as siftInfoList; null until set.
 */
package com.gardebex.pojo;

import java.util.List;

public class SiftModel {
    private List<SiftInfo> pressList;

    public List<SiftInfo> getSiftInfoList() {
        return pressList;
    }

    public void setSiftInfoList(List<SiftInfo> siftInfoList) {
        this.pressList = siftInfoList;
    }
}
