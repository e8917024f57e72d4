/*
 * The outer class only namespaces Modules, a single home-page entry whose type string selects how
 * it opens.
 */
package com.zc.hsxy.leave_school.entity;

/**
 * 离校服务首页
 */
public class LeaveSchoolHomeEntity {

    /** 功能模块；type "1" 说明页, "2" 服务列表, "zxzx" 在线咨询 */
    public static class Modules {
        /**
         * A boxed Long, so id can be null when the data omits it.
         */
        private Long id;
        private String name;
        private String icon;
        private String type;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getType() {
            return type;
        }
    }
}
