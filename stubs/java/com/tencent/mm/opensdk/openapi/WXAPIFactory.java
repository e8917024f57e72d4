// Stand-in for the WeChat API factory: WeChat is not installed, so nothing is registered or sent.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory
{
	public static IWXAPI createWXAPI(Context context, String appId)
	{
		return new IWXAPI()
		{
			public boolean registerApp(String id)
			{
				return false;
			}

			public boolean sendReq(PayReq req)
			{
				return false;
			}
		};
	}
}
