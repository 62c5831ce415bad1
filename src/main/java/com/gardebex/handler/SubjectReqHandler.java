/*
 * Fetches the subject list for the current grade and module and picks one subject for the next
 * handler. A change of location, grade or module, or none at all, triggers a
 * "getSubjectForSifting" request, while a picked SiftSubjectInfo is forwarded at once. onResult
 * stores the parsed list, chooses a subject through getDefaultSubject, writes its id as
 * "subjectId" into the caller's ReqParam and passes the subject to mSuccessor. Since mParams is
 * the caller's object, later handlers see that subjectId too.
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
import java.util.Iterator;
import java.util.List;

public class SubjectReqHandler extends BaseReqHandler {
    private List<SiftSubjectInfo> mSubject = new ArrayList<SiftSubjectInfo>();// 科目列表
    private SiftSubjectInfo mLastSubjectInfo;// 用户选择的科目对象

    private ReqParam mParams;


    @Override
    public void clean() {
        if (mSubject != null) {
            mSubject.clear();
        }
        if (mLastSubjectInfo != null) {
            mLastSubjectInfo = null;
        }
    }

    /**
     * 向服务器请求科目列表
     */
    private void doRequest() {
        // A fresh parameter set is built, copying only device, app, module and grade fields from
        // mParams.
        ReqParam param = new ReqParam("getSubjectForSifting");
        param.addParam("machineId", mParams.get("machineId"));
        param.addParam("packageName", mParams.get("packageName"));
        param.addParam("devicemodel", mParams.get("devicemodel"));
        param.addParam("deviceosversion", mParams.get("deviceosversion"));
        param.addParam("versionName", mParams.get("versionName"));
        param.addParam("module", mParams.get("module"));

        param.addParam("gradeType", mParams.get("gradeType"));
        param.addParam("gradeId", mParams.get("gradeId"));
        param.addParam("istb", mParams.get("istb"));
        HttpReq req = new HttpReq(param) {
            protected Object processResponse(Object response) throws Exception {
                return ReadJson.getSubjectList(response.toString());
            }
        };
        req.setCallBack(this);// 支线处理器都必需为请求器设置一个监听器
        HttpService.getInstance().addImmediateReq(req);
    }

    @Override
    public boolean handleRequest(final Object changed, ReqParam params) {
        mParams = params;
        if (super.handleRequest(changed, params) == true) {
            return true;
        }

        // Any other change type sends nothing and forwards nothing, yet true is still returned.
        if (changed instanceof LocationInfo) {
            doRequest();
        } else if (changed instanceof GradeInfo) {
            doRequest();
        } else if (changed instanceof ModelInfo) {
            doRequest();
        } else if (changed instanceof SiftSubjectInfo) {
            // A picked subject skips the network. Its id goes into the shared params, and it is
            // remembered so the next list refresh keeps it selected.
            mParams.addParam("subjectId", ((SiftSubjectInfo) changed).getId());
            mLastSubjectInfo = (SiftSubjectInfo) changed;
            mSuccessor.handleRequest(changed, mParams);
        } else if (changed == null) {
            doRequest();
        }
        return true;
    }

    @Override
    public boolean onResult(String type, Object object) {
        if (super.onResult(type, object) == false) {
            setSubject((List<SiftSubjectInfo>) object);
            // Called before the empty check; getDefaultSubject returns null for a null or empty
            // list.
            SiftSubjectInfo siftSubjectInfo = getDefaultSubject();
            // 如果科目列表不存在或者count=0，则跳过此处理器的处理
            if (mSubject == null || (!(mSubject.size() > 0))) {
                System.out.println("======获得科目出错=======");
                mLastSubjectInfo = null;
                mSubject = null;
                setCallBack(type, object);
                mSuccessor.handleRequest(null, mParams);
                return true;
            }

            // With no default found, the first subject is used, e.g. ids [3, 7] with no match give
            // subjectId 3.
            if (siftSubjectInfo != null) {
                mParams.addParam("subjectId", siftSubjectInfo.getId());
                mLastSubjectInfo = siftSubjectInfo;
            } else {
                mParams.addParam("subjectId", mSubject.get(0).getId());
                mLastSubjectInfo = mSubject.get(0);
            }

            setCallBack(type, object);

            mSuccessor.handleRequest(mLastSubjectInfo, mParams);
        }
        return true;
    }

    /**
     * 根据已保存的科目名称（与已取到数据进行对比）来确定默认科目
     */
    private SiftSubjectInfo getDefaultSubject() {
        // With no earlier choice, the subject whose title equals ModuleParam's default name wins,
        // and an empty name or no match gives null. With an earlier choice, the subject with the
        // same id is returned. If that id has left the list, the first subject is returned
        // instead, e.g. earlier id 5 and new ids [3, 7] give 3.
        if (mSubject != null && (!mSubject.isEmpty())) {
            if (mLastSubjectInfo == null) {
                for (SiftSubjectInfo temp : mSubject) {
                    String name = ModuleParam.getInstance().getDefaultSubjectName();                     //获取默认的科目名称用
                    if (TextUtils.isEmpty(name)) {
                        return null;
                    } else if (temp.getTitle().equals(name)) {
                        return temp;
                    }
                }
                return null;
            } else {
                for (SiftSubjectInfo temp : mSubject) {
                    if (temp.getId() == mLastSubjectInfo.getId()) {
                        return temp;
                    }
                }
            }
            return mSubject.get(0);
        }
        return null;
    }

    /**
     * Id of the current selection as text, or null before any selection or after an empty list.
     */
    public String getSubjectId() {
        return (mLastSubjectInfo != null) ? String.valueOf(mLastSubjectInfo.getId()) : null;
    }

    protected SubjectReqHandler() {
    }

    public static SubjectReqHandler getInstance() {
        return GradeReqHandlerHolder.instance;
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

    /**
     * SubjectReqHandler 的单例模式实现类
     */
    private static class GradeReqHandlerHolder {
        private static final SubjectReqHandler instance = new SubjectReqHandler();
    }
}
