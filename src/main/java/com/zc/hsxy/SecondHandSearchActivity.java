/*
 * Searches second-hand, lost-and-found or recruitment posts, and the launching intent's nativeCode
 * picks which kind is searched and which row layout is used. Submitting a non-empty keyword stores
 * it in key, shows a progress dialog and starts a DataLoader task with this activity as the
 * callback. taskFinished closes the dialog, unwraps the response into SearchJSONObj and refreshes
 * the list. The adapter reads rows straight from SearchJSONObj's items array and colors the first
 * case-insensitive match of key in each title. Tapping a row opens the matching detail screen and
 * bumps that row's view count in memory, which onResume redraws.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二手闲置，寻物启事搜索页面
 */
public class SecondHandSearchActivity extends BaseActivity {
    //搜索结果数据
    private JSONArray mJsonArray = new JSONArray();
    /**
     * Holds the first element of the response's outer items array, and its own items array
     * supplies every list row. It starts empty, so getCount returns 0 before any search.
     */
    private JSONObject SearchJSONObj = new JSONObject();

    //控件
    private ListView mlistView;
    /**
     * Set once in initData: "17" for nativeCode 1 or 2, "21" for anything else. getView and the
     * click handler branch on it to choose row layouts and detail screens.
     */
    private String resourceType;
    /**
     * Sent with the search request, and getView shows a price only when it equals "1". It stays
     * empty for the "21" case, because initData assigns it only for codes 1 and 2.
     */
    private String secondOrLost="";
    /**
     * Last submitted keyword, written before the request starts so getView can highlight it in
     * titles.
     */
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_hand_serach);
        // The layout supplies its own search box and cancel button, so the base navigation bar is
        // hidden.
        getNavibar().setVisibility(View.GONE);
        initData();
        initView();
    }

    /**
     * Maps the nativeCode extra, which defaults to 1 when absent, to the two search fields. For
     * example, code 2 gives resourceType "17" and secondOrLost "2", while code 5 gives "21" and
     * leaves secondOrLost empty.
     */
    private void initData() {
        int intExtra = getIntent().getIntExtra("nativeCode", 1);
        //（1 二手，2 寻物，其他 招聘）
        if (intExtra==1) {
            resourceType="17";
            secondOrLost="1";
        }else if (intExtra==2) {
            resourceType="17";
            secondOrLost="2";
        }else{
            resourceType="21";
        }
    }

    /**
     * Wires the cancel button, the search box, the adapter and the row click handler, all of which
     * read SearchJSONObj and the fields set by initData.
     */
    private void initView() {
        // 初始化列表
        mlistView = (ListView)findViewById(R.id.lv);

        // 取消搜索按钮
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 搜索框
        ((EditText)findViewById(R.id.et_search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
                        // actionId is not checked, so any editor action on non-empty text starts a
                        // search, and blank text does nothing.
                        final String key = ((EditText)findViewById(R.id.et_search)).getText().toString();
                        if (!Utils.isTextEmpty(key)) {
                            SecondHandSearchActivity.this.key=key;
                            Utils.removeSoftKeyboard(SecondHandSearchActivity.this);
                            // The dialog shown here is removed at the start of taskFinished,
                            // whatever the result.
                            showDialogCustom(1001);
                            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SecondHandSerach, DataLoader.getInstance()
                                    .getSecondHandSearch(key, 1, 1000, resourceType, secondOrLost), SecondHandSearchActivity.this);
                        }
                        // Returning false leaves the event unconsumed, so the EditText's default
                        // action handling still runs.
                        return false;
                    }
                });
        // The adapter is kept in mAdapter so onResume and taskFinished can call
        // notifyDataSetChanged on it.
        mlistView.setAdapter(mAdapter = new BaseAdapter() {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                JSONArray array = new JSONArray();
                // A row is built only when items exists and is non-empty; in both other cases
                // getCount returns 0, so the list never asks for a row.
                if (SearchJSONObj.has("items")) {
                    if (SearchJSONObj.optJSONArray("items").length()>0) {
                        JSONObject object = SearchJSONObj.optJSONArray("items").optJSONObject(position);
                        // Type "21" rows use the recruitment layout. The edit control and the
                        // status badge are hidden first, and the badge is shown again below only
                        // for status 1.
                        if(resourceType.equals("21")){
                            if (convertView==null) {
                                convertView = LayoutInflater.from(SecondHandSearchActivity.this).inflate(R.layout.fm_secend_handand_lost_recruit_item, null);
                            }
                            convertView.findViewById(R.id.recruit_service_layout_edit).setVisibility(View.GONE);
                            convertView.findViewById(R.id.recruit_service_tv_isgoing).setVisibility(View.GONE);
                            if (object != null) {
                                final String string2 = object.optString("name");
                                SpannableString spannableString=new SpannableString(string2);
                                // indexOf starts at 0, and any exception from the lookup is
                                // swallowed, keeping that value.
                                int indexOf = 0;
                                try {
                                    indexOf = string2.toLowerCase().indexOf(key.toLowerCase());
                                } catch (Exception e) {}
                                // No match sets a zero-length span, so the title stays uncolored.
                                // A match colors key.length() characters from the match: title
                                // "Old Bike" with key "bike" matches at 4 and colors 4 to 8.
                                if (indexOf<0) {
                                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#de504f")), 0, 0,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }else{
                                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#de504f")), indexOf,
                                            indexOf+key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                //名称
                                if(!Utils.isTextEmpty(object.optString("name"))){
                                    ((TextView) convertView.findViewById(R.id.recruit_service_tv_title)).setText(spannableString);
                                }
                            }
                            //姓名
                            if(!Utils.isTextEmpty(object.optString("userName"))){
                                ((TextView) convertView.findViewById(R.id.recruit_service_tv_address)).setText(object.optString("userName"));
                            }
                            //浏览
                            if(!Utils.isTextEmpty(object.optString("pageView"))){
                                ((TextView) convertView.findViewById(R.id.secend_handend_lost_item_viewnum)).setText(object.optString("pageView")+getString(R.string.second_people_count));
                            }
                            //描述内容
                            if(!Utils.isTextEmpty(object.optString("jobContent"))){
                                ((TextView) convertView.findViewById(R.id.recruit_service_tv_desc)).setText(object.optString("jobContent"));
                            }
                            //时间
                            if(!Utils.isTextEmpty(object.optString("createDate"))){
                                ((TextView) convertView.findViewById(R.id.recruit_service_tv_date)).setText(Utils.getAlmostTime(object.optLong("createDate")));
                            }
                            //人数
                            if(!Utils.isTextEmpty(object.optString("peopleNum"))){
                                ((TextView) convertView.findViewById(R.id.recruit_service_tv_status)).setText(object.optString("peopleNum")
                                        +getString(R.string.second_people_count)+"/"+(object.optString("jobNature").equals("1")?"全职":"兼职"));
                            }
                            // Status 1 shows the badge, and any other value hides it again,
                            // because convertView may be a recycled row still showing it.
                            if (object.optInt("status")==1) {
                                convertView.findViewById(R.id.recruit_service_tv_isgoing).setVisibility(View.VISIBLE);
                            }else{
                                convertView.findViewById(R.id.recruit_service_tv_isgoing).setVisibility(View.GONE);
                            }
                        }else{
                            // Second-hand and lost-item rows share one layout, and its edit
                            // control and status view are hidden before the fields are filled.
                            if (convertView==null) {
                                convertView = LayoutInflater.from(SecondHandSearchActivity.this).inflate(R.layout.fm_secend_handand_lost_item, null);
                            }
                            convertView.findViewById(R.id.secend_handend_lost_item_edit).setVisibility(View.GONE);
                            convertView.findViewById(R.id.secend_handend_lost_item_s).setVisibility(View.GONE);
                            //图片
                            if (object.optJSONArray("images").length()>0
                                    && !Utils.isTextEmpty(object.optJSONArray("images").optJSONObject(0).optString("path"))) {
                                    // Only the first image's path is shown. Without a usable path
                                    // the image is cleared, so a recycled row does not keep an
                                    // earlier picture.
                                    ImageLoader.getInstance().displayImage(object.optJSONArray("images").optJSONObject(0).optString("path"),
                                            ((ImageView) convertView.findViewById(R.id.secend_handend_lost_item_image)),
                                            ImageLoaderConfigs.displayImageOptionsBg);
                            }else{
                                ((ImageView) convertView.findViewById(R.id.secend_handend_lost_item_image)).setImageDrawable(null);
                            }
                            //名称
                            if (object != null) {
                                final String string2 = object.optString("name");
                                SpannableString spannableString=new SpannableString(string2);
                                int indexOf = 0;
                                try {
                                    indexOf = string2.toLowerCase().indexOf(key.toLowerCase());
                                } catch (Exception e) {}
                                if (indexOf<0) {
                                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#de504f")), 0, 0,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }else{
                                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#de504f")), indexOf,
                                            indexOf+key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                if(!Utils.isTextEmpty(object.optString("name"))){
                                    ((TextView) convertView.findViewById(R.id.secend_handend_lost_item_title)).setText(spannableString);
                                }
                            }
                            //价格
                            if(!Utils.isTextEmpty(object.optString("price"))&&secondOrLost.equals("1")){
                                ((TextView) convertView.findViewById(R.id.secend_handend_lost_item_price)).setText(object.optString("price"));
                                // textView3 appears together with the price. It is hidden when the
                                // price is empty or when secondOrLost is anything but "1", such as
                                // lost-item searches.
                                convertView.findViewById(R.id.textView3).setVisibility(View.VISIBLE);
                            }else{
                                convertView.findViewById(R.id.textView3).setVisibility(View.GONE);
                            }
                            //浏览
                            if(!Utils.isTextEmpty(object.optString("pageView"))){
                                ((TextView) convertView.findViewById(R.id.secend_handend_lost_item_viewnum)).setText(object.optString("pageView")+getResources().getString(R.string.second_hand_search_tv_person));
                            }
                            //时间
                            if(!Utils.isTextEmpty(object.optString("createDate"))){
                                ((TextView) convertView.findViewById(R.id.secend_handend_lost_item_date)).setText(Utils.getAlmostTime(object.optLong("createDate")));
                            }
                            //描述内容
                            if(!Utils.isTextEmpty(object.optString("content"))){
                                ((TextView) convertView.findViewById(R.id.secend_handend_lost_item_content)).setText(object.optString("content"));
                            }
                            // Same status handling as the recruitment branch: status 1 shows the
                            // view, and any other value hides it on reused rows.
                            if (object.optInt("status")==1) {
                                convertView.findViewById(R.id.secend_handend_lost_item_s).setVisibility(View.VISIBLE);
                            }else{
                                convertView.findViewById(R.id.secend_handend_lost_item_s).setVisibility(View.GONE);
                            }
                        }
                        return convertView;
                    }
                }
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getCount() {
                // Row count is the length of SearchJSONObj's items array, or 0 when that key is
                // missing, as with the empty object that taskFinished sets.
                return SearchJSONObj.optJSONArray("items")==null?0:SearchJSONObj.optJSONArray("items").length();
            }

            @Override
            public Object getItem(int position) {
                // Rows are read from SearchJSONObj by position, not through getItem.
                return null;
            }
        });
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Type "17" opens the second-hand/lost detail screen with the row id as goodsid
                // and passes nativeCode on. Other types open the recruitment detail screen with
                // the row id as id.
                if(resourceType.equals("17")){
                    intent = new Intent(SecondHandSearchActivity.this, SecondHandandLostDetailsActivity.class);
                    intent.putExtra("goodsid",SearchJSONObj.optJSONArray("items").optJSONObject(position).optString("id"));
                    intent.putExtra("nativeCode", getIntent().getIntExtra("nativeCode",1));
                }else{
                    intent = new Intent(SecondHandSearchActivity.this, PublishRecruitDetailsActivity.class);
                    intent.putExtra("id",SearchJSONObj.optJSONArray("items").optJSONObject(position).optString("id"));
                }
                startActivity(intent);
                try {
                    // After the detail screen starts, pageView is incremented in the in-memory row
                    // (12 becomes 13, and a missing value counts as 0 and becomes 1). The onResume
                    // refresh then shows the new count when the user returns.
                    SearchJSONObj.optJSONArray("items").optJSONObject(position).put("pageView",SearchJSONObj.optJSONArray("items").optJSONObject(position).optInt("pageView")+1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Assigned inside the setAdapter call in initView, and onResume casts it back to BaseAdapter,
     * so initView must have run first.
     */
    private ListAdapter mAdapter;

    @Override
    protected void onResume() {
        // Redraws rows on return from a detail screen so that the locally incremented pageView
        // appears.
        super.onResume();
        ((BaseAdapter)mAdapter).notifyDataSetChanged();
    }

    //以下是后台关联操作
    @Override
    public void taskFinished(TaskType taskType, Object data, boolean mayChanageUI) {
        super.taskFinished(taskType, data, mayChanageUI);

        // Runs before any early return, so the search dialog is closed even for null or error
        // results.
        removeDialogCustom();

        //返回的数据null
        if (data == null) {
            // A null result leaves the current list unchanged.
            return;
        }

        //判断是否出现异常
        if (data instanceof Error) {

            // An Error result shows its message as a toast and also leaves the list unchanged.
            Toast.makeText(this, ((Error) data).getMessage(), Toast.LENGTH_SHORT).show();

            return;
        }

        switch (taskType) {
        /*
        处理搜索数据
 */
            case TaskOrMethod_SecondHandSerach:
                if (data instanceof JSONObject) {
                    JSONObject tempData = (JSONObject) data;

                    // A response without items leaves SearchJSONObj as it was, though the list is
                    // still refreshed below.
                    if (tempData.has("items")) {
                        mJsonArray = tempData.optJSONArray("items");
                        // The rows sit one level down: the response's items array holds an object
                        // that has its own items array. When the outer array is empty or its first
                        // element is not an object, first is null. SearchJSONObj then becomes an
                        // empty object, so getCount returns 0 and the list empties.
                        JSONObject first = mJsonArray == null ? null : mJsonArray.optJSONObject(0);
                        //无结果时清空列表
                        SearchJSONObj = first == null ? new JSONObject() : first;
                    }
                }
                ((BaseAdapter)mAdapter).notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
