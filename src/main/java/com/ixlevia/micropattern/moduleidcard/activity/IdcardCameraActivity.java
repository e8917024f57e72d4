/*
 * Runs a full-screen camera screen that captures both sides of an ID card in turn. Preview frames
 * arrive through onPreviewFrame, and detectIdCard examines frames whose count is a multiple of
 * ten, as long as the camera is not busy and canDetect is set. detectIdCard sends each result as a
 * Bundle message to detectHandler, which turns the five quality values into a hint or, when all
 * pass, into a delayed MSG_IDCARD_CAPTURED that marks that side done. The static frontCaptureState
 * and backCaptureState, reset in onResume, decide which side is tried next, and the activity
 * finishes with RESULT_OK once both are 0. uploadHandler handles the upload and exit messages,
 * including the delayed exit that onCreate schedules when the license check fails.
 */
package com.ixlevia.micropattern.moduleidcard.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlevia.micropattern.moduleidcard.camera.PreviewFrameListener;
import com.ixlevia.micropattern.moduleutil.activity.BaseActivity;
import com.ixlevia.micropattern.moduleutil.util.FileReadUtil;
import com.ixlevia.micropattern.moduleutil.util.FileUtil;
import com.ixlevia.micropattern.moduleutil.util.LogUtil;
import com.ixlevia.micropattern.moduleutil.util.PathConfig;
import com.ixlevia.micropattern.moduleutil.util.ResourceUtil;
import com.ixlevia.micropattern.moduleutil.util.ToastUtil;
import com.ixlevia.micropattern.moduleutil.util.ViewUtil;

import java.io.File;

import org.opencv.samples.facedetect.IDCardQuality;

@SuppressLint({"HandlerLeak"})
public class IdcardCameraActivity extends BaseActivity implements PreviewFrameListener {
    // These names build frontPath and backPath under PathConfig.DATA_DIR, which the detection call
    // receives and detectHandler later compares against to tell the two sides apart.
    public static final String FRONT_FILE_NAME = "po_front.jpg";
    public static final String BACK_FILE_NAME = "ne_back.jpg";
    // Static, so the value outlives this instance and can be read from other classes; onResume
    // sets both to -1 and MSG_IDCARD_CAPTURED sets each to 0.
    public static int frontCaptureState = -1;      // 正面拍摄状态 0:已完成   -1:未开始
    public static int backCaptureState = -1;      // 反面拍摄状态 0:已完成   -1:未开始

    private static final int TIMEOUT_MS = 200;
    private static final String TAG = IdcardCameraActivity.class.getSimpleName();
    // Zero-length array used purely as a monitor; DetectThread holds it while it checks
    // detectionStopped.
    static final byte[] DETECT_LOCK = new byte[0];
    // Codes 0, 1, 2, 16, 98 and 99 are handled by uploadHandler, and 4, 6, 7 and 9 by
    // detectHandler; any other code reaches the default case.
    protected static final int MSG_FRONT_UPLOADED = 0;
    protected static final int MSG_BACK_UPLOADED = 1;
    protected static final int MSG_UPLOAD_FAILED = 2;
    protected static final int MSG_FINISH = 98;
    protected static final int MSG_START_DETECT = 99;
    protected static final int MSG_DETECT_FAILED = 3;
    protected static final int MSG_DETECT_RESULT = 4;
    protected static final int MSG_SCAN_OK = 5;
    protected static final int MSG_IDCARD_CAPTURED = 6;
    protected static final int MSG_CAMERA_FAILED = 7;
    protected static final int MSG_RESERVED = 8;
    protected static final int MSG_RESET_DETECT = 9;
    private static final int MSG_CANCEL_DIALOG = 16;

    private Context activityContext = null;
    float scale = -1;

    private ImageView scanOkImage;      // 扫描成功标志
    private Button backButton;
    public ImageView idcardImage = null;  // 身份证图像
    private SurfaceView previewSurface;
    private com.ixlevia.micropattern.moduleidcard.camera.CameraController cameraController;            // 相机控制器
    private TextView toastText;

    private ProgressDialog uploadDialog = null;
    private ImageView imageShow = null; // 显示身份证图片
    private ImageButton backImageButton = null;                 // 返回按钮
    private Button goOnButton;
    private Toast uploadFailToast;
    private ImageView tipImage;
    private RelativeLayout guideLayout;
    private boolean frontUploaded = false;
    private boolean backUploaded = false;
    /*
     * 视频帧率统计
     */
    private int frameCount;
    private long startTime;
    private double frameRate = 0;


