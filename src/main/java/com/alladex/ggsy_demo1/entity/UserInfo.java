/*
 * Plain holder for a user's profile text, keyed by UCode. Each getter returns exactly what its
 * setter stored, and every field is null until it is set.
 */
package com.alladex.ggsy_demo1.entity;

public class UserInfo {
    private String UCode;            //编号
    private String Introduction ;       //自我介绍
    private String Industry ;           //行业

    public String getUCode() {
        return UCode;
    }

    public void setUCode(String UCode) {
        this.UCode = UCode;
    }

    public String getIntroduction() {
        return Introduction;
    }

    public void setIntroduction(String introduction) {
        Introduction = introduction;
    }

    public String getIndustry() {
        return Industry;
    }

    public void setIndustry(String industry) {
        Industry = industry;
    }
}
