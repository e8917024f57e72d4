/*
 * Receives a launch from another app whose "zc_invoke_expand" extra holds a JSON object describing
 * a service, and opens that service through DataLoader. When the service's native type needs login
 * and no user is logged in, LoginActivity is started first. onActivityResult then checks the login
 * state again. If login is still missing, a dialog lets the user quit or try again.
 */
package com.zc.dgcsxy;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.DefineHandler;
import com.model.NativeType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.LoginActivity;
import com.zc.hsxy.view.AlertDialog;

import org.json.JSONObject;

public class InvokeActivity extends BaseActivity {
    /**
     * Request code that ties the login result back to onActivityResult.
     */
    private final int code = 11;
    private JSONObject object;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoke);
        setTitleText("智慧城院");
        Bundle data = getIntent().getExtras();
        if (data != null) {
            String mData = data.getString("zc_invoke_expand");
            // Only text starting with "{" is parsed, and a parse failure leaves object null, so
            // either case ends in the toast and finish below.
            if (mData != null && mData.startsWith("{")) {
                try {
                    object = new JSONObject(mData);
                } catch (Exception e) {
                }
            }
        }
        if (object != null) {
            openServer();
        } else {
            Toast.makeText(mContext, "唤起参数格式错误，请检查！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void openServer() {
        // Login is demanded only when the service's type requires it and no user is logged in.
        if (needLogin() && !DataLoader.getInstance().isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, code);
            overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        } else {
            DataLoader.getInstance().openNativeOrThirdWeb(mContext, object, false);
            // The activity closes once the service has been handed off, so it never stays on the
            // back stack.
            finish();
        }
    }

    /**
     * 服务是否需要登录
     */
    private boolean needLogin() {
        String nativeCode = object.optString("nativeCode");
        NativeType nativeType = DefineHandler.getNativeType(nativeCode);
        return DataLoader.getInstance().needLoginNativetype(nativeType);
    }

    private void alert() {
        AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.setMessage("第三方唤起的当前服务需登录才可以使用，确定退出吗？");
        alertDialog.setConfimStr(getResources().getString(R.string.confirm));
        alertDialog.setCancelStr(getResources().getString(R.string.cancel));
        alertDialog.setListener(new AlertDialog.onClickListener() {
            @Override
            public void cancelClick(AlertDialog dialog) {
                dialog.dismiss();
                // Cancel means try again: with login still missing, openServer starts
                // LoginActivity once more.
                openServer();
            }

            @Override
            public void confirmClick(AlertDialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == code) {
            // The result code is ignored and the login state is checked directly, so a dismissed
            // login screen also reaches the dialog.
            if (!DataLoader.getInstance().isLogin() && needLogin()) {
                alert();
            } else {
                openServer();
            }
        }
    }
}
