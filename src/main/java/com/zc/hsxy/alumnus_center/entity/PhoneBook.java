/*
 * A contact-list entry whose fields are set only through the constructor; id has no getter, so
 * callers read only name and type.
 */
package com.zc.hsxy.alumnus_center.entity;

/**
 * 通讯录条目；type "0" 为分组标题，其他为联系人
 */
public class PhoneBook {

    private int id;
    private String name;
    private String type;

    public PhoneBook(int id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
