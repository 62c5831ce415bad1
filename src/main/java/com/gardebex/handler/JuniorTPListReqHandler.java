/*
 * Loads a list of books through a "getTPList" request keyed by the id of a BookInfo passed to
 * handleRequest. The request also carries device and app details. processResponse parses the
 * reply, stores the list in mBook and returns it. onResult forwards any result the base class does
 * not consume through setCallBack. Lookups by id search the stored list.
 */
package com.gardebex.handler;

import android.content.pm.PackageManager;

import com.gardebex.network.HttpReq;
import com.gardebex.network.HttpService;
import com.gardebex.network.ReqParam;
import com.gardebex.networkdata.ReadJson;
import com.gardebex.pojo.BookInfo;
import com.gardebex.utils.Utils;

import java.util.Iterator;
import java.util.List;

public class JuniorTPListReqHandler extends BaseReqHandler implements
		Contorller {
	private List<BookInfo> mBook;

	@Override
	public void clean() {
		// The list is cleared in place, so a reference obtained earlier from getBook also becomes
		// empty.
		if (mBook != null) {
			mBook.clear();
		}
		super.clean();
	}

	@Override
	public boolean handleRequest(Object type, ReqParam params) {
		if (super.handleRequest(type, params)) {
			return true;
		} else {
			// Only a BookInfo starts a request; any other object sends nothing, and true is still
			// returned.
			if (type instanceof BookInfo) {
				ReqParam reqParam = new ReqParam("getTPList");
				reqParam.addParam("jfId", ((BookInfo) type).getId());
				reqParam.addParam("machineId", Utils.getMachineId());
				reqParam.addParam("packageName", mContext.getPackageName());
				try {
					// If the package lookup fails, versionName is left out and the request is
					// still sent.
					reqParam.addParam("versionName",
							Utils.getVersionName(mContext));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				reqParam.addParam("devicemodel", Utils.getDeviceModel());
				reqParam.addParam("deviceosversion", Utils.getDeviceOsVersion());
				doRequest(reqParam);

			}
		}
		return true;

	}

	private void doRequest(ReqParam reqParam) {
		HttpReq httpReq = new HttpReq(reqParam) {
			@Override
			protected Object processResponse(Object response) throws Exception {
				// The list is stored here, before the result reaches onResult, so lookups work as
				// soon as the callback fires.
				mBook = ReadJson.getPagerModel(response.toString());
				return mBook;
			}
		};
		httpReq.setCallBack(this);
		HttpService.getInstance().addImmediateReq(httpReq);
	}

	@Override
	public boolean onResult(String type, Object object) {
		if (!super.onResult(type, object)) {
			setCallBack(type, object);
		}
		return true;
	}

	/**
	 * This is a linear search that returns the first book with a matching id, or null. mBook must
	 * already be set by a response or by setmBook.
	 */
	public BookInfo getVideoBookInfoById(int id) {
		Iterator<BookInfo> iterator = mBook.iterator();
		while (iterator.hasNext()) {
			BookInfo book = iterator.next();
			if (book.getId() == id) {
				return book;
			}
		}
		return null;
	}

	@Override
	public BookInfo getBookInfoById(int id) {
		return getVideoBookInfoById(id);
	}

	public List<BookInfo> getBook() {
		return mBook;
	}

	public void setmBook(List<BookInfo> mBook) {
		this.mBook = mBook;
	}

}
