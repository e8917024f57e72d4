/*
 * Fills the shared newcomer header from the logged-in user's JSON in DataLoader: name, admission
 * number and major, then either a report time or the college.
 */
package com.zc.hsxy.phaset.enrollment.utils;

import android.app.Activity;

import com.model.DataLoader;
import com.priledor.NewcomersInformation;
import com.zc.hsxy.R;

import org.json.JSONObject;

/**
 * 迎新各页头部的学生信息
 */
public class CommonViewUtil {

    /**
     * 填入姓名、录取号、专业和头像；showReportTime 为 true 时第四行是报到时间，否则是所属院系。
     */
    public static void setupUserInformation(Activity activity, NewcomersInformation information, boolean showReportTime) {
        JSONObject user = DataLoader.getInstance().getUserInfoObj();
        // Without user info or a header view nothing is written, so the header keeps its previous
        // text.
        if (user == null || information == null)
            return;
        information.setFirstText(user.optString("xm"));
        information.setSecondText(String.format(activity.getString(R.string.enrol_inform_book_number), user.optString("lqh")));
        information.setThirdText(String.format(activity.getString(R.string.enrol_inform_specialty), user.optString("zymc")));
        // Set only when the key exists, so an absent avatar leaves the current picture.
        if (user.has("gktx")) {
            information.setPicture(user.optString("gktx"));
        }
        if (showReportTime) {
            // School code "3" reads the setting z_report_time; any other code, including a missing
            // one, reads report_time.
            String key = "3".equals(user.optString("xxdm")) ? "z_report_time" : "report_time";
            information.setFourthText(String.format(activity.getString(R.string.enrol_inform_time),
                    DataLoader.getInstance().getSettingConfigKey(key)));
        } else {
            information.setFourthText(String.format(activity.getString(R.string.enrol_belong_college), user.optString("yxmc")));
        }
    }
}
