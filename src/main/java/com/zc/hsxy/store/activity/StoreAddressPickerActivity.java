/*
 * Lists the user's saved addresses so one can be picked, marking the row at the index passed in
 * the intent and showing a default badge on entries whose mark is 1. A refresh requests the whole
 * list, and taskFinished replaces addressArray and redraws. Tapping an entry sends message 18 with
 * that entry's fields through EventManager and closes the screen. A handler registered in onCreate
 * reloads the list on messages 19, 20 and 30 and is removed in onDestroy, while the right button
 * opens the add-address screen.
 */
package com.zc.hsxy.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.ListViewPullActivity;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreAddressPickerActivity extends ListViewPullActivity {
    /**
     * Latest list result; it is null before the first reply, when getCount reports 0 rows.
     */
    JSONArray addressArray;
    /**
     * Index into addressArray of the marked row; it is 0 when the intent carries no "index".
     */
    int selectedIndex = 0;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.address_picker);
        findViewById(R.id.textview_right_text).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.textview_right_text)).setText(R.string.add_new_address);
        selectedIndex = getIntent().getIntExtra("index", 0);
        mListView.startRefresh();
        // Load-more is off; the whole list comes from one request, and OnRemoreListener does nothing.
        mListView.setRemoreable(false);
        // The handler is kept in a field so onDestroy can unregister the same instance.
        EventManager.getInstance().setHandlerListenner(handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                switch (msg.what) {
                    // Messages 19, 20 and 30 all reload the list, if the list view still exists.
                    case 19:
                        if (mListView != null) {
                            mListView.startRefresh();
                        }
                        break;
                    case 20:
                        if (mListView != null) {
                            mListView.startRefresh();
                        }
                        break;
                    case 30:
                        if (mListView != null) {
                            mListView.startRefresh();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void onRightBtnClick(View v) {
        Intent intent = new Intent(this, StoreAddAddressActivity.class);
        startActivity(intent);
    }

    @Override
    public void getHeaderView() {
    }

    @Override
    public void getAdapter() {
        mListAdapter = new ContentAdapter() {
            @Override
            public int getCount() {
                return addressArray != null ? addressArray.length() : 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Views are inflated without a parent and then recycled, so every field below
                    // is set on each call.
                    convertView = ViewGroup.inflate(StoreAddressPickerActivity.this, R.layout.listcell_store_picker, null);
                }
                JSONObject item = addressArray.optJSONObject(position);
                if (item != null) {
                    String building = item.optString("building");
                    String address;
                    // The building is wrapped in parentheses only when it is non-empty. For
                    // example, address "Room 5" with building "B2" shows "Room 5(B2)", while an
                    // empty address shows the building alone.
                    if (!Utils.isTextEmpty(building)) {
                        address = "(" + building + ")";
                    } else {
                        address = building;
                    }
                    ((TextView) convertView.findViewById(R.id.textview_name)).setText(item.optString("name"));
                    ((TextView) convertView.findViewById(R.id.textview_phone)).setText(item.optString("phone"));
                    if (Utils.isTextEmpty(item.optString("address"))) {
                        ((TextView) convertView.findViewById(R.id.textview_address)).setText(item.optString("building"));

                    } else {
                        ((TextView) convertView.findViewById(R.id.textview_address)).setText(item.optString("address") + address);
                    }
                    // Only mark 1 shows the default badge; any other value hides it.
                    if (item.optInt("mark") == 1) {
                        convertView.findViewById(R.id.textview_default).setVisibility(View.VISIBLE);
                    } else {
                        convertView.findViewById(R.id.textview_default).setVisibility(View.GONE);
                    }
                    // Only the row at selectedIndex shows the picker marker.
                    if (selectedIndex == position) {
                        convertView.findViewById(R.id.view_picker).setVisibility(View.VISIBLE);
                    } else {
                        convertView.findViewById(R.id.view_picker).setVisibility(View.GONE);
                    }
                }
                return convertView;

            }
        };
    }

    @Override
    public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        if (addressArray != null && addressArray.length() > 0) {
            // list positions are offset by one for the header view
            JSONObject item = addressArray.optJSONObject(position - 1);
            if (item != null) {
                // selectedIndex is stored as an index into the array, not as a list position.
                selectedIndex = position - 1;
                if (mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                }
                // Message 18 carries name, phone, address, selected index, id and building, in
                // that order.
                EventManager.getInstance().sendMessage(18, item.optString("name"), item.optString("phone"), item.optString("address"), selectedIndex, item.optString("id"), item.optString("building"));
                finish();
            }
        }
    }

    @Override
    public void OnRefreshListener() {
        // Requests the whole address list with no parameters.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserAddressListUserAddress, null, this);
    }

    @Override
    public void OnRemoreListener() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler so the event manager stops delivering messages to the finished
        // screen.
        EventManager.getInstance().removeHandlerListenner(handler);
    }

    @Override
    public void taskFinished(TaskType taskType, Object data, boolean success) {
        // Ends the list refresh before the result is checked, so it also runs for errors and null
        // data.
        super.taskFinished(taskType, data, success);
        if (mListView != null) {
            mListView.complete();
        }
        if (data != null) {
            if (data instanceof Error) {
                Toast.makeText(this, ((Error) data).getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                if (taskType == TaskType.TaskOrMethod_UserAddressListUserAddress) {
                    // Defaults to an empty array when "items" is absent. optJSONArray gives null
                    // when the value is not an array, which the check below also covers.
                    addressArray = new JSONArray();
                    if (((JSONObject) data).has("items")) {
                        addressArray = ((JSONObject) data).optJSONArray("items");
                    }
                    if (addressArray == null || addressArray.length() == 0) {
                        // When no address is left, message 18 is sent with a single true value
                        // instead of address fields.
                        EventManager.getInstance().sendMessage(18, true);
                    }
                    if (mListAdapter != null) {
                        mListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
