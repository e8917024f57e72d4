// Stand-in for the Umeng share image (a URL or a drawable).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage
{
	public UMImage(Context context, String url) {}

	public UMImage(Context context, int resId) {}
}
