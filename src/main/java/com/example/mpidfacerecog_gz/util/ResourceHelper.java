/*
 * Looks up a resource id by type and name in the context's own package, so code needs no generated
 * R class.
 */
package com.example.mpidfacerecog_gz.util;

import android.content.Context;

/**
 * 按名称查资源 id（本模块的界面不依赖 R）
 */
public class ResourceHelper {

	public static int getResourceId(Context context, String type, String name) {
		// The platform call takes name before type, the reverse of this method's parameters. It
		// returns 0 when nothing matches.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getIdentifier(Context context, String type, String name) {
		return getResourceId(context, type, name);
	}
}
