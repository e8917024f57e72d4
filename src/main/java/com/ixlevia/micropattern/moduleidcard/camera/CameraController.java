/*
 * Drives the default camera through two inputs that may arrive in either order: openCamera and the
 * SurfaceHolder callbacks. startPreview runs only when a camera is open, the surface exists and
 * preview is not already running. Whichever of the explicit call or surfaceCreated comes last
 * actually starts it. Each preview frame is forwarded with the size read at start. Failing to open
 * or start the camera sends message 7 to the handler, if one is set.
 */
package com.ixlevia.micropattern.moduleidcard.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 后置相机：在 SurfaceView 上预览，把 NV21 帧交给 PreviewFrameListener；打不开时向 handler 发 7
 */
@SuppressWarnings("deprecation")
public class CameraController implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * The value the owning handler must check to learn the camera failed.
	 */
	private static final int MSG_CAMERA_FAILED = 7;

	private final SurfaceHolder holder;
	private Camera camera;
	private Handler handler;
	private PreviewFrameListener listener;
	private boolean surfaceReady;
	private boolean previewing;
	// 对焦中的帧多半模糊
	private volatile boolean focusing;
	/**
	 * Read from the parameters at preview start and passed with every frame, because the frame
	 * callback carries only bytes.
	 */
	private int width, height;

	public CameraController(SurfaceView view) {
		holder = view.getHolder();
		holder.addCallback(this);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setPreviewFrameListener(PreviewFrameListener listener) {
		this.listener = listener;
	}

	public void openCamera() {
		// A second call while a camera is open does nothing.
		if (camera != null)
			return;
		try {
			// Camera.open returns null when there is no back-facing camera, and throws when the
			// camera cannot be opened; both end in fail().
			camera = Camera.open();
		} catch (Exception e) {
			camera = null;
		}
		if (camera == null)
			fail();
	}

	/**
	 * 预览面还没建好时，等 surfaceCreated 再开始
	 */
	public void startPreview() {
		if (camera == null || previewing || !surfaceReady)
			return;
		try {
			Camera.Parameters params = camera.getParameters();
			// The format is set before the size is read, and setParameters comes before
			// startPreview so frames arrive as NV21.
			params.setPreviewFormat(ImageFormat.NV21);
			camera.setParameters(params);
			width = params.getPreviewSize().width;
			height = params.getPreviewSize().height;
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
			previewing = true;
		} catch (Exception e) {
			fail();
			return;
		}
		// Focus failure is not fatal: preview keeps running and focusing is simply cleared.
		try {
			focusing = true;
			// focusing is raised before the call, so isBusy reports true until the callback fires.
			camera.autoFocus((success, c) -> focusing = false);
		} catch (Exception e) {
			focusing = false;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// The callback is removed first so no frame reaches the listener after preview stops.
			camera.setPreviewCallback(null);
			camera.stopPreview();
		}
		// Both flags are cleared even with no camera, so a later startPreview is not blocked.
		previewing = false;
		focusing = false;
	}

	public void releaseCamera() {
		// Preview is stopped before release. Clearing camera lets openCamera open it again.
		stopPreview();
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public boolean isBusy() {
		return focusing;
	}

	private void fail() {
		if (handler != null)
			handler.sendEmptyMessage(MSG_CAMERA_FAILED);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (listener != null)
			listener.onPreviewFrame(data, width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		// Starts preview if openCamera already ran. Otherwise the later startPreview call does it.
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		// The surface is gone, so preview must stop. A new surfaceCreated restarts it.
		stopPreview();
	}
}
