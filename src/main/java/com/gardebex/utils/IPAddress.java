package com.gardebex.utils;

/**
 * The "address" object of the getCityByIp answer (SiftingHttpUtil), read by Gson: where the device's IP address
 * lies.
 */
public class IPAddress {
	private String province;
	private String city;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
