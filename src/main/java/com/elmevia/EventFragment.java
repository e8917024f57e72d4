/*
 * Subscribes the fragment to the default EventBus from onCreate until onDestroy, and passes every
 * EventMessage to the subclass's eventHandle on the main thread. Messages therefore arrive while
 * the fragment is in the background too.
 */
package com.elmevia;

import android.os.Bundle;

import com.model.EventMessage;
import com.zc.hsxy.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 接收 EventBus 的 EventMessage（创建到销毁期间），交给 eventHandle 处理。
 */
public abstract class EventFragment extends BaseFragment {

	protected boolean updataForce = false;//onResume 时强制刷新

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unregistering in onDestroy pairs with this; without it the bus would keep a reference to
		// a destroyed fragment.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * MAIN mode delivers on the main thread whichever thread posted, so eventHandle may touch
	 * views.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMessage(EventMessage message) {
		eventHandle(message);
	}

	protected abstract void eventHandle(EventMessage message);
}
