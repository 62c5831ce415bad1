package com.gardebex.onlinedownload.personal.network;

import com.gardebex.onlinedownload.personal.model.LocationDataWorker;

/**
 * Calls of the map service's web API.
 */
public class NetworkApi {
	/** Reverse geocoding: coordinates to an address. */
	public static final String GEOCODER_URL = "http://api.map.baidu.com/geocoder/v2/";

	/**
	 * Reverse-geocodes lat/lng; the answer (in the given output format, e.g. "json") holds
	 * result.addressComponent with province, city and district. Returns "" when the request fails.
	 */
	public static String getDataFromNetwork(String lat, String lng, String output) {
		String url = GEOCODER_URL + "?ak=" + LocationDataWorker.KEY + "&location=" + lat + "," + lng
				+ "&output=" + output;
		return NetworkBase.getJsonByUrl(url);
	}
}
