/*
 * Builds the title and content inputs in code and adds a publish action to the title bar. publish
 * checks both fields, sends a discussion request and shows dialog 1001. taskFinished closes the
 * dialog. It shows the error message, or on a non-null reply it reports success, returns RESULT_OK
 * and closes. A null reply leaves the page open for another try.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;

import java.util.HashMap;

/**
 * 在兴趣小组发帖（extra hobbyGroupId）：标题和内容作为小组(resourceType 8)下的讨论发出，成功后 RESULT_OK
 */
public class PublishActivity extends BaseActivity {

	private EditText mName;
	private EditText mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.publish_post_title);
		mName = new EditText(this);
		mName.setHint(R.string.publish_name_hint);
		mName.setSingleLine(true);
		mMainLayout.addView(mName);
		mContent = new EditText(this);
		mContent.setHint(R.string.publish_content_hint);
		// The multi-line flag lets the content field take line breaks, unlike the single-line
		// title field.
		mContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		mContent.setMinLines(6);
		mMainLayout.addView(mContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setRightText(right -> {
			right.setText(R.string.publish);
			right.setOnClickListener(v -> publish());
		});
	}

	private void publish() {
		String name = mName.getText().toString().trim();
		String content = mContent.getText().toString().trim();
		// Both fields are trimmed, so input made only of spaces counts as empty. When both are
		// empty, the title hint is shown, because the title is checked first.
		if (name.length() == 0 || content.length() == 0) {
			Toast.makeText(this, name.length() == 0 ? R.string.publish_name_hint : R.string.publish_content_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("resourceType", "8");
		// getStringExtra gives null when the caller passed no hobbyGroupId.
		params.put("resourceId", getIntent().getStringExtra("hobbyGroupId"));
		params.put("name", name);
		params.put("content", content);
		// Dialog 1001 stays up until taskFinished calls removeDialogCustom.
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussSendDiscussion, params, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean success) {
		super.taskFinished(type, result, success);
		removeDialogCustom();
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
		} else if (result != null) {
			Toast.makeText(this, R.string.publish_success, Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		}
	}
}
