/*
 * Shows a fixed-width popup list in which each row pairs a text with an icon. The caller fills it
 * through changeData and registers a listener. A tap on a row closes the popup first and then
 * passes the row position to that listener. Row texts live in one list shared with the inner
 * adapter, and icons are read from the popup's own image field each time a row is drawn, so
 * changeData updates both in place and then only has to notify the adapter.
 */
package com.priledor;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zc.hsxy.R;

import java.util.ArrayList;
import java.util.List;

public class ReportPopupWindows extends PopupWindow {

    private Context mcontext;
    private List<String> list = new ArrayList<String>();
    /**
     * Starts as an empty array because list is still empty when fields are set up; it is not read
     * until rows exist.
     */
    private int[] image = new int[list.size()];
    private int width = 0;
    private MyBaseAdapter mAdapter;
    private OnPopupWindowsClickListen listen;
    private ArrayAdapter adapter;

    public ReportPopupWindows(Context mcontext) {
        this.mcontext = mcontext;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mcontext .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popupwindow_listview, null);
        setContentView(view);
        // The width is in pixels, while the height follows the rows.
        this.setWidth(250);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setFocusable(true);
        // Being focusable with a background drawable and outside touches enabled lets a touch
        // outside the popup, or the back key, close it.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);
        ListView popupListView = (ListView) view.findViewById(R.id.popupwindow_listview);
        mAdapter = new MyBaseAdapter(image, list, mcontext);
        popupListView.setAdapter(mAdapter);
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The popup is dismissed before the callback, so the listener runs with the popup
                // already closed.
                dismiss();
                if (listen != null) {
                    listen.onPopupWindowItemClick(position);
                }
            }
        });
    }

    public void setOnPopupWindowClickListener(OnPopupWindowsClickListen listen) {
        this.listen = listen;
    }

    /**
     * @param listDate 传入的List数据
     * @param imgresid 传入的字图标id,注:在传入时必须保证image长度和list长度一致
     */
    public void changeData(List<String> listDate, int[] imgresid) {
        // Replaces the existing rows, so a second call shows only the new ones. image
        // must hold at least one id per list row.
        list.clear();
        list.addAll(listDate);
        image = imgresid;
        Log.d("Ruse", "" + image[0]);
        mAdapter.notifyDataSetChanged();
    }


    class MyBaseAdapter extends BaseAdapter {
        List<String> messID;
        Context mContext;

        public MyBaseAdapter(int[] resId, List<String> messID, Context mContext) {
            // The adapter keeps the popup's own list instance, so the clear and addAll in
            // changeData reach it without a new adapter; resId is not stored.
            this.messID = messID;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return messID.size();
        }

        @Override
        public Object getItem(int position) {
            return messID.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View v = inflater.inflate(R.layout.popupwindow_list_item, null);
            TextView title = (TextView) v.findViewById(R.id.popup_item);
            ImageView icons = (ImageView) v.findViewById(R.id.popup_image);
            title.setText(messID.get(position));
            // The icon comes from the enclosing popup's image field, so position must be below
            // that array's length.
            icons.setImageResource(image[position]);
            return v;
        }
    }
    /**
     * Receives the zero-based position of the tapped row.
     */
    public interface OnPopupWindowsClickListen {
        void onPopupWindowItemClick(int position);
    }
}
