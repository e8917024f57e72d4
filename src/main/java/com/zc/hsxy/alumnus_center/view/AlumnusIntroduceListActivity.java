/*
 * Shows a list of introduction entries read from a bundled JSON asset and opens each entry's
 * target URL in the in-app web view when it is tapped. onCreate parses the asset into
 * mInfoItemList before building the list, so the adapter receives the parsed array. If loading
 * fails, the empty initial array is kept and the list shows nothing.
 */
package com.zc.hsxy.alumnus_center.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.alumnus_center.adapter.AlumnusHomeAdapter;

import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlumnusIntroduceListActivity extends BaseActivity {
    Context mContext;
    ListView mListView;
    AlumnusHomeAdapter mListAdapter;

    //主数据列表
    private JSONArray mInfoItemList = new JSONArray();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.alumnus_center_introduce_list_title);
        setContentView(R.layout.activity_alumnus_introduce_list);
        mContext = this;
        // loadData must run before getListView, because getListView hands mInfoItemList to the
        // adapter only once and loadData replaces the field instead of filling it.
        loadData();
        getListView();

    }

    //获取listView列表
    private void getListView() {
        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setAdapter(mListAdapter = new AlumnusHomeAdapter(mContext));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mInfoItemList == null || mInfoItemList.length() == 0) return;
                JSONObject data = mInfoItemList.optJSONObject(position);
                if (data == null) return;
                // The item's targetUrl field is passed to the web view under the extra key url.
                String itemTitle = data.optString("targetUrl");
                if (itemTitle != null) {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", itemTitle);
                    startActivity(intent);
                }
            }
        });
        mListAdapter.setData(mInfoItemList);
    }

    /**
     * 获取本地文件内容,并将其转换为json数组
     */
    private void loadData() {
        JSONObject jsonObject;
        try {
            // Expects an asset whose root is a JSON object holding an items array; the reader
            // decodes it as UTF-8.
            InputStreamReader inputStreamReader = new InputStreamReader(getAssets().open("alumnus_Introduce_list.json"), "UTF-8");
            jsonObject = (JSONObject) Utils.getLocalJsonFile(inputStreamReader);
            mInfoItemList = jsonObject.getJSONArray("items");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
