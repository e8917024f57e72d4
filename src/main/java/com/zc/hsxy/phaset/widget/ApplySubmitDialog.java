/*
 * Shows a centred confirmation dialog whose message and two button labels come from the
 * constructor. The constructor inflates the layout, looks up the views, fills in the texts and
 * wires the buttons, in that order. The confirm button calls the supplied ConfirmCallback and then
 * closes the dialog, while cancel only closes it. onStart sizes the window each time the dialog is
 * shown.
 */
package com.zc.hsxy.phaset.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zc.hsxy.R;

public class ApplySubmitDialog extends Dialog {

    private Button mBtnCancel;
    private Button mBtnConfirm;
    private View mView;
    private TextView mTvContent;
    /**
     * Invoked once per confirm tap, before the dialog dismisses itself.
     */
    private ConfirmCallback mConfirmCallback;

    public ApplySubmitDialog(@NonNull Context context,String content, String confirm, String cancel,
                             ConfirmCallback confirmCallback) {
        super(context);
        this.mConfirmCallback = confirmCallback;
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_apply_submit, null);
        // The content view must be set before initView, because Dialog.findViewById searches the
        // view set here.
        setContentView(mView);
        initView();
        initData(content,confirm,cancel);
        setWidgetListener();
    }

    private void initView() {
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mTvContent = (TextView) findViewById(R.id.tv_content);

    }
    private void initData(String content, String confirm, String cancel) {
        mTvContent.setText(content);
        mBtnConfirm.setText(confirm);
        mBtnCancel.setText(cancel);
    }

    private void setWidgetListener() {
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss; the cancel button never calls it.
                mConfirmCallback.confirmClick();
                dismiss();
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = this.getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Width is 80% of the display width, truncated to int: a 1080-pixel display gives 864
        // pixels.
        lp.width = (int) (display.getWidth() * 0.8);
        window.setAttributes(lp);
    }
    public interface ConfirmCallback {
        void confirmClick();
    }
}
