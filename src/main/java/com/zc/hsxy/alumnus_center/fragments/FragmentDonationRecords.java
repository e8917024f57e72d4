package com.zc.hsxy.alumnus_center.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventMessage;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.alumnus_center.DonationRecordsDetailActivity;
import com.zc.hsxy.phaset.PageListViewPullFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDonationRecords extends PageListViewPullFragment {

	/**
	 * A response with at least this many items, 20, turns load-more on.
	 */
	static final int PageSize = 20;

	ViewGroup mHeaderView;

	/**
	 * 1 selects alumni history and the alumniId key. Any other value selects the I-want history
	 * and the wantId key, and 2 also hides the price.
	 */
	int mType = 1;
	int mPageNo = 1;
	/**
	 * Tells taskFinished whether to append the result or replace the list.
	 */
	boolean mIsReadMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mListView != null) {
			mListView.setBackgroundColor(getResources().getColor(
					R.color.eeeeee));
			mListView.setRemoreable(false);
			mListView.startRefresh();
		}
	}

	public void setType(int type) {
		mType = type;
	}

	@Override
	public void getHeaderView() {
		mHeaderView = (ViewGroup) View.inflate(mActivity,
				R.layout.group_norecord_headerview, null);
		Utils.setViewStatus(mHeaderView, View.GONE);
		// Added as a non-selectable header. It stays hidden until a load returns no records.
		mListView.addHeaderView(mHeaderView, null, false);
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				if (mDataList != null && mDataList.length() > 0) {
					return mDataList.length();
				}
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final ViewHolder viewHolder;
				if (convertView == null) {
					convertView = View.inflate(mActivity,
							R.layout.listcell_donation_records, null);
					viewHolder = new ViewHolder(convertView);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				final JSONObject info = mDataList.optJSONObject(position);
				if (info != null) {
					viewHolder.titleTextView
							.setText(info.optString("donationName"));

					// Outside type 2, the price shows only when money is present and above 0, so
					// "money": 0 hides it.
					if (mType == 2) {
						viewHolder.priceTextView.setVisibility(View.GONE);
					} else if (info.has("money")
							&& info.optDouble("money") > 0) {
						viewHolder.priceTextView.setVisibility(View.VISIBLE);
						viewHolder.priceTextView.setText(String.format(
								getString(R.string.sponsor_donation_price_2),
								info.optString("money")));
					} else {
						viewHolder.priceTextView.setVisibility(View.GONE);
					}

					// getString throws when applyTime is missing. That exception is caught, and
					// the date keeps the recycled row's text.
					try {
						viewHolder.dateTextView.setText(Utils
								.getIntegralDate(mActivity,
										Long.parseLong(info.getString("applyTime"))));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return convertView;
			}
		};
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view,
			int position, long id) {
		// Subtracting 2 maps list position 2 to record index 0. optJSONObject returns null for
		// indexes out of range, so such clicks do nothing.
		JSONObject info = mDataList.optJSONObject(position - 2);
		if (info != null) {
			Intent i = new Intent(getActivity(),
					DonationRecordsDetailActivity.class);
			i.putExtra("id",
					info.optLong(mType == 1 ? "alumniId" : "wantId"));
			i.putExtra("uuid", info.optString("uuId"));
			i.putExtra("type", mType);
			startActivity(i);
		}
	}

	@Override
	public void OnRefreshListener() {
		// Returns to page 1 and replace mode before the request goes out.
		mIsReadMore = false;
		mPageNo = 1;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pageNo", mPageNo);
		params.put("pageSize", PageSize);
		DataLoader.getInstance().startTaskForResult(
				mType == 1 ? TaskType.TaskOrMethod_DonationAlumniHistory
						: TaskType.TaskOrMethod_DonationIWantDonationHistory,
				params, this);
	}

	@Override
	public void OnReMoreListener() {
		mIsReadMore = true;
		// Advances the page before requesting it. An error response takes the page back.
		mPageNo++;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pageNo", mPageNo);
		params.put("pageSize", PageSize);
		DataLoader.getInstance().startTaskForResult(
				mType == 1 ? TaskType.TaskOrMethod_DonationAlumniHistory
						: TaskType.TaskOrMethod_DonationIWantDonationHistory,
				params, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		if (mListView != null) {
			// Stops the refresh and load-more indicators whatever the result.
			mListView.complete();
		}
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			// A failed load-more gives its page back, so the next one asks for it again.
			if (mIsReadMore) {
				mIsReadMore = false;
				mPageNo--;
			}
			Toast.makeText(mActivity, ((Error) result).getMessage(),
					Toast.LENGTH_SHORT).show();
		} else {
			switch (taskType) {
			case TaskOrMethod_DonationIWantDonationHistory:
			case TaskOrMethod_DonationAlumniHistory: {
				JSONArray itemsJsonArray = null;
				if (result instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) result;
					if (jsonObject.has("items")) {
						itemsJsonArray = jsonObject.optJSONArray("items");
					}
				}

				// More than PageSize - 1 items means a full page. For example, 20 items enable
				// load-more and 7 disable it.
				if (itemsJsonArray != null && itemsJsonArray.length() > PageSize
						- 1) {
					mListView.setRemoreable(true);
				} else {
					mListView.setRemoreable(false);
				}

				// Appends the new page to the loaded rows on load-more; a refresh replaces them.
				if (mIsReadMore) {
					mIsReadMore = false;
					mDataList = DataLoader.getInstance().joinJSONArray(
							mDataList, itemsJsonArray);
				} else {
					mDataList = itemsJsonArray;
				}

				// Shows the no-record header when the merged list is null or empty.
				if (mDataList == null || mDataList.length() == 0) {
					Utils.setViewStatus(mHeaderView, View.VISIBLE);
				} else {
					Utils.setViewStatus(mHeaderView, View.GONE);
				}

				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
			}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void eventHandle(EventMessage message) {

	}

	class ViewHolder {
		TextView titleTextView;
		TextView dateTextView;
		TextView priceTextView;

		public ViewHolder(View view) {
			titleTextView = (TextView) view.findViewById(R.id.tv_title);
			dateTextView = (TextView) view.findViewById(R.id.tv_date);
			priceTextView = (TextView) view.findViewById(R.id.tv_price);
		}
	}
}
