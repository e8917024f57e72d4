/*
 * Verifies a staff identity from a name, a phone, a work number and an organization and department
 * pair. onCreate prefills the phone handed over by IdentitySelectActivity and loads the
 * organization list, which taskFinished stores in mDataList. It then uses that list to preselect
 * the first organization and its first department. Both codes can later change through the popups,
 * or be replaced by a staff lookup from onECardGetClick, which may also set mId. onIdentifyClick
 * requires both codes and sends everything as one JSON string, and the reply closes
 * IdentitySelectActivity and this screen after the user confirms.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class IdentifyTeacherActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_teacher);
        setTitleText(R.string.identify_teacher);
        
        // IdentitySelectActivity always puts this extra, so this branch runs there even when the
        // value it passed is null.
        if (getIntent().hasExtra("phone")) {
            ((EditText)findViewById(R.id.edt_phone)).setText(getIntent().getStringExtra("phone"));
        }
        
        //获取组织机构列表数据
        showDialogCustom(1001);
        // The list starts loading as soon as the screen opens, so the popups and setOrganization
        // have data only once its reply has arrived.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetOrganization, null, this);
    }
    
    public void onECardGetClick(View v){
        String xm = ((EditText)findViewById(R.id.edt_xm)).getText().toString();
        if (Utils.isTextEmpty(xm)) {
            Toast.makeText(this, R.string.identify_xm_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        
        String phone = ((EditText)findViewById(R.id.edt_phone)).getText().toString();
        // Here the phone must pass isMobileNO, while onIdentifyClick only checks that it is not
        // empty.
        if (!Utils.isMobileNO(phone)) {
            Toast.makeText(this, R.string.identify_onecard_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        
        showDialogCustom(1001);
        
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("name", xm);
        map.put("phone", phone);
        
        // Unlike the verify request, this map is passed as it is rather than wrapped as a JSON
        // string under data.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetStaff, map, this);
    }
    
    /**
     * Organization list from the server. Each entry holds organizationCode, organization and a
     * departments array of departmentCode and department objects. It stays null until the list
     * reply arrives.
     */
    JSONArray mDataList;
    /**
     * The codes of the selected organization and department are set by setOrganization, by the
     * popups or by a staff lookup, and onIdentifyClick refuses to send while either is empty.
     */
    String mOrganizationCode;
    String mDepartmentCode;
    /**
     * Record id from a staff lookup, sent as id only when it is not empty.
     */
    String mId;
    public void onIdentifyClick(View v){
        String xm = ((EditText)findViewById(R.id.edt_xm)).getText().toString();
        if (Utils.isTextEmpty(xm)) {
            Toast.makeText(this, R.string.identify_xm_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        
        String phone = ((EditText)findViewById(R.id.edt_phone)).getText().toString();
        if (Utils.isTextEmpty(phone)) {
            Toast.makeText(this, R.string.identify_phone_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        
        String work_num = ((EditText)findViewById(R.id.edt_work_num)).getText().toString();
        if (Utils.isTextEmpty(work_num)) {
            Toast.makeText(this, R.string.input_work_num_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Utils.isTextEmpty(mOrganizationCode) || Utils.isTextEmpty(mDepartmentCode)) {
            Toast.makeText(this, R.string.identify_jigou_bumen_null, Toast.LENGTH_SHORT).show();
            return;
        }
        
        showDialogCustom(1001);
        
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userType", 2);
        if (!Utils.isTextEmpty(mId)) {
            map.put("id", mId);
        }
        map.put("name", xm);
        map.put("phone", phone);
        map.put("xh", work_num);
        map.put("organizationCode", mOrganizationCode);
        // Display names are read back from the labels, so they match whatever last set the codes.
        map.put("organization", ((TextView)findViewById(R.id.tv_jigou)).getText().toString());
        map.put("departmentCode", mDepartmentCode);
        map.put("department", ((TextView)findViewById(R.id.tv_bumen)).getText().toString());
        map.put("userId", SharedPreferenceHandler.getXPSUserId(this));
        
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("data", new Gson().toJson(map));
        
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserVerifyUserType, params, this);
    }
    
    public void onPopupClcik(View v){
        OrgDepartPopupView popupView = new OrgDepartPopupView(this);
        switch (v.getId()) {
            case R.id.group_jigou://机构
                popupView.setDataList(mDataList);
                popupView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        try {
                            // The clicked position indexes mDataList directly, which is the same
                            // array handed to the popup.
                            mOrganizationCode = mDataList.optJSONObject(position).optString("organizationCode");
                            TextView tv_jigou = (TextView)findViewById(R.id.tv_jigou);
                            tv_jigou.setText(mDataList.optJSONObject(position).optString("organization"));
                            
                            //如果机构改变了，默认选取第一个机构下的部门
                            JSONArray array = mDataList.optJSONObject(position).optJSONArray("departments");
                            
                            // An organization without departments clears the department code and
                            // label. That blocks onIdentifyClick until an organization with
                            // departments is picked.
                            if (array == null || array.length() == 0) {
                                mDepartmentCode = null;
                                ((TextView)findViewById(R.id.tv_bumen)).setText("");
                                return;
                            }
                            // Choosing an organization always resets the department to the first
                            // one listed, so a department picked earlier under another
                            // organization is not kept.
                            JSONObject object = array.optJSONObject(0);
                            mDepartmentCode = object.optString("departmentCode");
                            TextView tv = (TextView)findViewById(R.id.tv_bumen);
                            tv.setText(object.optString("department"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                });
                break;
                
            case R.id.group_bumen://部门
                // The popup lists the departments of whichever organization matches
                // mOrganizationCode. The array is final so the listener indexes the same list the
                // popup shows.
                final JSONArray departList = getDepartmenList();
                popupView.setDataList(departList);
                popupView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        try {
                            mDepartmentCode = departList.optJSONObject(position).optString("departmentCode");
                            TextView tv_bumen = (TextView)findViewById(R.id.tv_bumen);
                            tv_bumen.setText(departList.optJSONObject(position).optString("department"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                });
                break;
        }
        
        popupView.showPopup(v);
    }
    
    private void setOrganization(){
        // The preselection is skipped when the list is empty or when the first entry has no
        // departments key, leaving the earlier codes unchanged.
        if (mDataList == null || mDataList.length() == 0) {
            return;
        }
        
        JSONObject obj = mDataList.optJSONObject(0);
        if (obj == null || !obj.has("departments")) {
            return;
        }
        
        // This overwrites any organization chosen before the list reply arrived, including one set
        // by a staff lookup.
        mOrganizationCode = obj.optString("organizationCode");
        
        TextView textJigou = (TextView)findViewById(R.id.tv_jigou);
        textJigou.setText(obj.optString("organization"));
        
        JSONArray departments = obj.optJSONArray("departments");
        // With an empty departments array the organization is set, but mDepartmentCode keeps its
        // earlier value, which is null on a fresh screen.
        if (departments == null || departments.length() == 0) {
            return;
        }
        JSONObject docObj = departments.optJSONObject(0);
        mDepartmentCode = docObj.optString("departmentCode");
        
        TextView textBumen = (TextView)findViewById(R.id.tv_bumen);
        textBumen.setText(docObj.optString("department"));
    }
    
    private JSONArray getDepartmenList(){
        if (mDataList == null || mDataList.length() == 0) {
            return null;
        }
        
        // A linear scan returns the departments of the first organization whose code equals
        // mOrganizationCode, ignoring case. It returns null when nothing matches, including when
        // no organization is chosen yet.
        for (int i=0;i<mDataList.length();i++) {
            JSONObject obj = mDataList.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            
            if (obj.optString("organizationCode").equalsIgnoreCase(mOrganizationCode)) {
                return obj.optJSONArray("departments");
            }
        }
        
        return null;
    }
    
    @Override
    public void taskFinished(TaskType taskType, Object result,
            boolean isCache) {
        super.taskFinished(taskType, result, isCache);
        
        // Every request on this screen opens the same progress dialog, so each reply closes it
        // here before the result is examined.
        removeDialogCustom();
        
        if (result == null) {
            return;
        }
        
        if (result instanceof Error) {
            String msg = ((Error)result).getMessage();
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        
        switch (taskType) {
            case TaskOrMethod_UserGetOrganization:
                //用户获取所有附属组织返回结果
                if (result instanceof JSONObject) {
                    JSONObject jobj = (JSONObject)result;
                    if (jobj.has("items")) {
                        mDataList = jobj.optJSONArray("items");
                        if (mDataList != null && mDataList.length() > 0) {
                            //数据有效，临时保存
                            SharedPreferenceHandler.saveOrganization(this, mDataList.toString());
                        }
                    }
                }
                
                // This runs even when the reply had no items, and in that case it works from
                // whatever mDataList already held.
                setOrganization();
                
                break;
                
            case TaskOrMethod_UserGetStaff:
                if (result instanceof JSONObject) {
                    JSONObject jobj = (JSONObject)result;
                    // A reply with item sets mId, both codes and both labels together, replacing
                    // any popup choices; without item nothing changes.
                    if (jobj.has("item")) {
                        JSONObject jobject = jobj.optJSONObject("item");
                        mId = jobject.optString("id");
                        mOrganizationCode = jobject.optString("organizationCode");
                        mDepartmentCode = jobject.optString("departmentCode");
                        TextView jg = (TextView)findViewById(R.id.tv_jigou);
                        jg.setText(jobject.optString("organization"));
                        TextView bm = (TextView)findViewById(R.id.tv_bumen);
                        bm.setText(jobject.optString("department"));
                    }
                }
                
                break;
                
            case TaskOrMethod_UserVerifyUserType:
                JSONObject jobj = (JSONObject)result;
                
                // Outside the registration flow the profile is reloaded with no listener, so that
                // reply is not handled here.
                if (!getIntent().getBooleanExtra("fromRegister", false)) {
                    //刷新个人信息
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetUser, null, null);
                }
                
                // The dialog cannot be cancelled, so the only way out is confirm, which closes the
                // registered selection screen and then this one.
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
