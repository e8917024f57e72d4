package com.zc.hsxy.store.activity;

import com.zc.hsxy.phaset.deals.MyCarDollar;

/**
 * 我的订单（预约服务的"订单"入口）：同 MyCarDollar 的订单列表（支付、券码、评价、详情）
 */
public class StoreOrderActivity extends MyCarDollar {
}
