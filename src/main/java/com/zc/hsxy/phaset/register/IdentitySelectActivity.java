/*
 * Lets the user pick which identity to verify and opens the matching screen, passing on
 * fromRegister and, for teachers, the phone. It registers itself with PlatformApp so the identify
 * screens can close it by class name after a successful verify. In the registration flow it shows
 * the pass group instead of the left group, and its finish sends event 11 with the phone and
 * password from its own intent.
 */
package com.zc.hsxy.phaset.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.model.EventManager;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;

public class IdentitySelectActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify);
        ((PlatformApp) getApplication()).addActivity(this);
        setTitleText(R.string.identify_title);
        if (getIntent().getBooleanExtra("fromRegister", false)) {
            findViewById(R.id.group_left).setVisibility(View.GONE);
            findViewById(R.id.group_pass).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.group_left).setVisibility(View.VISIBLE);
            findViewById(R.id.group_pass).setVisibility(View.GONE);
        }
    }
    
    public void onPassClick(View v){
        finish();
    }
    
    public void onIdentifyClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.group_student:
                intent = new Intent(this,IdentifyStudentActivity.class);
                break;
                
            case R.id.group_parent:
                intent = new Intent(this,IdentifyParentActivity.class);
                break;
                
            case R.id.group_teacher:
                intent = new Intent(this,IdentifyTeacherActivity.class);
                // The phone is forwarded only to the teacher screen, where it prefills the phone
                // field.
                intent.putExtra("phone", getIntent().getStringExtra("phone"));
                break;
                
            case R.id.group_company:
                intent = new Intent(this,IdentifyCompanyActivity.class);
                break;
        }
        
        if (intent != null) {
            // Each child screen gets the same fromRegister flag, which decides whether it
            // refreshes the profile after a successful verify.
            intent.putExtra("fromRegister", getIntent().getBooleanExtra("fromRegister", false));
            startActivity(intent);
        }
    }
    
    @Override
    public void finish() {
        // In the registration flow the event is sent on every call to finish, whether it comes
        // from onPassClick or from elsewhere. The phone and password come straight from the intent
        // that started this screen.
        if (getIntent().getBooleanExtra("fromRegister", false)) {
            EventManager.getInstance().sendMessage(11, 
                    getIntent().getStringExtra("phone"), 
                    getIntent().getStringExtra("password"));
        }
        super.finish();
    }
}
