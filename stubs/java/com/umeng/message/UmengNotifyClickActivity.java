// Stand-in for the Umeng notification-click activity: as the push service's does, it hands the intent it is started with to onMessage.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		onMessage(getIntent());
	}

	public void onMessage(Intent intent) {}
}