    /**
     * 检测停止标志位
     */
    private volatile boolean detectionStopped = false;
    // Set for the length of detectIdCard so onPreviewFrame skips starting a new detection while
    // one is still in progress.
    private boolean processingFrame = false;
    // Holds the size of the last frame seen by onPreviewFrame; detectIdCard reads the size from
    // these fields rather than taking it as arguments.
    private int previewWidth = 0;
    private int previewHeight = 0;
    private Bitmap watermarkBitmap = null;
    // Cleared when a detection result arrives and set again 2000 ms later by MSG_IDCARD_CAPTURED
    // or MSG_RESET_DETECT, so one result stays on screen before the next frame is examined.
    private boolean canDetect = true;
    // Returned to detectHandler as image_path and matched there by string equality, so the front
    // and back paths must differ.
    String frontPath = PathConfig.DATA_DIR + "/" + FRONT_FILE_NAME;
    String backPath = PathConfig.DATA_DIR + "/" + BACK_FILE_NAME;


    // The front step only swaps the card outline. The back step also swaps the tip image and shows
    // guideLayout, whose go-on button hides it again.
    protected void showCaptureStep(boolean isFront) {
        if (isFront) { // 拍正面
            idcardImage.setImageResource(ResourceUtil.getId(getApplication(), "drawable", "idcard_front_backcamera"));
        } else { // 拍反面
            tipImage.setImageResource(ResourceUtil.getId(getApplication(), "drawable", "guide_idcard2"));
            guideLayout.setVisibility(View.VISIBLE);
            idcardImage.setImageResource(ResourceUtil.getId(getApplication(), "drawable", "idcard_back_backcamera"));
        }
    }

    // Logs the density and pixel size of the default display for debugging; layout does not depend
    // on it.
    private void logDisplayMetrics() {
        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density = metrics.density;
        float width = metrics.widthPixels;
        float height = metrics.heightPixels;
        LogUtil.debug(TAG, "density = " + density + ",width = " + width + ",height = " + height);
    }

    // Needs initViews to have run first, since toastText is assigned there.
    public void setHintText(CharSequence text) {
        toastText.setText(text);
    }

