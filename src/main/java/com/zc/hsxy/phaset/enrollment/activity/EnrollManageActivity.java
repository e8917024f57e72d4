/*
 * Base class for step screens that pair a web view with an edit toggle. Subclasses call initViews
 * to bind the web view and the edit label, which starts hidden. They implement setupView to redraw
 * for the current mode and startSaveDataTask, which runs only after the user confirms in
 * showConfirmDialog. taskFinished here handles only failure replies, showing any message and
 * setting httperror; successful replies are left to subclasses.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.CustomWebView;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.alumnus_center.widget.BaseTransparentDialog;

import org.json.JSONObject;

// 管理类的父类
public abstract class EnrollManageActivity extends BaseActivity implements View.OnClickListener{
	
	protected TextView eidt_tv;
	protected Boolean httperror = false;
	protected JSONObject resultData;
	/**
	 * False means view mode; changeEditUI flips it.
	 */
	protected Boolean eidtModel = false;
	protected CustomWebView mWebView;
	
	protected void initViews(){
		mWebView = (CustomWebView) findViewById(R.id.webView);
		// The label is looked up in mMainLayout rather than in the content view.
		eidt_tv = (TextView) mMainLayout.findViewById(R.id.textview_publish);
        eidt_tv.setVisibility(View.GONE);
        eidt_tv.setText(R.string.enrol_information_report_edit);
        eidt_tv.setOnClickListener(this);
	}
	
	protected abstract void setupView();
	
	protected void changeEditUI(){
	    // The flip happens before setupView so the subclass redraws for the new mode. The edit
	    // label is hidden while editing and shown otherwise.
	    this.eidtModel = this.eidtModel ? false : true;
	    eidt_tv.setVisibility(this.eidtModel ? View.GONE : View.VISIBLE);
	    setupView();
	}
	
	// 确认后提交数据，由子类实现
	protected abstract void startSaveDataTask();
	
	protected void showConfirmDialog(int tips_string_id) {
		final BaseTransparentDialog confirmdialog = new BaseTransparentDialog(
				this, R.style.common_dialog);
		View contentview = View.inflate(this, R.layout.dialog_comfirm_donation,
				null);
		((TextView) contentview.findViewById(R.id.tv_tips_content))
				.setText(tips_string_id);
		contentview.findViewById(R.id.tv_yes).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmdialog.dismiss();
						startSaveDataTask();
					}
				});
		contentview.findViewById(R.id.tv_no).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmdialog.dismiss();
					}
				});
		// Only the two buttons can close the dialog, so the save cannot be skipped past by an
		// outside tap.
		confirmdialog.setCanceledOnTouchOutside(false);
		confirmdialog.setView(contentview);
		confirmdialog.show();
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object resultData,
			boolean isSuccess) {
		super.taskFinished(taskType, resultData, isSuccess);
		removeDialogCustom();
		// httperror is only ever set to true here, never reset.
		if (resultData == null) {
			httperror = true;
			return;
		} else if (resultData instanceof Error) {
			Toast.makeText(this, ((Error) resultData).getMessage(), Toast.LENGTH_SHORT).show();
			httperror = true;
			return;
		}else if (resultData instanceof Exception) {
			Toast.makeText(this, ((Exception) resultData).getMessage(), Toast.LENGTH_SHORT).show();
			httperror = true;
			return;
		} else if (resultData instanceof String) {
			Toast.makeText(this, ((String) resultData), Toast.LENGTH_SHORT).show();
			httperror = true;
			return;
		}
	}
	
	/**
	 * initViews registers this as the edit label's listener, so a subclass must override it to
	 * react to the label.
	 */
	@Override
	public void onClick(View v) {
		
	}
	
}
