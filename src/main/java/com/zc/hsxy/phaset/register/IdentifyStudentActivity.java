/*
 * Collects a name and the sfz field, then sends them with userType 1 and the stored user id as one
 * JSON string in a UserVerifyUserType request. onIdentifyClick starts the request with this
 * activity as listener, and taskFinished shows the server's msg in a dialog whose confirm button
 * closes IdentitySelectActivity and this screen.
 */
package com.zc.hsxy.phaset.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONObject;

public class IdentifyStudentActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_student);
        setTitleText(R.string.identify_student);
    }
    
    public void onIdentifyClick(View v){
        String xm = ((EditText)findViewById(R.id.edt_xm)).getText().toString();
        if (Utils.isTextEmpty(xm)) {
            Toast.makeText(this, R.string.identify_xm_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Only emptiness is checked here; no length or format test is made.
        String sfz = ((EditText)findViewById(R.id.edt_sfz)).getText().toString();
        if (Utils.isTextEmpty(sfz)) {
            Toast.makeText(this, R.string.identify_sfz_last_6_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        
        // The progress dialog is closed at the top of taskFinished, before null or error results
        // are handled.
        showDialogCustom(1001);
        
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userType", 1);
        map.put("name", xm);
        map.put("sfzh", sfz);
        map.put("userId", SharedPreferenceHandler.getXPSUserId(this));
        
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The fields travel as one Gson-built JSON string under the key data.
        params.put("data", new Gson().toJson(map));
        
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserVerifyUserType, params, this);
    }
    
    @Override
    public void taskFinished(TaskType taskType, Object result,
            boolean isCache) {
        super.taskFinished(taskType, result, isCache);
        
        removeDialogCustom();
        
        if (result == null) {
            return;
        }
        
        // An error only shows its message in a toast, so the screen stays open for another try.
        if (result instanceof Error) {
            String msg = ((Error)result).getMessage();
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        
        switch (taskType) {
            case TaskOrMethod_UserVerifyUserType:
                // The cast assumes the verify reply is a JSONObject. If msg is absent, optString
                // yields an empty string, so the dialog appears with no text.
                JSONObject jobj = (JSONObject)result;
                
                // When this screen was opened from registration, no profile refresh is started;
                // otherwise the profile is reloaded with no listener.
                if (!getIntent().getBooleanExtra("fromRegister", false)) {
                    //刷新个人信息
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetUser, null, null);
                }
                
                new AlertDialog.Builder(this)
                .setMessage(jobj.optString("msg"))
                        .setCancelable(false)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //关闭IdentitySelectActivity页面
                                ((PlatformApp)getApplication()).removeActivityByName(IdentitySelectActivity.class.getName().toString());
                                //关闭本页
                                finish();
                            }
                        })
                .show();
                    
                break;
        }
        
    }
}
