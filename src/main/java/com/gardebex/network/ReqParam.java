package com.gardebex.network;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>@Description:请求参数: 接口名(type)加上按加入顺序排列的参数</p>
 * Values are stored as String.valueOf(value), so a null value becomes the text "null". toString()
 * gives "type?k1=v1&k2=v2" without URL-encoding: callers encode title/keyword themselves, and the
 * "ids" value already carries "&ids=" between the ids.
 */
public class ReqParam {

	private final String mType;
	private final LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
	/** 是否是试卷下载的请求 (enables the old-server fallback of getBookInfo) */
	private boolean mDownPager = false;

	public ReqParam(String type) {
		this.mType = type;
	}

	public String getType() {
		return mType;
	}

	/**
	 * Adding a key again replaces its value and keeps its first position.
	 */
	public synchronized void addParam(String key, Object value) {
		mParams.put(key, String.valueOf(value));
	}

	public synchronized String get(String key) {
		return mParams.get(key);
	}

	public synchronized void clean() {
		mParams.clear();
	}

	public boolean isDownPager() {
		return mDownPager;
	}

	public void setDownPager(boolean downPager) {
		this.mDownPager = downPager;
	}

	@Override
	public synchronized String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(mType).append('?');
		Iterator<Map.Entry<String, String>> iterator = mParams.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			builder.append(entry.getKey()).append('=').append(entry.getValue());
			if (iterator.hasNext()) {
				builder.append('&');
			}
		}
		return builder.toString();
	}
}
