/*
 * Lets the user rate an item, write review text and attach photos, then send the review to the
 * server. Selected photos live in the static lists of PhotoAlbumState (paths, bitmaps, imageData),
 * which the album and preview screens also use; the grid adapter decodes newly added paths on a
 * worker thread and redraws through a main-thread handler. On submit, photos are uploaded one
 * request at a time: each upload result arrives in onTaskCompleted and starts the next one. After
 * the last upload, the review is sent with the comma-joined photo ids. Deletions made in the
 * preview come back as EventBus message 3, and onDestroy clears the shared photo state and
 * unregisters that handler.
 */
package com.zc.hsxy.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PhotoAlbumDialog;
import com.priledor.RatingBarView;
import com.priledor.photoalbum.PhotoAlbumActivity;
import com.priledor.photoalbum.PhotoAlbumState;
import com.priledor.photoalbum.PhotoCacheUtil;
import com.priledor.photoview.PhotoPreviewDialog;
import com.model.Configs;
import com.model.EventBus;
import com.model.ImageFileUtil;
import com.model.ImageOptions;
import com.model.RequestManager;
import com.model.TaskType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.CommonUtils;
import com.util.StaticGridView;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class StorePublishEvaluateActivity extends BaseActivity {
	private PhotoAlbumDialog dialog;

	private PublishPhotoAdapter adapter;

	/**
	 * Absolute path of the file given to the camera as its output; the loader compares paths
	 * against it so that the camera shot gets the special decode flag.
	 */
	private String capturedImagePath;

	private StaticGridView gridPic;

	private RatingBarView ratingBar;

	/**
	 * Stays 0 until the rating bar reports a level, and 0 blocks submission.
	 */
	private int rating;

	/**
	 * Index into PhotoAlbumState.imageData of the next photo to upload; uploadPhoto advances it as
	 * soon as a request is sent.
	 */
	private int uploadIndex = 0;

	/**
	 * Server ids of the photos uploaded so far, in upload order, joined by joinImageIds for the
	 * final request.
	 */
	ArrayList<String> uploadPhotoIds = new ArrayList<String>();

	/**
	 * Kept so onDestroy can unregister the same handler from the EventBus.
	 */
	Handler dataHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((PlatformApp) getApplication()).addActivity(this);

		setContentView(R.layout.store_publish_evaluate);

		setTitleText(getResources().getString(R.string.stores_publish_evaluate));

		((TextView) findViewById(R.id.tv_details)).setText(getIntent()
				.getStringExtra("goodsName"));
		ImageLoader.getInstance().displayImage(
				getIntent().getStringExtra("img"),
				(ImageView) findViewById(R.id.good_image),ImageOptions.displayOptions);
		ratingBar = (RatingBarView) findViewById(R.id.custom_ratingbar);

		ratingBar.setOnRatingListener(new RatingBarView.OnRatingListener() {
			@Override
			public void onRating(Object data, int level) {
				rating = level;
			}
		});

		findViewById(R.id.commit_evaluate).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Checks run in order: a missing rating is reported before empty text, and
						// only when both pass does the loading dialog appear.
						if (rating == 0) {
							Toast.makeText(
									StorePublishEvaluateActivity.this,
									R.string.stores_goods_evaluate_mes_grade,
									Toast.LENGTH_SHORT).show();
						} else if (CommonUtils.isEmpty(((EditText) findViewById(R.id.goods_publish_edit))
								.getText().toString())) {
							Toast.makeText(
									StorePublishEvaluateActivity.this,
									R.string.stores_goods_evaluate_mes_review,
									Toast.LENGTH_SHORT).show();
						} else {
							showLoadingDialog(1001);
							// With photo data present, the upload chain runs first and
							// submitEvaluation is called from onTaskCompleted after the last
							// upload; otherwise the review goes out at once with an empty id
							// string.
							if (PhotoAlbumState.imageData != null
									&& PhotoAlbumState.imageData.size() > 0)
								uploadPhoto();
							else
								submitEvaluation();
						}
					}
				});


		initPhotoGrid();
	}

	/**
	 * Sends the goods id from the launching intent, the current review text, the joined photo ids
	 * and the rating; the result comes back through onTaskCompleted as
	 * TaskOrMethod_OrdersEvaluateOrders.
	 */
	private void submitEvaluation() {
		RequestManager.getInstance().startTask(TaskType.TaskOrMethod_OrdersEvaluateOrders,
				RequestManager.getInstance().buildEvaluateOrderParams(getIntent().getStringExtra("goodId"),
						((EditText) findViewById(R.id.goods_publish_edit))
								.getText().toString(), joinImageIds(), rating),
				StorePublishEvaluateActivity.this);
	}

	private void uploadPhoto() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Reads the image at the current uploadIndex before the increment below. With three images
		// the calls send indices 0, 1 and 2, leaving uploadIndex at 3.
		params.put("imgStr", getCurrentImageData());
		params.put("resourceType", "6");
		uploadIndex++;
		RequestManager.getInstance().startTask(TaskType.TaskOrMethod_UserMallUploadPhoto,
				params, StorePublishEvaluateActivity.this);
	}

	private String getCurrentImageData() {
		if (uploadPhotoIds == null) {
			uploadPhotoIds = new ArrayList<String>();
		}
		String image = PhotoAlbumState.imageData.get(uploadIndex);

		return image;
	}

	private void initPhotoGrid() {
		gridPic = (StaticGridView) findViewById(R.id.gridpic);

		adapter = new PublishPhotoAdapter(StorePublishEvaluateActivity.this);
		adapter.refresh();
		gridPic.setAdapter(adapter);

		gridPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The limit is set to 8 on every tap, so it overrides the 9 that clearPhotoAlbum
				// leaves behind.
				PhotoAlbumState.maxCount = 8;
				// A full grid has no add tile, so every position is a photo and opens the preview.
				// Otherwise the last position (equal to the bitmap count) is the add tile, and the
				// positions before it are photos.
				if (PhotoAlbumState.bitmaps.size() == PhotoAlbumState.maxCount) {
					// Every photo starts unselected in the preview; the preview later reports its
					// selection back as message 3.
					HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
					for (int i = 0; i < PhotoAlbumState.bitmaps.size(); i++) {
						map.put(i, false);
					}
					PhotoPreviewDialog dialog = new PhotoPreviewDialog(
							StorePublishEvaluateActivity.this, position);
					dialog.setSelection(map);
					dialog.showAt(view);
				} else {
					if (position == PhotoAlbumState.bitmaps.size()) {
						if (position == PhotoAlbumState.maxCount) {
							Toast.makeText(
									StorePublishEvaluateActivity.this,
									String.format(
											getResources().getString(
													R.string.photoalbum_most_pic),
											PhotoAlbumState.maxCount + ""),
									Toast.LENGTH_SHORT).show();
						} else {
							showPhotoDialog();
						}
					} else {
						HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
						for (int i = 0; i < PhotoAlbumState.bitmaps.size(); i++) {
							map.put(i, false);
						}
						PhotoPreviewDialog dialog = new PhotoPreviewDialog(
								StorePublishEvaluateActivity.this, position);
						dialog.setSelection(map);
						dialog.showAt(view);
					}

				}
				CommonUtils.hideSoftInput(StorePublishEvaluateActivity.this);
			}
		});

		// Message 3 carries, in data[0], a map from photo index to a flag; true marks a photo to
		// remove. Any failure in handling it is caught and printed, which leaves the lists
		// unchanged.
		EventBus.getInstance().register(dataHandler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				Object[] data = null;

				data = (Object[]) msg.obj;

				switch (msg.what) {
				case 3:

					try {
						if (data != null && data[0] != null
								&& data[0] instanceof HashMap) {
							HashMap<Integer, Boolean> map = (HashMap<Integer, Boolean>) data[0];

							if (map == null || map.size() == 0)
								return;
							ArrayList<Bitmap> bmp = new ArrayList<Bitmap>();
							ArrayList<String> drr = new ArrayList<String>();
							ArrayList<String> imageDataList = new ArrayList<String>();
							int bits = 0, size = 0;
							// Relies on paths and imageData being index-aligned with bitmaps. For
							// example, with 4 photos and flags {0:false, 1:true, 2:false, 3:true},
							// photos 0 and 2 are kept, so bits = 2 and size = 2.
							for (int i = 0; i < PhotoAlbumState.bitmaps.size(); i++) {
								if (!map.get(i)) {
									bits++;
									bmp.add(PhotoAlbumState.bitmaps.get(i));
									drr.add(PhotoAlbumState.paths.get(i));
									imageDataList.add(PhotoAlbumState.imageData.get(i));
								} else {
									size++;
								}
							}
							// 说明全选了
							if (size == PhotoAlbumState.bitmaps.size()) {
								if (PhotoAlbumState.paths.size() != 0) {
									PhotoAlbumState.paths.clear();
									PhotoAlbumState.paths = new ArrayList<String>();
								}
								if (PhotoAlbumState.bitmaps.size() != 0) {
									PhotoAlbumState.bitmaps.clear();
									PhotoAlbumState.bitmaps = new ArrayList<Bitmap>();
								}
								if (PhotoAlbumState.imageData.size() != 0) {
									PhotoAlbumState.imageData.clear();
									PhotoAlbumState.imageData = new ArrayList<String>();
								}
								PhotoAlbumState.loadedCount = 0;
								adapter.refresh();
							} else if (bits != PhotoAlbumState.bitmaps.size()) {
								PhotoAlbumState.bitmaps = bmp;
								PhotoAlbumState.paths = drr;
								PhotoAlbumState.imageData = imageDataList;
								PhotoAlbumState.loadedCount = PhotoAlbumState.bitmaps.size();
								adapter.refresh();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Builds the photo-source menu once and reuses it. Item 1 launches the camera, writing to a
	 * new image file; item 2 opens the album screen; item 3 closes the menu.
	 */
	private void showPhotoDialog() {
		if (dialog == null) {
			dialog = new PhotoAlbumDialog(this);
			dialog.setOnPhotoItemClickListener(new PhotoAlbumDialog.OnPhotoItemClickListener() {
				Intent intent;

				@Override
				public void onItemClick(int id) {
					switch (id) {
					case R.id.dialog_item1:
						File file = ImageFileUtil
								.createImageFile(StorePublishEvaluateActivity.this);
						capturedImagePath = file.getAbsolutePath();
						intent = new Intent(
								android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(file));
						StorePublishEvaluateActivity.this.startActivityForResult(
								intent, Configs.REQUESTCODE_CAMERA);
						break;
					case R.id.dialog_item2:
						intent = new Intent(StorePublishEvaluateActivity.this,
								PhotoAlbumActivity.class);
						StorePublishEvaluateActivity.this.startActivityForResult(
								intent, Configs.REQUESTCODE_IMAGE);

						break;
					case R.id.dialog_item3:
						dialog.closeMenu();
						break;
					}
				}
			});
		}
		dialog.showMenu();
	}

	/**
	 * Same menu as showPhotoDialog, except that choosing the album first clears all selected
	 * photos and then sets the limit to 8.
	 */
	public void headerImageClick(View v) {
		if (dialog == null) {
			dialog = new PhotoAlbumDialog(this);
			dialog.setOnPhotoItemClickListener(new PhotoAlbumDialog.OnPhotoItemClickListener() {
				Intent intent;

				@Override
				public void onItemClick(int id) {
					switch (id) {
					case R.id.dialog_item1:
						File file = ImageFileUtil
								.createImageFile(StorePublishEvaluateActivity.this);
						capturedImagePath = file.getAbsolutePath();
						adapter.notifyDataSetChanged();
						intent = new Intent(
								android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(file));
						StorePublishEvaluateActivity.this.startActivityForResult(
								intent, Configs.REQUESTCODE_CAMERA);
						break;
					case R.id.dialog_item2:
						clearPhotoAlbum();
						PhotoAlbumState.maxCount = 8;
						intent = new Intent(StorePublishEvaluateActivity.this,
								PhotoAlbumActivity.class);
						StorePublishEvaluateActivity.this.startActivityForResult(
								intent, Configs.REQUESTCODE_IMAGE);

						break;
					case R.id.dialog_item3:
						dialog.closeMenu();
						break;
					}
				}
			});
		}
		dialog.showMenu();
	}

	/**
	 * Requests a 1:1 crop scaled to 180 by 180 pixels, with the image returned in the result
	 * intent under REQUESTCODE_CropResult.
	 */
	public void cropImage(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, Configs.REQUESTCODE_CropResult);

	}

	/**
	 * Empties the shared photo lists, resets the loaded count, sets the limit back to 9 and clears
	 * the photo cache. The next screen that uses PhotoAlbumState therefore starts with no
	 * selection.
	 */
	private void clearPhotoAlbum() {
		if (PhotoAlbumState.paths.size() != 0) {
			PhotoAlbumState.paths.clear();
			PhotoAlbumState.paths = new ArrayList<String>();
		}
		if (PhotoAlbumState.bitmaps.size() != 0) {
			PhotoAlbumState.bitmaps.clear();
			PhotoAlbumState.bitmaps = new ArrayList<Bitmap>();
		}
		if (PhotoAlbumState.imageData.size() != 0) {
			PhotoAlbumState.imageData.clear();
			PhotoAlbumState.imageData = new ArrayList<String>();
		}
		PhotoAlbumState.loadedCount = 0;
		PhotoAlbumState.maxCount = 9;
		PhotoCacheUtil.clearCache();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && resultCode != RESULT_CANCELED) {

			switch (requestCode) {
			case Configs.REQUESTCODE_IMAGE:
				// refresh decodes any paths that lie beyond loadedCount, so photos added by the
				// album screen appear in the grid.
				adapter.refresh();
				break;
			case Configs.REQUESTCODE_CAMERA:
				// A camera photo is appended only while fewer than 9 paths are held; the grid is
				// refreshed in either case.
				if (PhotoAlbumState.paths.size() < 9 && resultCode == RESULT_OK) {
					PhotoAlbumState.paths.add(capturedImagePath);
				}
				adapter.refresh();
				break;
			}
		}
	}

	/**
	 * Joins ids with commas and drops the trailing one: ["a","b"] gives "a,b,", which becomes
	 * "a,b". An empty or null list gives "".
	 */
	private String joinImageIds() {
		String result = "";
		if (uploadPhotoIds != null && uploadPhotoIds.size() != 0) {
			for (String s : uploadPhotoIds) {
				result += s + ",";
			}
			if (result.contains(","))
				result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearPhotoAlbum();
		EventBus.getInstance().unregister(dataHandler);
		((PlatformApp) getApplication()).removeActivity(this);
	}

	@Override
	public void onTaskCompleted(TaskType task, Object data, boolean isTimeout) {
		super.onTaskCompleted(task, data, isTimeout);
		// A null result hides the loading dialog and resets the upload state, so the next submit
		// uploads all photos again.
		if (data == null) {
			dismissLoadingDialog();
			// Resetting both the ids and the index means the next submit starts again from the
			// first image.
			uploadPhotoIds.clear();
			uploadIndex = 0;
			return;
		}

		if (data instanceof Error) {
			dismissLoadingDialog();
			if (task == TaskType.TaskOrMethod_UserMallUploadPhoto) {
				// A failed upload offers cancel or retry. Cancel resets the upload state. Retry
				// steps uploadIndex back by one, because uploadPhoto advanced it when sending, so
				// the same image is sent again.
				new AlertDialog.Builder(StorePublishEvaluateActivity.this)
						.setMessage(R.string.publish_pic_fail)
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										uploadPhotoIds.clear();
										uploadIndex = 0;
									}
								})
						.setPositiveButton(R.string.retry,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										showLoadingDialog(1001);
										uploadIndex--;
										uploadPhoto();
									}
								}).show();
			} else {
				// Other errors also reset the upload state and show the error's message.
				uploadPhotoIds.clear();
				uploadIndex = 0;
				Toast.makeText(StorePublishEvaluateActivity.this,
						((Error) data).getMessage(), Toast.LENGTH_SHORT).show();
			}
			return;
		}

		switch (task) {
		case TaskOrMethod_UserMallUploadPhoto:
			if (data instanceof JSONObject
					&& ((JSONObject) data).has("item")) {
				JSONObject objectId = ((JSONObject) data)
						.optJSONObject("item");

				if (uploadPhotoIds == null) {
					uploadPhotoIds = new ArrayList<String>();
				}
				// Each successful upload appends the returned item id. Once uploadIndex equals the
				// image count (3 of 3, for example), the review is submitted; until then, the next
				// image is uploaded.
				uploadPhotoIds.add(objectId.optString("id"));
				if (uploadIndex == PhotoAlbumState.imageData.size()) {
					submitEvaluation();
				} else {
					uploadPhoto();
				}
			}
			break;
		case TaskOrMethod_OrdersEvaluateOrders:
			dismissLoadingDialog();
			// Posts event code 21 with an empty payload to listeners registered on the EventBus.
			// The screen then returns RESULT_OK and closes after a one-second delay.
			EventBus.getInstance().post(21,
					new Object());
			Toast.makeText(
					StorePublishEvaluateActivity.this,
					getResources().getString(
							R.string.vote_commit_success),
					Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setResult(RESULT_OK);
					finish();
				}
			}, 1000);
			break;
		default:
			break;
		}
	}

	/**
	 * Grid adapter that reads the shared PhotoAlbumState lists directly rather than holding its
	 * own copy.
	 */
	public class PublishPhotoAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private int selectedPosition = -1;

		private boolean selectMode;

		private int screenWidth;

		public PublishPhotoAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		}

		public boolean getSelectMode() {
			return selectMode;
		}

		public void setSelectMode(boolean selectMode) {
			this.selectMode = selectMode;
		}

		public void refresh() {
			loadPhotosAsync();
		}

		@Override
		public int getCount() {
			// Shows one extra cell for the add tile unless the limit is reached. With 3 bitmaps
			// and a limit of 8 there are 4 cells, and position 3 is the add tile.
			return PhotoAlbumState.bitmaps.size() == PhotoAlbumState.maxCount ? PhotoAlbumState.bitmaps
					.size() : PhotoAlbumState.bitmaps.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0L;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.photoalbumitem_published_grid, parent, false);
				// Square cells, four per row, from the screen width minus 50 dp. If 50 dp comes to
				// 150 px on a 1080 px screen, each cell is 232 px.
				int w = (screenWidth - CommonUtils
						.dip2px(StorePublishEvaluateActivity.this, 50.0F)) / 4;
				convertView.setLayoutParams(new AbsListView.LayoutParams(w, w));
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (PhotoAlbumState.bitmaps.size() == PhotoAlbumState.maxCount) {
				holder.imageView.setImageBitmap(PhotoAlbumState.bitmaps.get(position));
			} else {
				if (position == PhotoAlbumState.bitmaps.size()) {
					// The add tile clears any bitmap from the reused view and shows the camera-add
					// drawable as its background.
					holder.imageView.setImageBitmap(null);
					holder.imageView.setBackgroundResource(R.drawable.icon_camera_add);
				} else {
					holder.imageView.setImageBitmap(PhotoAlbumState.bitmaps
							.get(position));
				}
			}

			return convertView;
		}

		public class ViewHolder {

			public ImageView imageView;
			
		}

		/**
		 * Decodes, on a new thread, every path from loadedCount up to the end of paths. It adds
		 * each bitmap and caches it under the file name without its extension, so "/x/a.jpg" is
		 * cached as "a". The lock on PhotoAlbumState.class stops two refresh threads from decoding
		 * the same index.
		 */
		public void loadPhotosAsync() {
			new Thread(new Runnable() {
				@Override
				public void run() {

					// decode every selected path that has no bitmap yet
					synchronized (PhotoAlbumState.class) {
					while (PhotoAlbumState.loadedCount != PhotoAlbumState.paths.size()) {
						try {
							Bitmap bmp;
							String path = PhotoAlbumState.paths
									.get(PhotoAlbumState.loadedCount);
							bmp = PhotoAlbumState.decodeBitmap(
									path,
									path.equalsIgnoreCase(capturedImagePath));
							PhotoAlbumState.bitmaps.add(bmp);
							PhotoCacheUtil.saveBitmap(bmp,
									"" + path.substring(path.lastIndexOf("/")+1, path.lastIndexOf(".")));
							PhotoAlbumState.loadedCount++;

							Message msg = new Message();
							msg.what = 1;
							refreshHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							if (PhotoAlbumState.bitmaps.size() > PhotoAlbumState.loadedCount) {
								PhotoAlbumState.loadedCount++;
							} else {
								PhotoAlbumState.paths.remove(PhotoAlbumState.loadedCount);
							}
						}
					}
					}
					// A final redraw is sent even when nothing needed decoding, such as after
					// paths were removed.
					Message msg = new Message();
					msg.what = 1;
					refreshHandler.sendMessage(msg);

				}
			}).start();
		}
		/**
		 * Created while the adapter is built in onCreate, so it runs on the main thread and can
		 * safely call notifyDataSetChanged for messages sent from the loader thread.
		 */
		Handler refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
}
