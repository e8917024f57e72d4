/*
 * Shows a saved shipping address from the intent extras ("id", "Name", "Phone", "Address",
 * "building", "mark") and lets the user update it, delete it or make it the default. The contact
 * fields and building row start read-only; the title-bar button first unlocks them, then on later
 * presses validates and sends an update request. The building list is requested once in onCreate,
 * stored in buildingList and offered through a reusable picker. Every request reports to
 * onRequestResult, which closes the loading dialog; after a successful update or delete it posts
 * an EventBus event with the address data, shows a toast and finishes the screen.
 */
package com.zc.hsxy.store;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.model.EventBus;
import com.model.RequestManager;
import com.model.TaskType;
import com.util.CommonUtils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 修改购物收货地址
 * 
 */
public class StoreUpdateShoppingAddressActivity extends BaseActivity {

	/**
	 * False until the first title-bar press; after that every press submits, and it is never set
	 * back, so a failed check or request leaves the fields editable for another try.
	 */
	boolean editMode = false;
	private OptionsPopupWindow pickerWindow;
	/**
	 * Starts empty and is only filled when the building-list response arrives, so a picker opened
	 * before then has nothing to choose.
	 */
	private List<String> buildingList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.store_shopping_update_address);

		setTitleText(R.string.update_address);
		titleBar.findViewById(R.id.ico_store_update).setVisibility(View.VISIBLE);

		initViews();

		// The result comes back through onRequestResult, which closes this dialog and appends the
		// buildings.
		showLoadingDialog(1001);
		RequestManager.getInstance().sendRequest(TaskType.TaskOrMethod_UserAddressGetBuildingList, null, this);

		// 设置初始界面不可编辑，编辑按钮按下时设置可编辑
		((EditText) findViewById(R.id.address_contacter_name)).setEnabled(false);
		((EditText) findViewById(R.id.address_contacter_phone)).setEnabled(false);
		((EditText) findViewById(R.id.address_contacter_detail_address)).setEnabled(false);
		// Disabling the row also stops its click listener from opening the picker until edit mode
		// is on.
		findViewById(R.id.build).setEnabled(false);

		titleBar.findViewById(R.id.ico_store_update).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!editMode) {
					editMode = true;

					((TextView) findViewById(R.id.address_update)).setText(R.string.done);

					((TextView) findViewById(R.id.address_update)).setTextColor(Color.parseColor("#DD514F"));

					((EditText) findViewById(R.id.address_contacter_name)).setEnabled(true);
					((EditText) findViewById(R.id.address_contacter_phone)).setEnabled(true);
					((EditText) findViewById(R.id.address_contacter_detail_address)).setEnabled(true);
					findViewById(R.id.build).setEnabled(true);

				} else {// 空判断,发送请求
					String name = ((EditText) findViewById(R.id.address_contacter_name)).getText().toString();
					String phone = ((EditText) findViewById(R.id.address_contacter_phone)).getText().toString();
					String address = ((EditText) findViewById(R.id.address_contacter_detail_address)).getText().toString();
					// The building is read from the label, which holds either the "building" extra
					// or the last picker choice.
					String building = ((TextView) findViewById(R.id.tv_build)).getText().toString();

					// Checks run in order (name, phone present, phone format, building) and only
					// the first failure is shown; nothing is sent until all pass.
					if (CommonUtils.isEmpty(name)) {
						Toast.makeText(StoreUpdateShoppingAddressActivity.this, R.string.update_name_null, Toast.LENGTH_SHORT).show();

					} else if (CommonUtils.isEmpty(phone)) {
						Toast.makeText(StoreUpdateShoppingAddressActivity.this, R.string.update_phone_null, Toast.LENGTH_SHORT).show();

					} else if (!CommonUtils.isMobileNumber(phone)) {
						// 手机号码验证
						Toast.makeText(StoreUpdateShoppingAddressActivity.this, R.string.login_register_phone_valid, Toast.LENGTH_SHORT).show();

					} else if (CommonUtils.isEmpty(building)) {
						// 楼栋验证
						Toast.makeText(StoreUpdateShoppingAddressActivity.this, "请输入楼栋", Toast.LENGTH_SHORT).show();

					} else {
						showLoadingDialog(1001);
						// The fourth argument is always an empty string, and "mark" falls back to
						// 0 when the extra is missing.
						Object params = RequestManager.getInstance().buildUpdateAddressParams(getIntent().getStringExtra("id"), name, phone, "", address,
								getIntent().getIntExtra("mark", 0), building);
						RequestManager.getInstance().sendRequest(TaskType.TaskOrMethod_UserAddressUpdateUserAddress, params, StoreUpdateShoppingAddressActivity.this);
					}
				}
			}
		});
	}

	private void initViews() {

		findViewById(R.id.build).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 改变下拉箭头
				findViewById(R.id.image_build).setBackgroundResource(R.drawable.ico_arrows_s);
				// The arrow switches back when the picker reports a selection or a cancel.
				showBuildingPicker();
			}
		});

		((EditText) findViewById(R.id.address_contacter_name)).setText(getIntent().getStringExtra("Name"));
		((EditText) findViewById(R.id.address_contacter_phone)).setText(getIntent().getStringExtra("Phone"));

		((EditText) findViewById(R.id.address_contacter_detail_address)).setText(getIntent().getStringExtra("Address"));

		((TextView) findViewById(R.id.tv_build)).setText(getIntent().getStringExtra("building"));

		// Delete works without entering edit mode and uses only the "id" extra.
		findViewById(R.id.delete_address).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 删除后返回前面一个界面
				showLoadingDialog(1001);
				Object params = RequestManager.getInstance().buildDeleteAddressParams(getIntent().getStringExtra("id"));
				RequestManager.getInstance().sendRequest(TaskType.TaskOrMethod_UserAddressDelUserAddress, params, StoreUpdateShoppingAddressActivity.this);
			}
		});

		// This runs even while the fields are disabled, sending whatever they currently hold, with
		// the same checks as the title-bar submit.
		findViewById(R.id.set_default_address).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 在原基础上改成默认地址

				// 空判断,发送请求
				String name = ((EditText) findViewById(R.id.address_contacter_name)).getText().toString();
				String phone = ((EditText) findViewById(R.id.address_contacter_phone)).getText().toString();
				String address = ((EditText) findViewById(R.id.address_contacter_detail_address)).getText().toString();

				if (CommonUtils.isEmpty(name)) {
					Toast.makeText(StoreUpdateShoppingAddressActivity.this, R.string.update_name_null, Toast.LENGTH_SHORT).show();

				} else if (CommonUtils.isEmpty(phone)) {
					Toast.makeText(StoreUpdateShoppingAddressActivity.this, R.string.update_phone_null, Toast.LENGTH_SHORT).show();

				} else if (!CommonUtils.isMobileNumber(phone)) {
					// 手机号码验证
					Toast.makeText(StoreUpdateShoppingAddressActivity.this, R.string.login_register_phone_valid, Toast.LENGTH_SHORT).show();

				} else if (CommonUtils.isEmpty(((TextView) findViewById(R.id.tv_build)).getText().toString())) {
					// 楼栋验证
					Toast.makeText(StoreUpdateShoppingAddressActivity.this, "请输入楼栋", Toast.LENGTH_SHORT).show();

				} else {
					showLoadingDialog(1001);
					// Passes 1 where the title-bar update passes the "mark" extra; the other
					// fields are the same.
					Object params = RequestManager.getInstance().buildUpdateAddressParams(getIntent().getStringExtra("id"), name, phone, "", address, 1,
							((TextView) findViewById(R.id.tv_build)).getText().toString());
					RequestManager.getInstance().sendRequest(TaskType.TaskOrMethod_UserAddressUpdateUserAddress, params, StoreUpdateShoppingAddressActivity.this);
				}
			}
		});

	}

	/**
	 * The popup is built once and reused, but its listeners and data are set again on every
	 * opening.
	 */
	private void showBuildingPicker() {

		if (pickerWindow == null) {
			pickerWindow = new OptionsPopupWindow(this);
		}

		// 设置回调
		pickerWindow.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {

				findViewById(R.id.image_build).setBackgroundResource(R.drawable.ico_arrows_x);
				// Guards against an index outside the list, for example when the list was still
				// empty; the label is then left unchanged.
				if (options1 >= 0 && options1 < buildingList.size()) {
					((TextView) findViewById(R.id.tv_build)).setText(buildingList.get(options1));
				}
			}
		});

		// 取消事件
		pickerWindow.setOnOptionsCancelListener(new OptionsPopupWindow.OnOptionsCancelListener() {
			@Override
			public void onOptionsCancel() {
				findViewById(R.id.image_build).setBackgroundResource(R.drawable.ico_arrows_x);
			}
		});

		// 设置数据
		pickerWindow.setPicker(buildingList);
		// Each opening starts at the first building, not at the one currently shown.
		pickerWindow.setSelectOptions(0);
		pickerWindow.showAtLocation(findViewById(R.id.tv_build), Gravity.BOTTOM, 0, 0);
	}

	private void saveAddress() {
		// Sends the id and the four current field values, read after the server accepted the
		// update.
		EventBus.getInstance().post(20, getIntent().getStringExtra("id"),
				((EditText) findViewById(R.id.address_contacter_name)).getText().toString(),
				((EditText) findViewById(R.id.address_contacter_phone)).getText().toString(),
				((EditText) findViewById(R.id.address_contacter_detail_address)).getText().toString(),
				((TextView) findViewById(R.id.tv_build)).getText().toString());
	}

	private void deleteAddress() {
		// Sends only the id of the removed address.
		EventBus.getInstance().post(30, getIntent().getStringExtra("id"));
	}

	@Override
	public void onRequestResult(TaskType reqType, Object ret, boolean fromJHCache) {
		super.onRequestResult(reqType, ret, fromJHCache);
		// Closed before the result is checked, so the dialog also goes away on errors and empty
		// results.
		dismissLoadingDialog();

		if (ret != null) {
			if (ret instanceof Error) {
				Toast.makeText(StoreUpdateShoppingAddressActivity.this, ((Error) ret).getMessage(), Toast.LENGTH_SHORT).show();
			} else {

				switch (reqType) {
				case TaskOrMethod_UserAddressUpdateUserAddress:
					saveAddress();

					Toast.makeText(StoreUpdateShoppingAddressActivity.this, getResources().getString(R.string.update_success),
							Toast.LENGTH_SHORT).show();

					// Waits 800 ms before closing so the success toast appears while this screen
					// is still open.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							finish();
						}
					}, 800);
					break;

				case TaskOrMethod_UserAddressDelUserAddress:
					deleteAddress();

					Toast.makeText(StoreUpdateShoppingAddressActivity.this, getResources().getString(R.string.delete_success),
							Toast.LENGTH_SHORT).show();

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							finish();
						}
					}, 800);
					break;

				case TaskOrMethod_UserAddressGetBuildingList:
					JSONArray buildingArr = new JSONArray();
					// Without a "list" key the empty array stays, so nothing is added; each
					// response appends to buildingList rather than replacing it.
					if (((JSONObject) ret).has("list")) {
						buildingArr = ((JSONObject) ret).optJSONArray("list");
					}
					for (int i = 0; i < buildingArr.length(); i++) {
						buildingList.add(buildingArr.optString(i));
					}
					break;
				}
			}
		}
	}
}