    // Must run after setContentView, because every view comes from findViewById, and after
    // activityContext is set. The camera controller is built on the preview surface and given
    // detectHandler, with this activity as its frame listener, so frames can reach onPreviewFrame
    // from here on.
    public void initViews() {
        imageShow = (ImageView) findViewById(ResourceUtil.getId(getApplication(), "id", "img_show"));

        LogUtil.info(TAG, "initParamter");

        watermarkBitmap = BitmapFactory.decodeResource(activityContext.getResources(), ResourceUtil.getId(getApplication(), "drawable", "watermark_alpha"));
        previewSurface = (SurfaceView) findViewById(ResourceUtil.getId(getApplication(), "id", "self_view"));

        cameraController = new com.ixlevia.micropattern.moduleidcard.camera.CameraController(previewSurface);
        cameraController.setHandler(detectHandler);
        cameraController.setPreviewFrameListener((PreviewFrameListener) this);

        idcardImage = (ImageView) findViewById(ResourceUtil.getId(getApplication(), "id", "img_idcard"));
        idcardImage.setVisibility(View.VISIBLE);
        toastText = (TextView) findViewById(ResourceUtil.getId(getApplication(), "id", "toast_tv"));
        scanOkImage = (ImageView) findViewById(ResourceUtil.getId(getApplication(), "id", "iv_scan_ok"));
        // The toast is built once, so MSG_CANCEL_DIALOG cancels the same instance that
        // MSG_UPLOAD_FAILED shows.
        uploadFailToast = Toast.makeText(this, "上传失败", Toast.LENGTH_LONG);

        uploadFailToast.setGravity(Gravity.BOTTOM, 0, 0);

        guideLayout = (RelativeLayout) findViewById(ResourceUtil.getId(getApplication(), "id", "rl_aidc_guide"));
        goOnButton = (Button) findViewById(ResourceUtil.getId(getApplication(), "id", "btn_aidc_goon"));
        tipImage = (ImageView) findViewById(ResourceUtil.getId(getApplication(), "id", "iv_aidc_tip"));
        backButton = (Button) findViewById(ResourceUtil.getId(getApplication(), "id", "btn_aidc_back"));
        backImageButton = (ImageButton) findViewById(ResourceUtil.getId(getApplication(), "id", "btn_id_back"));

        // Go-on hides the guide and turns on the DetectConfig flag that onPreviewFrame checks
        // first; frames are dropped while that flag is off.
        goOnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                guideLayout.setVisibility(View.GONE);
                com.ixlevia.micropattern.moduleidcard.config.DetectConfig.setDetectEnabled(IdcardCameraActivity.this,true);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The framework requires requestWindowFeature before setContentView. The window is made
        // full-screen and kept on while the camera runs.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must be assigned before initViews, which decodes watermarkBitmap through
        // activityContext.
        activityContext = this;
        setContentView(ResourceUtil.getId(getApplication(), "layout", "activity_idcard_dual_camera"));

        initViews();

        // Detection starts disabled; the guide's go-on button turns it on.
        com.ixlevia.micropattern.moduleidcard.config.DetectConfig.setDetectEnabled(IdcardCameraActivity.this,false);

        // Copies the two license resources into the app files directory and into
        // PathConfig.DATA_DIR. A failed copy is only logged, and the check below reads the
        // files-directory copy.
        if (!FileUtil.copyRawToFiles(this, "wms_license.lic", ResourceUtil.getId(this, "raw", "wms_license"))) {
            LogUtil.warn(TAG, "j授权文件不存在");
        }
        if (!FileUtil.copyRawToFiles(this, "wms_license_so.lic",
                ResourceUtil.getId(this, "raw", "wms_license_so"))) {
            LogUtil.warn(TAG, "授权文件不存在");
        }
        if (!FileUtil.copyRawToDir(this, ResourceUtil.getId(this, "raw", "wms_license"),
                PathConfig.DATA_DIR, "wms_license.lic")) {
            LogUtil.warn(TAG, "j2授权文件不存在");
        }
        if (!FileUtil.copyRawToDir(this, ResourceUtil.getId(this, "raw", "wms_license_so"),
                PathConfig.DATA_DIR, "wms_license_so.lic")) {
            LogUtil.warn(TAG, "s授权文件不存在");
        }


        // The so license is read back and written to a temporary file, whose path is passed to
        // IDCardQuality.a together with this activity. A result of 0 deletes the temporary file.
        // Any other result, or a null read, shows a toast and posts System.exit on uploadHandler
        // after 5000 ms, so the long toast is visible before the process ends.
        String licenseSoPath=getFilesDir() + "/wms_license_so.lic";
        String license = FileReadUtil.readFile(licenseSoPath);

        if (license != null) {
               FileUtil.writeFile(getFilesDir() + "/wms_license_so_tmp.lic", license);
               //校验授权
                 if (0 != IDCardQuality.a(getFilesDir() + "/wms_license_so_tmp.lic", this)) {
                       Toast.makeText(this, "非法授权，请联系示例科技解决", Toast.LENGTH_LONG).show();
                       uploadHandler.postDelayed(new Runnable() {
                              public void run() {
                                    System.exit(0);
                               }
                        }, 5000);
                     } else {
                       //清除临时授权文件
                       FileUtil.deleteFile(getFilesDir() + "/wms_license_so_tmp.lic");
                  }
          } else {
             Toast.makeText(this, "非法授权，请联系示例科技解决", Toast.LENGTH_LONG).show();
             uploadHandler.postDelayed(new Runnable() {
                 public void run() {
                        System.exit(0);
                 }
              }, 5000);
         }

    }

