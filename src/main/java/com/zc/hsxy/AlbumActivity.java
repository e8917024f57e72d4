/*
 * Shows a user's photos, for the friendId passed in the intent, in a three-column grid placed
 * under the BaseActivity title bar. onCreate builds the grid with an inline ContentAdapter over
 * mPhotos and starts the UserGetPhoto task. taskFinished replaces mPhotos with the reply's items
 * and refreshes the grid. Tapping a cell opens a PhotoViewer over mMainLayout at that position,
 * over the whole array.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.priledor.photoview.PhotoViewer;
import com.util.ContentAdapter;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * 用户相册（extra friendId）：UserGetPhoto {otherId} 的图片三列排开，点开大图
 */
public class AlbumActivity extends BaseActivity {

	/**
	 * Starts empty so the grid reports no cells until the reply arrives.
	 */
	private JSONArray mPhotos = new JSONArray();
	private ContentAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.album_title);
		// Square cells a third of the screen width: 1080 px gives 360 px cells.
		final int size = mScreenWidth / 3;
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mPhotos.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells are reused, and the image is rebound on every call so a reused
				// cell shows its new photo.
				ImageView image = (ImageView) convertView;
				if (image == null) {
					image = new ImageView(AlbumActivity.this);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					image.setLayoutParams(new AbsListView.LayoutParams(size, size));
				}
				// Each element must be a JSON object with a path; anything else yields null from
				// optJSONObject.
				ImageLoader.getInstance().displayImage(mPhotos.optJSONObject(position).optString("path"), image, ImageLoaderConfigs.displayImageOptionsBg);
				return image;
			}
		});
		grid.setOnItemClickListener((parent, view, position, id) -> {
			PhotoViewer viewer = new PhotoViewer(this, position);
			// The viewer gets the array current at tap time; a later reply assigns a new array to
			// mPhotos rather than changing this one.
			viewer.setPathArr(mPhotos);
			viewer.showPhotoViewer(mMainLayout);
		});
		// Height 0 with weight 1 fills the space below the title bar.
		mMainLayout.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("otherId", getIntent().getStringExtra("friendId"));
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetPhoto, params, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean success) {
		super.taskFinished(type, result, success);
		JSONArray items = replyItems(result);
		// On an error or a reply without items, the photos already shown stay.
		if (items != null) {
			mPhotos = items;
			mAdapter.notifyDataSetChanged();
		}
	}
}
