/*
 * Holds a compression status and a picture path, which BaseReserverUtils stores as JSON in
 * DownloadInfo's reserver string.
 */
package com.gardebex.dm.bean;

public class BaseReserver {
	int compressStatus;
	String picPath;

	public int getCompressStatus() {
		return compressStatus;
	}

	public void setCompressStatus(int compressStatus) {
		this.compressStatus = compressStatus;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
}
