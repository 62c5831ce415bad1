/*
 * Carries a city's numeric id with its province id, area and city name. The constructor sets all
 * four together, and each can be changed individually afterwards through its setter.
 */
package com.gardebex.pojo;

/**
 * mCityID is protected while the other fields are private, so subclasses can read and write the
 * city id directly but reach the province, area and name only through accessors.
 */
public class LocationInfo {
    /**
     * 市编号
     */
    protected int mCityID;
    /**
     * 省编号
     */
    private String mProviceId;
    /**
     * 地区
     */
    private String mArea;
    /**
     * 城市名称
     */
    private String mCityName;

    public LocationInfo(int cityID, String proviceId, String area, String cityName) {
        this.mCityID = cityID;
        this.mProviceId = proviceId;
        this.mArea = area;
        this.mCityName = cityName;
    }

    public int getCityID() {
        return mCityID;
    }

    public void setCityID(int cityID) {
        this.mCityID = cityID;
    }

    public String getProviceId() {
        return mProviceId;
    }

    public void setProviceId(String proviceId) {
        this.mProviceId = proviceId;
    }

    public String getArea() {
        return mArea;
    }

    public void setArea(String area) {
        this.mArea = area;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        this.mCityName = cityName;
    }
}
