/*
 * Pulls the status code and the result text out of the map that the payment SDK's payV2 returns.
 */
package com.model.data;

import java.util.Map;

/**
 * 支付宝支付结果(payV2 返回的 Map)
 */
public class PayResult {

	private final String resultStatus;
	private final String result;

	public PayResult(Map<String, String> rawResult) {
		// A missing key leaves the field null, and a null map throws NullPointerException here.
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
