/*
 * Runs a grid of image cells for an edit screen, built from two sources: entities in datas, then
 * local paths in Bimp.drr. Update merges them into tempImageEntities, and the grid draws from that
 * list. One extra cell after the last image shows an add-picture button. UpdateHandle drops every
 * unchecked entry from both the working list and datas.
 */
package com.zc.hsxy.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.priledor.photoalbum.Bimp;
import com.model.image.ImageLoader;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.entity.EditImageEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GoodsReleaseEditGridViewAdapter extends MBaseAdapter<EditImageEntity>{
	/**
	 * Starts empty, so until Update runs the grid shows only the add cell.
	 */
	public List<EditImageEntity> tempImageEntities = new ArrayList<EditImageEntity>();
	
	public GoodsReleaseEditGridViewAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
	 // Up to seven images give size + 1 cells; the extra position equals size and becomes the add
	 // cell. From eight images on, the count is fixed at 8, no position reaches size, and the add
	 // cell disappears. For example, 3 images give 4 cells, and 10 images show only the first 8.
	 if(tempImageEntities.size() > 7) {
		 return 8;
	 }
	 return (tempImageEntities.size() + 1);
	}

	@Override
	public Object getItem(int position) {
		return tempImageEntities.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.photoalbumitem_published_grid, null);
			Display defaultDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
			// Square cell side: screen width minus 50 (in dp, converted by Utils) over 4. If the
			// conversion gives 150 on a 1080-pixel screen, each side is (1080 - 150) / 4 = 232.
			// The context must be an Activity, or this cast throws.
			int padding = (defaultDisplay.getWidth() - Utils.dipToPixels(context, 10f*5f)) / 4;
			convertView.setLayoutParams(new AbsListView.LayoutParams(padding, padding));

			h = new ViewHolder();
			h.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		
		// Checked before getItem, since getItem at position == size would run past the end of the
		// list.
		if(position == tempImageEntities.size()) {
			ImageLoader.getInstance().displayImage(null, h.image);
			h.image.setImageResource(R.drawable.btn_addpicture);
		} else {
			EditImageEntity editImageEntity = (EditImageEntity) getItem(position);
			// Paths starting with "http" go through the image loader; any other path is decoded
			// locally. A read failure leaves the cell empty.
			if(editImageEntity.getPath().startsWith("http")) {
				h.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(editImageEntity.getPath(), h.image);
			} else {
				ImageLoader.getInstance().displayImage(null, h.image);
				try {
					Bitmap bm = Bimp.revitionImageSize(editImageEntity.getPath(),editImageEntity.getPath().equalsIgnoreCase(editImageEntity.getPath()));
					h.image.setImageBitmap(bm);
				} catch (IOException e) {
					h.image.setImageBitmap(null);
					e.printStackTrace();
				}
			}
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView image;
	}
	
	public void Update() {
		// A new list replaces the old one, so calling Update again does not duplicate entries.
		// Local paths get id -1 and start checked.
		tempImageEntities = new ArrayList<EditImageEntity>();
		tempImageEntities.addAll(datas );
		for (String string : Bimp.drr) {
			EditImageEntity ent = new EditImageEntity(-1, string, true);
			tempImageEntities.add(ent);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Removes only entries whose isCheck is false; Bimp.drr is left untouched.
	 */
	public void UpdateHandle() {
		int x = 0;
		while(x < tempImageEntities.size()) {
			if(!tempImageEntities.get(x).isCheck()) {
				for (int i = 0; i < datas.size(); i++) {
					if(datas.get(i).getPath().equals(tempImageEntities.get(x).getPath())) {
						// Every datas entry with the same path is removed. Stepping i back keeps
						// the element that shifts into slot i from being skipped.
						datas.remove(i);
						i--;
					}
				}
				tempImageEntities.remove(x);
				// Stepping x back means the next entry, now at x, is examined after x++.
				x--;
			}
			x++;
		}
		notifyDataSetChanged();
	}
}
