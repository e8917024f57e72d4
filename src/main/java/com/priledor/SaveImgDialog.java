/*
 * Builds a full-width dialog with two choices, animated in from the bottom of the screen. The
 * first choice passes its view id to the registered listener and then closes the dialog; the
 * second choice only closes it. Before show() opens the dialog, it asks PermissionsHelper for
 * download permission, and if that is refused it sends the user to the permission settings
 * instead. The context must be an Activity for the display-height lookup and a FragmentActivity
 * for the permission calls.
 */
package com.priledor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.common.umeng.PermissionsHelper;
import com.zc.hsxy.R;

public class SaveImgDialog {

    private Context mContext;
    // 弹窗对象
    private Dialog mDialog;
    private OnItemSelectListener mOnItemSelectListener;


    public void setItemSelectListener(OnItemSelectListener listener) {
        mOnItemSelectListener = listener;
    }

    public interface OnItemSelectListener
    {
        void onItemClick(int id);
    }

    public SaveImgDialog(Context context) {
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LinearLayout container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_saveimg, null);
        // The style and animation resources decide how the sheet looks and enters.
        mDialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        mDialog.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        // The offset equals the display height in pixels, pushing the sheet as far down as the
        // window allows.
        lp.y = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight(); //(y轴偏移量)
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
        // Applies the edited layout params to the dialog's window.
        mDialog.onWindowAttributesChanged(lp);
        mDialog.setCanceledOnTouchOutside(true);

        container.findViewById(R.id.dialog_item1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(mOnItemSelectListener != null)
                {
                    // The id passed on is that of dialog_item1, and the listener is told before
                    // the dialog closes.
                    mOnItemSelectListener.onItemClick(v.getId());
                }
                cancel();
            }
        });
        container.findViewById(R.id.dialog_item2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                cancel();
            }
        });
    }

    // 在屏幕最底部显示弹窗
    public void show() {
        // Closing first means the check below passes whenever mDialog exists, so every show call
        // runs the permission check again.
        cancel();
        if(mDialog != null && !mDialog.isShowing())
        {
            PermissionsHelper.verifyDownloadPermission((FragmentActivity )mContext, new PermissionsHelper.PermissionsListener() {
                @Override
                public void verifyResult(boolean permissions, boolean neverAskAgain) {
                    // This result arrives through a callback, and the dialog opens only when
                    // permission is granted; neverAskAgain is not consulted.
                    if(permissions == true)
                    {
                        mDialog.show();
                    }
                    else
                    {
                        PermissionsHelper.alertPermissionSetting((FragmentActivity )mContext);
                    }
                }
            });
        }
    }

    /**
     * It is safe to call when nothing is showing.
     */
    public void cancel() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
    }

}
