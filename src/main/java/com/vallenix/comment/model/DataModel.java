/*
 * Contract for a data source that fills itself from local values and from the network in two
 * separate steps.
 */
package com.vallenix.comment.model;

public interface DataModel {
    public void loadLocalData();

    public void loadNetData();

}
