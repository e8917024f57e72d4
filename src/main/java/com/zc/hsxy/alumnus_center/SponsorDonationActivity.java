/*
 * Loads a donation form from the server when the screen opens, checks what the user types into it,
 * and submits the accepted values after a confirmation dialog. taskFinished handles both requests.
 * The load reply fills mDataObject, the header description and the adapter's field list. The
 * submit reply shows a success dialog that closes the screen. Amount checks and the submit body
 * both read mDataObject, so they rely on the load reply having arrived.
 */
package com.zc.hsxy.alumnus_center;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.alumnus_center.adapter.DonationApplyAdatper;
import com.zc.hsxy.alumnus_center.entity.DonationApplyEntity;
import com.zc.hsxy.alumnus_center.view.ExpandTextView;
import com.zc.hsxy.alumnus_center.widget.BaseTransparentDialog;
import com.zc.hsxy.job.view.JobListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SponsorDonationActivity extends BaseActivity {

    private ListView mListView;
    private DonationApplyAdatper mListAdapter;
    private ExpandTextView mContentExpandTextView;
    private List<DonationApplyEntity> mDataList;
    /**
     * The "donation" object from the load reply; it supplies the introduce text, the field list,
     * the id sent on submit and the donationMoney cap for amounts.
     */
    private JSONObject mDataObject;
    /**
     * Cleared and rebuilt on each sponsor tap, then read by startTask when the user confirms, so
     * it always reflects the latest tap.
     */
    private List<JSONObject> items = new ArrayList<JSONObject>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor_donation);
        initNavigation();
        init();
        // The progress dialog shown here is removed in taskFinished on every reply, including null
        // results.
        showDialogCustom(1001);
        // No params are needed for the load; this activity is passed as the receiver, and the
        // reply is handled in taskFinished.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DonationGetWantDonation, null, this);
    }

    public void init() {
        mListView = (ListView) findViewById(R.id.listView);
        View headViewRegion = LayoutInflater.from(this).inflate(R.layout.listview_sponsor_header, null);
        mContentExpandTextView = (ExpandTextView) headViewRegion.findViewById(R.id.etv_description);
        // The description header takes list position 0, so adapter rows start at position 1.
        mListView.addHeaderView(headViewRegion);
        mListView.setAdapter(mListAdapter = new DonationApplyAdatper(this, false));
        // Lets the ListView itself take focus before any child view of a row.
        mListView.setDescendantFocusability(ListView.FOCUS_BEFORE_DESCENDANTS);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // Only the start of a finger drag hides the soft keyboard; fling and idle
                    // states do nothing.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        Utils.removeSoftKeyboard(SponsorDonationActivity.this);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mContentExpandTextView.setTextColor(getResources().getColor(R.color.gray_333));
        // The text width is the screen width minus 4 + 16 = 20dp; if 20dp comes to 60px, a
        // 1080px-wide screen leaves 1020px.
        int screenWidth = Utils.getScreenWidth(this) - Utils.dipToPixels(this, 4 + 16);
        mContentExpandTextView.initWidth(screenWidth);
        mContentExpandTextView.setMaxLines(4);
    }

    private void initNavigation() {
        // The caller's "title" extra is used only when it is non-empty; otherwise the default
        // title string is shown.
        if (getIntent() != null && getIntent().getStringExtra("title") != null
                && getIntent().getStringExtra("title").length() > 0) {
            setTitleText(getIntent().getStringExtra("title"));
        } else {
            setTitleText(getString(R.string.sponsor_donation_title));
        }
        // mMainLayout comes from BaseActivity; the callback below attaches a click to the TextView
        // it is given, opening the donation records list.
        TextView view = (TextView) mMainLayout.findViewById(R.id.textview_right_text);
        view.setTextColor(getResources().getColor(R.color.lv_headver_bg));
        view.setText(getString(R.string.sponsor_donation_recording));
        setRightText(new JobListActivity.ButtonListener() {
            @Override
            public void setOnClick(final TextView mRightTextView) {
                mRightTextView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startDonationRecordsActivity();
                            }
                        }
                );
            }
        });
        findViewById(R.id.tv_sponsor_donation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sponsorDonationClick();
            }
        });
    }

    private void sponsorDonationClick() {
        List<DonationApplyEntity> dataList = mListAdapter.getDataList();
        items.clear();
        String errorMessage = null;
        // Required fields are always validated, optional ones only when they hold non-blank text,
        // and blank optional fields are left out of items. The first failure stops the loop. For
        // example, with [required name "", optional phone ""] the loop stops at the name, and the
        // phone is never reached.
        for (DonationApplyEntity bean : dataList) {
            if (bean.isRequired()) {
                errorMessage = verification(bean);
                if (errorMessage == null) {
                    addParamsItem(items, bean);
                } else {
                    break;
                }
            } else if (bean.getValue() != null && bean.getValue().trim().length() > 0) {
                errorMessage = verification(bean);
                if (errorMessage == null) {
                    addParamsItem(items, bean);
                } else {
                    break;
                }
            }
        }
        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        } else {
            // Only a fully valid form reaches the dialog; the request itself waits for the yes
            // button.
            Utils.removeSoftKeyboard(this);
            showConfirmDialog();
        }
    }

    /**
     * Callers pass only beans whose value passed verification and is non-blank, so getValue is
     * non-null here and is sent trimmed.
     */
    private void addParamsItem(List<JSONObject> items, DonationApplyEntity bean) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", bean.getId());
            jsonObject.put("value", bean.getValue().trim());
            items.add(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the field is acceptable, otherwise the first message that applies. Type 2
     * is checked as a mobile number, 3 as an e-mail and 4 as an amount; other types pass once the
     * required check does.
     */
    private String verification(DonationApplyEntity bean) {
        String errorMessage = null;
        if (bean.isRequired() && (bean.getValue() == null || bean.getValue().trim().length() == 0)) {
            errorMessage = bean.getName() + "不能为空!";
        } else if (bean.getType() == 2 && !Utils.isMobileNO(bean.getValue().trim())) {
            errorMessage = "手机号码不合法";
        } else if (bean.getType() == 3 && !Utils.isEmail(bean.getValue().trim())) {
            errorMessage = "邮箱不合法";
        } else if (bean.getType() == 4) {
            // Text that does not parse counts as 0, which gives the non-positive message. With a
            // donationMoney of 500: "0" and "abc" fail as non-positive, "500.5" fails the cap, and
            // "500" passes.
            float price;
            try {
                price = Float.parseFloat(bean.getValue().trim());
            } catch (NumberFormatException e) {
                price = 0;
            }
            if (price <= 0) {
                errorMessage = "金额不正确";
            } else if (price > mDataObject.optInt("donationMoney")) {
                errorMessage = String.format("金额不可超过%d，请重新输入", mDataObject.optInt("donationMoney"));
            }
        }
        return errorMessage;
    }

    /**
     * Builds {"items":[...], "id": donation id, "donationStatus":"1"} and sends the whole object
     * as one string under the "items" parameter.
     */
    private void startTask() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray arry=new JSONArray();
            for (JSONObject object : items) {
                arry.put(object);
            }
            jsonObject.put("items",arry);
            jsonObject.put("id", mDataObject.opt("id"));
            jsonObject.put("donationStatus", "1");
            HashMap<String, Object> params=new HashMap<>();
            params.put("items", jsonObject.toString());
            showDialogCustom(1001);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DonationListSubmitDonation, params, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Touching outside does not close the dialog; yes dismisses it and submits, while no only
     * dismisses it.
     */
    private void showConfirmDialog() {
        final BaseTransparentDialog confirmdialog = new BaseTransparentDialog(this, R.style.common_dialog);
        View dialogView = View.inflate(this, R.layout.dialog_comfirm_donation, null);
        ((TextView) dialogView.findViewById(R.id.tv_tips_content)).setText(R.string.sponsor_donation__dialog_confirm);
        dialogView.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmdialog.dismiss();
                startTask();
            }
        });
        dialogView.findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmdialog.dismiss();
            }
        });
        confirmdialog.setCanceledOnTouchOutside(false);
        confirmdialog.setView(dialogView);
        confirmdialog.show();
    }


    private void startDonationRecordsActivity() {
        startActivity(new Intent(this, DonationRecordsListActivity.class));
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean status) {
        super.taskFinished(taskType, result, status);
        removeDialogCustom();
        if (result == null)
            return;
        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (result instanceof Exception) {
            Toast.makeText(this, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        if (result instanceof String) {
            Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_DonationGetWantDonation:
                if (result instanceof JSONObject) {
                    // The field list is replaced only when "items" is non-empty; otherwise the
                    // adapter keeps the rows it had.
                    mDataObject = ((JSONObject) result).optJSONObject("donation");
                    mContentExpandTextView.setCloseText(mDataObject.optString("introduce"));
                    if (mDataObject.has("items") && mDataObject.optJSONArray("items").length() > 0) {
                        mDataList = new Gson().fromJson(mDataObject.optJSONArray("items").toString(), new TypeToken<List<DonationApplyEntity>>() {
                        }.getType());
                        mListAdapter.setDataList(mDataList);
                    }

                }
                break;
            case TaskOrMethod_DonationListSubmitDonation:
                if (result instanceof JSONObject) {
                    // The dialog cannot be cancelled, so its one button, which finishes the
                    // activity, is the only way out.
                    new AlertDialog.Builder(this).setMessage("操作成功").setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
                    JSONObject jsonObject = (JSONObject) result;
                }
                break;
        }
    }



}
