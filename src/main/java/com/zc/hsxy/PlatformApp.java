/*
 * Starts the shared data loader and the image loader once for the process, and keeps two registers
 * of open activities: a general one and a store one. The image loader gets a disk cache with no
 * size limit in the directory CacheHandler gives, plus the default display options. Activities
 * register and unregister themselves. The finish methods close every registered activity and then
 * empty the register.
 */
package com.zc.hsxy;

import android.app.Activity;
import android.app.Application;

import com.model.CacheHandler;
import com.model.DataLoader;
import com.model.image.ImageLoaderConfigs;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * 应用入口：初始化图片加载和 DataLoader，管理打开的页面
 */
public class PlatformApp extends Application {

	/** 自动登录失败，首页提示重新登录 */
	public boolean isLoginFailed;
	/** 通用办事已选图片数 */
	public int tybsImgSize;

	/**
	 * General pages, closed by finishActivityList, by removeActivityByName or on a login from
	 * elsewhere.
	 */
	private final ArrayList<Activity> mActivityList = new ArrayList<Activity>();
	/**
	 * Store-flow pages, kept apart so that finishing an order can close only these through
	 * finishActivityListStore.
	 */
	private final ArrayList<Activity> mStoreList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		DataLoader.getInstance().init(this);
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(CacheHandler.getSaveImageCacheDir(this)))
				.defaultDisplayImageOptions(ImageLoaderConfigs.displayImageOptions).build());
	}

	public void addActivity(Activity activity) {
		mActivityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	/**
	 * 关闭并移除指定类名的页面
	 */
	public void removeActivityByName(String name) {
		// This loop iterates over a copy because it removes from mActivityList as it goes.
		// Changing the list it is iterating would throw ConcurrentModificationException. Every
		// activity whose class name matches is finished, not just the first.
		for (Activity activity : new ArrayList<Activity>(mActivityList)) {
			if (activity.getClass().getName().equals(name)) {
				activity.finish();
				mActivityList.remove(activity);
			}
		}
	}

	public void finishActivityList() {
		finish(mActivityList);
	}

	public void addActivityStore(Activity activity) {
		mStoreList.add(activity);
	}

	public void removeActivityStore(Activity activity) {
		mStoreList.remove(activity);
	}

	public void finishActivityListStore() {
		finish(mStoreList);
	}

	/**
	 * 帐号在别处登录：关闭所有记录的页面
	 */
	public void finishActivityListSinglePoint() {
		// Both registers are emptied, so no page of either kind stays open.
		finish(mActivityList);
		finish(mStoreList);
	}

	private void finish(ArrayList<Activity> list) {
		// The copy lets the register change during the loop, for example through removeActivity,
		// without breaking the iteration.
		for (Activity activity : new ArrayList<Activity>(list)) {
			activity.finish();
		}
		// The register is cleared after the loop so it does not keep references to finished
		// activities.
		list.clear();
	}
}
