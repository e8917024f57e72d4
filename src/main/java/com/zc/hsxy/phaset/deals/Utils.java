/*
 * Holds static helpers for the deals screens: pixel and screen-size lookups, date and money
 * formatting, confirm dialogs that close the activity, grouping a string into blocks of four, and
 * an EditText watcher that strips spaces.
 */
package com.zc.hsxy.phaset.deals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.widget.EditText;

import com.zc.hsxy.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Utils {

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Divides by the density and adds 0.5 before truncating, which rounds to the nearest whole
        // number. For example, 301 px at density 2.0 gives 150.5 + 0.5, which truncates to 151.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the default display's metrics, so the value is the display width in pixels.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        return width;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        return height;
    }

    /**
     * Formats a millisecond timestamp as year, month and day with Chinese date markers, using the
     * Calendar's default time zone.
     */
    public static String getDatePatternOne(long time){
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(time);
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy年MM月dd日");

        return mDateFormat.format(mCalendar.getTime());
    }

    /**
     * Gives a four-digit year, month and day joined by hyphens; the evaluation list uses it for
     * review dates.
     */
    public static String getDatePatternTwo(long time){
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(time);
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return mDateFormat.format(mCalendar.getTime());
    }

    /**
     * double转换为字符串，整数值不带小数部分
     * @param m
     * @return  10.0 转换成字符串输出10 或 10.2转换成字符串输出10.2
     */
    public static String doubleTransOne(double m) {
        return m % 1.0 == 0 ? String.valueOf((long) m) : String.valueOf(m);
    }

    public static String doubleFormatOne(Context mContext,Object o){
        // The pattern comes from a string resource, and o must be a Number for
        // DecimalFormat.format to accept it.
        return new DecimalFormat(mContext.getString(R.string.pay_commodity_details_format)).format(o);
    }

    /**
     * Pressing confirm finishes the given activity.
     */
    public static void alertDialog(final Activity mContext,String s){
        new AlertDialog.Builder(mContext).setMessage(s)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.finish();
                    }
                }).show();
    }

    public static void alertDialogSetResultOK(final Activity mContext, String msg) {
        new AlertDialog.Builder(mContext).setMessage(msg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // RESULT_OK is set before finish, so the activity that started this one
                        // receives it.
                        mContext.setResult(Activity.RESULT_OK);
                        mContext.finish();
                    }
                }).show();
    }

    /**
     * Splits s into groups of four separated by spaces while more than 8 characters remain. With 6
     * to 8 left, it adds one last group of four and then the rest; with 5 or fewer left, it adds
     * the whole tail. For a 13-character string, ch 0 and ch 4 each take four characters, leaving
     * 5 at ch 8, so the result is 4 + 4 + 5. An empty string returns empty.
     */
    public static String spaceAt4(String s){
        StringBuilder sb = new StringBuilder();
        int len = s.length();
        int ch = 0;
        while (ch<len){
            if(len-ch>8){
                sb.append(s.substring(ch,ch+4));
                sb.append(" ");
                ch+=4;
            }else if(len-ch<=5){
                sb.append(s.substring(ch));
                break;
            }else{
                sb.append(s.substring(ch,ch+4));
                sb.append(" ");
                sb.append(s.substring(ch+4));
                break;
            }
        }
        return sb.toString();
    }

    public static void editFilterSpace(final EditText editText){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removes every space by splitting on spaces and joining the parts. setText fires
                // this watcher again, but the new text has no space, so it stops there.
                if(s.toString().contains(" ")){
                    String[] str = s.toString().split(" ");
                    String str1 = "";
                    for(int i=0;i<str.length;i++){
                        str1 +=str[i];
                    }
                    editText.setText(str1);
                    // Puts the cursor back at the position where the edit began.
                    editText.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
