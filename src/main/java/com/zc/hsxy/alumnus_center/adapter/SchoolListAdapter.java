/*
 * Shows a list of schools, each row with a name and an image. Rows are recycled through a holder
 * kept in the view tag, so findViewById runs only when a row is first inflated. Images load
 * through the shared ImageLoader with rounded display options.
 */
package com.zc.hsxy.alumnus_center.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.R;
import com.zc.hsxy.alumnus_center.entity.SchoolListData;

import java.util.List;

public class SchoolListAdapter extends BaseAdapter {

	private Context mContext;
	private List<SchoolListData> mDataList;

	public SchoolListAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		if (mDataList != null && mDataList.size() != 0) {
			return mDataList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderSchoolList holder;
		// A row is inflated only when no recycled view is offered. Otherwise the holder cached in
		// its tag is reused.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_school_organization, null);
			holder = new ViewHolderSchoolList();
			holder.iv_school_images = (ImageView) convertView.findViewById(R.id.iv_school_images);
			holder.tv_school_name = (TextView) convertView.findViewById(R.id.tv_school_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderSchoolList) convertView.getTag();
		}
		SchoolListData mData = mDataList.get(position);
		// A null entry leaves a recycled row showing whatever it displayed before.
		if (mData != null) {
			holder.tv_school_name.setText(mData.getName());
			// Any exception from the image load is caught and printed, so the row still shows its
			// name.
			try {
				ImageLoader.getInstance().displayImage(
						mData.getImage(),
						holder.iv_school_images,
						ImageLoaderConfigs.displayImageOptionsRoundServices);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return convertView;
	}

	public void setDataList(List<SchoolListData> mDataList) {
		this.mDataList = mDataList;
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's two child views so that rebinding skips the lookups.
	 */
	class ViewHolderSchoolList {
		ImageView iv_school_images;
		TextView tv_school_name;
	}

}
