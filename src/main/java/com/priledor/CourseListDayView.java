/*
 * Builds one day's timetable column from a JSON array of courses. The numbers in each course's ksj
 * give its first and last period. Blank spacers fill any gap before a course, and each cell is
 * sized at 50 dp per period. Courses are placed in array order, so they must be sorted by period
 * for positions to match. Tapping a cell opens CourseListMsgActivity with the course JSON as the
 * "data" extra.
 */
package com.priledor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.zc.hsxy.CourseListMsgActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 课程表的一天（一列）。课程按节次 ksj（如 "3-4"）排在对应位置，点击打开课程详情。
 */
public class CourseListDayView extends LinearLayout {

	private static final int[] COLORS = { 0xff7fbf36, 0xff45c8c4, 0xfff0a23b, 0xffde504f, 0xff6f8fd8 };

	public CourseListDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setDayData(final Context context, JSONArray courses) {
		// Clears the previous views, so each call replaces the column. A null array leaves the
		// column empty.
		removeAllViews();
		if (courses == null)
			return;
		int unit = Utils.dipToPixels(context, 50);
		int row = 1;
		for (int i = 0; i < courses.length(); i++) {
			final JSONObject course = courses.optJSONObject(i);
			if (course == null)
				continue;
			Matcher m = Pattern.compile("\\d+").matcher(course.optString("ksj"));
			// The first number is the start and the second is the end, so "3-4" gives 3 and 4.
			// With no numbers, the course goes at the current row. With one number, it spans that
			// period and the next.
			int start = m.find() ? Integer.parseInt(m.group()) : row;
			int end = m.find() ? Integer.parseInt(m.group()) : start + 1;
			// row is the next free period. For example, a course starting at 3 after one ending at
			// 1 (row 2) gets a one-unit spacer.
			if (start > row) {
				addView(new View(context), new LayoutParams(LayoutParams.MATCH_PARENT, (start - row) * unit));
			}
			TextView cell = new TextView(context);
			cell.setText(course.optString("kcmc") + "@" + course.optString("skdd"));
			cell.setTextColor(Color.WHITE);
			cell.setTextSize(12);
			cell.setGravity(Gravity.CENTER);
			// Colours cycle by array index, not by course.
			cell.setBackgroundColor(COLORS[i % COLORS.length]);
			// Height is the span in units minus the 2 px of margins, with at least one unit. For
			// example, "3-4" at density 2 gives 2×100−2 = 198 px.
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(end - start + 1, 1) * unit - 2);
			lp.setMargins(1, 1, 1, 1);
			addView(cell, lp);
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, CourseListMsgActivity.class).putExtra("data", course.toString()));
				}
			});
			// max stops row from moving back when a course overlaps or comes before the previous
			// one.
			row = Math.max(row, end + 1);
		}
	}
}
