/*
 * Shows a horizontal strip of shop photo paths. Each cell is built in code as a 90dp square,
 * center-cropped ImageView with an 8dp right gap, and the path is loaded into it on bind.
 */
package com.zc.hsxy.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.priledor.recyclerviewAdapter.MultiItemTypeAdapter;
import com.util.Utils;

import java.util.List;

/**
 * 店铺介绍页横向的店铺照片
 */
public class ShopPhotoAdapter extends MultiItemTypeAdapter<String> {

	public ShopPhotoAdapter(Context context, List<String> photos) {
		super(context, photos);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView iv = new ImageView(mContext);
		int size = Utils.dipToPixels(mContext, 90);
		RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
		lp.rightMargin = Utils.dipToPixels(mContext, 8);
		iv.setLayoutParams(lp);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the ImageView;
		// convert reaches the view through itemView.
		return new RecyclerView.ViewHolder(iv) {
		};
	}

	@Override
	protected void convert(RecyclerView.ViewHolder holder, String path, int position) {
		ImageLoader.getInstance().displayImage(path, (ImageView) holder.itemView, ImageLoaderConfigs.displayImageOptionsBg);
	}
}
