/*
 * Groups the Gson-mapped parts of an internship log detail: the posting's station and company, a
 * teacher remark with its date, and single log entries. Each objectFromData parses a JSON string
 * with a new Gson, which fills the private fields by name.
 */
package com.zc.hsxy.work_log.entity;

import com.google.gson.Gson;

/**
 * 实习日志详情（InternLog_GetInternLog）：实习岗位、日志列表和老师批阅
 */
public class InternLogDetails {

    public static class PublishBean {
        private String stationName;
        private String companyName;

        public static PublishBean objectFromData(String str) {
            return new Gson().fromJson(str, PublishBean.class);
        }

        public String getStationName() {
            return stationName;
        }

        public String getCompanyName() {
            return companyName;
        }
    }

    public static class RemarkBean {
        private String remark;
        /**
         * Kept as the raw number from the JSON; 0 when the field is absent.
         */
        private long createDate;

        public static RemarkBean objectFromData(String str) {
            return new Gson().fromJson(str, RemarkBean.class);
        }

        public String getRemark() {
            return remark;
        }

        public long getCreateDate() {
            return createDate;
        }
    }

    public static class LogsBean {
        private long createDate;
        private int status;
        private String logger;
        private int id;
        private int internPublishId;
        private String remark;

        /**
         * LogsBean can also be built directly from all six values, without JSON.
         */
        public LogsBean(long createDate, int status, String logger, int id, int internPublishId, String remark) {
            this.createDate = createDate;
            this.status = status;
            this.logger = logger;
            this.id = id;
            this.internPublishId = internPublishId;
            this.remark = remark;
        }

        public String getLogger() {
            return logger;
        }

        public long getCreateDate() {
            return createDate;
        }
    }
}
