/*
 * A second, separate broadcast hub with the same register-and-send behaviour. It has its own
 * handler list, so it neither receives nor sends EventManager's messages.
 */
package com.model;

/**
 * 新版页面（评论数、购物车数量等）的消息，用法同 EventManager
 */
public class NewPhaseMessageManager extends EventManager {

	private static final NewPhaseMessageManager sInstance = new NewPhaseMessageManager();

	public static NewPhaseMessageManager getInstance() {
		return sInstance;
	}
}
