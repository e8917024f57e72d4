/*
 * Collects a new delivery address: contact name, phone, optional detail text, a building chosen
 * from a picker, and a default flag. On create it requests the building list, and the result fills
 * buildingList, which is handed to the picker each time the building row is tapped. Saving first
 * validates the form and then sends the save request. Both requests come back through
 * onTaskResult, which on a saved JSONObject posts event 19, shows a toast and closes the screen
 * 800 ms later.
 */
package com.zc.hsxy.store;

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

public class StoreAddAddressActivity extends BaseActivity {
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText spareEdit;
    private CheckBox defaultCheck;
    /**
     * Created on the first tap and reused afterwards; its listeners and options are set again on
     * each opening.
     */
    private OptionsPopupWindow buildingPicker;
    /**
     * Filled by the building-list result; a picker option index is an index into this list.
     */
    private List<String> buildingList = new ArrayList<>();
    private EditText detailAddressEdit;
    private String province;
    private String city;
    /**
     * Holds "1" or "0" as sent in the save request, following the checkbox state.
     */
    private String defaultFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_add_new_address);
        setTitleText(getResources().getString(R.string.add_new_address));
        initViews();
        // Progress is dismissed in onTaskResult whichever request finishes.
        showProgress(1001);
        RequestManager.getInstance().request(TaskType.TaskOrMethod_UserAddressGetBuildingList, null, this);
    }

    private void initViews() {
        // Starts as "1" to match the checkbox, which is checked just below; the listener keeps the
        // two in step afterwards.
        defaultFlag = "1";
        findViewById(R.id.build).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The arrow icon changes while the picker is open; the select and cancel listeners
                // both change it back.
                StoreAddAddressActivity.this.findViewById(R.id.image_build).setBackgroundResource(R.drawable.ico_arrows_s);
                showBuildingPicker();
            }
        });
        nameEdit = (EditText) findViewById(R.id.address_contacter_name);
        phoneEdit = (EditText) findViewById(R.id.address_contacter_phone);
        detailAddressEdit = (EditText) findViewById(R.id.address_contacter_detail_address);
        defaultCheck = (CheckBox) findViewById(R.id.address_check);
        defaultCheck.setChecked(true);
        defaultCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    defaultFlag = "1";
                } else {
                    defaultFlag = "0";
                }
            }
        });
        findViewById(R.id.store_save_address).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order: empty name, empty phone, phone format, then empty
                // building. The first failure shows its toast and returns, so no request is sent.
                if (CommonUtils.isEmpty(nameEdit.getText().toString())) {
                    Toast.makeText(StoreAddAddressActivity.this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (CommonUtils.isEmpty(phoneEdit.getText().toString())) {
                    Toast.makeText(StoreAddAddressActivity.this, "请输入联系电话", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!CommonUtils.isPhoneNumber(phoneEdit.getText().toString())) {
                    Toast.makeText(StoreAddAddressActivity.this, R.string.login_register_phone_valid, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The building is read from the text view the picker fills, so it stays empty
                // until an option is chosen.
                if (CommonUtils.isEmpty(((TextView) findViewById(R.id.tv_build)).getText().toString())) {
                    Toast.makeText(StoreAddAddressActivity.this, "请输入楼栋", Toast.LENGTH_SHORT).show();
                    return;
                }
                showProgress(1001);
                // The detail address is sent as typed, even when empty; the reply arrives in
                // onTaskResult under the save task type.
                RequestManager.getInstance().request(TaskType.TaskOrMethod_UserAddressSaveUserAddress, RequestManager.getInstance().buildUserAddressParams(nameEdit.getText().toString(), phoneEdit.getText().toString(), detailAddressEdit.getText().toString(), defaultFlag, ((TextView) findViewById(R.id.tv_build)).getText().toString()), StoreAddAddressActivity.this);
            }
        });
    }

    /***
     * 显示楼栋选择
     */
    private void showBuildingPicker() {
        if (buildingPicker == null) {
            buildingPicker = new OptionsPopupWindow(this);
        }
        buildingPicker.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                StoreAddAddressActivity.this.findViewById(R.id.image_build).setBackgroundResource(R.drawable.ico_arrows_x);
                // Ignores an index outside buildingList, for example when the list has not arrived
                // yet and is still empty.
                if (options1 < 0 || options1 >= buildingList.size()) {
                    return;
                }
                String tx = buildingList.get(options1);
                ((TextView) findViewById(R.id.tv_build)).setText(tx);
            }
        });
        buildingPicker.setOnOptionsCancelListener(new OptionsPopupWindow.OnOptionsCancelListener() {

            @Override
            public void onOptionsCancel() {
                StoreAddAddressActivity.this.findViewById(R.id.image_build).setBackgroundResource(R.drawable.ico_arrows_x);
            }
        });
        // 选项1
        buildingPicker.setPicker(buildingList);

        // The picker opens with the first option selected each time.
        buildingPicker.setSelectOptions(0);
        buildingPicker.showAtLocation(findViewById(R.id.tv_build), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result that carries data overwrites province and city.
        if (resultCode == RESULT_OK && data != null) {
            city = data.getStringExtra("city").toString();
            province = data.getStringExtra("province").toString();
        }
    }

    @Override
    public void onTaskResult(TaskType taskType, Object result, boolean success) {
        // Progress is dismissed before the result is checked; a null result ends handling here.
        super.onTaskResult(taskType, result, success);
        dismissProgress();
        if (result != null) {
            // An Error result shows its message; any other result is handled by its task type.
            if (result instanceof Error) {
                Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                switch (taskType) {
                    case TaskOrMethod_UserAddressSaveUserAddress:
                        // Only a JSONObject reply counts as saved. Event 19 is posted before the
                        // toast, and finish runs 800 ms later, after the toast has appeared.
                        if (result instanceof JSONObject) {
                            EventBus.getInstance().post(19, new Object());
                            Toast.makeText(StoreAddAddressActivity.this, getResources().getString(R.string.personal_page_save_success), Toast.LENGTH_SHORT).show();
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    StoreAddAddressActivity.this.finish();
                                }
                            }, 800);
                        }
                        break;
                    case TaskOrMethod_UserAddressGetBuildingList:
                        // Starts from an empty array so a reply without "list" adds nothing.
                        // Strings are appended in order; for example, a list of "A" and "B" gives
                        // picker options A at 0 and B at 1.
                        JSONArray buildingArray = new JSONArray();
                        if (((JSONObject) result).has("list")) {
                            buildingArray = ((JSONObject) result).optJSONArray("list");
                        }
                        for (int index = 0; index < buildingArray.length(); index++) {
                            buildingList.add(buildingArray.optString(index));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
