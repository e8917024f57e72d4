/*
 * Queries MediaStore once for image file paths, newest first, and shows them in a four-column
 * grid. A tap toggles a path in mChosen and refreshes the grid and the done counter. The done
 * button appends mChosen to the shared Bimp.drr and finishes; until then Bimp.drr is only read to
 * work out the limit.
 */
package com.priledor.photoalbum;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.image.ImageLoader;
import com.zc.hsxy.R;

import java.util.ArrayList;

/**
 * 相册选图：列出设备图片，可选到 Bimp.imgMaxSize 张（含已选的 Bimp.drr），完成时加入 Bimp.drr 并 RESULT_OK
 */
public class PhotoAlbumActivity extends Activity {

	private final ArrayList<String> mPaths = new ArrayList<>();
	private final ArrayList<String> mChosen = new ArrayList<>();
	private TextView mDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) mPaths.add(cursor.getString(0));
			cursor.close();
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mDone = new TextView(this);
		mDone.setGravity(Gravity.CENTER);
		mDone.setTextSize(18);
		mDone.setPadding(0, 30, 0, 30);
		mDone.setOnClickListener(v -> {
			Bimp.drr.addAll(mChosen);
			setResult(mChosen.isEmpty() ? RESULT_CANCELED : RESULT_OK);
			finish();
		});
		root.addView(mDone, -1, -2);

		// Cells are square, a quarter of the screen width each; 1080px gives 270px cells.
		final int size = getResources().getDisplayMetrics().widthPixels / 4;
		final GridView grid = new GridView(this);
		grid.setNumColumns(4);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mPaths.size();
			}

			@Override
			public Object getItem(int position) {
				return mPaths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = (ImageView) convertView;
				if (image == null) {
					image = new ImageView(PhotoAlbumActivity.this);
					image.setLayoutParams(new AbsListView.LayoutParams(size, size));
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					image.setPadding(6, 6, 6, 6);
				}
				ImageLoader.getInstance().displayImage("file://" + mPaths.get(position), image);
				// A selected cell's background shows through the 6px padding as a frame;
				// unselected cells are reset to 0 because recycled views keep their old
				// background.
				image.setBackgroundColor(mChosen.contains(mPaths.get(position)) ? 0xff33b5e5 : 0);
				return image;
			}
		});
		grid.setOnItemClickListener((parent, view, position, id) -> {
			String path = mPaths.get(position);
			// remove returns true if the path was already chosen, so a second tap unselects it,
			// and only new picks are checked against the limit.
			if (!mChosen.remove(path)) {
				// Example: imgMaxSize 9 with 6 paths in Bimp.drr and 3 chosen gives 6 + 3 >= 9, so
				// a fourth pick only shows the toast.
				if (Bimp.drr.size() + mChosen.size() >= Bimp.imgMaxSize) {
					Toast.makeText(this, getString(R.string.photoalbum_most_pic, Bimp.imgMaxSize + ""), Toast.LENGTH_SHORT).show();
					return;
				}
				mChosen.add(path);
			}
			((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
			updateDone();
		});
		root.addView(grid, -1, -1);
		setContentView(root);
		updateDone();
	}

	private void updateDone() {
		// Shows chosen over remaining slots; with 6 paths already in Bimp.drr and 9 allowed, it
		// starts at (0/3).
		mDone.setText(getString(R.string.photoalbum_done) + "(" + mChosen.size() + "/" + (Bimp.imgMaxSize - Bimp.drr.size()) + ")");
	}
}
