/*
 * Shows three buttons that each start the capture screen for a result, passing the mode under the
 * tag extra and using the same number as the request code: 0 face, 1 ID card, 2 bank card.
 * onActivityResult logs the returned image path and shows it in a toast, adding the digit image
 * path for bank cards.
 */
package com.example.mpidfacerecog_gz;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.example.mpidfacerecog_gz.util.ResourceHelper;

public class MainActivity extends Activity {

	/**
	 * Key under which CameraActivity reads the mode; it defaults to 0 when the extra is absent.
	 */
	public static final String extraTag = "tag";
	
	private static final String logTag = MainActivity.class.getSimpleName();   
	
	private Button idButton; // 身份证识别
	private Button faceButton;
	private Button bankCardButton;   // 添加银行卡识别
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   // 去掉标题栏
		
		setContentView(ResourceHelper.getResourceId(this.getApplication(), "layout", "mpjar_activity_main"));

		initButtons();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A screen closed without a result, such as by back or cancel, returns null data and is
		// ignored here; the result code is not checked.
		if (data != null) {
			String idPath = data.getStringExtra("img_path");
			// The request code equals the mode that was sent, so it decides which extras are read.
			if (requestCode == 0) {
				Log.i(logTag, "人脸与身份证检测识别返回图片路径：" + idPath);
				Toast.makeText(this, idPath, Toast.LENGTH_LONG).show();		
			}
			if (requestCode == 1) {
				Log.i(logTag, "身份证检测识别返回图片路径：" + idPath);
				Toast.makeText(this, idPath, Toast.LENGTH_LONG).show();		
			}
			if (requestCode == 2) {
				String digitPath = data.getStringExtra("img_digit_path");
				Log.i(logTag, "银行卡检测识别返回图片路径：" + idPath+",切片路径:"+digitPath);
				Toast.makeText(this, idPath+",切片路径： "+ digitPath, Toast.LENGTH_LONG).show();		
			}
		}
	}
	
	public void initButtons() {
		// add 银行卡检测识别
		bankCardButton = (Button) this.findViewById(ResourceHelper.getResourceId(this
				.getApplication(), "id", "btn_start_camera1"));
    	bankCardButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// check permission
				PackageManager packageManager = MainActivity.this
						.getPackageManager();
				// Only bank card mode checks the camera permission.
				int permission = packageManager.checkPermission(
						Manifest.permission.CAMERA, 
						MainActivity.this.getPackageName());
				// This only checks the current grant state and requests nothing, so a denied
				// permission ends at the toast.
				boolean isHasCameraPermission = (permission == PackageManager.PERMISSION_GRANTED);
				if (isHasCameraPermission) {
					Intent intent = new Intent();
					intent.putExtra(MainActivity.extraTag, 2);  // 专门针对银行卡检测
					intent.setClass(MainActivity.this, CameraActivity.class);
					Log.i(logTag,"跳转到银行卡检测识别界面...");
					// Request code 2 makes onActivityResult also read the digit image path.
					MainActivity.this.startActivityForResult(intent,2);	
				} 
				else {
					Toast.makeText(MainActivity.this, "没有摄像头权限", Toast.LENGTH_LONG).show();
			    }
			}
		});
    	
		faceButton = (Button) this.findViewById(ResourceHelper.getResourceId(this
				.getApplication(), "id", "btn_start_camera0"));
		faceButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			
				Intent intent = new Intent();
				intent.putExtra(MainActivity.extraTag, 0); 
				intent.setClass(MainActivity.this, CameraActivity.class);
				Log.i(logTag,"跳转到人脸与身份证检测识别界面...");
				MainActivity.this.startActivityForResult(intent,0);
				
			}
		});
     	
	     // 身份证检测识别
		idButton = (Button) this.findViewById(ResourceHelper.getResourceId(this
				.getApplication(), "id", "btn_start_camera"));
		idButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(MainActivity.extraTag, 1);   // 1 返回身份证检测即可
				intent.setClass(MainActivity.this, CameraActivity.class);
				Log.i(logTag,"跳转到身份证检测识别界面...");
				
				MainActivity.this.startActivityForResult(intent,1);
			}
		});

		
	}
}
