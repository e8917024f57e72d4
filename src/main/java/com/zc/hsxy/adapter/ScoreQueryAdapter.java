package com.zc.hsxy.adapter;

import com.util.ContentAdapter;

/**
 * 成绩查询弹窗的列表适配器（ScoreQueryPopupWindow 尚未接入数据，列表为空）
 */
public class ScoreQueryAdapter extends ContentAdapter {
}
