/*
 * Checks one runtime permission and reports the outcome to a PermissionsListener, either at once
 * or after asking the user through a headless RequestFragment. verify reports granted straight
 * away when the permission is null or already held. Otherwise it adds the fragment, which asks in
 * onCreate, calls the listener from onRequestPermissionsResult and then removes itself.
 * alertPermissionSetting stands apart: its confirm button opens this app's details page in system
 * settings.
 */
package com.common.umeng;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.zc.hsxy.R;

/**
 * 运行时权限：已授权直接回调，否则用一个无界面 Fragment 申请后回调
 */
public class PermissionsHelper {

	public interface PermissionsListener {
		/** granted 是否全部授权；neverAskAgain 被拒且不再询问 */
		void verifyResult(boolean granted, boolean neverAskAgain);
	}

	/** 拍照(相机) */
	public static void verifyCameraPermissions(FragmentActivity activity, PermissionsListener listener) {
		verify(activity, listener, Manifest.permission.CAMERA);
	}

	/** 读取相册 */
	public static void verifyFilePermissions(FragmentActivity activity, PermissionsListener listener) {
		// From API 33 null is passed, so the listener hears granted without any prompt.
		verify(activity, listener, Build.VERSION.SDK_INT < 33 ? Manifest.permission.READ_EXTERNAL_STORAGE : null);
	}

	/** 保存图片 */
	public static void verifyDownloadPermission(FragmentActivity activity, PermissionsListener listener) {
		// From API 29 null is passed, so no write permission is requested.
		verify(activity, listener, Build.VERSION.SDK_INT < 29 ? Manifest.permission.WRITE_EXTERNAL_STORAGE : null);
	}

	private static void verify(FragmentActivity activity, PermissionsListener listener, String permission) {
		if (permission == null || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
			listener.verifyResult(true, false);
			return;
		}
		RequestFragment fragment = new RequestFragment();
		fragment.mListener = listener;
		fragment.mPermission = permission;
		// The fragment has no view, container or tag. commitAllowingStateLoss lets the add go
		// through even after the activity has saved its state, instead of throwing.
		activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
	}

	/** 提示到系统设置里打开权限 */
	public static void alertPermissionSetting(final Activity activity) {
		new AlertDialog.Builder(activity).setMessage("缺少必要的权限，请到设置中开启")
				.setPositiveButton(R.string.confirm, (d, w) -> activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", activity.getPackageName(), null))))
				.setNegativeButton(R.string.cancel, null).show();
	}

	public static class RequestFragment extends Fragment {
		/**
		 * Set by verify before the commit and held only in fields, so an instance the system
		 * recreates has both null.
		 */
		PermissionsListener mListener;
		String mPermission;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// This is that recreated case: with nothing to ask or no one to tell, the fragment
			// removes itself.
			if (mPermission == null || mListener == null) {
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
				return;
			}
			requestPermissions(new String[] { mPermission }, 1);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			if (mListener == null) {
				return;
			}
			// An empty grantResults, as when the request is interrupted, counts as denied.
			boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
			// For example, a denial with don't-ask-again gives (false, true), while a plain first
			// denial still shows a rationale and gives (false, false).
			mListener.verifyResult(granted, !granted && !shouldShowRequestPermissionRationale(mPermission));
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
