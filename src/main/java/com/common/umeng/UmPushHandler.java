/*
 * Registers the device with the push SDK's PushAgent, using the application as context, and stores
 * the returned device token in shared preferences. A failed registration is ignored.
 */
package com.common.umeng;

import com.model.SharedPreferenceHandler;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.zc.hsxy.PlatformApp;

/**
 * 友盟推送初始化：注册设备并保存 deviceToken
 */
public class UmPushHandler {

	private final PlatformApp mApp;

	public UmPushHandler(PlatformApp app) {
		mApp = app;
	}

	public void initUpush() {
		PushAgent.getInstance(mApp).register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String deviceToken) {
				try {
					// Any exception from saving is caught and printed so it does not escape the
					// SDK callback.
					SharedPreferenceHandler.saveUmengRegistrar(mApp, deviceToken);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String code, String msg) {
			}
		});
	}
}
