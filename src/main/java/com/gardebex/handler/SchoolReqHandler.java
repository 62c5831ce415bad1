/*
 * Supplies the school step of a handler chain. An incoming request is queued on HttpService as a
 * "get_school" job whose runReq does local work through doRequest. doRequest takes the school from
 * the personal profile, from the local database for a new city, or from a given SchoolInfo, stores
 * it in mSchoolInfo and forwards it to mSuccessor. onResult then reports mSchoolInfo to the
 * listener under "get_school".
 */
package com.gardebex.handler;

import com.gardebex.global.ModuleParam;
import com.gardebex.network.HttpReq;
import com.gardebex.network.HttpService;
import com.gardebex.network.ReqParam;
import com.gardebex.onlinedownload.personal.tools.PersonalInfo;
import com.gardebex.personal.database.GetDataApi;
import com.gardebex.personal.database.School;
import com.gardebex.pojo.LocationInfo;
import com.gardebex.pojo.SchoolInfo;

import java.util.ArrayList;

public class SchoolReqHandler extends BaseReqHandler {
    private SchoolInfo mSchoolInfo;// 用户选择的学校对象
    private boolean isFromPersonl = false;

    protected SchoolReqHandler() {
    }

    public SchoolInfo getSchoolInfo() {
        return mSchoolInfo;
    }

    public void setSchoolInfo(SchoolInfo mSchoolInfo) {
        this.mSchoolInfo = mSchoolInfo;
    }

    /**
     * 释放内存
     */
    public void clean() {
        super.clean();
        if (mSchoolInfo != null) {
            mSchoolInfo = null;
        }
    }

    public static SchoolReqHandler getInstance() {
        return LocationReqHandlerHolder.instance;
    }

    /**
     * The job is queued only when the base handleRequest returns false, yet true is returned
     * either way. Because changed and params are captured by the anonymous request, doRequest
     * later sees exactly this call's values.
     */
    public boolean handleRequest(final Object changed, final ReqParam params) {
        boolean result = super.handleRequest(changed, params);
        if (result == false) {
            HttpReq req = new HttpReq(new ReqParam("get_school")) {
                public Object runReq() throws Exception {
                    SchoolReqHandler.this.doRequest(changed, params);
                    return null;
                }
            };
            req.setCallBack(this);
            HttpService.getInstance().addImmediateReq(req);
        }
        return true;
    }

    /**
     * 向监听器mHandlerCallBack发送已取到数据的类型和数据
     *
     * @param type   类型，如："get_school"
     * @param object 数据对象
     */
    protected void setCallBack(String type, Object object) {
        if (mHandlerCallBack != null) {
            mHandlerCallBack.onHandlerCallBack(type, object);
        }
    }

    /**
     * 地区发生变化，改变学校数据，并通知下一个节点
     *
     * @param changed
     * @param params
     */
    private void doRequest(Object changed, ReqParam params) {
        // A null change takes the registered user's saved school name and id from PersonalInfo.
        // Without registration, null is forwarded so the next handler still runs with params.
        if (changed == null) {
            mSchoolInfo = null;
            if (PersonalInfo.isUserRegistered(mContext)) {               //获取到个人中心的状态  不需要 重新获取
                mSchoolInfo = new SchoolInfo(PersonalInfo.getSchool(mContext), PersonalInfo.getSchoolId(mContext));
                System.out.println("=======个人中心有学校数据====== " + mSchoolInfo.getPersonalSchool());
                mSuccessor.handleRequest(mSchoolInfo, params);
            } else {
                mSuccessor.handleRequest(null, params);                //还需要传入 参数 不能 只传入
            }

        } else if (changed != null && changed instanceof LocationInfo) {
            System.out.println("=======切换地区有学校数据====== ");
            // The city id and ModuleParam's school type, both as strings, key the local lookup.
            // The result, a school or null, is forwarded either way.
            int schoolType = ModuleParam.getInstance().getSchoolType();
            handleLoadDefaultSchool(String.valueOf(((LocationInfo) changed).getCityID()),
                    String.valueOf(schoolType));

            mSuccessor.handleRequest(mSchoolInfo, params);

        } else if (changed != null && changed instanceof SchoolInfo) {
            // A given SchoolInfo replaces the stored choice as is, with no database lookup.
            mSchoolInfo = (SchoolInfo) changed;
            System.out.println("=======切换jyeeo学校数据====== " + mSchoolInfo.getPersonalSchool());
            mSuccessor.handleRequest(changed, params);
        } else {
            mSuccessor.handleRequest(null, params);
            System.out.println("###===不可靠3");
        }
    }// end of doRequest


    /**
     * A true result from the base onResult is returned unchanged. Otherwise the listener gets
     * mSchoolInfo as doRequest last stored it, and the base onResult is called again for the
     * return value.
     */
    public boolean onResult(String type, Object object) {
        boolean result = super.onResult(type, object);

        if (result == true) {
            return result;
        }

        setCallBack("get_school", mSchoolInfo);

        return super.onResult(type, object);

    }

    /**
     * 当切换地区时，自动调用此方法，加载学校栏的默认学校
     * <p/>
     * 这个地方调用的是本地数据库的数据
     */
    private void handleLoadDefaultSchool(String cityId, String type) {
        // Only the first row of the query is used; a null or empty list, e.g. a city with no
        // schools of the current type, leaves mSchoolInfo null.
        ArrayList<School> schools = GetDataApi.getSchool(mContext, cityId, type);
        School school = null;
        if (schools != null && schools.size() > 0)
            school = schools.get(0);
        if (school != null) {
            mSchoolInfo = new SchoolInfo(school.getName(), school.getId());
        } else {
            // 找不到默认学校的情况
            mSchoolInfo = null;
        }
    }

    /**
     * SchoolReqHandler 的单例模式实现类
     */
    private static class LocationReqHandlerHolder {
        /**
         * Holder idiom: the JVM creates this single instance when the holder class is first
         * initialised, on the first getInstance call.
         */
        private static final SchoolReqHandler instance = new SchoolReqHandler();
    }

    public boolean isFromPersonl() {
        return isFromPersonl;
    }

    public void setFromPersonl(boolean fromPersonl) {
        this.isFromPersonl = fromPersonl;
    }
}
