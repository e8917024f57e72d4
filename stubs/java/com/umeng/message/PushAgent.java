// Stand-in for the Umeng push agent: there is no push service, so registration fails.
package com.umeng.message;

import android.content.Context;

public class PushAgent
{
	private static final PushAgent instance = new PushAgent();

	public static PushAgent getInstance(Context context)
	{
		return instance;
	}

	public void onAppStart() {}

	public void register(IUmengRegisterCallback callback)
	{
		callback.onFailure("-1", "no push service");
	}
}
