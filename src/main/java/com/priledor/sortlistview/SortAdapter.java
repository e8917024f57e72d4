/*
 * Backs an address-book list of SortModel entries, grouped into sections by the first character of
 * their sort letters. updateListView replaces the whole list and refreshes the view. getView
 * reuses rows through ViewHolder and shows the letter header only on the first row of each group,
 * found by pairing getSectionForPosition with getPositionForSection.
 */
package com.priledor.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.R;

import java.util.List;

/**
 * 说明：通讯录适配器
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Null until updateListView is called; getCount treats null as empty, while getItem and
	 * getView assume a list is set.
	 */
	private List<SortModel> list = null;
	private Context mContext;

	public SortAdapter(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 刷新适配器数据
	 * 
	 * @param list
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		if(list != null && list.size() > 0) {
			return this.list.size();
		}
		return 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		final SortModel mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.listcell_address_book, null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tvFirendIcon = (ImageView) view.findViewById(R.id.firend_image);
			viewHolder.tvFirendName = (TextView) view.findViewById(R.id.firend_name);
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// A row shows its header only if it is the first row with that character. For sort letters
		// A, A, B, rows 0 and 2 show headers A and B.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			view.findViewById(R.id.letter).setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			view.findViewById(R.id.letter).setVisibility(View.GONE);
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		viewHolder.tvFirendName.setText(mContent.getName());
		ImageLoader.getInstance().displayImage(mContent.getHeadImage(), viewHolder.tvFirendIcon, ImageLoaderConfigs.displayImageOptionsRound);
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvFirendName;
		ImageView tvFirendIcon;
	}

	public int getSectionForPosition(int position) {
		// Returns the character code of the first sort letter, so "A" gives 65; an empty sort
		// string throws.
		return list.get(position).getSortLetters().charAt(0);
	}

	public int getPositionForSection(int section) {
		// Linear scan comparing each entry's uppercased first character; returns -1 if none equals
		// section.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Maps the first non-blank character to an uppercase letter, or "#" outside A–Z: " bob" gives
	 * "B", "3x" gives "#"; a blank string throws.
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
