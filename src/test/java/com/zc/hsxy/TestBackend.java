package com.zc.hsxy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.model.Configs;
import com.model.DataLoader;
import com.model.TaskListener;
import com.model.TaskType;

import java.util.Map;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

import stubserver.CampusServer;

/**
 * Tests' shared helper: starts the stand-in backend once per JVM (hsxy.server points the app at it)
 * and runs DataLoader tasks while idling the main looper.
 */
public class TestBackend {

	public static final String ACCOUNT = "20230001", PASSWORD = "123456";

	/** Call before any app class reads Configs. Returns the port. */
	public static synchronized int start() {
		String server = System.getProperty("hsxy.server");
		if (server != null) {
			return Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
		}
		int port = CampusServer.start(0);
		System.setProperty("hsxy.server", "http://127.0.0.1:" + port);
		return port;
	}

	/** A rule that saves the stand-in's named collections before each test and puts them back after it. */
	public static TestRule keep(String... names) {
		return new ExternalResource() {
			final JsonArray[] saved = new JsonArray[names.length];

			@Override
			protected void before() {
				start();
				for (int i = 0; i < names.length; i++) saved[i] = CampusServer.data(names[i]).deepCopy();
			}

			@Override
			protected void after() {
				for (int i = 0; i < names.length; i++) {
					JsonArray a = CampusServer.data(names[i]);
					while (a.size() > 0) a.remove(0);
					a.addAll(saved[i]);
				}
			}
		};
	}

	/** Runs one task; result[0] = the result, result[1] = whether taskFinished ran on the main thread. */
	public static Object[] run(TaskType type, Map<String, ?> params) {
		final Object[] result = new Object[2];
		DataLoader.getInstance().startTaskForResult(type, params, new TaskListener() {
			public void taskStarted(TaskType t) {
			}

			public void taskFinished(TaskType t, Object r, boolean finished) {
				result[0] = r;
				result[1] = Looper.myLooper() == Looper.getMainLooper();
			}

			public void taskIsCanceled(TaskType t) {
			}
		});
		until(() -> result[1] != null, 15000);
		return result;
	}

	public interface Condition {
		boolean met();
	}

	/** Runs the steps with the backend unreachable, and points the app back at it after. */
	public static void offline(Runnable steps) {
		String url = Configs.ServerUrl;
		Configs.ServerUrl = "http://127.0.0.1:1/app/";
		try {
			steps.run();
		} finally {
			Configs.ServerUrl = url;
		}
	}

	/**
	 * Idles the main looper (its clock 100 ms a step) until the condition holds or the real time is up;
	 * then, on a slow machine, lets DataLoader's requests still in flight come back before the last look.
	 */
	public static boolean until(Condition condition, long millis) {
		for (long end = System.currentTimeMillis() + millis; !condition.met(); ) {
			if (System.currentTimeMillis() > end) {
				return settled() && condition.met();
			}
			step();
		}
		return true;
	}

	static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Steps until DataLoader has no call running or queued and the main looper is idle (at most 15 s). */
	static boolean settled() {
		try {
			java.lang.reflect.Field f = DataLoader.class.getDeclaredField("mClient");
			f.setAccessible(true);
			okhttp3.Dispatcher d = ((okhttp3.OkHttpClient) f.get(DataLoader.getInstance())).dispatcher();
			for (long end = System.currentTimeMillis() + 15000; d.runningCallsCount() + d.queuedCallsCount() > 0
					|| !shadowOf(Looper.getMainLooper()).isIdle(); step()) {
				if (System.currentTimeMillis() > end) {
					return false;
				}
			}
			return true;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
