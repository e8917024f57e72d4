/*
 * Lets the user pick an image through ACTION_GET_CONTENT, decodes a barcode from it with ZXing,
 * then finishes. onCreate only builds one button. onActivityResult loads a downscaled bitmap via
 * load, turns its pixels into a luminance source and runs MultiFormatReader. When the
 * isActivityAuthCode extra is true, the text goes back to the caller. Otherwise it is routed by
 * content: URL parameters with a type key, text starting with "http", or else a toast.
 */
package com.priledor.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.model.DataLoader;
import com.util.Utils;
import com.zc.hsxy.WebViewActivity;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 扫一扫（无相机）：从图片识别二维码。带 isActivityAuthCode 时把内容放在 "result" 里返回，
 * 否则按内容打开：带 type 参数的交给 DataLoader.openQrcodeSources，网址用内置浏览器
 */
public class QRcodeCaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button pick = new Button(this);
		pick.setText("从相册选择二维码图片");
		// Request code 1 is not checked on return; any OK result carrying data is treated as the
		// picked image.
		pick.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1));
		LinearLayout root = new LinearLayout(this);
		root.setGravity(Gravity.CENTER);
		root.addView(pick);
		setContentView(root);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty pick leaves the activity open for another try.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) return;
		String text;
		try {
			// If load returns null for an undecodable image, the exception from getWidth lands in
			// the catch like a decode failure.
			Bitmap bitmap = load(data.getData());
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			// Every failure, from an unreadable stream to ZXing finding no code, is caught and
			// reported with the same toast, and the activity stays open.
			text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		} catch (Exception e) {
			Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (getIntent().getBooleanExtra("isActivityAuthCode", false)) {
			// The finish call below delivers this result to the activity that started this one for
			// a result.
			setResult(RESULT_OK, new Intent().putExtra("result", text));
		} else {
			HashMap<String, String> map = Utils.getUrlParamsMap(text);
			// The null check covers text that yields no parameter map.
			if (map != null && map.containsKey("type")) {
				DataLoader.getInstance().openQrcodeSources(this, map, map.get("type"), map.get("id"), false);
			} else if (text.startsWith("http")) {
				startActivity(new Intent(this, WebViewActivity.class).putExtra("url", text));
			} else {
				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			}
		}
		// Reached only after a successful decode, on every branch including the toast-only one.
		finish();
	}

	/** 读出长边约不超过 2000 的图 */
	private Bitmap load(Uri uri) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into outWidth and outHeight; the stream is then
		// reopened because this decode consumed it.
		options.inJustDecodeBounds = true;
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			BitmapFactory.decodeStream(in, null, options);
		}
		options.inJustDecodeBounds = false;
		// Integer division gives the sample step: a 4500x3000 image gives 4500/2000 = 2 and
		// decodes at 2250x1500. Long edges under 4000, or failed bounds reading, give 1.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 2000);
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in, null, options);
		}
	}
}
