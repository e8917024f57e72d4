// Stand-in for the Umeng share API: no outside share app is ever started, so there is nothing to pass on.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI
{
	private static final UMShareAPI instance = new UMShareAPI();

	public static UMShareAPI get(Context context)
	{
		return instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public void release() {}
}
