/*
 * Fetches the presses available for the chosen module, grade and subject, and picks one as the
 * "pressId" for the successor. handleRequest saves the parameters. A grade change, a subject
 * change or a null first call sends a "getPressForSifting" request, while a SiftInfo choice is
 * forwarded at once. The request's requestPress hook stores the fetched list and looks up a
 * preferred press name from the user profile or the province table. onResult then forwards that
 * press, the first press, or null when the list is empty.
 */
package com.gardebex.handler;

import android.text.TextUtils;

import com.gardebex.network.HttpReq;
import com.gardebex.network.HttpService;
import com.gardebex.network.ReqParam;
import com.gardebex.networkdata.ReadJson;
import com.gardebex.onlinedownload.personal.tools.PersonalInfo;
import com.gardebex.personal.database.GetDataApi;
import com.gardebex.pojo.GradeInfo;
import com.gardebex.pojo.LocationInfo;
import com.gardebex.pojo.SchoolInfo;
import com.gardebex.pojo.SiftInfo;
import com.gardebex.pojo.SiftSubjectInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class PressReqHandler extends BaseReqHandler {

	private SiftInfo mLastSiftInfo;
	private List<SiftInfo> mPress;// 联网获取
	private ReqParam mParams;
	/**
	 * This is the preferred press name; getDefaultPress compares press titles against it.
	 */
	private String mSubjectPerson;

	@Override
	public void clean() {
		if (mPress != null) {
			mPress.clear();
		}
		if (mLastSiftInfo != null) {
			mLastSiftInfo = null;
		}
	}

	/**
	 * 单例
	 */
	protected PressReqHandler() {
		mPress = new ArrayList<>();
	}

	private static class PressReqHandlerHolder {
		private final static PressReqHandler instance = new PressReqHandler();
	}

	public static PressReqHandler getInstance() {
		return PressReqHandlerHolder.instance;
	}

	@Override
	public boolean handleRequest(final Object changed, final ReqParam params) {
		// 保存当前出版社参数
		mParams = params;
		// Other change types, and requests the base handler accepts, leave the state unchanged;
		// true is returned either way.
		if (!super.handleRequest(changed, params)) {
			// 由本地改变
			if (changed instanceof GradeInfo) {
				// 联网请求
				doRequest();
			} else if (changed instanceof SiftInfo) { // 选中出版社 直接传给下一级
				mParams.addParam("pressId", ((SiftInfo) changed).getId());
				mLastSiftInfo = (SiftInfo) changed;
				mSuccessor.handleRequest(changed, mParams);
			} else if (changed == null) {// 第一次获取默认出版社
				// 联网请求
				doRequest();
			} else if (changed instanceof SiftSubjectInfo) {
				// 联网请求
				doRequest();
			}
		}
		return true;
	}

	private void doRequest() {
		ReqParam param = new ReqParam("getPressForSifting");
		// Nine values are copied from the saved parameters, including "module", which
		// ModuleReqHandler adds, so handleRequest must have set mParams before this runs.
		param.addParam("machineId", mParams.get("machineId"));
		param.addParam("packageName", mParams.get("packageName"));
		param.addParam("devicemodel", mParams.get("devicemodel"));
		param.addParam("deviceosversion", mParams.get("deviceosversion"));
		param.addParam("versionName", mParams.get("versionName"));
		param.addParam("module", mParams.get("module"));
		param.addParam("gradeId", mParams.get("gradeId"));
		param.addParam("subjectId", mParams.get("subjectId"));
		// 是否请求出版社
		param.addParam("istb", mParams.get("istb"));
		HttpReq req = new HttpReq(param) {

			@Override
			protected Object processResponse(Object response) throws Exception {
				return ReadJson.getPressList(response.toString());
			}

			@Override
			protected Object requestPress(Object pressObject) {
				// 返回出版社数据
				if (pressObject != null && pressObject instanceof List) {
					// The list and the preferred name are stored before the base hook runs;
					// getDefaultPress depends on mSubjectPerson.
					setPress((List<SiftInfo>) pressObject);
					mSubjectPerson = getPersonalPress();
				}
				return super.requestPress(pressObject);
			}
		};
		req.setCallBack(this);
		HttpService.getInstance().addImmediateReq(req);
	}

	@Override
	public boolean onResult(String type, Object object) {

		if (!super.onResult(type, object)) {
			// 联网获取 拿默认数据
			setPress((List<SiftInfo>) object);
			SiftInfo mInfo = getDefaultPress();
			if (mPress != null && mPress.size() > 0) {
				if (mInfo != null) {// 替代默认出版社
					mParams.addParam("pressId", mInfo.getId());
					mLastSiftInfo = mInfo;
					setCallBack(type, object);
					mSuccessor.handleRequest(mLastSiftInfo, mParams);
				} else {
					// 默认取第一个
					mParams.addParam("pressId", mPress.get(0).getId());
					mLastSiftInfo = mPress.get(0);
					setCallBack(type, object);
					mSuccessor.handleRequest(mLastSiftInfo, mParams);
				}
			} else {// 处理空数据
				// An empty fetch sets mPress to null, so getPress returns null until the next
				// fetch. The successor is still called, with null.
				mLastSiftInfo = null;
				mPress = null;
				setCallBack(type, object);
				mSuccessor.handleRequest(null, mParams);
				System.out.println("=======出版社是空的========="
						+ mParams.toString());
			}
		}
		return true;
	}

	private SiftInfo getDefaultPress() {
		if (mPress != null && mPress.size() > 0) {
			// is never changes. So once a preferred name is known and no title matches, the first
			// press is returned. For example, titles [A, B] give B for the name B, A for the name
			// C, and null for an empty name; onResult turns that null into A as well.
			int is = 0;
			String type = mSubjectPerson;
			Iterator<SiftInfo> iterator = mPress.iterator();
			while (iterator.hasNext()) {
				SiftInfo pressInfo = iterator.next();
				if (TextUtils.isEmpty(type)) {
					return null;
				}
				if (pressInfo.getTitle().equals(type)) {
					return pressInfo;
				}
			}
			if (is == 0) {
				return mPress.get(0);
			}
		}
		return null;
	}

	/**
	 * 获取当前默认个人中心出版社
	 */
	protected String getPersonalPress() {
		String type = null;
		// Needs a selected subject and a stored location from the other handler singletons, so
		// those handlers must have run earlier; otherwise this returns null.
		if (SubjectReqHandler.getInstance().getLastSubjectInfo() != null) {
			LocationInfo locationInfo = LocationReqHandler.getInstance()
					.getLocationInfo();
			if (locationInfo != null) {
				String provinceId = null;// 省份
				String districtId = "";// 学校ID
				SchoolInfo mInfo = SchoolReqHandler.getInstance()
						.getSchoolInfo();
				if (mInfo != null) {
					districtId = mInfo.getPersonalSchoolId();
				}
				String grade = GradeReqHandler.getInstance().getGradeName();// 年级
				String gradeId = GetDataApi.getGradeId(mContext, grade);// 年级ID
				String subject = SubjectReqHandler.getInstance()
						.getLastSubjectInfo().getTitle();// 科目
				// 获取用户中心的默认出版社---获取保存到本地数据库的数据
				if (mInfo != null
						&& PersonalInfo.isUserRegistered(mContext)
						&& mInfo.getPersonalSchool().equals(
								PersonalInfo.getSchool(mContext))
						// 判断地区
						&& locationInfo.getArea().equals(
								PersonalInfo.getArea(mContext))
						// 判断年级
						&& PersonalInfo.getCurrentGrade(mContext).equals(grade)) {
					// Profile presses are used only for a registered user whose school, area and
					// grade all equal the current selections. The map is keyed by subject title. A
					// missing subject returns null, while a null map falls through to the province
					// table.
					LinkedHashMap<String, String> userPress = PersonalInfo
							.getUserSubjectPress(mContext);
					if (userPress != null) {
						return userPress.get(subject);
					}
				}
				// 获取省级数据库中的默认出版社
				provinceId = locationInfo.getProviceId();
				// The province lookup uses the location's province id, the school's personal id
				// (empty when there is no school), and the grade id derived from the grade name.
				HashMap<String, String> subjectPressList = GetDataApi
						.getSubjectPressList(mContext, provinceId, districtId,
								gradeId);
				mSubjectPerson = subjectPressList != null ? subjectPressList
						.get(subject) : null;
				// If the province lookup gives null, no press name is returned.
				type = mSubjectPerson;
			}
		}
		return type;
	}

	public String getPressName() {
		// Returns null when no press is selected, which includes after clean or after an empty
		// fetch.
		return mLastSiftInfo != null ? mLastSiftInfo.getTitle() : null;
	}

	public String getPressId() {
		return mLastSiftInfo != null ? String.valueOf(mLastSiftInfo.getId())
				: null;
	}

	public List<SiftInfo> getPress() {
		return mPress;
	}

	public void setPress(List<SiftInfo> mPress) {
		this.mPress = mPress;
	}

	public SiftInfo getLastSiftInfo() {
		return mLastSiftInfo;
	}

	public void setLastSiftInfo(SiftInfo mLastSiftInfo) {
		this.mLastSiftInfo = mLastSiftInfo;
	}

}
