/*
 * Process-wide broadcast hub. Handlers register, and sendMessage posts one Message to each of
 * them, with the varargs array as obj. All list access is synchronized on the instance.
 */
package com.model;

import android.os.Handler;

import java.util.ArrayList;

/**
 * 页面间消息：sendMessage 发给所有已登记的 Handler，msg.obj 为参数数组 Object[]
 */
public class EventManager {

	private static final EventManager sInstance = new EventManager();
	private final ArrayList<Handler> mHandlers = new ArrayList<Handler>();

	protected EventManager() {
	}

	public static EventManager getInstance() {
		return sInstance;
	}

	public synchronized void setHandlerListenner(Handler handler) {
		// Null and duplicate handlers are ignored, so each Handler gets one copy of each message.
		if (handler != null && !mHandlers.contains(handler)) {
			mHandlers.add(handler);
		}
	}

	public synchronized void removeHandlerListenner(Handler handler) {
		mHandlers.remove(handler);
	}

	public synchronized void sendMessage(int what, Object... objs) {
		for (Handler handler : mHandlers) {
			handler.sendMessage(handler.obtainMessage(what, objs));
		}
	}
}
