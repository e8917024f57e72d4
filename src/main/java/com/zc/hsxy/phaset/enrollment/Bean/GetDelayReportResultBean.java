/*
 * Carries a delay-report application result: an introduction text and one item with the requested
 * delay time, contact phone, details and review status, all strings. Only getters exist, so a
 * deserializer fills the fields; both levels are Serializable so the tree serializes as one.
 */
package com.zc.hsxy.phaset.enrollment.Bean;

import java.io.Serializable;

/**
 * 延迟报到申请结果（GetGreenChannel type 2）
 */
public class GetDelayReportResultBean implements Serializable {

    private String introduce;
    private ItemBean item;

    public String getIntroduce() {
        return introduce;
    }

    public ItemBean getItem() {
        return item;
    }

    public static class ItemBean implements Serializable {
        private String delayTime;
        private String phone;
        private String info;
        private String status;

        public String getDelayTime() {
            return delayTime;
        }

        public String getPhone() {
            return phone;
        }

        public String getInfo() {
            return info;
        }

        public String getStatus() {
            return status;
        }
    }
}
