/*
 * An AlertDialog subclass whose whole content is one caller-supplied view in place of
 * AlertDialog's own layout. That view must be given to setView before the dialog is first shown,
 * because onCreate reads it then.
 */
package com.zc.hsxy.alumnus_center.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

public class BaseTransparentDialog extends AlertDialog {

    private View view;

    public BaseTransparentDialog(Context context) {
        super(context);
    }

    public BaseTransparentDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public BaseTransparentDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because setView is overridden, this call only reassigns the same field and hands nothing
        // to AlertDialog.
        this.setView(view);
        this.setContentView(view);
    }

    // Only stores the view; it is shown as the content view in onCreate
    @Override
    public void setView(View viewId) {
        this.view = viewId;
    }
}
