/*
 * Carries a green-channel application result: an introduction text and one item with the requested
 * amount, contact phone, details, review status, the reviewer's reason and attached images. Only
 * getters exist, so a deserializer fills the fields, and every nested class is Serializable so the
 * whole result serializes as one object.
 */
package com.zc.hsxy.phaset.enrollment.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * 绿色通道申请结果（GetGreenChannel type 1）
 */
public class GetGreenChannelResultBean implements Serializable {

    private String introduce;
    private ItemBean item;

    public String getIntroduce() {
        return introduce;
    }

    public ItemBean getItem() {
        return item;
    }

    public static class ItemBean implements Serializable {
        private String money;
        private String phone;
        private String info;
        /**
         * Reason text from the review, kept alongside the status.
         */
        private String examineReason;
        private String status;
        /**
         * Attached images, each with a numeric id and a path string.
         */
        private List<ImagesBean> images;

        public String getMoney() {
            return money;
        }

        public String getPhone() {
            return phone;
        }

        public String getInfo() {
            return info;
        }

        public String getExamineReason() {
            return examineReason;
        }

        public String getStatus() {
            return status;
        }

        public List<ImagesBean> getImages() {
            return images;
        }

        public static class ImagesBean implements Serializable {
            private int id;
            private String path;

            public int getId() {
                return id;
            }

            public String getPath() {
                return path;
            }
        }
    }
}
