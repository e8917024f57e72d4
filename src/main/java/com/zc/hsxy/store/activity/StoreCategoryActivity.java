package com.zc.hsxy.store.activity;

/**
 * 商铺分类：分类标签 + 该类商铺，与热门商铺页同一数据和界面
 */
public class StoreCategoryActivity extends StoreHotListActivity {
}
