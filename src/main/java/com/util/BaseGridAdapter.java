package com.util;

/**
 * 列表/网格适配器基类，子类只需给出 getCount 和 getView
 */
public class BaseGridAdapter extends ContentAdapter {
}
