/*
 * Acts as the subject link in the filter chain. A location, grade or module change, or no change,
 * fetches the subject list, filtered by grade and the "istb" flag. A chosen SiftSubjectInfo is
 * written as "subjectId" and forwarded directly. After a fetch, onResult keeps the previous
 * subject when it is still listed, or otherwise takes the configured default or the first entry,
 * and then starts the next handler.
 */
package com.gardebex.handler;

import android.text.TextUtils;

import com.gardebex.global.ModuleParam;
import com.gardebex.network.HttpReq;
import com.gardebex.network.HttpService;
import com.gardebex.network.ReqParam;
import com.gardebex.networkdata.ReadJson;
import com.gardebex.pojo.GradeInfo;
import com.gardebex.pojo.LocationInfo;
import com.gardebex.pojo.ModelInfo;
import com.gardebex.pojo.SiftSubjectInfo;

import java.util.ArrayList;
import java.util.List;

/** 处理完成从网络抓取SiftSubjectInfo,再传递给下一个类的类 ,可以拦截 */
public class JuniorSubjectReqHandler extends BaseReqHandler {

	private ReqParam mParams;
	
	@Override
	public void clean() {
		// Cleans the shared mParams as well, which also affects other handlers holding the same
		// object.
		if (mSubject!=null) {
			mSubject.clear();
		}
		if (mLastSubjectInfo!=null) {
			mLastSubjectInfo=null;
		}
		if (mParams!=null) {
			mParams.clean();
		}
	}
	
	/**
	 * 以下代码为处理请求以及触发下一个但可以 拦截，在不该这个handler时
	 * */
	// 拦截.
	@Override
	public boolean handleRequest(Object changed, ReqParam params) {
		// Change types not listed below do nothing, but the method still returns true.
		mParams = params;
		if (!super.handleRequest(changed, params)) {
			if (changed instanceof LocationInfo) {
				doRequest();
			}else if (changed instanceof GradeInfo) {
				doRequest();
			}else if (changed instanceof ModelInfo) {
				doRequest();
			}else if (changed instanceof SiftSubjectInfo) {
				mParams.addParam("subjectId", Integer.valueOf(((SiftSubjectInfo) changed).getId()));
				mLastSubjectInfo = (SiftSubjectInfo) changed;
				mSuccessor.handleRequest(changed, mParams);
			}
			else if (changed == null) {
				//初始化时请求科目列表；
					doRequest();
			}
		}
		return true;
	}

	// 完成初始化请求
	private void doRequest() {
		// 生成Req
		ReqParam reqParam = new ReqParam("getSubjectForSifting");
		reqParam.addParam("machineId", mParams.get("machineId"));
		reqParam.addParam("packageName", mParams.get("packageName"));
		reqParam.addParam("devicemodel", mParams.get("devicemodel"));
		reqParam.addParam("deviceosversion", mParams.get("deviceosversion"));
		reqParam.addParam("versionName", mParams.get("versionName"));
		reqParam.addParam("module", mParams.get("module"));
		reqParam.addParam("gradeType", mParams.get("gradeType"));
		// Sends the gradeId chosen by the grade handler and the istb flag, so the subject list
		// depends on both.
		reqParam.addParam("gradeId", mParams.get("gradeId"));
		reqParam.addParam("istb", mParams.get("istb"));
		HttpReq httpReq = new HttpReq(reqParam) {

			@Override
			protected Object processResponse(Object result) throws Exception {

				return ReadJson.getSubjectList(result.toString());
			}
		};
		httpReq.setCallBack(this);
		HttpService.getInstance().addImmediateReq(httpReq);

	}

	// 完成从网络请求的结果，并传给下一个
	@Override
	public boolean onResult(String methodName, Object obj) {
		// On a network or timeout error no subject is chosen and the chain stops.
		if (super.onResult(methodName, obj))
			return true;
		setSubject((List<SiftSubjectInfo>) obj);
		// 设定一个默认科目
		SiftSubjectInfo defaultInfo = getDefaultSubject();
		// A null default falls back to the first subject, so subjectId is always set for a
		// non-empty list.
		if (mSubject!=null && mSubject.size() > 0) {
			if (defaultInfo != null) {
				mParams.addParam("subjectId", Integer.valueOf(defaultInfo.getId()));
				mLastSubjectInfo = defaultInfo;
			} else {
				mParams.addParam("subjectId", Integer.valueOf(mSubject.get(0).getId()));
				mLastSubjectInfo = mSubject.get(0);
			}
			setCallBack(methodName, obj);
			mSuccessor.handleRequest(mLastSubjectInfo, mParams);
		}else {
			// A null or empty list clears the selection, sets mSubject to null and forwards null,
			// so getSubject can return null afterwards.
			System.out.println("======获得科目出错=======");
			mLastSubjectInfo = null;
			mSubject = null;
			setCallBack(methodName, obj);
			mSuccessor.handleRequest(null, mParams);
		}
		return true;
	}
	
	private List<SiftSubjectInfo> mSubject = new ArrayList<SiftSubjectInfo>();

	private SiftSubjectInfo mLastSubjectInfo;// 上一次选择的科目

	/**
	 * With no previous choice, returns the subject whose title equals ModuleParam's default
	 * subject name, or null when that name is empty or not found. With a previous choice, matches
	 * by id and otherwise returns the first item. For example, previous id 5 and new ids [3, 7]
	 * return the subject with id 3.
	 */
	private SiftSubjectInfo getDefaultSubject() {
		if ((mSubject!=null && !mSubject.isEmpty()) ) {
			if (mLastSubjectInfo==null) {
				for (SiftSubjectInfo item : mSubject) {
					String subject = ModuleParam.getInstance().getDefaultSubjectName();
					if (TextUtils.isEmpty(subject)) {
						return null;
					}
					if (item.getTitle().equals(subject) ) {
						return item;
					}
				}
			}else {
				for (SiftSubjectInfo item : mSubject) {
					if (item.getId()==mLastSubjectInfo.getId()) {
						return item;
					}
				}
				return mSubject.get(0);
			}

		}
		return null;
	}

	/**
	 * Returns the id as text, or null when no subject is selected.
	 */
	public String getSubjectId() {// 获得上一次id
		return mLastSubjectInfo != null ? String
				.valueOf(mLastSubjectInfo.getId()) : null;
	}

	public List<SiftSubjectInfo> getSubject() {
		return mSubject;
	}

	public void setSubject(List<SiftSubjectInfo> mGrade) {
		this.mSubject = mGrade;
	}

	public SiftSubjectInfo getLastSubjectInfo() {
		return mLastSubjectInfo;
	}

	public void setLastSubjectInfo(SiftSubjectInfo mLastGradeInfo) {
		this.mLastSubjectInfo = mLastGradeInfo;
	}

}
