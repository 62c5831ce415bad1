/*
 * Acts as the grade link in the filter chain. When a school, a module or nothing has changed, it
 * fetches the grade list. When a GradeInfo is chosen, it stores the choice and forwards it without
 * a network call. After a fetch, onResult picks a default grade and writes its id into the shared
 * params as "gradeId". It also updates ModuleParam's school type and starts the next handler.
 */
package com.gardebex.handler;

import com.gardebex.global.ModuleParam;
import com.gardebex.network.HttpReq;
import com.gardebex.network.HttpService;
import com.gardebex.network.ReqParam;
import com.gardebex.networkdata.ReadJson;
import com.gardebex.onlinedownload.personal.tools.PersonalInfo;
import com.gardebex.pojo.GradeInfo;
import com.gardebex.pojo.ModelInfo;
import com.gardebex.pojo.SchoolInfo;
import com.gardebex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/** 处理完成从网络抓取GradeInfo,再传递给下一个类的类 ,可以拦截 */
public class GradeReqHandler extends BaseReqHandler {
	private ReqParam mParams;

	private static class GradeReqHandlerHolder {
		/**
		 * Created lazily on the first getInstance call; all callers share its grade list and last
		 * selection.
		 */
		private static final GradeReqHandler instance = new GradeReqHandler();
	}

	public static GradeReqHandler getInstance() {
		return GradeReqHandlerHolder.instance;
	}

	protected GradeReqHandler() {};

	/**
	 * 以下代码为处理请求以及触发下一个但可以 拦截，在不该这个handler时
	 * */
	// 拦截.
	@Override
	public boolean handleRequest(Object changed, ReqParam params) {
		// Kept so doRequest and the later onResult use this request's params.
		mParams = params;
		if (!super.handleRequest(changed, params)) {
			// 先判断从哪儿过来
			if (changed instanceof SchoolInfo) {
				doRequest();
			}else if(changed instanceof GradeInfo){
				// Records the user's pick so that the next fetch keeps it as the default.
				mParams.addParam("gradeId", Integer.valueOf(((GradeInfo) changed).getId()));
				mLastGradeInfo = (GradeInfo) changed;
				mSuccessor.handleRequest(changed, mParams);
			}else if(changed instanceof ModelInfo){
				//模块变化后重新请求年级列表
				doRequest();
			}
			else {// 说明是第一次
				// Any other change type, including null, triggers a fresh grade fetch.
				doRequest();
			}
		}
		return true;
	}

	// 完成初始化请求
	private void doRequest() {
		// 生成Req
		ReqParam reqParam = new ReqParam("getGradeList");
		reqParam.addParam("machineId", mParams.get("machineId"));
		reqParam.addParam("packageName", mParams.get("packageName"));
		reqParam.addParam("devicemodel", mParams.get("devicemodel"));
		reqParam.addParam("deviceosversion", mParams.get("deviceosversion"));
		reqParam.addParam("versionName", mParams.get("versionName"));
		reqParam.addParam("module", mParams.get("module"));
		reqParam.addParam("gradeType", mParams.get("gradeType"));
		HttpReq httpReq = new HttpReq(reqParam) {

			@Override
			protected Object processResponse(Object result) throws Exception {
				return ReadJson.getGradeList(result.toString());
			}
		};
		httpReq.setCallBack(this);
		HttpService.getInstance().addImmediateReq(httpReq);

	}

	// 完成从网络请求的结果，并传给下一个
	@Override
	public boolean onResult(String methodName, Object obj) {
		// When the base class reports an error, no grade is chosen and the next handler is not
		// called.
		if (super.onResult(methodName, obj))
			return true;
		setGrade((List<GradeInfo>) obj);
		// 设定一个默认年级
		GradeInfo defaultGradeInfo = getDefaultGrade();
		// Falls back to the first grade when no default is found, so gradeId is always set for a
		// non-empty list.
		if (mGrade != null && mGrade.size() > 0) {
			if (defaultGradeInfo != null) {
				mParams.addParam("gradeId", Integer.valueOf(defaultGradeInfo.getId()));
				mLastGradeInfo = defaultGradeInfo;
			} else {
				mParams.addParam("gradeId", Integer.valueOf(mGrade.get(0).getId()));
				mLastGradeInfo = mGrade.get(0);
			}
			setCallBack(methodName, obj);
			// The school type is derived from the chosen grade's title through Utils.
			ModuleParam.getInstance().setSchoolType(Utils.getSchoolTypeIntByGrade(mContext, mLastGradeInfo.getTitle()));
			mSuccessor.handleRequest(defaultGradeInfo, mParams);
		} else {//返回数据出错
			// A null or empty list clears the selection and forwards null, so later handlers still
			// run without a grade.
			System.out.println("======获得年级出错=======");
			mLastGradeInfo = null;
			mGrade = null;
			setCallBack(methodName, obj);
			mSuccessor.handleRequest(null, mParams);
		}
		return true;
	}

	/** 清空资源 */
	@Override
	public void clean() {
		// Clears the list in place, so any list previously returned by getGrade is emptied too.
		if (mGrade != null) {
			mGrade.clear();
		}

		mLastGradeInfo = null;


		super.clean();
	}

	private List<GradeInfo> mGrade = new ArrayList<GradeInfo>();

	private GradeInfo mLastGradeInfo;// 上一次选择的年级

	public String getGradeId() {// 获得上一次id
		return mLastGradeInfo != null ? String.valueOf(mLastGradeInfo.getId())
				: null;
	}

	public String getGradeName() {// 获得上一个名字
		return mLastGradeInfo != null ? String
				.valueOf(mLastGradeInfo.getTitle()) : null;
	}

	/**
	 * A previous selection wins even if it is absent from the new list. Otherwise the first grade
	 * whose title matches the registered user's grade, ignoring case, is used. For an unregistered
	 * user userGrade stays null, nothing matches, and null is returned.
	 */
	private GradeInfo getDefaultGrade() {// 得到用户上一次第的年级
		GradeInfo defaultGradeInfo = null;
		if (mLastGradeInfo != null) {
			defaultGradeInfo = mLastGradeInfo;
		} else if (mGrade != null && !mGrade.isEmpty()) {
			for (GradeInfo item : mGrade) {
				String userGrade = null;
				if (PersonalInfo.isUserRegistered(mContext)) {
					userGrade = PersonalInfo.getCurrentGrade(mContext);//返回'年级'
				}

				if (item.getTitle().equalsIgnoreCase(userGrade)) {
					defaultGradeInfo = item;
					break;
				}
			}
		}
		return defaultGradeInfo;
	}

	public List<GradeInfo> getGrade() {
		return mGrade;
	}

	public void setGrade(List<GradeInfo> mGrade) {
		this.mGrade = mGrade;
	}

	public GradeInfo getLastGradeInfo() {
		return mLastGradeInfo;
	}

	public void setLastGradeInfo(GradeInfo mLastGradeInfo) {
		this.mLastGradeInfo = mLastGradeInfo;
	}
}
