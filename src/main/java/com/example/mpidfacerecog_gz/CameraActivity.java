/*
 * Runs the capture screen for one of three modes read from the launching intent: face (0), ID card
 * front (1) and bank card (2). Each mode gets its own reference overlay, and face mode also shows
 * a guide panel first. The preview callback owned by the camera view drives the flow through
 * listeners: an edge detection starts a 3-2-1 countdown; when the countdown ends it either
 * confirms directly (face mode) or takes a picture; the success listener opens a confirmation
 * dialog; and the failure listener re-arms the shutter. Detection and capture flags live in the
 * static AppState shared with that callback, which is reset on create, pause and restart. The
 * native engine is initialised only while no handle is held and is released on destroy.
 */
package com.example.mpidfacerecog_gz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.mpidfacerecog_gz.util.AppState;
import com.example.mpidfacerecog_gz.util.ResourceHelper;
import com.example.mpidfacerecog_gz.model.CaptureState;
import com.example.mpidfacerecog_gz.callback.DetectListener;
import com.example.mpidfacerecog_gz.callback.EdgeListener;
import com.example.mpidfacerecog_gz.callback.FailureListener;
import com.example.mpidfacerecog_gz.callback.MPPreviewCallback;
import com.example.mpidfacerecog_gz.callback.SuccessListener;
import com.example.mpidfacerecog_gz.dialog.CustomDialog2;
import com.example.mpidfacerecog_gz.dialog.ImageDialog;
import com.example.mpidfacerecog_gz.view.CameraView;
import com.example.mpidfacerecog_gz.view.DrawRectView;
import com.example.mpidfacerecog_gz.view.DrawView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.mp.mpvideo.recorder.FaceIDDetector;

public class CameraActivity extends Activity {

	protected static final String logTag = "CameraActivity";
	
	private static final int modeFront = 1;
	private static final int modeBack = 2;
	private static final int modeBankCard = 3;
	private static final String className = CameraActivity.class.getSimpleName();
	
	/**
	 * Created in initViews. The first countdown tick is posted on messageHandler and each later
	 * tick reposts through this one; if it is null, the chain stops after the current tick.
	 */
	private Handler handler;   // 进行倒计时用
	private TimerTask captureTask;
	private TimerTask restartTask;
	
	private ImageView personImage = null;		// 参考 人脸图片
	private CameraView cameraView = null;				// 相机预览
	private DrawView drawView = null;		// 绘制倒计时
	private DrawRectView drawRectView = null;   // 绘制边框
	private ImageButton shutterButton = null;   // 拍摄按钮
	private ImageButton cancelButton = null;    // 取消按钮
	
	private RelativeLayout guideLayout;    // 引导界面
	private Button goOnButton;             // 进入拍摄按钮
	
	private final Timer timer = new Timer();
	private int counter = 0;
	
	private int screenWidth ;    // 屏幕宽度
	private int screenHeight ;   // 屏幕高度
	
	private CaptureState stateHolder = new CaptureState();
	
	private ImageDialog dialog = null;  
	
	/**
	 * Set by the edge listener before the first countdown tick and cleared when the countdown
	 * ends, so repeated edge detections during a running countdown do not start a second chain.
	 */
	private boolean captureStarted = false;    // 倒计时开始标志
	 
	/**
	 * Starts at 4 so the first tick shows 3. A tick that finds a value above 1 decrements and
	 * redraws, giving 3, 2, 1 one second apart. The tick that finds 1 captures, about three
	 * seconds after the first tick, and puts the value back to 4.
	 */
	private int countdown = 4;    // 3,2,1倒计时
    
