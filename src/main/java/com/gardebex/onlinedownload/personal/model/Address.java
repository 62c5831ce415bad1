package com.gardebex.onlinedownload.personal.model;

/**
 * A located address: province, district and city names (null until set).
 */
public class Address {
	private String province;
	private String district;
	private String city;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
