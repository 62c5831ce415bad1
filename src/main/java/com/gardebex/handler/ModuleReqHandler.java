/*
 * Fetches the module list from the network and picks the module that the rest of the handler chain
 * will use. handleRequest saves the parameters. A location change, a school change or a null first
 * call sends a "getModuleList" request. A ModelInfo choice is instead written as the "module"
 * parameter and forwarded at once. onResult matches the fetched titles against ModuleParam's
 * module name. Depending on the result, it forwards the match, forwards null, or stops the chain.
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
import java.util.Iterator;
import java.util.List;

public class ModuleReqHandler extends BaseReqHandler {

	private ModelInfo mLastModeInfo;
	private List<ModelInfo> mModule;// 联网获取
	/**
	 * The successor receives this same object, so the "module" value written into it travels down
	 * the chain.
	 */
	private ReqParam mParams;

	public ReqParam getReqParam() {
		return mParams;
	}

	public void setReqParam(ReqParam mParams) {
		this.mParams = mParams;
	}

	/**
	 * 单例
	 */
	protected ModuleReqHandler() {
		mModule = new ArrayList<>();
	}

	private static class PressReqHandlerHolder {
		private final static ModuleReqHandler instance = new ModuleReqHandler();
	}

	public static ModuleReqHandler getInstance() {
		return PressReqHandlerHolder.instance;
	}

	@Override
	public boolean handleRequest(final Object changed, final ReqParam params) {
		// 保存当前模块参数
		mParams = params;
		// Change objects of any other type, and requests taken by the base handler, cause no
		// action; true is returned in every case.
		if (!super.handleRequest(changed, params)) {
			// 由本地改变
			if (changed instanceof LocationInfo) {
				// 改变请求地区 联网请求
				doRequest();
			} else if (changed instanceof ModelInfo) { // 选中模块 直接传给下一级
				mParams.addParam("module", ((ModelInfo) changed).getId());
				mLastModeInfo = (ModelInfo) changed;
				mSuccessor.handleRequest(changed, mParams);
			} else if (changed == null) {// 第一次获取默认模块
				// 联网请求
				doRequest();
			} else if (changed instanceof SchoolInfo) {
				// 联网请求
				doRequest();
			}
		}
		return true;
	}

	private void doRequest() {
		ReqParam param = new ReqParam("getModuleList");
		// Copies the device and app fields plus gradeType from the saved parameters. mParams
		// starts null, so handleRequest must run first.
		param.addParam("machineId", mParams.get("machineId"));
		param.addParam("packageName", mParams.get("packageName"));
		param.addParam("devicemodel", mParams.get("devicemodel"));
		param.addParam("deviceosversion", mParams.get("deviceosversion"));
		param.addParam("versionName", mParams.get("versionName"));
		param.addParam("gradeType", mParams.get("gradeType"));
		HttpReq req = new HttpReq(param) {

			@Override
			protected Object processResponse(Object response) throws Exception {
				return ReadJson.getModelList(response.toString());
			}
		};
		req.setCallBack(this);
		HttpService.getInstance().addImmediateReq(req);
	}

	@Override
	public boolean onResult(String type, Object object) {
		if (!super.onResult(type, object)) {
			// The unchecked cast replaces the list created in the constructor. A null result ends
			// up in the empty-list branch below.
			setModule((List<ModelInfo>) object);
			ModelInfo mInfo = getDefaultModule();
			if (mModule != null && mModule.size() > 0) {
				if (mInfo != null) {// 找到默认模块
					mParams.addParam("module", mInfo.getId());
					mLastModeInfo = mInfo;
					setCallBack(type, object);
					mSuccessor.handleRequest(mInfo, mParams);
				} else {
					// When no title matches, the list is still reported to the callback and the
					// successor gets null.
					noModule(type, object);
					System.out.println("==========没有这个模块===========");
				}
			} else {// 模块是空的
				// An empty or null list reports "error_time_out" with no data and never calls the
				// successor, so the chain stops here.
				noModule(type);
			}
		}
		return true;
	}

	@Override
	public void clean() {
		if (mModule != null) {
			mModule.clear();
		}
		if (mLastModeInfo != null) {
			mLastModeInfo = null;
		}
	}

	private void noModule(String type) {
		mLastModeInfo = null;
		setCallBack("error_time_out", null);
	}

	private void noModule(String type, Object object) {
		mLastModeInfo = null;
		setCallBack(type, object);
		mSuccessor.handleRequest(null, mParams);
	}

	public String getModuleId() {
		return mLastModeInfo != null ? String.valueOf(mLastModeInfo.getId())
				: null;
	}

	private ModelInfo getDefaultModule() {
		if (mModule != null && !mModule.isEmpty()) {
			Iterator<ModelInfo> iterator = mModule.iterator();
			while (iterator.hasNext()) {
				ModelInfo moduleInfo = iterator.next();
				// Returns the first module whose title equals ModuleParam's name. For example,
				// titles [X, Y] with name Y give Y, and if no title matches the result is null.
				if (moduleInfo.getTitle().equals(ModuleParam.getInstance().getModuelName())) {
					return moduleInfo;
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
