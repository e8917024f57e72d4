/*
 * Holds the phone-card activation step: an int completion status, an introduction text and an
 * Android download URL, reached through a single item wrapper that has only getters.
 */
package com.zc.hsxy.phaset.enrollment.Bean;

/**
 * 手机卡激活（DGCS_005）环节
 */
public class PhoneCardResultBean {

    private ItemBean item;

    public ItemBean getItem() {
        return item;
    }

    public static class ItemBean {
        private int completeStatus;
        private String intro;
        private String androidUrl;

        public int getCompleteStatus() {
            return completeStatus;
        }

        public String getIntro() {
            return intro;
        }

        public String getAndroidUrl() {
            return androidUrl;
        }
    }
}
