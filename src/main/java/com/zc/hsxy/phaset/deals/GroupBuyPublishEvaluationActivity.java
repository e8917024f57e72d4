/*
 * Builds a rating bar, a text box and a button in code inside the inherited main layout. commit
 * checks both inputs, shows a progress dialog and sends orderId, evaluate and content.
 * taskFinished always closes the dialog, then shows either the error message or, for any other
 * non-null result, a success toast before returning RESULT_OK and finishing.
 */
package com.zc.hsxy.phaset.deals;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

/**
 * 团购订单评价（extra orderId）：打分和内容用 OrdersEvaluateOrders 提交，成功后 RESULT_OK
 */
public class GroupBuyPublishEvaluationActivity extends BaseActivity {

	private RatingBar mRatingBar;
	private EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.stores_publish_evaluate);
		LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mRatingBar = new RatingBar(this);
		mRatingBar.setNumStars(5);
		// Whole-star steps keep the int cast in commit exact; e.g. a rating of 4.0 becomes 4.
		mRatingBar.setStepSize(1);
		mMainLayout.addView(mRatingBar, wrap);
		mEditText = new EditText(this);
		mEditText.setHint(R.string.stores_goods_evaluate_mes_review);
		mEditText.setMinLines(4);
		mMainLayout.addView(mEditText);
		Button commit = new Button(this);
		commit.setText(R.string.commit);
		commit.setOnClickListener(v -> commit());
		mMainLayout.addView(commit);
	}

	private void commit() {
		int rating = (int) mRatingBar.getRating();
		String content = mEditText.getText().toString().trim();
		// A missing rating is reported first, so when both inputs are missing only the rating
		// message appears.
		if (rating == 0 || content.length() == 0) {
			Toast.makeText(this, rating == 0 ? R.string.stores_goods_evaluate_mes_grade : R.string.stores_goods_evaluate_mes_review, Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		// A missing orderId is sent as 0.
		params.put("orderId", getIntent().getLongExtra("orderId", 0));
		params.put("evaluate", rating);
		params.put("content", content);
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OrdersEvaluateOrders, params, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean success) {
		super.taskFinished(type, result, success);
		removeDialogCustom();
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
		} else if (result != null) {
			Toast.makeText(this, R.string.vote_commit_success, Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		}
	}
}
