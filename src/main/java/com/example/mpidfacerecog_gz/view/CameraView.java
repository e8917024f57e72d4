/*
 * Hosts a camera preview on a SurfaceView and drives the camera from the surface callbacks.
 * surfaceCreated opens the camera: a front-facing one when AppState.cameraType is 0, else the
 * default camera. surfaceChanged then picks preview and picture sizes that match the surface, sets
 * NV21 output and starts the preview with the view's one MPPreviewCallback receiving frames. A
 * touch down asks for autofocus, and surfaceDestroyed releases the camera. The camera field and
 * the previewing flag are shared by all of these. Each failure path stops the preview, clears the
 * callback, releases and nulls the camera, and shows a toast.
 */
package com.example.mpidfacerecog_gz.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.example.mpidfacerecog_gz.util.AppState;
import com.example.mpidfacerecog_gz.callback.MPPreviewCallback;

import java.io.IOException;
import java.util.List;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private Context context = null;
    private static final String TAG = CameraView.class.getSimpleName();

    /**
     * True only between startPreview and the next stop, so a restart from a later surfaceChanged
     * stops the running preview first.
     */
    private boolean previewing = false;
    private Camera camera = null;
    private SurfaceHolder surfaceHolder = null;
    /**
     * Created once in the constructor and reused every time the preview restarts, so frame
     * consumers keep one object across restarts.
     */
    private MPPreviewCallback previewCallback = null;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        previewCallback = new MPPreviewCallback(context);
    }

    @TargetApi(14)
    public void startCameraPreview(int width, int height) {
        if (camera != null) {
            if (previewing) {
                // Preview size must not change while the preview runs, so it is stopped before the
                // new parameters are applied.
                camera.stopPreview();
            }
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            parameters.setPictureFormat(PixelFormat.JPEG);

            List<Camera.Size> previewSizes = parameters
                    .getSupportedPreviewSizes();
            List<Camera.Size> pictrueSizes = parameters
                    .getSupportedPictureSizes();
            // Both sizes are matched to the surface's own width and height, not to the screen.
            Camera.Size previewSize = findBestSize(previewSizes, width, height);
            Camera.Size pictrueSize = findBestSize(pictrueSizes, width, height);

            // findBestSize returns null for a null or empty list. The NullPointerException that
            // follows reaches the catch in surfaceChanged, which releases the camera.
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureSize(pictrueSize.width, pictrueSize.height);
            List<String> foci = parameters.getSupportedFocusModes();
            // Only set when the device lists the mode, because setParameters throws on an
            // unsupported focus mode.
            if (foci.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters
                        .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(parameters);
            // Registered before startPreview so the callback receives the first frames.
            camera.setPreviewCallback(getMPPreviewCallback());
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                if (camera != null) {
                    camera.stopPreview();
                    camera.setPreviewCallback(null);
                    previewing = false;
                    camera.release();
                    camera = null;
                }
            }
            camera.startPreview();
            previewing = true;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        surfaceHolder = holder;
        try {
            // Any exception here is reported with the same no-camera-permission toast, whatever
            // its actual cause.
            startCameraPreview(width, height);
        } catch (Exception e) {
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                previewing = false;
                camera.release();
                camera = null;
            }
            Toast.makeText(context, "没有摄像头权限",Toast.LENGTH_LONG).show();
        }
        // One extra autofocus after setup, only when Build.MODEL equals "M351" and
        // AppState.autoFocusDisabled is false. The null callback means the focus result is
        // ignored.
        if ("M351".equals(android.os.Build.MODEL) && camera != null && !AppState.autoFocusDisabled) {
            try {
                if (camera != null)
                    camera.autoFocus(null);
            } catch (Exception e) {
                if (camera != null) {
                    camera.stopPreview();
                    camera.setPreviewCallback(null);
                    previewing = false;
                    camera.release();
                    camera = null;
                }
                Toast.makeText(context, "聚焦失败",Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
         // cameraType 0 asks for a front camera. Enumerating cameras needs API 9, hence the
         // version check.
         if (AppState.cameraType == 0 && android.os.Build.VERSION.SDK_INT >=
            android.os.Build.VERSION_CODES.GINGERBREAD) {
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {// 判断是否为前置摄像头
                    try {
                        camera = Camera.open(i);
                    } catch (Exception e) {
                        if (camera != null) {
                            camera.stopPreview();
                            camera.setPreviewCallback(null);
                            previewing = false;
                            camera.release();
                            camera = null;
                        }
                        Toast.makeText(context, "没有摄像头权限",Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        // Also reached when no front camera was found or opening one failed. Camera.open() with no
        // argument returns null on a device with no back-facing camera, which leaves the preview
        // start a no-op.
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (Exception e) {
                if (camera != null) {
                    camera.stopPreview();
                    camera.setPreviewCallback(null);
                    previewing = false;
                    camera.release();
                    camera = null;
                }
                Toast.makeText(context, "没有摄像头权限",Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is cleared before release so no frame is delivered for a released
            // camera. Nulling the field stops the touch and start paths from using it.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            previewing = false;
            camera.release();
            camera = null;
        }
    }

    // 优先选宽高比接近的尺寸,其中高度最接近目标高度者;没有则只按高度选
    private Camera.Size findBestSize(List<Camera.Size> list, int maxWidth,
                                     int maxHeight) {
        Camera.Size bestSize = null;
        // Example: a 1920x1080 surface gives a target of 1.778. 640x480 (1.333) is off by more
        // than 0.1 and is skipped, 1280x720 passes with a height gap of 360, and 1920x1080 passes
        // with a gap of 0 and wins.
        double targetRatio = (double) maxWidth / (double) maxHeight;
        double minRatio;
        // Despite its name, holds the smallest height gap found so far. The strict less-than below
        // keeps the earlier list entry on ties.
        double targetHeight = Double.MAX_VALUE;
        if (list != null) {
            for (Camera.Size s : list) {
                minRatio = Math.abs((double) s.width / s.height - targetRatio);
                if (minRatio > 0.1) {
                    continue;
                }
                if (Math.abs(s.height - maxHeight) < targetHeight) {
                    bestSize = s;
                    targetHeight = Math.abs(s.height - maxHeight);
                }
            }
            // Reached when no size is within 0.1 of the target ratio. That happens, for example,
            // for a portrait surface against landscape-only camera sizes; the closest height then
            // wins regardless of shape.
            if (bestSize == null) {
                targetHeight = Double.MAX_VALUE;
                for (Camera.Size s : list) {
                    if (Math.abs(s.height - maxHeight) < targetHeight) {
                        bestSize = s;
                        targetHeight = Math.abs(s.height - maxHeight);
                    }
                }
            }
        }
        // Null when the list is null or empty.
        return bestSize;
    }

    /**
     * 触摸聚焦
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Every ACTION_DOWN requests a focus, so repeated taps start repeated focus runs.
        if (action == MotionEvent.ACTION_DOWN && camera != null && !AppState.autoFocusDisabled) {
            try {
                if (camera != null)
                    camera.autoFocus(null);
            } catch (Exception e) {
                if (camera != null) {
                    camera.stopPreview();
                    camera.setPreviewCallback(null);
                    previewing = false;
                    camera.release();
                    camera = null;
                }
                Toast.makeText(context, "聚焦失败",Toast.LENGTH_LONG).show();
            }
        }
        // Consumes all touch events, so views behind this one never receive them.
        return true;
    }

    public MPPreviewCallback getMPPreviewCallback() {
        return previewCallback;
    }

    /**
     * Null before surfaceCreated, after surfaceDestroyed, or after any failure path released the
     * camera.
     */
    public Camera getCamera(){
        return camera;
    }
}
