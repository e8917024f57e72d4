/*
 * Chat with administrators for one consult type. A refresh requests page mPageNo of
 * MessageListAdminMsgs, and sending posts MessageSendMsg, both for resource type 13. taskFinished
 * handles both replies: a history page is merged into mDataArr and mPageNo advances, while a sent
 * message's item is tagged and appended. After either reply the adapter gets the whole array and
 * the list scrolls to the end.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.UIHelper;
import com.priledor.PullToRefreshListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线咨询对话，类型由 setConsultChatType 给出(RXBL 入学、LXBL 离校、TYBS 通用办事)：
 * MessageListAdminMsgs 分页取记录(下拉取更早的)，MessageSendMsg 发送
 */
public class OnlineConsultChatFragment extends BaseFragment {

	private String mType;
	private JSONArray mDataArr = new JSONArray();
	private ChatMsgViewAdapter mAdapter;
	private EditText mEditText;

	public void setConsultChatType(String type) {
		mType = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_online_consult_chat);
		JSONObject user = DataLoader.getInstance().getUserInfoObj();
		// The current user's id and head image go to the adapter; with no user, both are empty
		// strings.
		mAdapter = new ChatMsgViewAdapter(mActivity, user == null ? "" : user.optString("id"), user == null ? "" : user.optString("headImage"));
		mAdapter.setMsgType(13);
		mListView = (PullToRefreshListView) mMainLayout.findViewById(R.id.listView);
		mListView.setAdapter(mAdapter);
		// Each pull asks for mPageNo, which advances only after a non-empty reply, so pulling
		// again after an empty page repeats the same request.
		mListView.setOnRefreshListener(() -> {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("pageNo", mPageNo);
			params.put("pageSize", PageSize);
			params.put("resourceType", "13");
			params.put("typeNum", mType);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageListAdminMsgs, params, this);
		});
		mEditText = (EditText) mMainLayout.findViewById(R.id.edit_content);
		mMainLayout.findViewById(R.id.btn_send).setOnClickListener(v -> send());
		mListView.startRefresh();
	}

	private void send() {
		String content = mEditText.getText().toString().trim();
		if (content.length() == 0) {
			Toast.makeText(mActivity, R.string.consult_please_input, Toast.LENGTH_SHORT).show();
			return;
		}
		// When not logged in, the login screen opens and the typed text stays in the box.
		if (!DataLoader.getInstance().isLogin()) {
			UIHelper.presentLoginActivity(mActivity);
			return;
		}
		showDialogCustom();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("toResource", "13");
		params.put("typeNum", mType);
		params.put("type", "1");
		params.put("content", content);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageSendMsg, params, this);
	}

	@Override
	public void taskFinished(TaskType task, Object result, boolean isClientError) {
		super.taskFinished(task, result, isClientError);
		mListView.complete();
		removeDialogCustom();
		if (result instanceof Error) {
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!(result instanceof JSONObject))
			return;
		JSONObject obj = (JSONObject) result;
		if (task == TaskType.TaskOrMethod_MessageListAdminMsgs) {
			JSONArray items = obj.optJSONArray("items");
			if (items == null || items.length() == 0)
				return;
			// 第一页是最新的记录，后面的页排在前面
			mDataArr = mPageNo == 1 ? items : DataLoader.getInstance().joinJSONArray(items, mDataArr);
			mPageNo++;
		} else if (obj.optJSONObject("item") != null) {
			JSONObject row = obj.optJSONObject("item");
			JSONObject user = DataLoader.getInstance().getUserInfoObj();
			try {
				// The reply item is given type "1" and a fromUser holding the current user's id,
				// then appended at the end.
				row.put("type", "1");
				row.put("fromUser", new JSONObject().put("id", user == null ? "" : user.optString("id")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mDataArr.put(row);
			mEditText.setText("");
		}
		mAdapter.setData(mDataArr);
		mAdapter.notifyDataSetChanged();
		// Selecting index length scrolls to the last row.
		mListView.setSelection(mDataArr.length());
	}
}
