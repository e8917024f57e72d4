/*
 * Holds one field of a form: its id, its name, an input type code, whether it must be filled in,
 * and the entered value, which is the only property that has a setter.
 */
package com.zc.hsxy.alumnus_center.entity;

/**
 * 捐赠申请表单的一项。type: 0/5 单行文字, 1 多行, 2 手机号, 3 邮箱, 4 金额
 */
public class DonationApplyEntity {

    private String id;
    private String name;
    private int type;
    private boolean required;
    private String value;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
