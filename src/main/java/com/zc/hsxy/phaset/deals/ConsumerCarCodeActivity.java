/*
 * Lists the voucher codes of one group-buying purchase, each with its one-based number, its expiry
 * date and a QR image built at bind time. onCreate sends the id extra to the buying-code request
 * and installs an adapter that reads mDataList. taskFinished stores the returned items and
 * refreshes the list. When the returned list is empty, it sends a refresh broadcast and shows a
 * dialog whose confirm button finishes the page.
 */
package com.zc.hsxy.phaset.deals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 代金券
 */
public class ConsumerCarCodeActivity extends BaseActivity {

	private ContentAdapter contentAdapter;
	private ListView listview;
	/**
	 * Null until the first successful result, so the adapter reports no rows before then.
	 */
	private JSONArray mDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_consumer_car_code);
		setTitleText(getResources().getString(R.string.groupbuying_car_code));

		// 请求代金券
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The id extra is read as a String and passed unchanged as the request's id.
		params.put("id", getIntent().getStringExtra("id"));
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_GroupBuyingGetBuyingCode, params, this);

		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(contentAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				if (mDataList != null) {
					return mDataList.length();
				} else {
					return 0;
				}
			}

			@Override
			public Object getItem(int position) {
				if (mDataList != null) {
					return mDataList.optJSONObject(position);
				} else {
					return null;
				}
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(ConsumerCarCodeActivity.this,
							R.layout.item_groupbuying_cardollarcode, null);
				}

				// 第几张
				TextView carcodeText = (TextView) convertView
						.findViewById(R.id.carcodeText);
				carcodeText.setText(String.format(getResources().getString(
						R.string.mycardollars_text2), String
						.valueOf(position + 1)));

				// 代金券号码
				TextView code = (TextView) convertView
						.findViewById(R.id.carcodeNumber);
				code.setText(mDataList.optJSONObject(position).optString(
						"verifyCode"));

				// 有效期
				TextView validityTime = (TextView) convertView
						.findViewById(R.id.validityTime);
				// expireTime is read as a string and parsed with Long.parseLong, so a missing or
				// non-numeric value throws NumberFormatException while the row is bound.
				validityTime.setText(String.format(
						getResources().getString(R.string.validity),
						com.util.Utils.getAlmostTimeDay(
								ConsumerCarCodeActivity.this,
								Long.parseLong(mDataList.optJSONObject(position)
										.optString("expireTime")))));

				// 二维码
				createQRImage(new StringBuffer(
						"accessresource://gotopage?type=groupbuying&id=")
						.append(mDataList.optJSONObject(position).optString(
								"verifyCode")).toString(),
						(ImageView) convertView.findViewById(R.id.erweiCode));
				return convertView;
			}
		});
	}

	/**
	 * 根据给定的URL生成二维码图片
	 * 
	 * @param url
	 *            二维码的URL
	 * @param qr_code_iv
	 *            用于显示二维码图片
	 */
	public void createQRImage(String url, ImageView qr_code_iv) {
		// Only WriterException from encoding is caught and printed, which leaves the image view
		// showing whatever it had before.
		try {

			// 判断URL合法性
			if (url == null || "".equals(url) || url.length() < 1) {
				// Null or empty input returns before encoding and leaves the image view unchanged.
				return;
			}

			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 图像数据转换，使用了矩阵转换
			int picSize = Utils.px2dip(ConsumerCarCodeActivity.this, 250.0F);
			BitMatrix bitMatrix = new QRCodeWriter().encode(url,
					BarcodeFormat.QR_CODE, picSize, picSize, hst);
			// Pixels are stored row by row, so module (x, y) lands at index y * picSize + x; with
			// picSize 200, module (3, 1) is index 203.
			int[] pixels = new int[picSize * picSize];
			// 逐行逐列将矩阵转换为黑白像素
			for (int y = 0; y < picSize; y++) {
				for (int x = 0; x < picSize; x++) {
					if (bitMatrix.get(x, y)) {
						// Set modules become opaque black and clear ones opaque white, as ARGB
						// ints that setPixels writes into the ARGB_8888 bitmap.
						pixels[y * picSize + x] = 0xff000000;
					} else {
						pixels[y * picSize + x] = 0xffffffff;
					}
				}
			}

			// 生成二维码图片的格式
			Bitmap bitmap = Bitmap.createBitmap(picSize, picSize,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, picSize, 0, 0, picSize, picSize);
			qr_code_iv.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void taskFinished(TaskType task, Object result, boolean isCache) {
		super.taskFinished(task, result, isCache);
		// The loading dialog is removed before any check, so it is dismissed even for null or
		// error results.
		removeDialogCustom();

		if (result == null)
			return;

		// 报错
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 抛出异常
		if (result instanceof Exception) {
			Toast.makeText(this, ((Exception) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 返回的是提示语
		if (result instanceof String) {
			Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
			return;
		}

		switch (task) {
		case TaskOrMethod_GroupBuyingGetBuyingCode:
			if (result instanceof JSONObject) {
				JSONObject object = (JSONObject) result;
				if (object.has("items")) {
					mDataList = object.optJSONArray("items");
					if (contentAdapter != null) {
						contentAdapter.notifyDataSetChanged();
						
						// An empty items array ends the page: the broadcast carries refresh_status
						// to any receiver registered for this action, and the dialog's confirm
						// button finishes the activity.
						if (mDataList.length() == 0) {
							// 发送广播通知刷新状态
							Intent intent = new Intent();
							intent.setAction("com.zhuochuang.hsej.phaset.deals");
							intent.putExtra("message",
									getString(R.string.refresh_status));
							sendBroadcast(intent);

							// 核销码消费完毕，弹出提示
							new AlertDialog.Builder(this)
									.setMessage(
											R.string.groupbuying_consume_carcode)
									.setPositiveButton(
											R.string.confirm,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											}).show();
						}
					}
				}
			}
			break;
		}

	}
}
