/*
 * Works out the current region and passes it down the handler chain. If the base handler does not
 * take the request, handleRequest queues a "get_city" HttpReq whose runReq calls doRequest.
 * doRequest takes the region from the registered user's profile when no change is given, or from a
 * LocationInfo change. It stores the region in the fields and then forwards to the successor.
 * onResult reports the stored LocationInfo to the callback as "get_city".
 */
package com.gardebex.handler;

import com.gardebex.network.HttpReq;
import com.gardebex.network.HttpService;
import com.gardebex.network.ReqParam;
import com.gardebex.onlinedownload.personal.tools.PersonalInfo;
import com.gardebex.pojo.LocationInfo;

public class LocationReqHandler extends BaseReqHandler {

	/**
	 * -1 means no city is known; clean sets it back to this value.
	 */
	protected int mCityID = -1;
	private String mProviceId = "";
	private String mArea;// 北京-北京
	private String mCityName; // 北京
	private LocationInfo mLocationInfo;

	@Override
	public void clean() {
		super.clean();
		if (mLocationInfo != null) {
			mLocationInfo = null;
		}
		// Resets to empty strings, not null, so getArea and getCityName return "" until a new
		// region is read.
		mProviceId = "";
		mArea = "";
		mCityName = "";
		mCityID = -1;
	}

	/**
	 * 单例
	 */
	protected LocationReqHandler() {
	}

	private static class LocationReqHandlerHolder {
		private final static LocationReqHandler instance = new LocationReqHandler();
	}

	public static LocationReqHandler getInstance() {
		return LocationReqHandlerHolder.instance;
	}

	@Override
	public boolean handleRequest(final Object changed, final ReqParam params) {
		if (!super.handleRequest(changed, params)) {
			HttpReq req = new HttpReq(new ReqParam("get_city")) {

				@Override
				public Object runReq() throws Exception {
					// The successor's handleRequest therefore runs inside the queued request, not
					// directly from handleRequest.
					LocationReqHandler.this.doRequest(changed, params);
					return null;
				}
			};
			req.setCallBack(this);
			HttpService.getInstance().addImmediateReq(req);
		}
		return true;
	}

	private void doRequest(Object mChanged, ReqParam mParams) {
		// 判断 个人中心数据是否可用
		if (mChanged == null && PersonalInfo.isUserRegistered(mContext)) {
			// 获取城市名称
			mArea = PersonalInfo.getArea(mContext);
			mCityName = getCityName(mArea);
			// Integer.valueOf throws NumberFormatException when the stored city id is not a
			// decimal integer.
			mCityID = Integer.valueOf(PersonalInfo.getCityId(mContext));
			mProviceId = "";
			LocationInfo locationInfo = new LocationInfo(mCityID, mProviceId,
					mArea, mCityName);
			// The fields are filled before the successor runs, so later handlers can read them
			// through getInstance; PressReqHandler does this.
			mLocationInfo = locationInfo;
			System.out.println("=====个人中心有数据====" + mArea);
			mSuccessor.handleRequest(null, mParams);
		} else if (mChanged != null && mChanged instanceof LocationInfo) {// 地区变化
			// 有数据 直接使用 不联网
			mArea = ((LocationInfo) mChanged).getArea();
			mCityName = getCityName(mArea);
			mCityID = ((LocationInfo) mChanged).getCityID();
			mProviceId = ((LocationInfo) mChanged).getProviceId();
			mLocationInfo = (LocationInfo) mChanged;
			System.out.println("=====jyeeo切换数据====");
			mSuccessor.handleRequest(mChanged, mParams);
		} else {
			// When neither source applies, the successor gets null and the previously stored
			// region is left unchanged.
			mSuccessor.handleRequest(null, mParams);
			System.out.println("###=====个人中心没有数据");
		}
	}

	@Override
	protected void setCallBack(String type, Object object) {
		if (mHandlerCallBack != null) {
			mHandlerCallBack.onHandlerCallBack(type, object);
		}
	}

	@Override
	public boolean onResult(String type, Object object) {
		if (!super.onResult(type, object)) {
			// 回调当前地区信息
			setCallBack("get_city", mLocationInfo);
			return super.onResult(type, object);
		}
		return true;
	}

	public int getCityID() {
		return mCityID;
	}

	public void setCityID(int mCityID) {
		this.mCityID = mCityID;
	}

	public String getProviceId() {
		return mProviceId;
	}

	public void setProviceId(String mProviceId) {
		this.mProviceId = mProviceId;
	}

	public String getArea() {
		return mArea;
	}

	public void setArea(String mArea) {
		this.mArea = mArea;
	}

	public String getCityName() {
		return mCityName;
	}

	public void setCityName(String mCityName) {
		this.mCityName = mCityName;
	}

	public LocationInfo getLocationInfo() {
		return mLocationInfo;
	}

	public void setLocationInfo(LocationInfo mLocationInfo) {
		this.mLocationInfo = mLocationInfo;
	}

	/**
	 * 北京-北京 获取地区 去掉”-“后内容
	 */
	public static String getCityName(String area) {
		// Keeps only the text before the first '-'. For example, "abc-def" gives "abc" and "-x"
		// gives "". Text without a dash, and null or empty input, are returned unchanged.
		if (area != null && area.length() > 0) {
			int start = 0;
			int end = area.indexOf('-');
			if (end > -1) {
				area = area.substring(start, end);
			}
		}
		return area;
	}

}