	/**
	 * 倒计时刷新UI
	 */
    private Runnable countdownRunnable = new Runnable() {
        
        public void run() {
            if (countdown > 1) {
                countdown -= 1;
                if(handler !=null ){
                	handler.postDelayed(countdownRunnable, 1000);  // 间隔1s
                }
                if (drawView != null) {
                	drawView.setVisibility(View.VISIBLE);
                	drawView.drawCountdown(countdown);
                }
            }
            else {   // 倒计时结束，开始拍摄
            	// Capture runs only if the preview, its camera and its callback all exist;
            	// otherwise the countdown still ends and resets without capturing.
            	if (cameraView != null && cameraView.getCamera()!=null && cameraView.getMPPreviewCallback()!=null ) {
            		// Face mode takes no picture here: it sets capture status 0 and calls the
            		// success listener directly, which opens the confirmation dialog.
            		if(AppState.mode == 0){    // 人脸识别   
                 		  AppState.captureStatus = 0;
                 		  captureCallback.onSuccess();
                    }else{   //其它照片拍摄
  	                  cameraView.getMPPreviewCallback().takePicture(cameraView.getCamera());
                    }
				}
            	// The reset happens whether or not capture ran, so the next edge detection can
            	// start a fresh countdown.
            	captureStarted = false;
                countdown = 4;
                if (drawView != null) {
                	drawView.setVisibility(View.GONE);
                }

            }
        }
    };
    