    // Both back buttons and the hardware back key go through here to onBackPressed.
    private void navigateBack() {
        this.onBackPressed();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key-down is consumed here and sent to onBackPressed; every other event,
        // including back's key-up, goes to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            navigateBack();//按返回按钮出发的事件
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    private void idleStep() {

    }

    // Queues MSG_UPLOAD_FAILED on uploadHandler with the text under errinfo, 2000 ms later. That
    // case shows uploadFailToast and starts a DetectThread without reading errinfo.
    @SuppressWarnings("unused")
    private void sendErrorMessage(String info) {
        Message msg = Message.obtain();
        msg.what = MSG_UPLOAD_FAILED;
        Bundle bundle = new Bundle();
        bundle.putString("errinfo", info);
        msg.setData(bundle);
        uploadHandler.sendMessageDelayed(msg, 2000);
    }

    @Override
    protected void onResume() {
        // Each resume starts over from the front: both states go back to -1, and the front
        // outline, empty preview image and blank hint are restored. The camera is opened again
        // because onPause released it.
        resetCaptureState();
        com.ixlevia.micropattern.moduleidcard.lifecycle.LifecycleHelper.start(this);
        showCaptureStep(true);
        imageShow.setImageDrawable(null);
        setHintText("");
        cameraController.openCamera();
        cameraController.startPreview();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The preview is stopped before the camera is released; onResume opens it again.
        cameraController.stopPreview();
        cameraController.releaseCamera();
        com.ixlevia.micropattern.moduleidcard.lifecycle.LifecycleHelper.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the upload dialog if it is still showing, and turns the detect flag off again.
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        com.ixlevia.micropattern.moduleidcard.config.DetectConfig.setDetectEnabled(this,false);
        super.onDestroy();
    }

    // Holds DETECT_LOCK so runs never overlap, and calls idleStep unless detectionStopped is set;
    // MSG_START_DETECT and MSG_UPLOAD_FAILED start it.
    private class DetectThread extends Thread {
        @Override
        public void run() {
            super.run();
            synchronized (DETECT_LOCK) {
                if (!detectionStopped) {
                    idleStep();
                }

            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {

        // Frames are dropped entirely while detection is off, so frameCount counts only frames
        // that arrive while it is on.
        if (!com.ixlevia.micropattern.moduleidcard.config.DetectConfig.isDetectEnabled(this)) {
            return;
        }

        // Stored for detectIdCard, which takes the frame size from these fields.
        previewWidth = width;
        previewHeight = height;

        frameCount++;
        LogUtil.warn(TAG, "onpreviewframe");
        // frameCount still grows when the camera is busy or canDetect is off; only the frame-rate
        // and detection steps are skipped.
        if (cameraController != null && !cameraController.isBusy() && canDetect) {
            // The first frame that gets here only records startTime. Later, on each tenth frame,
            // the rate is frameCount*1000 divided by the elapsed milliseconds, e.g. 30 frames over
            // 1500 ms gives 20.
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            } else if (frameCount % 10 == 0) {
                frameRate = frameCount * 1000 / (System.currentTimeMillis() - startTime);
                LogUtil.warn(TAG, "mFrameRate = " + frameRate);
            }
            // 每10帧处理一次，降低CPU占用
            if (frameCount % 10 == 0) {
                LogUtil.debug(TAG, "processDetect(data)mFrameCount " + frameCount);
                // Skips this frame if the previous detectIdCard has not returned yet.
                if (!processingFrame) {
                    detectIdCard(data);
                }
            }

        }

    }


    // Returns four fifths of the shorter side: a 1280x720 frame gives 720*4/5 = 576, and a
    // 720x1280 frame gives the same.
    private int computeDetectSize(int width, int height) {
        return (height > width) ? width * 4 / 5 : height * 4 / 5;
    }

    private void detectIdCard(byte[] data) {
        processingFrame = true;
        final int DICT_NE = -1;//国徽面
        final int DICT_PRO = 1;//人像面

        int detectSize = computeDetectSize(previewWidth, previewHeight);
        Log.w("onPreviewFrame", "width=" + previewWidth + ",height=" + previewHeight);

        // The box is centred, detectSize tall and 32/18 of detectSize wide, a 16:9 shape. For
        // 1280x720, detectSize 576 gives left 640-512 = 128, right 1152, top 360-288 = 72 and
        // bottom 648.
        int left = previewWidth / 2 - 16 * (detectSize) / 18;
        int top = previewHeight / 2 - detectSize / 2;
        int right = previewWidth / 2 + 16 * (detectSize) / 18;
        int bottom = previewHeight / 2 + detectSize / 2;

        int detRet = 0;

        String positiveIDCardFileName = "po_front.jpg";

        //返回的各质量项值
        int[] resultQuality = new int[128];
        // Every slot starts at -1, so any index the detection call leaves unwritten reads as -1,
        // which detectHandler treats as a failure for the blur and light checks.
        for (int i = 0; i < 128; i++) {
            resultQuality[i] = -1;
        }

        LogUtil.debug(TAG, "positiveIDCardFileName：" + positiveIDCardFileName + ",idFrontCtrl：" + frontCaptureState + ",idBackCtrl：" + backCaptureState);
        //检测身份证人像面
        if (!TextUtils.isEmpty(positiveIDCardFileName) && frontCaptureState != 0) {
            detRet = IDCardQuality.a(frontPath, data, data.length, 2,DICT_PRO,
                    previewWidth, previewHeight, top, left, bottom, right,
                    resultQuality);
            LogUtil.debug(TAG, "onPreviewFrame idFrontDetRet=" + detRet + ",resultQuality[0]="
                    + resultQuality[0] + ",resultQuality[1]=" + resultQuality[1]
                    + ",resultQuality[2]=" + resultQuality[2]
                    + ",resultQuality[3]=" + resultQuality[3]
                    + ",resultQuality[4]=" + resultQuality[4]);
            // On 0, the first five quality values and the front path go to detectHandler. A result
            // of -999 shows a toast instead, and any other value is only logged and the frame is
            // discarded.
            if (detRet == 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("integrity_check", resultQuality[0]);
                bundle.putInt("illumination_check", resultQuality[1]);
                bundle.putInt("distinct_check", resultQuality[2]);
                bundle.putInt("resolution_check", resultQuality[3]);
                bundle.putInt("gemetric_crrection", resultQuality[4]);
                bundle.putString("image_path", frontPath);

                Message msg = new Message();
                msg.what = MSG_DETECT_RESULT;
                msg.setData(bundle);
                detectHandler.sendMessage(msg);
            } else if (-999 == detRet) {
                ToastUtil.show(IdcardCameraActivity.this, "算法已过期，请联系示例科技");
            } else {
                LogUtil.warn(TAG, "onPreviewFrame no idcard positive detected");
            }

        }

        // Reports results the same way as the front pass, but with backPath and the back side
        // code, so the handler's path comparison marks the back as done.
        if (frontCaptureState == 0 && !TextUtils.isEmpty("ne_back.jpg") && backCaptureState != 0) {
            detRet = IDCardQuality.a(backPath, data, data.length, 2, DICT_NE,
                    previewWidth, previewHeight, top, left, bottom, right,
                    resultQuality);
            LogUtil.debug(TAG, "onPreviewFrame idFrontDetRet=" + detRet + ",resultQuality[0]="
                    + resultQuality[0] + ",resultQuality[1]=" + resultQuality[1]
                    + ",resultQuality[2]=" + resultQuality[2]
                    + ",resultQuality[3]=" + resultQuality[3]
                    + ",resultQuality[4]=" + resultQuality[4]);
            if (detRet == 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("integrity_check", resultQuality[0]);
                bundle.putInt("illumination_check", resultQuality[1]);
                bundle.putInt("distinct_check", resultQuality[2]);
                bundle.putInt("resolution_check", resultQuality[3]);
                bundle.putInt("gemetric_crrection", resultQuality[4]);
                bundle.putString("image_path", backPath);

                Message msg = new Message();
                msg.what = MSG_DETECT_RESULT;
                msg.setData(bundle);
                detectHandler.sendMessage(msg);
            } else if (-999 == detRet) {
                ToastUtil.show(IdcardCameraActivity.this, "算法已过期，请联系示例科技");
            } else {
                LogUtil.warn(TAG, "onPreviewFrame no idcard positive detected");
            }
        }

        processingFrame = false;
    }

    public void resetCaptureState() {
        frontCaptureState = -1;
        backCaptureState = -1;
    }

    // Created on the thread that builds the activity, so its cases run there and may touch views;
    // the camera controller is given this handler too.
    public final Handler detectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DETECT_RESULT:// 检测结果
                    // Detection pauses here and is re-enabled 2000 ms later by whichever follow-up
                    // message is sent below.
                    canDetect = false;
                    Bundle bundle = msg.getData();
                    int integrity_check = bundle.getInt("integrity_check");
                    int illumination_check = bundle.getInt("illumination_check");
                    int distinct_check = bundle.getInt("distinct_check");
                    int resolution_check = bundle.getInt("resolution_check");
                    int gemetric_crrection = bundle.getInt("gemetric_crrection");
                    String path = bundle.getString("image_path");
                    String resultString = "";

                    // Hints are chosen in priority order: blur is reported before light, and light
                    // before completeness. Integrity -1, -2 and -3 all give the same incomplete
                    // text, and every other failing combination leaves the string empty.
                    if (distinct_check == -1) {
                        resultString += "图像模糊";
                    } else if (illumination_check == -1) {
                        resultString += "身份证照片光照反光或较暗";
                    } else {
                        if (integrity_check == 0) {
                            if (resolution_check == -1) {
                                resultString += "";
                            } else if (resolution_check == 1) {
                                resultString += "";
                            } else {
                                if (gemetric_crrection == -1) {
                                    resultString += "";
                                }
                            }
                        } else {
                            if (integrity_check == -1) {
                                resultString += "身份证照片不完整";
                            } else if (integrity_check == -2) {
                                resultString += "身份证照片不完整";
                            } else if (integrity_check == -3) {
                                resultString += "身份证照片不完整";
                            } else {
                                resultString += "";
                            }
                        }
                    }
                    // Acceptance needs exactly these values. For example, integrity 0, light 1,
                    // blur 1 but resolution 1 fails here with an empty string, so the no-card hint
                    // is shown and detection resumes after 2000 ms.
                    if (integrity_check == 0 && illumination_check == 1 && distinct_check == 1
                            && resolution_check == 0 && gemetric_crrection == 0) {
                        setHintText("");
                        scanOkImage.setVisibility(View.VISIBLE);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("image_path", path);

                        Message msg1 = new Message();
                        msg1.what = MSG_IDCARD_CAPTURED;
                        msg1.setData(bundle1);
                        // The 2000 ms delay keeps the success mark visible before the side is
                        // recorded.
                        detectHandler.sendMessageDelayed(msg1, 2000);
                    } else {
                        if (TextUtils.isEmpty(resultString)) {
                            setHintText("检测不到身份证");
                        } else {
                            setHintText(resultString);
                        }

                        detectHandler.sendEmptyMessageDelayed(MSG_RESET_DETECT, 2000);
                    }

                    break;
                // The path decides the side. The front marks frontCaptureState done, shows the
                // saved image and switches the guide to the back; the back only marks and shows. A
                // path matching neither changes no state but still re-enables detection.
                case MSG_IDCARD_CAPTURED:
                    scanOkImage.setVisibility(View.GONE);
                    canDetect = true;
                    Bundle bundle1 = msg.getData();
                    String imagePath = bundle1.getString("image_path");
                    if (imagePath.equals(frontPath)) {
                        frontCaptureState = 0;
                        ViewUtil.showImage(imageShow, new File(frontPath));
                        ToastUtil.show(activityContext, "身份证人像面抓拍成功,请更换国徽面检测");
                        showCaptureStep(false);
                    } else if (imagePath.equals(backPath)) {
                        backCaptureState = 0;
                        ViewUtil.showImage(imageShow, new File(backPath));
                    }

                    // Once both sides are done, the camera is stopped and released here rather
                    // than waiting for onPause, then RESULT_OK goes back to the caller.
                    if (frontCaptureState == 0 && backCaptureState == 0) {
                        if (cameraController != null) {
                            cameraController.stopPreview();
                            cameraController.releaseCamera();
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                case MSG_RESET_DETECT: // 重置检测状态
                    canDetect = true;
                    setHintText("");
                    break;
                // Shows a permission hint and leaves detection state unchanged.
                case MSG_CAMERA_FAILED:

                    Toast.makeText(IdcardCameraActivity.this, "相机打开失败，请检查权限设置", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;

            }
        }
    };
    // Handles upload progress and exit messages; onCreate also posts its delayed exit through this
    // handler.
    @SuppressLint("HandlerLeak")
    private Handler uploadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_DETECT:
                    new DetectThread().start();
                    break;
                case MSG_FINISH:
                    finish();
                    break;
                case MSG_CANCEL_DIALOG:
                    // Cancels the upload dialog and, with it, any showing failure toast; nothing
                    // happens when no dialog exists.
                    if (uploadDialog != null) {
                        uploadDialog.cancel();
                        if (uploadFailToast != null) {
                            uploadFailToast.cancel();
                        }
                    }
                    break;
                case MSG_FRONT_UPLOADED:
                    ViewUtil.showMessage(IdcardCameraActivity.this, "上传正面成功");
                    // The dialog is dismissed once both upload flags are set, whichever message
                    // arrives second.
                    frontUploaded = true;
                    if (frontUploaded && backUploaded && uploadDialog != null && uploadDialog.isShowing()) {
                        uploadDialog.dismiss();
                    }
                    break;
                case MSG_BACK_UPLOADED:
                    ViewUtil.showMessage(IdcardCameraActivity.this, "上传反面成功");
                    backUploaded = true;
                    if (frontUploaded && backUploaded && uploadDialog != null && uploadDialog.isShowing()) {
                        uploadDialog.dismiss();
                    }
                    break;
                case MSG_UPLOAD_FAILED:
                    if (uploadFailToast != null) {
                        uploadFailToast.show();
                    }
                    // A failed upload shows the shared toast and starts a DetectThread, as
                    // MSG_START_DETECT does.
                    new DetectThread().start();
                    break;
                default:
                    break;

            }
        }
    };


}
