/*
 * Gson model of the sign-in reply: the member's points and streak in vipInfo, plus the days signed
 * in. Each day is plain text, so marking a calendar cell means formatting that cell's date the
 * same way and looking for it in the list.
 */
package com.elvimex.icheck.entity;

import java.util.List;

/**
 * Reply of VIP_SIGN: the member's points and sign-in streak, and the days of the current month
 * he has signed in on (signDateList, each "yyyy-MM-dd").
 */
public class SignDateResult {
    private VipInfoBean vipInfo;
    private List<String> signDateList;

    public VipInfoBean getVipInfo() {
        return vipInfo;
    }

    public List<String> getSignDateList() {
        return signDateList;
    }

    public static class VipInfoBean {
        private String unusedPoints;
        /** consecutive sign-in days */
        private int signDays;

        public String getUnusedPoints() {
            return unusedPoints;
        }

        public int getSignDays() {
            return signDays;
        }
    }
}
