/*
 * Loads the student's saved personal and family details, shows them in a form that switches
 * between read-only and editable modes, checks the input locally and sends it back as JSON.
 * onCreate hides the content, shows a progress dialog and starts the fetch task. taskFinished
 * handles both the fetch and the save replies. initdata fills the fields, and init applies the
 * current isEdit mode. Clicking the header toggle flips isEdit. Clicking submit validates the
 * fields, builds the JSON with getJSONObj and starts the save task. A successful save locks the
 * form again.
 */
package com.zc.hsxy.phaset.newcomers;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class NewcomersInformationReportActivity extends BaseActivity implements
		View.OnClickListener {

	// 页面数据
	private JSONObject itemJsonObj;
	/**
	 * studentJSONObj and familyJSONObj are assigned only together in taskFinished. If either one
	 * is null, initdata treats the student as having no saved data.
	 */
	private JSONObject studentJSONObj;
	private JSONObject familyJSONObj;
	// 是否允许编辑
    private boolean isEdit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newcomers_information_report);

        // The whole content stays hidden until the fetch reply has been applied. taskFinished
        // makes it visible after initdata runs.
        findViewById(R.id.all_view).setVisibility(View.GONE);

		// The header text view acts as the edit toggle. Its click is routed to onClick, which
		// flips isEdit and calls init.
		mMainLayout.findViewById(R.id.textview_publish).setVisibility(
				View.VISIBLE);
		((TextView) mMainLayout.findViewById(R.id.textview_publish))
				.setText(R.string.enrol_information_report_edit);
		mMainLayout.findViewById(R.id.textview_publish)
				.setOnClickListener(this);

		findViewById(R.id.btn_submit).setOnClickListener(this);

        setTitleText(R.string.enrol_information_report_title);
        // The dialog is dismissed at the top of taskFinished, before the result is checked, so it
        // closes even when the reply is null or an Error.
        showDialogCustom(1001);
		// The fetch takes no parameters. Its reply comes back through this activity's
		// taskFinished.
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_EnrolGetStudentInfo, null, this);
	}

	@Override
	public void taskFinished(TaskType task, Object result, boolean isSuccess) {
		super.taskFinished(task, result, isSuccess);
        removeDialogCustom();
		if (result == null)
			return;
		// On an Error the message is shown and nothing else changes. For the fetch task this means
		// the content stays hidden.
		if (result instanceof Error) {
			Toast.makeText(NewcomersInformationReportActivity.this,
					((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (task) {
		case TaskOrMethod_EnrolGetStudentInfo:
			if (result instanceof JSONObject) {
				// Both "student" and "family" must be present. If only one is present, neither is
				// stored and the form opens empty and editable.
				JSONObject jsonObj = (JSONObject) result;
				// 一次取两个
				if (jsonObj.has("student") && jsonObj.has("family")) {
					studentJSONObj = jsonObj.optJSONObject("student");
					familyJSONObj = jsonObj.optJSONObject("family");
				}
			}

			// initdata also runs when the reply carried no usable data. In that case it only calls
			// init with isEdit still true, so the empty form opens for editing.
			initdata();
			findViewById(R.id.all_view).setVisibility(View.VISIBLE);
			break;
		case TaskOrMethod_EnrolSaveStudentInfo:
			if (result instanceof JSONObject) {
				JSONObject jsonObj = (JSONObject) result;
				// The save counts as successful only when "result" is the string "1". Any other
				// value leaves the form editable and shows no message.
				if (jsonObj.has("result")
						&& jsonObj.optString("result").equals("1")) {
					// RESULT_OK tells the calling screen that the information was saved.
					setResult(RESULT_OK);
					Toast.makeText(NewcomersInformationReportActivity.this,
                            getString(R.string.information_report_toast_submit), Toast.LENGTH_LONG).show();
					// These steps apply the same read-only state that init applies when isEdit is
					// false: fields locked, backgrounds cleared, submit area hidden and the edit
					// toggle shown.
					isEdit = false;
					setEditTextEnabled(false);
					setEditTextBackground(0);
					findViewById(R.id.button_module).setVisibility(View.GONE);
					mMainLayout.findViewById(R.id.textview_publish)
							.setVisibility(View.VISIBLE);
				}
			}
			break;
		}

	}

	/**
	 * 初始化数据
	 */
	private void initdata() {
		// 初始化数据
		if (familyJSONObj == null || studentJSONObj == null)
			init();
		else {
			// Each key is copied only if present, so a missing key leaves that field as it was.
			// The student block holds nine fields and the family block holds six, matching the
			// keys that getJSONObj writes.
			if (studentJSONObj.has("name"))// 姓名
				((EditText) findViewById(R.id.et_personal_xm)).setText(studentJSONObj
						.optString("name"));
			if (studentJSONObj.has("phone"))// 电话
				((EditText) findViewById(R.id.et_personal_tel))
						.setText(studentJSONObj.optString("phone"));
			if (studentJSONObj.has("qq"))// qq
				((EditText) findViewById(R.id.et_personal_qq))
						.setText(studentJSONObj.optString("qq"));
			if (studentJSONObj.has("email"))// 邮箱
				((EditText) findViewById(R.id.et_personal_email))
						.setText(studentJSONObj.optString("email"));
			if (studentJSONObj.has("address"))// 地址
				((EditText) findViewById(R.id.et_personal_address))
						.setText(studentJSONObj.optString("address"));

			if (studentJSONObj.has("postCode"))// 邮编
				((EditText) findViewById(R.id.et_personal_num))
						.setText(studentJSONObj.optString("postCode"));
			if (studentJSONObj.has("nativePlace"))// 籍贯
				((EditText) findViewById(R.id.et_personal_jg))
						.setText(studentJSONObj.optString("nativePlace"));
			if (studentJSONObj.has("mz"))
				((EditText) findViewById(R.id.et_personal_mz))
						.setText(studentJSONObj.optString("mz"));
			if (studentJSONObj.has("zjxy"))
				((EditText) findViewById(R.id.et_personal_zjxy))
						.setText(studentJSONObj.optString("zjxy"));
			if (familyJSONObj.has("fName"))// 父亲
				((EditText) findViewById(R.id.et_father_xm))
						.setText(familyJSONObj.optString("fName"));
			if (familyJSONObj.has("fPhone"))// 父亲电话
				((EditText) findViewById(R.id.et_father_tel))
						.setText(familyJSONObj.optString("fPhone"));
			if (familyJSONObj.has("fWorkUnit"))// 父亲工作单位
				((EditText) findViewById(R.id.et_father_job))
						.setText(familyJSONObj.optString("fWorkUnit"));
			if (familyJSONObj.has("mName"))// 母亲
				((EditText) findViewById(R.id.et_mother_xm))
						.setText(familyJSONObj.optString("mName"));
			if (familyJSONObj.has("mPhone"))// 母亲电话
				((EditText) findViewById(R.id.et_mother_tel))
						.setText(familyJSONObj.optString("mPhone"));
			if (familyJSONObj.has("mWorkUnit"))// 母亲工作单位
				((EditText) findViewById(R.id.et_mother_job))
						.setText(familyJSONObj.optString("mWorkUnit"));
			// Loaded data means the student has already reported, so the form opens read-only. The
			// user must tap the toggle to edit.
			isEdit = false;
            init();
		}
	}

	/**
	 * In edit mode the header toggle is hidden and the submit area is shown, so leaving edit mode
	 * happens through a successful save. In read-only mode the toggle is shown and the submit area
	 * is hidden.
	 */
	private void init() {
		if (isEdit) {
			mMainLayout.findViewById(R.id.textview_publish).setVisibility(
					View.GONE);
			findViewById(R.id.button_module).setVisibility(View.VISIBLE);
			// Editable fields get the gray-line drawable on their containers. Passing 0 to
			// setBackgroundResource removes the background.
			setEditTextBackground(R.drawable.shape_newcomers_information_report_grayline);
			setEditTextEnabled(true);
		} else {
			mMainLayout.findViewById(R.id.textview_publish).setVisibility(
					View.VISIBLE);
			findViewById(R.id.button_module).setVisibility(View.GONE);
			setEditTextBackground(0);
			setEditTextEnabled(false);

		}
	}

	/**
	 * 设置控件的可编辑性
	 * 
	 * @param can 是否可编辑
	 */
	private void setEditTextEnabled(boolean can) {
		// true 有焦点
		findViewById(R.id.et_personal_xm).setFocusable(can);
		findViewById(R.id.et_personal_tel).setFocusable(can);
		findViewById(R.id.et_personal_qq).setFocusable(can);
		findViewById(R.id.et_personal_email).setFocusable(can);
		findViewById(R.id.et_personal_address).setFocusable(can);
		findViewById(R.id.et_personal_num).setFocusable(can);
		findViewById(R.id.et_personal_jg).setFocusable(can);
		findViewById(R.id.et_personal_mz).setFocusable(can);
		findViewById(R.id.et_personal_zjxy).setFocusable(can);
		findViewById(R.id.et_father_xm).setFocusable(can);
		findViewById(R.id.et_father_tel).setFocusable(can);
		findViewById(R.id.et_father_job).setFocusable(can);
		findViewById(R.id.et_mother_xm).setFocusable(can);
		findViewById(R.id.et_mother_tel).setFocusable(can);
		findViewById(R.id.et_mother_job).setFocusable(can);

		// Touch devices also need focusableInTouchMode set, because setFocusable alone does not
		// let a tap focus the field. With both set to false the fields still show their text but
		// cannot take input.
		findViewById(R.id.et_personal_xm).setFocusableInTouchMode(can);
		findViewById(R.id.et_personal_tel).setFocusableInTouchMode(can);
		findViewById(R.id.et_personal_qq).setFocusableInTouchMode(can);
		findViewById(R.id.et_personal_email).setFocusableInTouchMode(can);
		findViewById(R.id.et_personal_address).setFocusableInTouchMode(can);
		findViewById(R.id.et_personal_num).setFocusableInTouchMode(can);
		findViewById(R.id.et_personal_jg).setFocusableInTouchMode(can);
		findViewById(R.id.et_personal_mz).setFocusableInTouchMode(can);
		findViewById(R.id.et_personal_zjxy).setFocusableInTouchMode(can);

		findViewById(R.id.et_father_xm).setFocusableInTouchMode(can);
		findViewById(R.id.et_father_tel).setFocusableInTouchMode(can);
		findViewById(R.id.et_father_job).setFocusableInTouchMode(can);
		findViewById(R.id.et_mother_xm).setFocusableInTouchMode(can);
		findViewById(R.id.et_mother_tel).setFocusableInTouchMode(can);
		findViewById(R.id.et_mother_job).setFocusableInTouchMode(can);

	}

	/**
	 * The targets are the container views, whose ids lack the et_ prefix, for the same fifteen
	 * fields. type is a drawable resource id, and 0 clears the background.
	 */
	private void setEditTextBackground(int type) {
		findViewById(R.id.personal_xm).setBackgroundResource(type);
		findViewById(R.id.personal_tel).setBackgroundResource(type);
		findViewById(R.id.personal_qq).setBackgroundResource(type);
		findViewById(R.id.personal_email).setBackgroundResource(type);
		findViewById(R.id.personal_address).setBackgroundResource(type);
		findViewById(R.id.personal_num).setBackgroundResource(type);
		findViewById(R.id.personal_jg).setBackgroundResource(type);
		findViewById(R.id.personal_mz).setBackgroundResource(type);
		findViewById(R.id.personal_zjxy).setBackgroundResource(type);
		findViewById(R.id.father_xm).setBackgroundResource(type);
		findViewById(R.id.father_tel).setBackgroundResource(type);
		findViewById(R.id.father_job).setBackgroundResource(type);
		findViewById(R.id.mother_xm).setBackgroundResource(type);
		findViewById(R.id.mother_tel).setBackgroundResource(type);
		findViewById(R.id.mother_job).setBackgroundResource(type);
	}

	/**
	 * 封装json数据
	 */
	private JSONObject getJSONObj() {
		// Builds {"student":{nine keys},"family":{six keys}} using the same keys that initdata
		// reads, so saved data reloads into the same fields.
		JSONObject json = new JSONObject();
		JSONObject student = new JSONObject();
		JSONObject family = new JSONObject();
		try {
			student.put("name", ((EditText) findViewById(R.id.et_personal_xm))
					.getText().toString()); // 姓名
			student.put("phone",
					((EditText) findViewById(R.id.et_personal_tel)).getText()
							.toString());// 电话
			student.put("qq", ((EditText) findViewById(R.id.et_personal_qq))
					.getText().toString());// qq
			student.put("email",
					((EditText) findViewById(R.id.et_personal_email)).getText()
							.toString());// email
			student.put("address",
					((EditText) findViewById(R.id.et_personal_address))
							.getText().toString());// 地址
			student.put("postCode",
					((EditText) findViewById(R.id.et_personal_num)).getText()
							.toString());// 邮编
			student.put("nativePlace",
					((EditText) findViewById(R.id.et_personal_jg)).getText()
							.toString());// 籍贯
			student.put("mz", ((EditText) findViewById(R.id.et_personal_mz))
					.getText().toString());
			student.put("zjxy",
					((EditText) findViewById(R.id.et_personal_zjxy)).getText()
							.toString());
			family.put("fName", ((EditText) findViewById(R.id.et_father_xm))
					.getText().toString());// 父亲
			family.put("fPhone", ((EditText) findViewById(R.id.et_father_tel))
					.getText().toString());// 父亲电话
			family.put("fWorkUnit", ((EditText) findViewById(R.id.et_father_job))
					.getText().toString());// 父亲工作单位
			family.put("mName", ((EditText) findViewById(R.id.et_mother_xm))
					.getText().toString());// 母亲
			family.put("mPhone", ((EditText) findViewById(R.id.et_mother_tel))
					.getText().toString());// 母亲电话
			family.put("mWorkUnit", ((EditText) findViewById(R.id.et_mother_job))
					.getText().toString());// 母亲工作单位
			json.put("student", student);
			json.put("family", family);
		} catch (JSONException e) {
			// If a put fails, the exception is only printed and the partly built object is still
			// returned and sent.
			e.printStackTrace();
		}

		// Each value is the raw field text. Empty family fields are sent as empty strings.
		return json;
	}

	/**
	 * 信息是否为空
	 * 
	 * @return 学生必填项有空时返回 true
	 */
	private boolean isInformationEmpty() {
		// Only the nine student fields are required; the family fields are never checked. The
		// method returns true at the first empty field.
		if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_xm))
				.getText().toString()))
			return true;

		if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_tel))
				.getText().toString()))
			return true;

		if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_qq))
				.getText().toString()))
			return true;

		if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_email))
				.getText().toString()))
			return true;

		if (Utils
				.isTextEmpty(((EditText) findViewById(R.id.et_personal_address))
						.getText().toString()))
			return true;

		if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_num))
				.getText().toString()))
			return true;

		if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_jg))
				.getText().toString()))
			return true;

		if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_mz))
				.getText().toString()))
			return true;

		if (Utils
				.isTextEmpty(((EditText) findViewById(R.id.et_personal_zjxy))
						.getText().toString()))
			return true;

		return false;
	}

	@Override
	public void onClick(View v) {
		// Submit runs three checks in order: required fields, the phone format via
		// Utils.isMobileNO, and an email that contains "@". Only the first failing check shows its
		// toast, and nothing is sent until all three pass.
		switch (v.getId()) {
		// 提交
		case R.id.btn_submit:
			// 进行表单的校验工作 本地校验
			if (isInformationEmpty())
				Toast.makeText(
						NewcomersInformationReportActivity.this,
                        getString(R.string.enrol_information_report_toast1),
						Toast.LENGTH_SHORT).show();
			// 电话号码验证
			else if (!Utils.isMobileNO(((EditText) findViewById(R.id.et_personal_tel))
					.getText().toString()))
				Toast.makeText(
						NewcomersInformationReportActivity.this,
                        getString(R.string.enrol_information_report_toast2),
						Toast.LENGTH_SHORT).show();
			// 邮箱校验
			else if (!((EditText) findViewById(R.id.et_personal_email))
					.getText().toString().contains("@"))
                Toast.makeText(
                        NewcomersInformationReportActivity.this,
                        getString(R.string.enrol_information_report_toast3),
                        Toast.LENGTH_SHORT).show();
			// 验证成功 封装信息开始传送
			else {
                // The JSON is serialized to a string and wrapped by the params builder. The reply
                // arrives in taskFinished as the save task.
                JSONObject json = getJSONObj();
                DataLoader.getInstance().startTaskForResult(
                        TaskType.TaskOrMethod_EnrolSaveStudentInfo,
                        DataLoader.getInstance().getEnrolSaveStudentInfoParams(
                                json.toString()), this);
            }
			break;
		case R.id.textview_publish:
			// Because the toggle is visible only in read-only mode, in practice this switches the
			// form into edit mode.
			isEdit = !isEdit;
			init();
			break;

		}

	}

}
