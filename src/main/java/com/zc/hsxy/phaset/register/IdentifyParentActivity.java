/*
 * Collects the user's own name, a relation picked from a popup, a child's name and the child's sfz
 * field, then sends them with userType 3 and the stored user id in a UserVerifyUserType request.
 * onPopupClcik sets mRelationType. onIdentifyClick checks it and the text fields, then starts the
 * request with this activity as listener. taskFinished handles the reply, and on success the user
 * confirms a dialog that closes IdentitySelectActivity and this screen.
 */
package com.zc.hsxy.phaset.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.priledor.OrgDepartPopupView;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONObject;

public class IdentifyParentActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_parent);
        setTitleText(R.string.identify_parent);
        // Popup positions index into this array, so its order decides which relation number is
        // sent to the server.
        mRelationStrList = getResources().getStringArray(R.array.relation);
    }
    
    /**
     * Zero means no relation has been chosen yet, and onIdentifyClick refuses to send while it
     * stays 0.
     */
    int mRelationType=0;
    String[] mRelationStrList;
    public void onPopupClcik(View v){
        
        OrgDepartPopupView popupView = new OrgDepartPopupView(this);
        
        popupView.setDataStrList(mRelationStrList);
        
        popupView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                try {
                    // The value is stored one-based so that 0 can mean unset: picking the first
                    // entry (position 0) sends relation 1, and the third entry sends 3.
                    mRelationType = position+1;
                    TextView txt_relation = (TextView)findViewById(R.id.tv_relation);
                    txt_relation.setText(mRelationStrList[position]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
        });
        
        popupView.showPopup(v);
    }
    
    public void onIdentifyClick(View v){
        String xm = ((EditText)findViewById(R.id.edt_xm_parent)).getText().toString();
        if (Utils.isTextEmpty(xm)) {
            Toast.makeText(this, R.string.identify_xm_parent_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (mRelationType == 0) {
            Toast.makeText(this, R.string.identify_relation_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        
        String xmStudent = ((EditText)findViewById(R.id.edt_xm_student)).getText().toString();
        if (Utils.isTextEmpty(xmStudent)) {
            Toast.makeText(this, R.string.identify_xm_student_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        
        String sfzz = ((EditText)findViewById(R.id.edt_sfz)).getText().toString();
        if (Utils.isTextEmpty(sfzz)) {
            Toast.makeText(this, R.string.identify_student_sfz_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        
        // The progress dialog opened here is closed at the top of taskFinished on every reply,
        // including null and Error results.
        showDialogCustom(1001);
        
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userType", 3);
        map.put("name", xm);
        map.put("relation", mRelationType);
        map.put("childName", xmStudent);
        map.put("childSFZH", sfzz);
        map.put("userId", SharedPreferenceHandler.getXPSUserId(this));
        
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The server gets all fields as one Gson-built JSON string under the key data, not as
        // separate parameters.
        params.put("data", new Gson().toJson(map));
        
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserVerifyUserType, params, this);
    }
    
    @Override
    public void taskFinished(TaskType taskType, Object result,
            boolean isCache) {
        super.taskFinished(taskType, result, isCache);
        
        removeDialogCustom();
        
        // A null result ends here without any message to the user.
        if (result == null) {
            return;
        }
        
        if (result instanceof Error) {
            String msg = ((Error)result).getMessage();
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        
        switch (taskType) {
            case TaskOrMethod_UserVerifyUserType:
                JSONObject jobj = (JSONObject)result;
                
                // Outside the registration flow the user profile is reloaded with no listener, so
                // its reply is not handled on this screen.
                if (!getIntent().getBooleanExtra("fromRegister", false)) {
                    //刷新个人信息
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetUser, null, null);
                }
                
                // The dialog cannot be cancelled, so the only way out is the confirm button. That
                // button first closes the selection screen through the registry it joined in its
                // own onCreate, then closes this one.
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
