/*
 * Carries an error message and shows it in an alert that cannot be dismissed except by its login
 * button. That button opens the login screen, then asks the application to finish its activities,
 * then posts an EventMessage on the default EventBus. The context must be an Activity whose
 * application is a PlatformApp.
 */
package com.priledor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.model.EventMessage;
import com.model.UIHelper;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

public class SinglePointError implements Serializable {
    public String mErrorMsg;

    public SinglePointError(String errorMsg) {
        mErrorMsg = errorMsg;
    }
    public void showErrorMsg(final Context context) {
        try {
            // Any Exception or Error raised while building or showing the alert is only printed.
            new AlertDialog.Builder(context)
                    .setMessage(mErrorMsg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.login_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try
                            {
                                // A failure here, such as a context that is not a BaseActivity, is
                                // swallowed so the finishing and event steps still run.
                                UIHelper.presentLoginActivity((BaseActivity) context);
                            }
                            catch (Exception e)
                            {

                            }
                            // Unlike the call above, this cast is not guarded, and it runs after
                            // the login screen is requested.
                            PlatformApp app = (PlatformApp) ((Activity)context).getApplication();
                            app.finishActivityListSinglePoint();
                            EventBus.getDefault().post(new EventMessage(null, 2, true));
                        }
                    })
                    .show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch (Error e) {
            e.printStackTrace();
        }
    }
}