    // -------------------------------控件初始化---------
	private void initViews() {
		// Every view is looked up by type and name through ResourceHelper, so each name must exist
		// in the layout set in onCreate before this runs.
		handler = new Handler();
		shutterButton = (ImageButton) findViewById(ResourceHelper.getResourceId(this.getApplication(), "id", "btn_shutter"));  // 拍照按钮
		cancelButton = (ImageButton) findViewById(ResourceHelper.getResourceId(this.getApplication(), "id", "btn_cancel_back"));  // 返回按钮
		// The shutter starts hidden and is shown only in bank card mode, either below or again
		// after a failed or retaken bank card capture.
		shutterButton.setVisibility(View.GONE);
		
		drawRectView =(DrawRectView) findViewById(ResourceHelper.getResourceId(this.getApplication(), "id", "drawrect_view"));  // 自定义控件
		drawView = (DrawView) findViewById(ResourceHelper.getResourceId(this.getApplication(), "id", "draw_view"));  // 倒计时
		cameraView = (CameraView) findViewById(ResourceHelper.getResourceId(this.getApplication(), "id", "camera_view"));
		personImage = (ImageView) findViewById(ResourceHelper.getResourceId(this.getApplication(), "id", "img_person"));  // 默认图片
		
		// 引导界面
		guideLayout =(RelativeLayout)findViewById(ResourceHelper.getResourceId(getApplication(),"id","rl_abcc_guide"));
		guideLayout.setVisibility(View.INVISIBLE);
		goOnButton =(Button) findViewById(ResourceHelper.getResourceId(getApplication(),"id","btn_abcc_goon"));
		goOnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				guideLayout.setVisibility(View.INVISIBLE);
				// Records in shared state that the user chose to continue; the back button below
				// sets it false before finishing.
				AppState.guideConfirmed = true;   // 拍照
			}
		});
		// cameraActivity  back 
		Button btn_back =(Button) findViewById(ResourceHelper.getResourceId(getApplication(),"id","btn_abcc_back"));
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppState.guideConfirmed = false;  //不拍照
				finish();
			}
		});
		
		// 加载参考图片
		if(AppState.mode == 0){
  		   // Face mode is the only mode that shows the guide panel. A mode outside 0 to 2 loads no
  		   // overlay and keeps the shutter hidden.
  		   loadBackground("mp_face_id_frontcamera6");// 人脸识别背景
		   guideLayout.setVisibility(View.VISIBLE);
  	    }
		if(AppState.mode == 1){
  		   loadBackground("mp_id_front_backcamera4");   // 身份证背景图片
  	    } 
		if(AppState.mode == 2){
		   shutterButton.setVisibility(View.VISIBLE);	
		   loadBackground("mp_bankid_front_backcamera4");   // 银行卡背景图片
		} 
		shutterButton.setOnClickListener(new View.OnClickListener() {   // 点击拍照
			@Override
			public void onClick(View arg0) {
				// The button hides itself on every press. Only the failure listener and the retake
				// button show it again, and only in bank card mode.
				shutterButton.setVisibility(View.GONE);
				// While AppState reports busy the press is dropped, and the button stays hidden.
				if (AppState.isBusy()){
					return;
				}
				// A manual picture is taken only while nothing has been detected; after a
				// successful detection the automatic capture is left to finish.
				if (!AppState.detected) {
					if (cameraView != null && cameraView.getCamera()!=null
							&& cameraView.getMPPreviewCallback()!=null ) {
						cameraView.getMPPreviewCallback().takePicture(cameraView.getCamera());
					}
				}
				else{
					Toast.makeText(CameraActivity.this, "已检测成功，等待抓拍...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// 取消按钮 
		cancelButton.setOnClickListener(new View.OnClickListener() {   
			@Override
			public void onClick(View arg0) {
				 finish();
			}
		});
		
		// The listeners below attach to the callback owned by the camera view, so cameraView must
		// already be found; each one is the screen's reaction to one stage of detection.
		MPPreviewCallback mpPreviewCallback =cameraView.getMPPreviewCallback();
		mpPreviewCallback.setEdgeListener(new EdgeListener(){
			@Override
			public void onDetected(int left, int right, int top, int bottom) {
				shutterButton.setVisibility(View.GONE);
				if (!captureStarted){
					captureStarted = true;
					messageHandler.post(countdownRunnable);
				}
			} 
		});
		
		// This is the same listener the countdown calls in face mode, so automatic face capture
		// and picture-based capture reach the same dialog.
		mpPreviewCallback.setSuccessListener(captureCallback);   // 得到拍摄成功数据回调
		
		mpPreviewCallback.setFailureListener(new FailureListener(){  // 拍摄失败回调
			@Override
			public void onFailure() {
				// Clearing detected lets manual shutter presses take pictures again.
				AppState.detected = false;
				if(AppState.mode == 2){   // 银行卡可以手动按快门
					shutterButton.setVisibility(View.VISIBLE);
				}
				Toast.makeText(CameraActivity.this, "质量评判不通过，请重新检测抓拍", Toast.LENGTH_LONG).show();
			}
		});		
		
		mpPreviewCallback.setDetectListener(new DetectListener(){   // 绘制边框回调
			@Override
			public void onEdgesChanged() {
				Log.i(logTag,"开始银行卡边界检测划线------------>");
				Camera camera =cameraView.getCamera();
				// The lines use the screen size, not the preview size that messageHandler uses.
				// With width W and height H the frame spans x from W/16 to W/15+3W/4 and y from
				// H/8 to 175H/200. For example, 1080x1920 gives x 67 to 882 and y 240 to 1680.
				int camWidth =screenWidth; // 宽度
				int camHeight = screenHeight; // 高度
				// 画四条边
				 
				if(AppState.topEdgeFound){    // 画上边
					// Every edge is redrawn on each call: the last argument is 1 when the edge was
					// found and 0 when not, and each Marked flag is set to match its Found flag.
					drawRectView.drawLine(camWidth/16, camHeight/8,  camWidth/15+ camWidth*3/4 , camHeight/8,1);
					AppState.topEdgeMarked = true;
					Log.i(logTag,"检测到上边");
				}
				else{
					AppState.topEdgeMarked = false;
					drawRectView.drawLine(camWidth/16, camHeight/8,  camWidth/15+camWidth*3/4 , camHeight/8,0);
				}
				if(AppState.bottomEdgeFound){    // 画下边  
					drawRectView.drawLine(camWidth/16, camHeight*175/200,  camWidth/15+camWidth*3/4,camHeight*175/200,1);
					AppState.bottomEdgeMarked = true;Log.i(logTag, "检测到下边");
				}
				else{
					AppState.bottomEdgeMarked = false;
					drawRectView.drawLine(camWidth/16, camHeight*175/200,  camWidth/15+camWidth*3/4,camHeight*175/200,0);
					}
				if(AppState.leftEdgeFound){     // 画左边
					AppState.leftEdgeMarked = true;
					drawRectView.drawLine(camWidth/16, camHeight/8,  camWidth/16,  camHeight*175/200,1);
					Log.i(logTag, "检测到左边");
				}
				else {
					AppState.leftEdgeMarked = false;
					drawRectView.drawLine(camWidth/16, camHeight/8,  camWidth/16, camHeight*175/200,0);
				}
				if(AppState.rightEdgeFound){    // 画右边
					AppState.rightEdgeMarked = true;
					drawRectView.drawLine(camWidth/15+camWidth*3/4,camHeight/8, camWidth/15+camWidth*3/4,camHeight*175/200,1);
					Log.i(logTag, "检测到右边");
				}
				else {
					AppState.rightEdgeMarked = false;
					drawRectView.drawLine(camWidth/15+camWidth*3/4,camHeight/8, camWidth/15+camWidth*3/4,camHeight*175/200,0);
				}
			}
		});
		
	}

	// 加载图片参考
	private void loadBackground(String name) {
		
			 BitmapFactory.Options o = new BitmapFactory.Options();   
		     // RGB_565 stores two bytes per pixel instead of four and keeps no alpha channel.
		     o.inPreferredConfig = Bitmap.Config.RGB_565;
		        // 位图解码 3个参数，返回一个位图
		      o.inPurgeable = true;
		      o.inInputShareable = true;
   	          InputStream is = this.getResources().openRawResource(ResourceHelper.getResourceId(this.getApplicationContext(), "drawable", name));
		      Bitmap bitmap;
		      try {
		    	  bitmap = BitmapFactory.decodeStream(is, null, o);
		      } finally {
		    	  // The stream is closed even if decoding throws; a failure to close is only
		    	  // logged.
		    	  try { is.close(); } catch (IOException e) { Log.w(logTag, "close failed", e); }
		      }
			// A failed decode gives null and leaves the current background unchanged.
			if (bitmap == null || bitmap.isRecycled() ) { return; }
			else {
				BitmapDrawable draw = new BitmapDrawable(getResources(), bitmap);  // 构建Drawable对象
				personImage.setBackgroundDrawable(draw);
		    }
         
 			
	}

	// 算法初始化
	private void initEngine(){
		// Runs only when no handle is held, so an existing engine is reused; the returned value is
		// stored in both AppState handle fields.
		if(AppState.engineHandle == 0){
			AppState.handle = AppState.engineHandle = FaceIDDetector.nativeInitEngine(100, 160, 100);
			// A result of 0 only shows a toast and leaves the screen open, while -1 also finishes
			// the activity.
			if (AppState.engineHandle == 0) {
				Toast.makeText(this, "算法初始化失败，密钥已过期，请联系示例科技", 
						Toast.LENGTH_LONG).show();
			}
			else if (AppState.engineHandle == -1) {
				Toast.makeText(this, "算法初始化失败，本机不支持", 
						Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	// 算法释放
	private void releaseEngine() {
		if (AppState.engineHandle != 0 ) {
			FaceIDDetector.nativeUnitEngine(AppState.engineHandle);
			// Clearing the handle lets a later initEngine create a new engine.
			AppState.engineHandle = 0;
		}
	}
	
	// ------------------------onCreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceHelper.getResourceId(this.getApplication(), "layout", "mpjar_activity_camera"));
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    // 摄像头的时候让屏幕不能锁屏
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;    // 当前屏幕宽度 
		screenHeight = dm.heightPixels;  // 当前屏幕高度
		
		Intent intent =getIntent();
		// A missing extra defaults to face mode (0).
		AppState.mode = intent.getIntExtra(MainActivity.extraTag, 0) ;  // 0 人脸, 1 身份证, 2 银行卡
		AppState.reset();   // 重置相关参数
		// A directory failure only shows an error dialog; setup continues regardless.
		if(!AppState.createDirs())   // 创建目录，初始化
			showErrorDialog( "创建目录失败，请检查sdcard是否可用");
		
		initViews();
		initEngine();
	}
	
	@Override
	protected void onPause() {
		AppState.reset();
		super.onPause();
	}
			
	private void showConfirmDialog(final String s) {
     	final String str = s;
		CustomDialog2.Builder builder = new CustomDialog2.Builder(CameraActivity.this,s);
		builder.setTitle("图片确认");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {  // 展示确定按钮
			public void onClick(DialogInterface dialog, int which) {
				// Confirm does nothing while AppState reports busy, and the dialog stays open.
				if(!AppState.isBusy()){
					dialog.dismiss();
					Intent intent =new Intent(CameraActivity.this,MainActivity.class);
					intent.putExtra("img_path", str);  // 返回图片路径
					// Bank card mode also returns a second image path under its own extra.
					if(AppState.mode == 2 ){
						intent.putExtra("img_digit_path", "/sdcard/mp/bankcard-digit-gz.jpg");
					}
					// MainActivity.onActivityResult receives this result and chooses by its own
					// request code which extras to read.
					CameraActivity.this.setResult(RESULT_OK,intent);
					CameraActivity.this.finish();
				}
			}
		});
		builder.setNegativeButton("重拍", new android.content.DialogInterface.OnClickListener() { // 展示取消按钮
			public void onClick(DialogInterface dialog, int which) {
				// Retake clears detected and sets all three statuses to -1. In bank card mode it
				// also shows the shutter again so the user can capture by hand.
				AppState.detected = false;
				if(AppState.mode == 2){   // 银行卡可以手动按快门
					shutterButton.setVisibility(View.VISIBLE);
				}
				dialog.dismiss();
				AppState.captureStatus = -1;
				AppState.detectStatus = -1;
				AppState.checkStatus = -1;
			}
		
		});
		if(builder!=null && builder.create()!=null )
			builder.create().show();
	}
	
    /**
     * 拍照回调，抓拍成功
     */
	SuccessListener captureCallback = new SuccessListener(){
		@Override
		public void onSuccess() {
			// Each mode maps to its own saved image path; mode 3 shows a toast instead of a
			// dialog.
			if (AppState.mode == 0) {	showConfirmDialog("/sdcard/mp/idface-gz.jpg");}
			if (AppState.mode == 1) {  showConfirmDialog("/sdcard/mp/idfront-gz.jpg");}
			if (AppState.mode == 2) {  showConfirmDialog("/sdcard/mp/bankcard-gz.jpg");}
			if (AppState.mode == 3) { Toast.makeText(CameraActivity.this, "获取成功", Toast.LENGTH_SHORT).show();}
		}
		
	};
	
    private void showErrorDialog(String errorText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The button only closes the dialog; the activity keeps running.
        builder.setTitle("错误报告").setMessage(errorText).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
	
	// ------- UI重启刷新
	@Override
	protected void onRestart() {
        AppState.reset();
		super.onRestart();
	}

	// ----------onDestroy
	@Override
	protected void onDestroy() {
		releaseEngine();
		super.onDestroy();
	}
	
	// back 返回
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
	
	/**
	 * Built with the activity on the main thread, so countdown ticks posted here run on the UI
	 * thread. Message 2 returns the ID front image path as the result. Message 3 draws a rectangle
	 * sized from the camera preview: for example, a 1280x720 preview gives left 98, top 72, right
	 * 951 and bottom 552.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:{
				Intent intent =new Intent(CameraActivity.this,MainActivity.class);
				intent.putExtra("img_path", "/sdcard/mp/idfront-gz.jpg");
				CameraActivity.this.setResult(RESULT_OK,intent);
				CameraActivity.this.finish();
				break;
			}
			case 3: {
				if (cameraView != null ) {
					Camera camera = cameraView.getCamera();

					int width = camera.getParameters().getPreviewSize().width;
					int height = camera.getParameters().getPreviewSize().height;

					drawRectView.setVisibility(View.VISIBLE);
					drawRectView.drawRect(width / 13, height / 10,
							width * 1 / 13 + (width * 4 / 6),
							height / 10
									+ (height * 4 / 6));
				}
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
