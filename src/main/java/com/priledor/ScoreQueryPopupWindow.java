/*
 * Shows exam score records from a JSONArray given at construction, one row per element, in a popup
 * sized to its content. Each row has four label and value pairs: course, admission ticket number,
 * score and time. The inner adapter reads the array directly by position. It reuses row views
 * through a ViewHolder stored as the view tag, so each layout is looked up once per recycled row.
 */
package com.priledor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.adapter.ScoreQueryAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreQueryPopupWindow extends PopupWindow {

    private Context mContext;// 上下文
    /**
     * The array is held by reference and read on every getCount and getView, so it must not be
     * null.
     */
    private JSONArray mListarray;
    private ScoreQueryAdapter mAdapter;

    public ScoreQueryPopupWindow(Context context, JSONArray listarray) {
        mContext = context;
        mListarray = listarray;
        initPopupwindow();
    }

    //初始化视图
    private void initPopupwindow() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.popupwindow_score_query_listview,null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView mListView = (ListView) view.findViewById(R.id.lv_popupwindow_score_query);
        mListView.setAdapter(new ScoreQueryWindowAdapter());
        mAdapter = new ScoreQueryAdapter();
    }

    /**
     * All four sections include the same sub layout with the same name and value ids. Each lookup
     * therefore starts from its section view to get that section's own pair.
     */
    class ViewHolder {

        public TextView courseName, courseValue, ticketsName,ticketsValue,scoreName,scoreValue,dateName,dateValue;
        public LinearLayout ll_detail;

        public ViewHolder(View view) {
            View courseView = view.findViewById(R.id.ll_score_query_item_course);
            courseName = (TextView) courseView.findViewById(R.id.tv_score_query_content_name);
            courseValue = (TextView) courseView.findViewById(R.id.tv_score_query_content_value);

            View ticketsView = view.findViewById(R.id.ll_score_query_item_id);
            ticketsName = (TextView) ticketsView.findViewById(R.id.tv_score_query_content_name);
            ticketsValue = (TextView) ticketsView.findViewById(R.id.tv_score_query_content_value);

            View scoreView = view.findViewById(R.id.ll_score_query_item_score);
            scoreName = (TextView) scoreView.findViewById(R.id.tv_score_query_content_name);
            scoreValue = (TextView) scoreView.findViewById(R.id.tv_score_query_content_value);

            View dateView = view.findViewById(R.id.ll_score_query_item_date);
            dateName = (TextView) dateView.findViewById(R.id.tv_score_query_content_name);
            dateValue = (TextView) dateView.findViewById(R.id.tv_score_query_content_value);

            ll_detail = (LinearLayout) view.findViewById(R.id.ll_list_item_detail);
        }
    }

    /* Listview的适配器 */
    class ScoreQueryWindowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Counts every element, including ones that are not JSON objects.
            return mListarray.length();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from mListarray by position, not through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when the list has none to recycle, and its holder is kept
            // as the view tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.popupwindow_score_query_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // An element that is not an object gives null here, and the row's texts are then left
            // as they were.
            JSONObject listObject = mListarray.optJSONObject(position);
            if(listObject != null){
                holder.courseName.setText("课程:");
                // optString yields an empty string when the key is missing.
                holder.courseValue.setText(listObject.optString("examApplyName"));

                holder.ticketsName.setText("准考证号:");
                holder.ticketsValue.setText(listObject.optString("zkzh"));

                holder.scoreName.setText("成绩:");
                // optInt gives 0 for a missing or non-numeric score. Prefixing an empty string
                // makes it text, so a score of 85 shows "85" rather than being taken as a resource
                // id.
                holder.scoreValue.setText("" + listObject.optInt("totalScore"));

                holder.dateName.setText("时间:");
                // A missing createDate becomes 0 before it is formatted.
                holder.dateValue.setText(Utils.getAlmostTimeDay(mContext,listObject.optLong("createDate")));
            }

            return convertView;
        }
    }


}
