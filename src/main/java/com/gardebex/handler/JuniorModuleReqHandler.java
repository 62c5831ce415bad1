/*
 * Acts as the module link in the filter chain. A location or school change, or no change at all,
 * fetches the module list. A chosen ModelInfo is written to the shared params as "module" and
 * forwarded without a fetch. After a fetch, onResult uses only the module whose title equals
 * ModuleParam's module name. If there is no such module, it forwards null, so later handlers run
 * without a module.
 */
package com.gardebex.handler;

import com.gardebex.global.ModuleParam;
import com.gardebex.network.HttpReq;
import com.gardebex.network.HttpService;
import com.gardebex.network.ReqParam;
import com.gardebex.networkdata.ReadJson;
import com.gardebex.pojo.LocationInfo;
import com.gardebex.pojo.ModelInfo;
import com.gardebex.pojo.SchoolInfo;

import java.util.ArrayList;
import java.util.List;

/** 处理完成从网络抓取ModelInfo,再传递给下一个类的类 ,可以拦截 */
public class JuniorModuleReqHandler extends BaseReqHandler {
	private ReqParam mParams;
	public ReqParam getReqParam(){
		return mParams;
	}
	public void setReqParam(ReqParam mParam){
		this.mParams=mParam;
	}
	@Override
	public boolean handleRequest(Object changed, ReqParam params) {
		// Change types not tested below are accepted without a fetch or forwarding, yet the method
		// still returns true.
		mParams = params;
		if (!super.handleRequest(changed, params)) {
			if (changed instanceof LocationInfo) {
				// 更新一个地区；相应更新模块功能；
				doRequest();
			}else if(changed instanceof ModelInfo){
				//更新一个modelId；触发更新年级功能；
				mParams.addParam("module", Integer.valueOf(((ModelInfo) changed).getId()));
				mLastModeInfo = (ModelInfo)changed;
				mSuccessor.handleRequest(changed, mParams);
			}
			else if (changed == null) {
			  //初始化时请求模块列表；
				doRequest();

			}else if(changed instanceof SchoolInfo){
				doRequest();
			}
		}
		return true;
	}
	// 完成初始化请求
	private void doRequest() {
		// 生成Req
		ReqParam reqParam = new ReqParam("getModuleList");
		// The module list request carries device and app keys and "gradeType", but no grade or
		// subject.
		reqParam.addParam("machineId", mParams.get("machineId"));
		reqParam.addParam("packageName", mParams.get("packageName"));
		reqParam.addParam("devicemodel", mParams.get("devicemodel"));
		reqParam.addParam("deviceosversion", mParams.get("deviceosversion"));
		reqParam.addParam("versionName", mParams.get("versionName"));
		reqParam.addParam("gradeType", mParams.get("gradeType"));
		HttpReq httpReq = new HttpReq(reqParam) {

			@Override
			protected Object processResponse(Object result) throws Exception {

				return ReadJson.getModelList(result.toString());
			}
		};
		httpReq.setCallBack(this);
		HttpService.getInstance().addImmediateReq(httpReq);

	}

	// 完成从网络请求的结果，并传给下一个
	@Override
	public boolean onResult(String methodName, Object obj) {
		// On a network or timeout error the chain stops here.
		if (super.onResult(methodName, obj))
			return true;
		setModule((List<ModelInfo>) obj);
		// 设定一个默认模块
		ModelInfo defaultModel = getDefaultModule();
		if ((mModule != null) && (mModule.size() > 0)) {
			// Unlike the grade and subject handlers, there is no first-item fallback: a list
			// without the configured title goes to noModule.
			if (defaultModel != null) {
				mParams.addParam("module", Integer.valueOf(defaultModel.getId()));
				mLastModeInfo = defaultModel;
				setCallBack(methodName, obj);
				mSuccessor.handleRequest(defaultModel, mParams);
			} else {
				noModule(methodName, obj);
				System.out.println("==========没有这个模块===========");
			}
		}else{
			noModule(methodName, obj);
		}
		return true;
	}
	@Override
	public void clean() {

		// mParams is the same object that was passed down the chain, so cleaning it also empties
		// the params held by later handlers.
		if (mModule != null) {
			mModule.clear();
		}
		if (mLastModeInfo != null) {
			mLastModeInfo = null;
		}
		if (mParams != null) {
			mParams.clean();
		}

	}

	/**
	 * Clears the selection and still calls the next handler with null, so the chain continues
	 * without a module.
	 */
	private void noModule(String methodName, Object obj) {
		mLastModeInfo = null;
		setCallBack(methodName, obj);
		mSuccessor.handleRequest(null, mParams);
	}

	private List<ModelInfo> mModule = new ArrayList<ModelInfo>();

	private ModelInfo mLastModeInfo;// 上一次选择的模块

	public String getModuleId() {// 获得上一次id
		return mLastModeInfo != null ? String.valueOf(mLastModeInfo.getId())
				: null;
	}

	/**
	 * Matches by exact title equality with ModuleParam's module name and returns the first match,
	 * or null.
	 */
	private ModelInfo getDefaultModule() {
		if ((mModule != null) && (!mModule.isEmpty() )) {
			for (ModelInfo item : mModule) {
				if (item.getTitle().equals(ModuleParam.getInstance().getModuelName())) {
					return item;
				}
			}
		}
		return null;
	}

	public List<ModelInfo> getModule() {
		return mModule;
	}

	public void setModule(List<ModelInfo> mPress) {
		this.mModule = mPress;
	}

	public ModelInfo getLastModelInfo() {
		return mLastModeInfo;
	}

	public void setLastSiftInfo(ModelInfo mLastSiftInfo) {
		this.mLastModeInfo = mLastSiftInfo;
	}
}
