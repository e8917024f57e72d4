/*
 * Base screen for store order pages that lets the user cancel an order by reason and styles a
 * reminder button. showPopUpWindows opens a bottom picker of cancel reasons and, on a pick, shows
 * a progress dialog and starts a cancel-orders task. taskFinished then clears the dialog and, on
 * success, sends event 58 and closes the picker. Subclasses must fill mReasonList before the first
 * picker opens.
 */
package com.zc.hsxy.store.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.priledor.OptionsPickerPopuWindow;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc：订单父类
 */
public class StoreOrderBaseActivity extends BaseActivity {
    /**
     * Read only when the picker is first built, so later changes to this list do not reach an
     * existing picker.
     */
    protected JSONArray mReasonList;
    protected OptionsPickerPopuWindow mOptionsPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 显示弹出
     *
     * @param view
     * @param orderNum
     */
    protected void showPopUpWindows(View view, final String orderNum) {

        // The picker is built once and reused, but the listener is replaced on every call so it
        // cancels the order number passed this time.
        if (mOptionsPopup == null) {
            mOptionsPopup = new OptionsPickerPopuWindow(this, mReasonList);
        }
        mOptionsPopup.setOnoptionsSelectListener(new OptionsPickerPopuWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int index, String choose) {
                // Dialog 1001 stays up until taskFinished calls removeDialogCustom.
                showDialogCustom(1001);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CancelOrders, DataLoader.getInstance().shopAndOrdersCancelOrders(orderNum, choose), StoreOrderBaseActivity.this);
            }
        });
        mOptionsPopup.backgroundAlpha(0.5f);
        mOptionsPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    protected void btnStatusChange(TextView view, JSONObject object) {
        // The view is made visible before the object check, so a null object leaves it shown with
        // whatever style it had.
        if (view != null) view.setVisibility(View.VISIBLE);
        if (view == null || object == null) {
            return;
        }
        // A missing or empty remindDate means no reminder yet, so the button reads "hurry up" in
        // black; otherwise it shows the grey "already reminded" state.
        if (!object.has("remindDate") || Utils.isTextEmptyNull(object.optString("remindDate"))) {
            // 催单
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_store_car_bg_black));
            view.setText(getString(R.string.store_orders_hurryup));
            view.setTextColor(Color.BLACK);
        } else {
            // 已催单
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_store_car_bg));
            view.setText(getString(R.string.store_orders_hurryup_do));
            view.setTextColor(Color.parseColor("#999999"));

        }
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isLocal) {
        super.taskFinished(taskType, result, isLocal);
        // The dialog is removed before the result checks, so it also closes on a null or Error
        // result.
        removeDialogCustom();
        if (result == null)
            return;
        // 错误信息不处理
        if (result instanceof Error)
            return;
        switch (taskType) {
            case TaskOrMethod_CancelOrders:
                EventManager.getInstance().sendMessage(58);
                if (mOptionsPopup != null && mOptionsPopup.isShowing())
                    mOptionsPopup.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The picker is dismissed and released only while it is showing.
        if (mOptionsPopup != null && mOptionsPopup.isShowing()) {
            mOptionsPopup.dismiss();
            mOptionsPopup = null;
        }
        ((PlatformApp) getApplication()).removeActivityStore(this);
    }
}
