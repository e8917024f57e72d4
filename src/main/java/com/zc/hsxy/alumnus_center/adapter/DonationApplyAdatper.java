/*
 * Turns a list of DonationApplyEntity items into editable form rows, one row per entry. The
 * entry's type picks the layout and keyboard for its row. Typed text is trimmed and written
 * straight back into the entity. A touch listener records which row was touched, so that row gets
 * its focus back whenever the list re-renders. setDataList must be called before the list is
 * drawn; getCount reports 0 rows while the list is null.
 */
package com.zc.hsxy.alumnus_center.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.zc.hsxy.R;
import com.zc.hsxy.alumnus_center.entity.DonationApplyEntity;

import java.util.List;

public class DonationApplyAdatper extends BaseAdapter {

	Context mContext;
	List<DonationApplyEntity> mDataList;
	/**
	 * Picks the horizontal layouts for types 0, 2, 3, 4 and 5, and drops the trailing colon after
	 * the title.
	 */
	boolean isHorizontal = false;

	/**
	 * -1 means no row has been touched yet. The touch listener sets this and getView reads it to
	 * decide which EditText gets focus.
	 */
	private int mTouchItemPosition = -1;

	public DonationApplyAdatper(Context mContext, boolean isHorizontal) {
		this.mContext = mContext;
		this.isHorizontal = isHorizontal;
	}

	@Override
	public int getCount() {
		if (mDataList != null && mDataList.size() > 0) {
			return mDataList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DonationApplyEntity data = mDataList.get(position);
		// Types 0 and 5 use the plain single-line row, 1 the multi-line row, 2 a phone keypad, 3
		// an email keyboard and 4 the price row with a number keypad. Known types inflate a new
		// view every call, so the TextWatcher added below never piles up on a recycled EditText.
		switch (data.getType()) {
		case 0:
			convertView = View
					.inflate(
							mContext,
							isHorizontal ? R.layout.donation_single_horizontal_input_view
									: R.layout.donation_single_input_view, null);
			break;

		case 1:
			convertView = View.inflate(mContext, R.layout.donation_multiple_input_view,
					null);
			break;

		case 2:
			convertView = View
					.inflate(
							mContext,
							isHorizontal ? R.layout.donation_single_horizontal_input_view
									: R.layout.donation_single_input_view, null);
			EditText editText = (EditText) convertView
					.findViewById(R.id.et_content);
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			break;

		case 3:
			convertView = View
					.inflate(
							mContext,
							isHorizontal ? R.layout.donation_single_horizontal_input_view
									: R.layout.donation_single_input_view, null);
			EditText etComplex = (EditText) convertView
					.findViewById(R.id.et_content);
			etComplex.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
			break;

		case 4:
			convertView = View.inflate(mContext, isHorizontal ? R.layout.donation_price_horizontal_input_view
					: R.layout.donation_price_input_view, null);
			EditText priceEditText = (EditText) convertView
					.findViewById(R.id.et_content);
			priceEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;

		case 5:
			convertView = View
					.inflate(
							mContext,
							isHorizontal ? R.layout.donation_single_horizontal_input_view
									: R.layout.donation_single_input_view, null);
			break;
		default:
			// unknown types reuse the recycled view as is
			break;
		}
		TextView tvTitle = (TextView) convertView
				.findViewById(R.id.tv_title);
		tvTitle.setText(isHorizontal ? data.getName() : data.getName() + ":");
		EditText editText = (EditText) convertView
				.findViewById(R.id.et_content);
		// The touch listener reads this tag to learn the row's position.
		editText.setTag(position);

		// Each edit copies the text into the entity at the position captured for this row.
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updataDataList(s, position);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		editText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mTouchItemPosition = (Integer) v.getTag();
				// Returning false lets the EditText still handle the touch itself, placing the
				// cursor and taking focus.
				return false;
			}
		});

		// Blank values are not set. setText fires the watcher above, so the stored value is
		// rewritten in trimmed form.
		if (data.getValue() != null && data.getValue().trim().length() > 0) {
			editText.setText(data.getValue());
		}

		// Rows rebuilt after scrolling or notifyDataSetChanged start without focus. The last
		// touched row, for example row 3 while the user types in it, takes focus again with the
		// cursor at the end.
		if (mTouchItemPosition == position) {
			editText.requestFocus();
			editText.setSelection(editText.getText().length());
		} else {
			editText.clearFocus();
		}

		return convertView;
	}

	private void updataDataList(CharSequence s, int position) {
		// Trims the text, so "  abc " is stored as "abc".
		mDataList.get(position).setValue(s.toString().trim());
	}

	public void setDataList(List<DonationApplyEntity> mDataList) {
		// Keeps the caller's list itself, so user input ends up in the caller's entities and
		// getDataList returns that same list.
		this.mDataList = mDataList;
		notifyDataSetChanged();
	}

	public List<DonationApplyEntity> getDataList() {
		return mDataList;
	}

}
