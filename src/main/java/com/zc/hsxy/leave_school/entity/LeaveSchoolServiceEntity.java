/*
 * A model of the service list response: items maps to ServiceInfo rows, each carrying the values
 * needed to draw and open one service.
 */
package com.zc.hsxy.leave_school.entity;

import java.util.List;

/**
 * 离校模块下的服务列表（LeaveSchoolGetLeaveSchoolServiceInfo type 2）
 */
public class LeaveSchoolServiceEntity {

    private List<ServiceInfo> items;

    public List<ServiceInfo> getItems() {
        return items;
    }

    public static class ServiceInfo {
        /**
         * The color is kept as a string; whoever renders the row has to parse it.
         */
        private String color;
        private String name;
        private String icon;
        private String url;

        public String getColor() {
            return color;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }
    }
}
