/*
 * Loads the signed-in student's personal and family details from the server, fills a form with
 * them, and lets the user switch into editing, validate and save the form back. onCreate starts
 * the info request, and taskFinished is the single callback for the info, save and image-upload
 * tasks, routing each by TaskType. initdata fills the fields and uses the completeStatus intent
 * extra to choose a locked or editable layout; changeEditUI, setEditTextEnabled and
 * setEditTextBackground apply that choice. Submitting runs the checks in onClick, then startSend
 * posts the JSON built by getJSONObj. Picked or captured photos become Base64 JPEG strings in
 * mUploadPathList, and startUpload sends them one at a time, advancing mUploadPathIndex on each
 * reply until startSend runs.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePopupWindow;
import com.common.umeng.PermissionsHelper;
import com.priledor.PhotoAlbumDialog;
import com.model.Configs;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.util.PhotoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 新生信息上报页面
 */
public class NewcomersInformationReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this activity in onCreate and used wherever a Context is needed: toasts, the photo
     * dialog and the FileProvider lookup.
     */
    private Context mContext;

    /**
     * Whole student-info response, assigned when that response arrives; initdata and the
     * save-success branch later read its isExpire flag from here.
     */
    private JSONObject itemJsonObj;
    //是否允许编辑
    private boolean isEdit = false;
    /**
     * Sub-objects of the info response, set only when both "student" and "family" keys are
     * present; otherwise they keep their previous value, which is null on first load, and initdata
     * skips filling any field.
     */
    private JSONObject familyJSONObj, studentJSONObj;
    /**
     * Title-bar text view reused as the edit toggle; it stays hidden until initdata or a
     * successful save decides it may show.
     */
    TextView edit_tv;
    private TimePopupWindow mTimePopup;

    /**
     * Hides the form and the edit toggle, wires the two click targets, shows a loading dialog and
     * requests the student info; the form becomes visible only from taskFinished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newcomers_enrollment_information_report);
        this.mContext = this;

        setTitleText(R.string.enrol_information_report_title);

        // Kept hidden so a half-filled form is never shown; it is revealed only after initdata has
        // run.
        findViewById(R.id.all_view).setVisibility(View.GONE);
        edit_tv = (TextView) findViewById(R.id.textview_publish);
        edit_tv.setVisibility(View.GONE);
        edit_tv.setText(R.string.enrol_information_report_edit);
        edit_tv.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        // taskFinished removes this dialog on its first callback, whatever the task type or
        // result.
        showDialogCustom(1001);
        //获取学生信息
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiGetStudentInfo, null, this);
    }

    /**
     * Shared completion handler for every request this screen starts, so the dialog is removed
     * first and each branch must check the result shape itself.
     */
    @Override
    public void taskFinished(TaskType type, Object result, boolean isCacheData) {
        super.taskFinished(type, result, isCacheData);
        removeDialogCustom();
        // A null result returns without any message, so if the info request yields null the form
        // stays hidden.
        if (result == null) {
            return;
        }
        // Errors from any task only produce a toast; an error on the info request also leaves the
        // form hidden.
        if (result instanceof Error) {
            Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            switch (type) {
                case TaskOrMethod_ApiGetStudentInfo:
                    //上报信息查询
                    JSONObject sampleJO = (JSONObject) result;
                    itemJsonObj = sampleJO;
                    // If either key is missing, studentJSONObj and familyJSONObj are left
                    // untouched and initdata only applies the completeStatus layout.
                    if (sampleJO.has("student") && sampleJO.has("family")) {
                        studentJSONObj = sampleJO.optJSONObject("student");
                        familyJSONObj = sampleJO.optJSONObject("family");
                    }
                    initdata();
                    findViewById(R.id.all_view).setVisibility(View.VISIBLE);
                    break;
                case TaskOrMethod_ApiSaveStudentInfo:
                    //保存上报信息
                    if (result instanceof JSONObject) {
                        JSONObject sampleObj = (JSONObject) result;
                        if (sampleObj.has("result")) {
                            String strs = sampleObj.optString("result");
                            // Only the string "1" counts as success; any other value, or a missing
                            // "result" key, leaves the form as it was with no message.
                            if (strs.equals("1")) {
                                // Reports success to the launching screen; the activity itself
                                // stays open and switches to read-only.
                                setResult(RESULT_OK);
                                Toast.makeText(mContext,
                                        getString(R.string.information_report_toast_submit),
                                        Toast.LENGTH_LONG).show();
                                isEdit = false;
                                //点击提交后不允许继续编辑
                                setEditTextEnabled(false);
                                // A resource id of 0 clears the row backgrounds, matching the
                                // read-only look used by changeEditUI(false).
                                setEditTextBackground(0);
                                findViewById(R.id.button_module).setVisibility(View.GONE);
                                // optBoolean yields false when "isExpire" is absent, so the edit
                                // toggle comes back unless the response marks the record as
                                // expired.
                                if (!itemJsonObj.optBoolean("isExpire")) {
                                    edit_tv.setVisibility(View.VISIBLE);
                                } else {
                                    edit_tv.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    break;
                case TaskOrMethod_ApiImageUploadPhoto:
                    //图片上传
                    if (result instanceof JSONObject)
                        if (((JSONObject) result).has("item")) {
                            // The id list is created lazily on the first upload reply.
                            if (mUploadImgIdsList == null) {
                                mUploadImgIdsList = new ArrayList<>();
                            }
                            // This local variable shadows the field of the same name, so the
                            // stored info response is not replaced by the upload reply.
                            JSONObject itemJsonObj = ((JSONObject) result).optJSONObject("item");
                            // optInt gives 0 when "id" is absent, so "0" would be stored in that
                            // case.
                            mUploadImgIdsList.add(String.valueOf(itemJsonObj.optInt("id")));
                            // Uploads run strictly one after another. With two images, the reply
                            // for index 0 moves the index to 1 and starts the next upload; the
                            // reply for index 1 equals size - 1, so startSend runs.
                            if (mUploadPathIndex != mUploadPathList.size() - 1) {
                                mUploadPathIndex++;
                                startUpload();
                            } else {
                                startSend();
                            }
                        }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Serialises the current form through getJSONObj and hands the string to DataLoader for the
     * save request; the reply is handled in the TaskOrMethod_ApiSaveStudentInfo branch of
     * taskFinished.
     */
    private void startSend() {
        JSONObject info = getJSONObj();
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiSaveStudentInfo, DataLoader.getInstance().getEnrolSaveStudentInfoParams(info.toString()), this);
    }

    /**
     * 讲数据填写在页面相应的位置
     */
    private void initdata() {
        // Fields are filled only when both sub-objects exist; otherwise every EditText keeps its
        // layout default.
        if (familyJSONObj != null && studentJSONObj != null) {
            // isEdit starts false, and any student value that is the literal text "null", in any
            // case, blanks that field and sets isEdit to true. For example {"name":"null"} leaves
            // et_personal_xm empty with isEdit true.
            isEdit = false;
            if (studentJSONObj.has("name")) {
                if ("null".equalsIgnoreCase(studentJSONObj.optString("name"))) {
                    isEdit = true;
                    ((EditText) findViewById(R.id.et_personal_xm)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_personal_xm)).setText(studentJSONObj.optString("name"));
                }
            }
            if (studentJSONObj.has("phone")) {
                if ("null".equalsIgnoreCase(studentJSONObj.optString("phone"))) {
                    isEdit = true;
                    ((EditText) findViewById(R.id.et_personal_tel)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_personal_tel)).setText(studentJSONObj.optString("phone"));
                }
            }
            if (studentJSONObj.has("qq")) {
                if ("null".equalsIgnoreCase(studentJSONObj.optString("qq"))) {
                    isEdit = true;
                    ((EditText) findViewById(R.id.et_personal_qq)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_personal_qq)).setText(studentJSONObj.optString("qq"));
                }
            }
            if (null != studentJSONObj && studentJSONObj.has("email")) {
                if ("null".equalsIgnoreCase(studentJSONObj.optString("email"))) {
                    isEdit = true;
                    ((EditText) findViewById(R.id.et_personal_email)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_personal_email)).setText(studentJSONObj.optString("email"));
                }
            }
            if (null != studentJSONObj && studentJSONObj.has("address")) {
                if ("null".equalsIgnoreCase(studentJSONObj.optString("address"))) {
                    isEdit = true;
                    ((EditText) findViewById(R.id.et_personal_address)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_personal_address)).setText(studentJSONObj.optString("address"));
                }
            }
            if (null != studentJSONObj && studentJSONObj.has("postCode")) {
                if ("null".equalsIgnoreCase(studentJSONObj.optString("postCode"))) {
                    isEdit = true;
                    ((EditText) findViewById(R.id.et_personal_num)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_personal_num)).setText(studentJSONObj.optString("postCode"));
                }
            }
            if (null != studentJSONObj && studentJSONObj.has("nativePlace")) {
                if ("null".equalsIgnoreCase(studentJSONObj.optString("nativePlace"))) {
                    isEdit = true;
                    ((EditText) findViewById(R.id.et_personal_jg)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_personal_jg)).setText(studentJSONObj.optString("nativePlace"));
                }
            }
            if (null != studentJSONObj && studentJSONObj.has("mz")) {
                if ("null".equalsIgnoreCase(studentJSONObj.optString("mz"))) {
                    isEdit = true;
                    ((EditText) findViewById(R.id.et_personal_mz)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_personal_mz)).setText(studentJSONObj.optString("mz"));
                }
            }
            if (null != studentJSONObj && studentJSONObj.has("zjxy")) {
                if ("null".equalsIgnoreCase(studentJSONObj.optString("zjxy"))) {
                    isEdit = true;
                    ((EditText) findViewById(R.id.et_personal_zjxy)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_personal_zjxy)).setText(studentJSONObj.optString("zjxy"));
                }
            }
            // Family values equal to "null" are blanked too, but unlike student values they do not
            // change isEdit.
            if (familyJSONObj != null && familyJSONObj.has("fName")) {
                if ("null".equalsIgnoreCase(familyJSONObj.optString("fName"))) {
                    ((EditText) findViewById(R.id.et_father_xm)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_father_xm)).setText(familyJSONObj.optString("fName"));
                }
            }
            if (familyJSONObj != null && familyJSONObj.has("fPhone")) {
                if ("null".equalsIgnoreCase(familyJSONObj.optString("fPhone"))) {
                    ((EditText) findViewById(R.id.et_father_tel)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_father_tel)).setText(familyJSONObj.optString("fPhone"));
                }
            }
            if (familyJSONObj != null && familyJSONObj.has("fWorkUnit")) {
                if ("null".equalsIgnoreCase(familyJSONObj.optString("fWorkUnit"))) {
                    ((EditText) findViewById(R.id.et_father_job)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_father_job)).setText(familyJSONObj.optString("fWorkUnit"));
                }
            }
            if (familyJSONObj != null && familyJSONObj.has("mName")) {
                if ("null".equalsIgnoreCase(familyJSONObj.optString("mName"))) {
                    ((EditText) findViewById(R.id.et_mother_xm)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_mother_xm)).setText(familyJSONObj.optString("mName"));
                }
            }
            if (familyJSONObj != null && familyJSONObj.has("mPhone")) {
                if ("null".equalsIgnoreCase(familyJSONObj.optString("mPhone"))) {
                    ((EditText) findViewById(R.id.et_mother_tel)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_mother_tel)).setText(familyJSONObj.optString("mPhone"));
                }
            }
            if (familyJSONObj != null && familyJSONObj.has("mWorkUnit")) {
                if ("null".equalsIgnoreCase(familyJSONObj.optString("mWorkUnit"))) {
                    ((EditText) findViewById(R.id.et_mother_job)).setText("");
                } else {
                    ((EditText) findViewById(R.id.et_mother_job)).setText(familyJSONObj.optString("mWorkUnit"));
                }
            }
        }
        //查询没有数据，允许直接编辑
        //查询有数据，不允许编辑
        int completeStatus = getIntent().getIntExtra("completeStatus", -1);
        // completeStatus comes from the launching intent and defaults to -1. Only 1 locks the
        // form; any other value, including a missing extra, opens editing regardless of the isEdit
        // computed above. For example, 0 calls changeEditUI(true) and leaves edit_tv hidden.
        if (completeStatus == 1) {
            // itemJsonObj is set here, because initdata is only called right after it is assigned
            // in taskFinished.
            if (!itemJsonObj.optBoolean("isExpire")) {
                edit_tv.setVisibility(View.VISIBLE);
            }
            // Forced false so the next tap on the toggle flips it to true and unlocks the form.
            isEdit = false;
            changeEditUI(false);
        } else {
            changeEditUI(true);
        }
    }

    /**
     * Keeps the submit area, the row backgrounds and the field focusability in step, so all three
     * change together for a given mode.
     */
    private void changeEditUI(Boolean editAble) {
        if (editAble) {
            findViewById(R.id.button_module).setVisibility(View.VISIBLE);
            // The gray-line drawable marks rows as editable; read-only mode passes 0 instead.
            setEditTextBackground(R.drawable.shape_newcomers_information_report_grayline);
        } else {
            findViewById(R.id.button_module).setVisibility(View.GONE);
            setEditTextBackground(0);
        }
        setEditTextEnabled(editAble);
    }

    /**
     * 切换编辑按钮，根据是否可以编辑来改变显示控件
     */
    private void changeEditButton() {
        // The toggle is hidden while editing, so from the edit state the form is locked again only
        // by a successful save, not by a second tap.
        edit_tv.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        changeEditUI(isEdit);
    }

    /**
     * 设置输入框可编辑
     *
     * @param editAble
     */
    private void setEditTextEnabled(boolean editAble) {
        // Both setFocusable and setFocusableInTouchMode are set on each field. setFocusable(true)
        // alone does not restore touch-mode focus after it was cleared, so without the second
        // block the fields could not be re-entered by tapping.
        findViewById(R.id.et_personal_xm).setFocusable(editAble);
        findViewById(R.id.et_personal_tel).setFocusable(editAble);
        findViewById(R.id.et_personal_qq).setFocusable(editAble);
        findViewById(R.id.et_personal_email).setFocusable(editAble);
        findViewById(R.id.et_personal_address).setFocusable(editAble);
        findViewById(R.id.et_personal_num).setFocusable(editAble);
        findViewById(R.id.et_personal_jg).setFocusable(editAble);
        findViewById(R.id.et_personal_mz).setFocusable(editAble);
        findViewById(R.id.et_personal_zjxy).setFocusable(editAble);
        findViewById(R.id.et_father_xm).setFocusable(editAble);
        findViewById(R.id.et_father_tel).setFocusable(editAble);
        findViewById(R.id.et_father_job).setFocusable(editAble);
        findViewById(R.id.et_mother_xm).setFocusable(editAble);
        findViewById(R.id.et_mother_tel).setFocusable(editAble);
        findViewById(R.id.et_mother_job).setFocusable(editAble);

        findViewById(R.id.et_personal_xm).setFocusableInTouchMode(editAble);
        findViewById(R.id.et_personal_tel).setFocusableInTouchMode(editAble);
        findViewById(R.id.et_personal_qq).setFocusableInTouchMode(editAble);
        findViewById(R.id.et_personal_email).setFocusableInTouchMode(editAble);
        findViewById(R.id.et_personal_address).setFocusableInTouchMode(editAble);
        findViewById(R.id.et_personal_num).setFocusableInTouchMode(editAble);
        findViewById(R.id.et_personal_jg).setFocusableInTouchMode(editAble);
        findViewById(R.id.et_personal_mz).setFocusableInTouchMode(editAble);
        findViewById(R.id.et_personal_zjxy).setFocusableInTouchMode(editAble);
        findViewById(R.id.et_father_xm).setFocusableInTouchMode(editAble);
        findViewById(R.id.et_father_tel).setFocusableInTouchMode(editAble);
        findViewById(R.id.et_father_job).setFocusableInTouchMode(editAble);
        findViewById(R.id.et_mother_xm).setFocusableInTouchMode(editAble);
        findViewById(R.id.et_mother_tel).setFocusableInTouchMode(editAble);
        findViewById(R.id.et_mother_job).setFocusableInTouchMode(editAble);
    }

    /**
     * 给每条bar设置背景
     *
     * @param res
     */
    private void setEditTextBackground(int res) {
        // Backgrounds go on the row containers (ids without the et_ prefix), not on the EditTexts;
        // a value of 0 removes them.
        findViewById(R.id.personal_xm).setBackgroundResource(res);
        findViewById(R.id.personal_tel).setBackgroundResource(res);
        findViewById(R.id.personal_qq).setBackgroundResource(res);
        findViewById(R.id.personal_email).setBackgroundResource(res);
        findViewById(R.id.personal_address).setBackgroundResource(res);
        findViewById(R.id.personal_num).setBackgroundResource(res);
        findViewById(R.id.personal_jg).setBackgroundResource(res);
        findViewById(R.id.personal_mz).setBackgroundResource(res);
        findViewById(R.id.personal_zjxy).setBackgroundResource(res);

        findViewById(R.id.father_xm).setBackgroundResource(res);
        findViewById(R.id.father_tel).setBackgroundResource(res);
        findViewById(R.id.father_job).setBackgroundResource(res);
        findViewById(R.id.mother_xm).setBackgroundResource(res);
        findViewById(R.id.mother_tel).setBackgroundResource(res);
        findViewById(R.id.mother_job).setBackgroundResource(res);
    }

    /**
     * 获取保存的JSON
     *
     * @return JSONObject
     */
    private JSONObject getJSONObj() {
        // Builds {"student":{nine keys},"family":{six keys}} with the same key names initdata
        // reads, so a saved record fills the form again when reloaded. Blank fields are sent as
        // empty strings, not "null".
        JSONObject infoJsonObj = new JSONObject();
        JSONObject personalJsonObj = new JSONObject();
        JSONObject familyJsonObj = new JSONObject();

        try {
            personalJsonObj.put("name", ((EditText) findViewById(R.id.et_personal_xm)).getText().toString());
            personalJsonObj.put("phone", ((EditText) findViewById(R.id.et_personal_tel)).getText().toString());
            personalJsonObj.put("qq", ((EditText) findViewById(R.id.et_personal_qq)).getText().toString());
            personalJsonObj.put("email", ((EditText) findViewById(R.id.et_personal_email)).getText().toString());
            personalJsonObj.put("address", ((EditText) findViewById(R.id.et_personal_address)).getText().toString());
            personalJsonObj.put("postCode", ((EditText) findViewById(R.id.et_personal_num)).getText().toString());
            personalJsonObj.put("nativePlace", ((EditText) findViewById(R.id.et_personal_jg)).getText().toString());
            personalJsonObj.put("mz", ((EditText) findViewById(R.id.et_personal_mz)).getText().toString());
            personalJsonObj.put("zjxy", ((EditText) findViewById(R.id.et_personal_zjxy)).getText().toString());

            familyJsonObj.put("fName", ((EditText) findViewById(R.id.et_father_xm)).getText().toString());
            familyJsonObj.put("fPhone", ((EditText) findViewById(R.id.et_father_tel)).getText().toString());
            familyJsonObj.put("fWorkUnit", ((EditText) findViewById(R.id.et_father_job)).getText().toString());
            familyJsonObj.put("mName", ((EditText) findViewById(R.id.et_mother_xm)).getText().toString());
            familyJsonObj.put("mPhone", ((EditText) findViewById(R.id.et_mother_tel)).getText().toString());
            familyJsonObj.put("mWorkUnit", ((EditText) findViewById(R.id.et_mother_job)).getText().toString());

            infoJsonObj.put("student", personalJsonObj);
            infoJsonObj.put("family", familyJsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infoJsonObj;
    }

    /**
     * 检验所有信息输入框都不得为空
     */
    private boolean isInformationEmpty() {
        // Only the nine student fields are checked, in order, and the first empty one returns
        // true; the family fields are optional here.
        if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_xm)).getText().toString())) {
            return true;
        }
        if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_tel)).getText().toString())) {
            return true;
        }
        if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_qq)).getText().toString())) {
            return true;
        }
        if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_email)).getText().toString())) {
            return true;
        }
        if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_address)).getText().toString())) {
            return true;
        }
        if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_num)).getText().toString())) {
            return true;
        }
        if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_jg)).getText().toString())) {
            return true;
        }
        if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_mz)).getText().toString())) {
            return true;
        }
        if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_zjxy)).getText().toString())) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the edit toggle and the submit button are registered for clicks in onCreate.
        switch (v.getId()) {
            case R.id.textview_publish:
                // Because the toggle is hidden while isEdit is true, in practice a tap switches
                // from locked to editable.
                isEdit = !isEdit;
                changeEditButton();
                break;
            case R.id.btn_submit:
                //信息不能为空
                if (isInformationEmpty()) {
                    Toast.makeText(this, getString(R.string.enrol_information_report_toast1), Toast.LENGTH_SHORT).show();
                    return;
                }
                //手机号码正确
                if (!Utils.isMobileNO(((EditText) findViewById(R.id.et_personal_tel)).getText().toString())) {
                    Toast.makeText(this, getString(R.string.enrol_information_report_toast2), Toast.LENGTH_SHORT).show();
                    return;
                }
                //邮箱正确
                if (!Utils.isEmail(((EditText) findViewById(R.id.et_personal_email)).getText().toString())) {
                    Toast.makeText(this, getString(R.string.enrol_information_report_toast3), Toast.LENGTH_SHORT).show();
                    return;
                }
                //父亲电话校验
                if (!TextUtils.isEmpty(((EditText) findViewById(R.id.et_father_tel)).getText().toString())) {
                    if (!Utils.isMobileNO(((EditText) findViewById(R.id.et_father_tel)).getText().toString()) && !Utils.isTextEmpty(((EditText) findViewById(R.id.et_father_tel)).getText().toString())) {
                        Toast.makeText(this, getString(R.string.enrol_information_report_toast4), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                //母亲电话校验
                if (!TextUtils.isEmpty(((EditText) findViewById(R.id.et_mother_tel)).getText().toString())) {
                    if (!Utils.isMobileNO(((EditText) findViewById(R.id.et_mother_tel)).getText().toString()) && !Utils.isTextEmpty(((EditText) findViewById(R.id.et_mother_tel)).getText().toString())) {
                        Toast.makeText(this, getString(R.string.enrol_information_report_toast5), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                //父母电话相同
                String fatherTel = ((EditText) findViewById(R.id.et_father_tel)).getText().toString();
                String motherTel = ((EditText) findViewById(R.id.et_mother_tel)).getText().toString();
                // Matching numbers are rejected only when both are filled; two empty fields pass.
                if (!TextUtils.isEmpty(fatherTel) && !TextUtils.isEmpty(motherTel) && fatherTel.equals(motherTel)) {
                    Toast.makeText(this, R.string.phone_num_can_not_the_same, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Submit goes straight to the save request; no image upload is started from here.
                startSend();
                break;
            default:
                break;
        }
    }

    /**
     * Created on first use in showPhotoAlbumDialog and reused, so its item listener is attached
     * only once.
     */
    private PhotoAlbumDialog mPhotoAlbumDialog;
    /**
     * 分别存储点击图片的位置
     * 0 表示身份证人像面
     * 1 表示身份证国徽面
     */
    private int mClickImgPosition = -1;
    /**
     * 存储bitmap，用于回显
     */
    private ArrayList<Bitmap> mBitmapList = new ArrayList<>();
    /**
     * 存储bitmap，用于上传
     */
    private ArrayList<String> mUploadPathList = new ArrayList<>();
    //上传图片的索引
    private int mUploadPathIndex = 0;
    //上传图片后的图片Id
    private ArrayList<String> mUploadImgIdsList;
    private String mSfzhbmId;
    private String mSfzhzmId;
    private ImageView mIvIdCard1;
    private ImageView mIvIdCard2;

    /**
     * 展示相册提醒选择框
     */
    private void showAlbumDialog() {
        // Asks for camera permission through PermissionsHelper; on grant it opens the photo
        // chooser, otherwise it shows the permission-settings prompt.
        PermissionsHelper.verifyCameraPermissions(this, new PermissionsHelper.PermissionsListener() {
            @Override
            public void verifyResult(boolean hasPermission, boolean finalPermission) {
                if (hasPermission) {
                    showPhotoAlbumDialog();
                } else {
                    PermissionsHelper.alertPermissionSetting(NewcomersInformationReportActivity.this);
                }
            }
        });
    }

    /**
     * 展示相册选择
     */
    private void showPhotoAlbumDialog() {
        // The dialog and its listener are built only once; later calls just show it again.
        if (mPhotoAlbumDialog == null) {
            mPhotoAlbumDialog = new PhotoAlbumDialog(mContext);
            mPhotoAlbumDialog.setItemSelectListener(new PhotoAlbumDialog.OnItemSelectListener() {
                @Override
                public void onItemClick(int itemId) {
                    switch (itemId) {
                        case R.id.dialog_item1:
                            //拍照
                            mFileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
                            mImageUri = FileProvider.getUriForFile(mContext, "com.zc.dgcsxy.fileprovider", mFileUri);
                            // mImageUri is kept in a field because the captured image is read back
                            // from it in onActivityResult.
                            PhotoUtils.takePicture(NewcomersInformationReportActivity.this, mImageUri, Configs.REQUESTCODE_CAMERA);
                            break;
                        case R.id.dialog_item2:
                            //从相册中选择图片
                            PhotoUtils.openPic(NewcomersInformationReportActivity.this, Configs.REQUESTCODE_IMAGE);
                            break;
                        case R.id.dialog_item3:
                            //取消
                            mPhotoAlbumDialog.cancel();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        mPhotoAlbumDialog.show();
    }

    /**
     * A File despite its name; both are fields because the camera result arrives in a later
     * callback.
     */
    private File mFileUri;
    private Uri mImageUri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // processing the return condition from the camera and photo album
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK is handled; a cancelled or failed pick goes straight to super with no
            // change.
            switch (requestCode) {
                case Configs.REQUESTCODE_CAMERA:
                    // Decodes the photo the camera wrote to mImageUri; a null decode is ignored.
                    Bitmap bitmapFromUri = PhotoUtils.getBitmapFromUri(mImageUri, mContext);
                    if (bitmapFromUri != null) {
                        getImageToView(bitmapFromUri);
                    }
                    break;
                case Configs.REQUESTCODE_IMAGE:
                    try {
                        // An album pick is decoded only when external storage is mounted. Any
                        // exception, such as a missing Intent or an unresolvable path, is
                        // swallowed, so the pick simply shows nothing.
                        boolean hasSdcard = hasSdcard();
                        if (hasSdcard) {
                            // The content Uri is turned into a path by PhotoUtils.getPath and
                            // parsed back into a Uri before decoding.
                            Bitmap bitmap = PhotoUtils.getBitmapFromUri(Uri.parse(PhotoUtils.getPath(mContext, data.getData())), mContext);
                            if (bitmap != null) {
                                getImageToView(bitmap);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                // A crop result carries its bitmap in the "data" extra, which the Intent overload
                // reads.
                case Configs.REQUESTCODE_CropResult:
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
            }
        }
        // super runs after the switch for every request code and result code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取bitmap，切设置图片为被选中状态
     *
     * @param intent
     */
    private void getImageToView(Intent intent) {
        // Compresses the bitmap to JPEG first, appends it to mBitmapList for any position, shows
        // it only for positions 0 and 1, and then queues its Base64 text for upload.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Bitmap bitmap = extras.getParcelable("data");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 50 out of 100 shrinks the upload at some cost in image detail.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            /*
             *实例化bitmap
             * */
            mBitmapList.add(bitmap);

            switch (mClickImgPosition) {
                case 0:
                    mIvIdCard1.setImageBitmap(bitmap);
                    mIvIdCard1.setSelected(true);
                    break;
                case 1:
                    mIvIdCard2.setImageBitmap(bitmap);
                    mIvIdCard2.setSelected(true);
                    break;
            }

            // Base64.DEFAULT inserts line breaks in the encoded text; the string is queued as is.
            byte[] imageByte = baos.toByteArray();
            /*
             *以base64形式的数组
             * */
            mUploadPathList.add(Base64.encodeToString(imageByte, Base64.DEFAULT));
        }
    }

    /**
     * 设置图片
     *
     * @param bitmap
     */
    private void getImageToView(Bitmap bitmap) {
        // Compresses before the switch, but stores only for positions 0 and 1, so any other
        // position drops the image. Both lists are appended together, so the same index refers to
        // the same image in each.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] imageByte = baos.toByteArray();
        switch (mClickImgPosition) {
            case 0:
                mIvIdCard1.setImageBitmap(bitmap);
                mIvIdCard1.setSelected(true);
                mBitmapList.add(bitmap);
                /*
                 *以base64形式的数组
                 * */
                mUploadPathList.add(Base64.encodeToString(imageByte, Base64.DEFAULT));
                break;
            case 1:
                mIvIdCard2.setImageBitmap(bitmap);
                mIvIdCard2.setSelected(true);
                mBitmapList.add(bitmap);
                /*
                 *以base64形式的数组
                 * */
                mUploadPathList.add(Base64.encodeToString(imageByte, Base64.DEFAULT));
                break;
        }
    }

    /**
     * 上传当前索引对应的图片
     */
    private void startUpload() {
        // Precondition: mUploadPathIndex must be within mUploadPathList, or get throws. Each call
        // sends one image, and its reply in taskFinished either starts the next upload or calls
        // startSend.
        showDialogCustom(1001);
        HashMap map = new HashMap<>();
        map.put("imgStr", mUploadPathList.get(mUploadPathIndex));
        map.put("resourceType", "104");
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiImageUploadPhoto, map, this);
    }

    /**
     * 判断SD卡是否可用
     *
     * @return true : 可用<br>false : 不可用
     */
    public static boolean hasSdcard() {
        // Returns true only for MEDIA_MOUNTED; a read-only mount or any other state returns false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }
}
