/*
 * One internship list entry with getters only; id is a boxed Integer, so it is null when never
 * set.
 */
package com.zc.hsxy.work_log.entity;

/**
 * 实习列表的一项；internStatus "0" 实习中，其他为已完成
 */
public class WorkLogList {

    private Integer id;
    private String internStatus;
    private String stationName;
    private String companyName;

    public Integer getId() {
        return id;
    }

    public String getInternStatus() {
        return internStatus;
    }

    public String getStationName() {
        return stationName;
    }

    public String getCompanyName() {
        return companyName;
    }
}
