/*
 * Handles a tapped push notification. On a message it stores the "body" text, flags it as an
 * offline push, then opens StartupActivity and closes itself.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.model.SharedPreferenceHandler;
import com.umeng.message.UmengNotifyClickActivity;

public class MiPushActivity extends UmengNotifyClickActivity{

    private static String TAG = "com.zc.hsxy.MiPushActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mi_push);
    }

    @Override
   public void onMessage(Intent intent) {
        super.onMessage(intent);
        String customContent = intent.getStringExtra("body");
        Log.i(TAG, String.valueOf(customContent));

        // An empty body is not stored, but StartupActivity is still opened.
        if (!TextUtils.isEmpty(customContent)) {
			try {
				SharedPreferenceHandler.savePushMsg(this, customContent);
				SharedPreferenceHandler.saveIsOffLinePush(this, true);
			} catch (Exception e) {
				// Save failures are only logged, so the launch below still happens.
				e.printStackTrace();
			}
        }
	 startActivity(new Intent(this, StartupActivity.class));
	 finish();
    }
}
