/*
 * Collects a delivery address and saves it. On create it shows a loading dialog and requests the
 * building list, whose strings fill data_list for the building picker. The save button checks
 * name, phone and building, then sends a save request that carries the default flag held in mark.
 * Both requests come back through taskFinished, which closes the dialog, shows any error, and for
 * a saved address sends event 19, shows a toast and closes the screen after 800 ms.
 */
package com.zc.hsxy.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreAddAddressActivity extends BaseActivity {
	
    /**
     * Input fields read only when save is tapped; the detail address is sent as typed, even empty,
     * since it is never checked.
     */
    private EditText contacter_name, contacter_phone, contacter_detail_address;
    private CheckBox mAddDefaultAddress;
    /**
     * Filled from the extras of a returned result in onActivityResult.
     */
    private String city, province;
    private OptionsPopupWindow mOptionsPopup;
    /**
     * Building names in the order the server listed them; a picker index maps straight into this
     * list.
     */
    private List<String> data_list = new ArrayList<String>();
    /**
     * Default-address flag sent with the save request: "1" when the checkbox is checked, "0" when
     * not.
     */
    private String mark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_add_new_address);
		setTitleText(getResources().getString(R.string.add_new_address));

		initView();
		// The same dialog id is used for both requests; taskFinished removes it whether the
		// request succeeds or fails.
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_UserAddressGetBuildingList, null, this);
	}

	private void initView() {
		mark = "1";
		findViewById(R.id.build).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Changes the arrow image while the picker is open; both the select and cancel
				// listeners set it back.
				findViewById(R.id.image_build).setBackgroundResource(R.drawable.ico_arrows_s);
				showPopUpWindows();
			}
		});
    	contacter_name = (EditText) findViewById(R.id.address_contacter_name);
		contacter_phone = (EditText) findViewById(R.id.address_contacter_phone);
		contacter_detail_address = (EditText) findViewById(R.id.address_contacter_detail_address);	
		
		mAddDefaultAddress = (CheckBox) findViewById(R.id.address_check);
		mAddDefaultAddress.setChecked(true);
		mAddDefaultAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1)
					mark = "1";
				else
					mark = "0";
			}
		});
		
		findViewById(R.id.store_save_address).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks run in order and the first failure shows its prompt and stops, so
						// no request is sent until every check passes.
						if (Utils.isTextEmpty(contacter_name.getText().toString())) {
								Toast.makeText(StoreAddAddressActivity.this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
								return;
							}
						if (Utils.isTextEmpty(contacter_phone.getText().toString())) {
							Toast.makeText(StoreAddAddressActivity.this, "请输入联系电话", Toast.LENGTH_SHORT).show();
							return;
						}
						if(!Utils.isMobileNO(contacter_phone.getText().toString())){
							Toast.makeText(StoreAddAddressActivity.this, R.string.login_register_phone_valid, Toast.LENGTH_SHORT).show();
							return;
						}
						// The building is read from the label that the picker fills, so an address
						// cannot be saved until a building has been picked.
						if(Utils.isTextEmpty(((TextView)findViewById(R.id.tv_build)).getText().toString())){
							Toast.makeText(StoreAddAddressActivity.this, "请输入楼栋", Toast.LENGTH_SHORT).show();
							return;
						}
						showDialogCustom(1001);
						DataLoader.getInstance().startTaskForResult(
								TaskType.TaskOrMethod_UserAddressSaveUserAddress,
								DataLoader.getInstance().setSaveUserAddressTypeParams(
										contacter_name.getText().toString(), 
										contacter_phone.getText().toString(),
										contacter_detail_address.getText().toString(), 
										mark,
										((TextView)findViewById(R.id.tv_build)).getText().toString()), 
								StoreAddAddressActivity.this);
					}
				});
	}
	
	/**
	 * 显示楼栋选择弹窗
	 */
	private void showPopUpWindows() {
		// The popup is built once and reused; the listeners and list are set again on every show.
		if (mOptionsPopup == null) {
			mOptionsPopup = new OptionsPopupWindow(this);
		}

		mOptionsPopup.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				findViewById(R.id.image_build).setBackgroundResource(R.drawable.ico_arrows_x);
				// Guards the index, so with an empty list (before the building list has loaded) a
				// selection leaves the label unchanged.
				if (options1 >= 0 && options1 < data_list.size()) {
					((TextView) findViewById(R.id.tv_build)).setText(data_list.get(options1));
				}
						
			}
		});
		mOptionsPopup
				.setOnOptionsCancelListener(new OptionsPopupWindow.OnOptionsCancelListener() {

					@Override
					public void onOptionsCancel() {
						findViewById(R.id.image_build).setBackgroundResource(R.drawable.ico_arrows_x);
					}
				});
		mOptionsPopup.setPicker(data_list);
		// Each time it opens, the picker starts at the first building.
		mOptionsPopup.setSelectOptions(0);
		mOptionsPopup.showAtLocation((View) findViewById(R.id.tv_build), Gravity.BOTTOM, 0, 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The extras are read only for an OK result that carries data.
		if (resultCode == RESULT_OK)
		{
			if (data != null) {
				city = data.getStringExtra("city").toString();
				province = data.getStringExtra("province").toString();
			}
		}
	}
	
	@Override
	public void taskFinished(TaskType result, Object obj, boolean success) {
		super.taskFinished(result, obj, success);
		removeDialogCustom();
		// The dialog is already removed before these early returns, so a null result or an Error
		// does not leave it showing.
		if(obj == null)
		{
			return;
		}
		if(obj instanceof Error)
		{
			Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch(result)
		{
			case TaskOrMethod_UserAddressSaveUserAddress:
			{
				if(obj instanceof JSONObject)
				{
					// Sends event 19 before the toast and the delayed finish.
					EventManager.getInstance().sendMessage(19, new Object());
					Toast.makeText(StoreAddAddressActivity.this, getResources().getString(R.string.personal_page_save_success), Toast.LENGTH_SHORT).show();
					// Waits 800 ms before closing so the success toast can be seen.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							StoreAddAddressActivity.this.finish();
						}
					}, 800);
				}
				break;
			}
			case TaskOrMethod_UserAddressGetBuildingList:
			{
				JSONArray temp = new JSONArray();
				JSONObject object = (JSONObject) obj;
				// If there is no "list" key, temp stays an empty array and no buildings are added.
				if(object.has("list"))
				{
					temp = object.optJSONArray("list");
				}
				
				// Appends to data_list without clearing it, so each response adds to what is
				// already there.
				for(int i = 0; i < temp.length(); i++)
				{
					data_list.add(temp.optString(i));
				}
				
				break;
			}
		}
	}

}
