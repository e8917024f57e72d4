/*
 * An alumni organization record whose natural order compares names with a Collator for the Chinese
 * locale.
 */
package com.zc.hsxy.alumnus_center.entity;

import java.text.Collator;
import java.util.Locale;

/**
 * 校友组织，按名称（拼音序）排列
 */
public class SchoolListData implements Comparable<SchoolListData> {

    private long ownerId;
    private String name;
    private String image;

    public long getOwnerId() {
        return ownerId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    @Override
    public int compareTo(SchoolListData other) {
        // A null name on either side is replaced by an empty one, so the collator never receives
        // null.
        return Collator.getInstance(Locale.CHINA).compare(name == null ? "" : name, other.name == null ? "" : other.name);
    }
}
