/*
 * Shows an array of strings as list rows from the store_detail_popupwindow_item layout and
 * highlights the one row whose index matches selectedPosition. setItems must be called before the
 * list asks for its count, because getCount reads the array's length directly.
 */
package com.zc.hsxy.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.hsxy.R;

@SuppressLint("ResourceAsColor")
public class RootListViewAdapter extends BaseAdapter {

    private Context context;
    private String[] items;
    private LayoutInflater inflater;
    /**
     * -1 matches no row, so until setSelectedPosition is called every row is drawn unselected.
     */
    private int selectedPosition = -1;

    public RootListViewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    /**
     * Only stores the index; rows already on screen keep their colors until the list redraws them,
     * for example after notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        if (items.length != 0) {
            return items.length;
        } else {
            return 0;
        }
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row reuses the holder kept in its tag, so the two findViewById lookups run
        // once per inflated row.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.store_detail_popupwindow_item, parent, false);
            holder.nameText = (TextView) view.findViewById(R.id.item_name_text);
            holder.rootLayout = (LinearLayout) view.findViewById(R.id.root_item);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Both branches set colors because a recycled row keeps the colors of the row it last
        // showed. With selectedPosition 2, row 2 gets a grey background and red text, and every
        // other row gets white and black.
        if (selectedPosition == position) {
            holder.rootLayout.setBackgroundColor(Color.parseColor("#f0f0f0"));
            holder.nameText.setTextColor(Color.RED);
        } else {
            holder.rootLayout.setBackgroundColor(Color.WHITE);
            holder.nameText.setTextColor(Color.BLACK);
        }
        holder.nameText.setText(items[position]);
        return view;
    }

    /**
     * Caches the text and container views found in one inflated row.
     */
    class ViewHolder {
        TextView nameText;
        LinearLayout rootLayout;
    }
}
