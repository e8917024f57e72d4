/*
 * Shows whether the meal card step of enrolment is done for the item whose id arrives as the "id"
 * intent extra. onCreate fetches the item, and taskFinished stores its "item" object and calls
 * init. init sets the status and hint text from completeStatus. When the step is done, part of the
 * hint becomes a coloured link. Tapping the link opens a web page whose URL is read from the
 * stored settings JSON under "ecard".
 */
package com.zc.hsxy.phaset.newcomers;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;

import org.json.JSONObject;

public class NewcomersMealCardActivity extends BaseActivity {
	/**
	 * Stays null if the reply has no "item". In that case init does nothing and the layout is
	 * shown with its default texts.
	 */
	private JSONObject itemJsonObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_newcomers_finance_pay);

        findViewById(R.id.all_view).setVisibility(View.GONE);
        setTitleText(R.string.enrol_meal_card_title);
        showDialogCustom(1001);
		// The "id" extra selects which enrolment item is fetched.
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_EnrolGetEnrol,
				DataLoader.getInstance().getEnrolGetEnrolParams(
						getIntent().getStringExtra("id")), this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isSuccess) {
		super.taskFinished(type, result, isSuccess);
        removeDialogCustom();
		if (result == null)
			return;
		if (result instanceof Error) {
			Toast.makeText(NewcomersMealCardActivity.this, ((Error) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}
		switch (type) {
		case TaskOrMethod_EnrolGetEnrol:
			if (result instanceof JSONObject) {
				JSONObject json = (JSONObject) result;
				if (json.has("item"))
					itemJsonObj = json.optJSONObject("item");
			}
			// init runs even when no item was stored, and the content is made visible either way.
			init();
			findViewById(R.id.all_view).setVisibility(View.VISIBLE);
			break;

		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		if (itemJsonObj == null)
			return;
        // optInt returns 0 when the key is missing, so a missing status shows the not-finished
        // texts. Values other than 0 and 1 leave the layout texts unchanged.
        int type = itemJsonObj.optInt("completeStatus");
        switch (type) {
        //未完成
        case 0:
            ((TextView) findViewById(R.id.tv_first_line))
                    .setText(R.string.enrol_meal_card_no_finish);
            ((TextView) findViewById(R.id.tv_hint))
                    .setText(R.string.enrol_hint_info6);
            break;
        // 已完成
        case 1:
            ((TextView) findViewById(R.id.tv_first_line))
                    .setText(R.string.enrol_meal_card_finish);
            // The link covers the 11 characters that end just before the last character. For
            // example, a 40-character hint gives start 28 and end 39, styling indices 28 to 38.
            int start3 = getString(R.string.enrol_hint_info7).length() - 12;
            int end3 = getString(R.string.enrol_hint_info7).length() - 1;
            SpannableString ss3 = new SpannableString(getString(R.string.enrol_hint_info7));
            // LinkMovementMethod, set below, is needed for taps on the span to reach its onClick.
            ss3.setSpan(new NoLineClickSpan(Color.parseColor("#DE504F")),
                    start3, end3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) findViewById(R.id.tv_hint)).setText(ss3);
            ((TextView) findViewById(R.id.tv_hint)).setMovementMethod(LinkMovementMethod
                    .getInstance());
            break;
        }
	}

	/**
	 * This is an inner class rather than a static one, so its onClick can start activities from
	 * the enclosing activity.
	 */
	public class NoLineClickSpan extends ClickableSpan {
		int showcolor;

		public NoLineClickSpan(int i) {
			showcolor = i;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// The link is drawn in the given colour without the default underline.
			ds.setColor(showcolor);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(NewcomersMealCardActivity.this,
					WebViewActivity.class);
			try {
				// The settings string is parsed as JSON. A parse failure or a launch error is
				// caught and printed, so the tap does nothing. A missing "ecard" key passes an
				// empty URL.
				String setting = SharedPreferenceHandler
						.getSetting(NewcomersMealCardActivity.this);
				JSONObject json = new JSONObject(setting);
				intent.putExtra("url", json.optString("ecard"));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
