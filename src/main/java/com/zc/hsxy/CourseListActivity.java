/*
 * Shows a five-day course timetable for one teaching week. onCreate reads the term settings, works
 * out today's week from the term start date with getDays, caps it at the term's week count, and
 * requests that week's courses. taskFinished then passes each day's JSON array to one of five day
 * views. A popup, built on first use, lists every week of the term, highlights the week being
 * shown and tags today's week; picking a row requests that week. The title, the popup adapter and
 * each request all share mCurrentWeek, mCurrentSelectedWeek and mXqSum.
 */
package com.zc.hsxy;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.CourseListDayView;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseListActivity extends BaseActivity {
    /**
     * Teaching week that contains today, worked out once in onCreate; its row in the popup gets
     * the extra kcb_bz suffix.
     */
    int mCurrentWeek = 1;
    /**
     * Week whose timetable was last requested; getWeekData sets it before the reply arrives, and
     * it is shown in the title and highlighted in the popup.
     */
    int mCurrentSelectedWeek = 1;

    @Override
    @SuppressLint("SimpleDateFormat")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_courselist);
        findViewById(R.id.group_kcb).setVisibility(View.VISIBLE);

        // Without a settings config, all term keys are skipped, so the week stays 1 and mXqSum
        // keeps its default of 21.
        JSONObject jo = DataLoader.getInstance().getSettingConfig();
        if (jo != null) {
            String xxdm = DataLoader.getInstance().getUsetInfoKey("xxdm");
            String key_xqsum = "xqsum", key_start_time = "start_time", key_xn = "xn",
                    key_xq = "xq";

            // School code "3" uses its own set of term keys
            if (!xxdm.equalsIgnoreCase("2") && xxdm.equalsIgnoreCase("3")) {
                key_xqsum = "z_xqsum";
                key_start_time = "z_start_time";
                key_xn = "z_xn";
                key_xq = "z_xq";
            }

            // optInt gives 0 when the key is missing or not a number; the cap below then forces
            // the week to 0, the check further down turns it back to 1, and the popup gets no
            // rows.
            mXqSum = jo.optInt(key_xqsum);
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // Today is formatted with the same yyyy-MM-dd pattern that getDays parses.
                // Example: two Sundays between the start date and today give week 3; with mXqSum
                // 21, a result of 25 is cut to 21.
                mCurrentWeek = getDays(jo.optString(key_start_time), format.format(new Date()));
                if (mCurrentWeek > mXqSum) {
                    mCurrentWeek = mXqSum;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // optString returns an empty string for a missing key, so setBottomXnXq never receives
            // null.
            setBottomXnXq(jo.optString(key_xn), jo.optString(key_xq));
        }

        // Reached only through the cap above when mXqSum is 0, because getDays never returns less
        // than 1.
        if (mCurrentWeek == 0) {
            mCurrentWeek = 1;
        }
        setTitleWeek(mCurrentWeek);

        // Dialog 1001 is the loading indicator; taskFinished removes it first thing, whatever the
        // reply.
        showDialogCustom(1001);
        getWeekData(mCurrentWeek);
    }

    private void setTitleWeek(int currtWeek) {
        ((TextView) findViewById(R.id.textview_kcbweektop)).setText(String.format(getResources().getString(R.string.kcb_djz), "" + currtWeek));
    }

    private void setBottomXnXq(String xn, String xq) {
        String xqstr = "";
        // xq "1" picks the kcb_xq1 text; any other value, an empty string included, picks kcb_xq2.
        // Either one goes into the kcb_xnxq format together with xn.
        if (xq.equalsIgnoreCase("1")) {
            xqstr = getResources().getString(R.string.kcb_xq1);
        } else {
            xqstr = getResources().getString(R.string.kcb_xq2);
        }
        ((TextView) findViewById(R.id.textview_xnxq)).setText(String.format(getResources().getString(R.string.kcb_xnxq), xn, xqstr));
    }

    /**
     * Every timetable request goes through here, so the title and the popup highlight switch to
     * the new week at once, before the server replies and even if the request fails.
     */
    private void getWeekData(int week) {
        mCurrentSelectedWeek = week;
        setTitleWeek(mCurrentSelectedWeek);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("qsz", week);
        // The week is sent as qsz; taskFinished handles the reply under the same task type.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CourseListCourse, params, this);
    }

    public void onKcbWeekClick(View view) {
        showPopup(view);
    }

    View mPopupView;
    PopupWindow mPopupWindow;
    ContentAdapter mAdapter;
    ListView mListView;
    /**
     * Number of weeks in the term. It is the row count of the week popup and the upper limit for
     * mCurrentWeek; 21 remains only when no settings config exists.
     */
    int mXqSum = 21;

    private void showPopup(View view) {
        // The popup, its list and its adapter are created once and reused on later taps; every
        // call shows the popup and swaps the arrow icon.
        if (mPopupWindow == null) {
            mPopupView = View.inflate(this, R.layout.popupwin_kcbweek,
                    null);
            mListView = (ListView) mPopupView.findViewById(R.id.listview);
            mAdapter = new ContentAdapter() {
                @Override
                public int getCount() {
                    // One row per week, so an mXqSum of 21 gives rows for weeks 1 to 21.
                    return mXqSum;
                }

                @Override
                public View getView(int position, View convertView,
                                    ViewGroup parent) {
                    if (convertView == null) {
                        convertView = View
                                .inflate(CourseListActivity.this,
                                        R.layout.listcell_kcbweek, null);
                        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils
                                .dipToPixels(CourseListActivity.this, 50)));
                    }

                    // List positions start at 0 and week numbers at 1, so position 4 is week 5.
                    // Rows are recycled, which is why both branches below set the background and
                    // the text colour, so a reused row never keeps an old highlight.
                    int mWeek = position + 1;

                    if (mWeek == mCurrentSelectedWeek) {
                        convertView.setBackgroundColor(Color.parseColor("#de504f"));
                        ((TextView) convertView.findViewById(R.id.textview_week)).setTextColor(Color.WHITE);
                    } else {
                        convertView.setBackgroundColor(Color.TRANSPARENT);
                        ((TextView) convertView.findViewById(R.id.textview_week)).setTextColor(Color.parseColor("#4c4c4c"));
                    }

                    if (mWeek == mCurrentWeek) {
                        ((TextView) convertView.findViewById(R.id.textview_week)).setText(String.format(getResources().getString(R.string.kcb_djz), "" + mWeek) + getResources().getString(R.string.kcb_bz));
                    } else {
                        ((TextView) convertView.findViewById(R.id.textview_week)).setText(String.format(getResources().getString(R.string.kcb_djz), "" + mWeek));
                    }

                    return convertView;
                }
            };
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Closes the popup and shows the loading dialog before asking for the chosen
                    // week, the same order onCreate uses.
                    mPopupWindow.dismiss();
                    showDialogCustom(1001);
                    getWeekData(position + 1);
                }
            });
            mPopupWindow = new PopupWindow(mPopupView,
                    Utils.dipToPixels(this, 150),
                    Utils.dipToPixels(this, 300));

            // Focusable plus outside-touchable, with a background drawable set, lets a tap outside
            // or the back key close the popup; that fires the dismiss listener, which restores the
            // arrow.
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.period_box));
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    findViewById(R.id.view_arrow).setBackgroundResource(
                            R.drawable.arrow_pack_up2);
                }
            });
        }
        // Shown below the tapped view, shifted 50 dp left and 14 dp up.
        mPopupWindow.showAsDropDown(
                view,
                -Utils.dipToPixels(this, 50),
                -Utils.dipToPixels(this, 14));
        mPopupWindow.update();
        findViewById(R.id.view_arrow).setBackgroundResource(
                R.drawable.arrow_unfold2);
        // Rebinds the rows so the highlight follows mCurrentSelectedWeek, which may have changed
        // since the popup was last shown.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Teaching week of date str2 in a term starting on str1, both "yyyy-MM-dd". The result is 1
     * plus the number of Sundays from str1 up to but not including str2. If either date fails to parse, or
     * str1 is after str2, the result is 1, so it is never below 1.
     */
    @SuppressLint("SimpleDateFormat")
    public static int getDays(String str1, String str2) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar star = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        Date dt1 = null;
        Date dt2 = null;
        try {
            dt1 = format.parse(str1); //开课日期 起始日期
            dt2 = format.parse(str2); //当前日期 结束日期
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (dt1 == null || dt2 == null) {
            return 1;
        }
        star.setTime(dt1);
        end.setTime(dt2);

        int week = 0;
        // Steps one day at a time. Both dates parse to midnight, so the end day itself is not checked.
        // Example: start on a Monday and end on the following Monday; the Sunday between is
        // counted once, giving week 2.
        while (star.compareTo(end) < 0) {
            if (star.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                week++;
            }
            // Calendar is lenient by default, so day 32 of a month rolls into the next month, and
            // the loop can cross month and year ends.
            star.set(Calendar.DAY_OF_MONTH, star.get(Calendar.DAY_OF_MONTH) + 1);
        }
        week = week + 1;
        return week;
    }

    @Override
    public void taskFinished(TaskType taskType, Object result,
                             boolean isReflected) {
        super.taskFinished(taskType, result, isReflected);
        // Closes the loading dialog before any check on the result, so it also goes away on a null
        // or an error reply.
        removeDialogCustom();
        if (result == null) {
            return;
        }

        // On error all five day views are cleared with null, so the previous week's courses do not
        // stay on screen under the new title.
        if (result instanceof Error) {
            ((CourseListDayView) findViewById(R.id.day_1)).setDayData(this, null);
            ((CourseListDayView) findViewById(R.id.day_2)).setDayData(this, null);
            ((CourseListDayView) findViewById(R.id.day_3)).setDayData(this, null);
            ((CourseListDayView) findViewById(R.id.day_4)).setDayData(this, null);
            ((CourseListDayView) findViewById(R.id.day_5)).setDayData(this, null);
            // Any exception thrown while showing the toast is swallowed, so the error path still
            // returns normally.
            try {
                Toast.makeText(
                        CourseListActivity.this,
                        ((Error) result).getMessage(), Toast.LENGTH_SHORT)
                        .show();
            } catch (Exception e) {
            }
            return;
        }

        switch (taskType) {
            case TaskOrMethod_CourseListCourse:
                if (result instanceof JSONObject) {
                    JSONObject jo = (JSONObject) result;
                    // A reply without a usable items object returns here and leaves the day views
                    // as they were, unlike the error path, which clears them.
                    if (!jo.has("items")) {
                        return;
                    }
                    JSONObject item = jo.optJSONObject("items");
                    if (item == null) {
                        return;
                    }
                    {
                        // Keys "1" to "5" of items feed day_1 to day_5. A missing key or a
                        // non-array value gives null, which is passed on just as in the error
                        // path.
                        JSONArray array = item.optJSONArray("1");
                        ((CourseListDayView) findViewById(R.id.day_1))
                                .setDayData(CourseListActivity.this, array);
                    }
                    {
                        JSONArray array = item.optJSONArray("2");
                        ((CourseListDayView) findViewById(R.id.day_2))
                                .setDayData(CourseListActivity.this, array);
                    }
                    {
                        JSONArray array = item.optJSONArray("3");
                        ((CourseListDayView) findViewById(R.id.day_3))
                                .setDayData(CourseListActivity.this, array);
                    }
                    {
                        JSONArray array = item.optJSONArray("4");
                        ((CourseListDayView) findViewById(R.id.day_4))
                                .setDayData(CourseListActivity.this, array);
                    }
                    {
                        JSONArray array = item.optJSONArray("5");
                        ((CourseListDayView) findViewById(R.id.day_5))
                                .setDayData(CourseListActivity.this, array);
                    }
                }
                break;

            default:
                break;
        }
    }
}
