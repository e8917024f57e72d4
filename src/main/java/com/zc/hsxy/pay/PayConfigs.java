/*
 * Integer keys for the business modules that can start a payment, passed as the "pay_type" extra
 * to InThePaymentActivity. There they pick the server request and the success event. The values
 * 101, 103 and 886 equal the code strings sent for those modules.
 */
package com.zc.hsxy.pay;

public class PayConfigs {
	/**
	 * 科教兴邦、成绩单
	 */
	public static final int PAY_TYPE_CORPOR = 1;
	/**
	 * 团购
	 */
	public static final int PAY_TYPE_GROUP_BUYING = 2;
	/**
	 * 通用服务
	 */
	public static final int PAY_TYPE_COMMON_SERVICE = 3;
	/**
	 * 缴费详情
	 */
	public static final int PAY_TYPE_COST_DETAIL = 4;
	/**
	 * 公正
	 */
	public static final int PAY_TYPE_COMMON_WORKS = 5;

	/**
	 * 一卡通解决方案
	 */
	public static final int PAY_TYPE_ONE_CAR_SOLUTION = 6;

	/**
	 * 便利购
	 */
	public static final int PAY_TYPE_GOODS_CITY_DEAL = 7;

	/**
	 * 便利购——订单
	 */

	public static final int PAY_TYPE_GOODS_CITY_ORDER = 8;

	/**
	 * Shares the wait-pay-center request and the two success events with PAY_TYPE_COST_DETAIL and
	 * PAY_TYPE_GOODS_SCHOOL_FEE.
	 */
	public static final int PAY_TYPE_GOODS_WATER_FEE = 9;

	/**
	 * 学费
	 */

	public static final int PAY_TYPE_GOODS_SCHOOL_FEE = 10;

	/**
	 * 第三方服务
	 */

	public static final int PAY_TYPE_GOODS_THIRD_SERVICE = 11;

	/**
	 * 校园网
	 */
	public static final int PAY_TYPE_CAMPUS_NET = 12;

	
	/**
	 * 金融贡献
	 */
	public static final int PAY_TYPE_FINANCIAL_CONTRIBUTION = 103;

	/**
	 * 校友捐赠
	 */
	public static final int PAY_TYPE_Alumnus_Donation = 101;

	/**
	 * 新版通用请假
	 */
	public static final int PAY_TYPE_New_Leave = 886;
}
