/*
 * Shows a contact list with a search box and a letter side bar. A single DataLoader request loads
 * the contacts. filledData turns each entry into a SortModel holding the name, id, head image,
 * phone and a section letter taken from the pinyin of the nickname. mDataList keeps every parsed
 * contact and mDataAll keeps the rows on screen, sorted by PinyinComparator. The search box
 * rebuilds mDataAll from mDataList on each edit, and the side bar jumps to the first row of the
 * touched letter.
 */
package com.zc.hsxy.alumnus_center.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.sortlistview.PinyinComparator;
import com.priledor.sortlistview.SideBar;
import com.priledor.sortlistview.SortModel;
import com.model.DataLoader;
import com.model.TaskType;
import com.spare.pinyin.PinYin;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.alumnus_center.adapter.ContactAllAdapter;
import com.zc.hsxy.alumnus_center.adapter.ContactListSortAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlumnusContactListActivity extends BaseActivity {

	private ListView mListView;
	private ContactListSortAdapter mAdapter;
	private ContactAllAdapter mAllAdapter;
	private EditText mEditText;
	private SideBar mSideBar;
	/**
	 * Nicknames taken from the data array in the same order, so index i here matches element i of
	 * mDataArray in filledData.
	 */
	private String[] mDatas;
	private JSONArray mDataArray;
	/**
	 * Every parsed contact. The search filter reads from it and never changes it.
	 */
	private List<SortModel> mDataList = new ArrayList<SortModel>();
	/**
	 * The filtered and sorted rows passed to the adapter.
	 */
	private List<SortModel> mDataAll = new ArrayList<SortModel>();
	private PinyinComparator mPinyinComparator = new PinyinComparator();
	private View mHeaderView;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alumnus_contact_list);
		setTitleText(R.string.phone_book_title);
		setBottonViewLine(View.GONE);
		mContext = AlumnusContactListActivity.this;
		initData();
		initView();
	}

	private void initData() {
		try {
			this.showDialogCustom(1001);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_contactsList, null, this);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_contact);
		mEditText = (EditText) findViewById(R.id.edit_phone_book);
		mSideBar = (SideBar) findViewById(R.id.sidrbar);
		TextView clickLetter = (TextView) findViewById(R.id.clickLetter);
		mSideBar.setTextView(clickLetter);
		mAdapter = new ContactListSortAdapter(this);
		mListView.setAdapter(mAdapter);
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				// -1 means no row falls under that letter, and the list stays where it is.
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
		});	
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Rebuilds the shown list from the full parsed list on every edit. An empty query
				// matches every contact, since contains("") is always true.
				mDataAll.clear();
				for (SortModel mSort : mDataList) {
					// A contact matches when the pinyin of its name contains the query in lower
					// case, its raw name contains the query, or its phone contains the query.
					if (PinYin.getPinYin(mSort.getName()).contains(s.toString().toLowerCase())
							|| mSort.getName().contains(s.toString()) || mSort.getPhone().contains(s.toString())) {
						mDataAll.add(mSort);
					}
				}
				Collections.sort(mDataAll, mPinyinComparator);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Relies on date being built from mDataArray in order, so date[i] and mDataArray element i
	 * describe the same contact.
	 */
	private void filledData(String[] date) {
		if (mDataArray != null && mDataArray.length() > 0) {
			if (0 < date.length) {
				for (int i = 0; i < date.length; i++) {
					SortModel sortModel = new SortModel();
					sortModel.setName(date[i]);
					sortModel.setId(mDataArray.optJSONObject(i).optString("id"));
					sortModel.setHeadImage(mDataArray.optJSONObject(i).optString("headImage"));
					sortModel.setPhone(mDataArray.optJSONObject(i).optString("phone"));
					String pinyin = PinYin.getPinYin(date[i]);
					String sortString = null;
					try {
						// An empty nickname gives an empty pinyin. substring then throws, the
						// catch leaves sortString null, and the contact is filed under "#".
						sortString = pinyin.substring(0, 1).toUpperCase();
					} catch (Exception e) {
						System.out.println("fffff" + e);
					}
					// 正则表达式，判断首字母是否是英文字母
					if (sortString != null && sortString.matches("[A-Z]")) {
						// The first pinyin letter becomes the section. Pinyin "li" gives "L",
						// while a name whose pinyin starts with a digit or a symbol gets "#".
						sortModel.setSortLetters(sortString.toUpperCase());
					} else {
						sortModel.setSortLetters("#");
					}
					mDataList.add(sortModel);
				}
				// Before any search, the shown list holds every contact.
				mDataAll.addAll(mDataList);
				Collections.sort(mDataAll, mPinyinComparator);
			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDataList != null) {
			mDataList.clear();
			mDataList = null;
		}
	}

	@Override
	public void taskStarted(TaskType taskType) {
		super.taskStarted(taskType);
	}

	@Override
	public void taskFinished(TaskType taskType, Object returnObj, boolean isSuccess) {
		super.taskFinished(taskType, returnObj, isSuccess);
		this.removeDialogCustom();
		if (returnObj == null)
			return;
		// Only an Error reply is shown as a toast. An Exception or String reply reaches the
		// switch, fails the JSONObject check and is ignored.
		if (returnObj instanceof Error) {
			try {
				String err = ((Error) returnObj).getMessage();
				Toast.makeText(this.mContext, err, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
			return;
		}
		switch (taskType) {
		case TaskOrMethod_contactsList:
			if (returnObj instanceof JSONObject) {
				JSONObject jo = (JSONObject) returnObj;
				if (jo.has("data")) {
					mDataArray = jo.optJSONArray("data");
					if (mDataArray != null && mDataArray.length() > 0) {
						// Rebuilt only when the array has entries. An empty data array leaves
						// mDatas as it was, and mDatas stays null if no earlier reply filled it.
						mDatas = new String[mDataArray.length()];
						for (int i = 0; i < mDataArray.length(); i++) {
							mDatas[i] = mDataArray.optJSONObject(i).optString("nickname");
						}
					}
					if (mDatas != null && mDatas.length > 0) {
						// Both lists are cleared before filling, so a repeated reply does not add
						// the contacts twice.
						mDataList.clear();
						mDataAll.clear();
						filledData(mDatas);
					}
					if (mDataAll != null && mDataList != null) {
						// Runs whenever the reply has a data key, so an empty reply hands the
						// adapter whatever mDataAll already held.
						mAdapter.updateListView(mDataAll);
					}
				}
			}
			break;
		default:
		}

	}

	@Override
	public void taskIsCanceled(TaskType taskType) {
		super.taskIsCanceled(taskType);
	}

}
