// Stand-in for the Umeng notification-click activity: no push message ever arrives.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;

public class UmengNotifyClickActivity extends Activity
{
	public void onMessage(Intent intent) {}
}
