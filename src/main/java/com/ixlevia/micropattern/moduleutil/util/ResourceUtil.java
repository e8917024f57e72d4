/*
 * Looks up a resource id by type and name in the context's own package.
 */
package com.ixlevia.micropattern.moduleutil.util;

import android.content.Context;

/** 按名称查资源 id */
public class ResourceUtil {

	public static int getId(Context context, String type, String name) {
		// The platform takes name before type. It returns 0 when no resource matches.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getIdentifier(Context context, String type, String name) {
		return getId(context, type, name);
	}
}
