/*
 * Changes the user's password. onCommitClick checks the old, new and repeated passwords, hashes
 * them with a salted double MD5, and sends TaskOrMethod_UserUpdatePwd through DataLoader with this
 * activity as listener. taskFinished removes the dialog, shows an error or a success toast, and
 * after 800 ms saves the new hash into the stored login parameters and finishes the activity.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.LoginParamsItem;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.util.MD5;
import com.zc.hsxy.phaset_unlinkage.MaxTextLengthFilter;

import java.util.HashMap;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        setTitleText(R.string.mycenter_cell10);
        ((EditText)findViewById(R.id.editview_oldpass)).setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE| InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);//做成密码样式
        ((EditText)findViewById(R.id.editview_newpass)).setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE| InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);//做成密码样式
        ((EditText)findViewById(R.id.editview_newpass_repetition)).setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE| InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);//做成密码样式

		//新密码的最大输入值
		((EditText)findViewById(R.id.editview_newpass)).setFilters(new InputFilter[]{new MaxTextLengthFilter(this,R.string.changepass_max,14)});
		//新密码的重复最大输入值
		((EditText)findViewById(R.id.editview_newpass_repetition)).setFilters(new InputFilter[]{new MaxTextLengthFilter(this,R.string.changepass_max,14)});
    }

    public void onCommitClick(View v){
        String oldPass=((EditText)findViewById(R.id.editview_oldpass)).getText().toString();
        String newPass=((EditText)findViewById(R.id.editview_newpass)).getText().toString();
        String newPassRepetition=((EditText)findViewById(R.id.editview_newpass_repetition)).getText().toString();
        // The checks run in order, and the first one that fails shows its toast and returns
        // without sending anything.
        if (TextUtils.isEmpty(oldPass)) {
            Toast.makeText(this, getResources().getString(R.string.changepass_old_toast), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(newPass)) {
            Toast.makeText(this, getResources().getString(R.string.changepass_new_toast), Toast.LENGTH_SHORT).show();
            return;
        }
		// Both new fields need at least 6 characters; for example "abc12" is 5 characters and
		// stops here even if both fields match.
		if (newPass.length()<6||newPassRepetition.length()<6){
			Toast.makeText(this, getResources().getString(R.string.changepass_min), Toast.LENGTH_SHORT).show();
			return;
		}
        if (TextUtils.isEmpty(newPassRepetition)) {
            Toast.makeText(this, getResources().getString(R.string.changepass_new_re_toast), Toast.LENGTH_SHORT).show();
            return;
        }
        // Exact, case-sensitive comparison.
        if (!newPass.equals(newPassRepetition)) {
            Toast.makeText(this, getResources().getString(R.string.changepass_new_unre_toast), Toast.LENGTH_SHORT).show();
            return;
        }
        // Shown before the request and removed at the start of taskFinished.
        showDialogCustom(1001);
        HashMap<String,String> params = new HashMap<String, String>();
        try {
            params.put("password", MD5.getStringMD5String(MD5.getStringMD5String("jw134#%pqNLVfn"+oldPass)));
            params.put("newPassword", MD5.getStringMD5String(MD5.getStringMD5String("jw134#%pqNLVfn"+newPass)));
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserUpdatePwd, params, this);
        } catch (Exception e) {
        }
    }


    @Override
    public void taskFinished(TaskType task, Object result, boolean isClientError) {
        super.taskFinished(task, result, isClientError);
        removeDialogCustom();
        // A null result only removes the dialog.
        if (result == null)
            return;
        // An Error result shows its message, and the stored credentials stay unchanged.
        if (result instanceof Error) {
            Toast.makeText(this,((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (task) {
            case TaskOrMethod_UserUpdatePwd:
                Toast.makeText(this, getResources().getString(R.string.changepass_success), Toast.LENGTH_SHORT).show();
                // The 800 ms delay leaves the success toast on screen before the activity closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //重新刷新登录参数
                        try {
                            LoginParamsItem loginParamsItem =SharedPreferenceHandler.getLoginParamsItem(ChangePasswordActivity.this);
                            // The new password is read from the field again, which still holds it
                            // because the activity has not finished yet.
                            loginParamsItem.userPassword=MD5.getStringMD5String(MD5.getStringMD5String("jw134#%pqNLVfn"+((EditText)findViewById(R.id.editview_newpass)).getText().toString()));
                            SharedPreferenceHandler.saveLoginParams(ChangePasswordActivity.this, loginParamsItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Outside the try block, so the activity closes even when saving the login
                        // parameters throws.
                        finish();
                    }
                }, 800);
                break;
        }
    }
}
