// Stand-in for the WeChat pay request.
package com.tencent.mm.opensdk.modelpay;

public class PayReq
{
	public String appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign;
}
