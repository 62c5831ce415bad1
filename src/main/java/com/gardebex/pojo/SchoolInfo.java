/*
 * Pairs a school name with its id, both as text. The constructor takes them in name-then-id order,
 * and swapping them compiles silently because both parameters are String.
 */
package com.gardebex.pojo;

public class SchoolInfo {

    /**
     * 学校名称
     */
    private String mPersonalSchool;
    /**
     * 学校ID
     */
    private String mPersonalSchoolId;

    public SchoolInfo(String personalSchool, String personalSchoolId) {
        this.mPersonalSchool = personalSchool;
        this.mPersonalSchoolId = personalSchoolId;
    }

    public String getPersonalSchool() {
        return mPersonalSchool;
    }

    public void setPersonalSchool(String personalSchool) {
        this.mPersonalSchool = personalSchool;
    }

    public String getPersonalSchoolId() {
        return mPersonalSchoolId;
    }

    public void setPersonalSchoolId(String personalSchoolId) {
        this.mPersonalSchoolId = personalSchoolId;
    }
}
