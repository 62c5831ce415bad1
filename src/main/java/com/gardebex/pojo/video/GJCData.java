/*
 * Carries three string ids and converts them to and from JSON with Gson, which uses the field
 * names, gjc_ prefix included, as the JSON keys.
 */
package com.gardebex.pojo.video;

import com.google.gson.Gson;

public class GJCData {
    public GJCData(String videoClassId, String tpClassId, String testId ){
        this.gjc_videoClassId = videoClassId;
        this.gjc_tpClassId = tpClassId;
        this.gjc_testId = testId;
    }
    private String gjc_videoClassId;
    private String gjc_tpClassId;
    private String gjc_testId;

    public String toJson(){
        Gson gson = new Gson();
        // Serializes a new instance built from the getters; it holds the same three field values,
        // so it gives the same JSON as this instance.
        return gson.toJson(new GJCData(getGjc_videoClassId(),getGjc_tpClassId(),getGjc_testId()));
    }

    public static GJCData toObject(String json){
        Gson gson = new Gson();
        // Gson fills the private fields directly, so setters are not called; any key that does not
        // match a field name is ignored.
        return gson.fromJson(json,GJCData.class);
    }

    public String getGjc_videoClassId() {
        return gjc_videoClassId;
    }

    public void setGjc_videoClassId(String gjc_videoClassId) {
        this.gjc_videoClassId = gjc_videoClassId;
    }

    public String getGjc_tpClassId() {
        return gjc_tpClassId;
    }

    public void setGjc_tpClassId(String gjc_tpClassId) {
        this.gjc_tpClassId = gjc_tpClassId;
    }

    public String getGjc_testId() {
        return gjc_testId;
    }

    public void setGjc_testId(String gjc_testId) {
        this.gjc_testId = gjc_testId;
    }
}
