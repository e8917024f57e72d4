/*
 * Shows a shop's goods in a pull-to-refresh list. The first load is a custom goods request for the
 * intent's shopId; sort tabs, keyboard search and load-more then reload it through the goods-list
 * request. Every request goes through DataLoader with this activity as the callback. taskFinished
 * then offers a retry dialog, rolls back a failed page, or replaces or appends mItemArr and pushes
 * it into CustomGoodsAdapter. The query state (mResult, mShopId, mParentType, mSubType, mSchema,
 * mPageNo, mIsReadMore) is shared by all these paths, so each path resets page and read-more
 * before asking again, and a category popup can set the parent and sub types.
 */
package com.zc.hsxy.store.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ListViewForScrollView;
import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;
import com.zc.hsxy.store.adapter.CustomGoodsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品详情（模板显示）Activity
 */
public class StoreCustomGoodsDetailActivity extends BaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, CustomGoodsAdapter.itemOnclickListener {
	private int mParentId;
	private int mType;
	private PullToRefreshListView mListView;
	private CustomGoodsAdapter mAdapter;
	private GridView mGridView;
	/**
	 * Static, so its value is shared by every instance of this activity; initView sets it to true,
	 * the imagechange click flips it, and updateLayout reads it to pick the switch icon.
	 */
	public static Boolean isGridView = false;
	private ImageView mImageViewChange;
	private int mNativeCode;
	/**
	 * Row chosen in the popup's root list; 0 is the first entry, which clears both types and makes
	 * the sub list report no rows.
	 */
	private int selectedPosition = 0;
	private Handler mHandler;
	/**
	 * Price sort toggle: false means the next price tap asks for priceAsc, true means priceDesc.
	 */
	private Boolean mLock = false;
	/**
	 * Sort key sent with every goods-list request; "all" is set in initView and by the first popup
	 * entry.
	 */
	private String mSchema = "";
	private String mShopId = "";
	private String mParentType = "";
	private String mSubType = "";
	/**
	 * Search keyword; while it is empty, orderByData fills it from the SearchResult extra.
	 */
	private String mResult = "";
	private boolean mIsFirstLoad = true;
	/**
	 * Page numbers start at 1; a load-more raises this before the request and a failed load-more
	 * lowers it again.
	 */
	int mPageNo = 1;
	/**
	 * Page size used only as a threshold: a returned page with at least this many rows keeps
	 * load-more enabled.
	 */
	int mPageSize = 10;
	/**
	 * True between a load-more request and its answer, telling taskFinished to append rather than
	 * replace.
	 */
	boolean mIsReadMore = false;


	private PopupWindow mPopupWindow;
	private LinearLayout popupLayout;
	private ListView rootListView;// popwindow 父listview
	private ListViewForScrollView subListView;// popwindow 子listview
	private String[] mItems;// 商品分类
	private ContentAdapter mRootAdapter;// 父listview适配器
	private ContentAdapter mSubAdapter;// 子listview适配器
	/**
	 * Maps a category name from mItems to a JSONArray of its subcategories; the sub adapter casts
	 * the value to JSONArray.
	 */
	private Map<String, Object> map;// 存放商品分类和二级分类
	private JSONArray mItemArr;// 商品列表数据源
	/**
	 * Parent type id to sub type ids, where the list index matches the row position in the sub
	 * list.
	 */
	private Map<Integer, List<Integer>> mNativeCodeMap;// popwindow模板数据
	/**
	 * Parent type ids indexed by root list position, read when a root row other than 0 is tapped.
	 */
	private List<Integer> mNativiecode;// 模板索引
	private JSONArray mSubDataArr;
	private JSONArray mGoodsType;
	/**
	 * First visible row saved by updateLayout so the list can return there after its adapter is
	 * set again.
	 */
	int theleastLength = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((PlatformApp) getApplication()).addActivityStore(this);

		mMainLayout.removeAllViews();
		setContentView(R.layout.store_details);
		// 调用自定义的dialog显示样式方法
		this.showDialogCustom(1001);
		mNativeCodeMap = new HashMap<Integer, List<Integer>>();
		mNativiecode = new ArrayList<Integer>();
		initView();

		long shopId = getIntent().getLongExtra("shopId", 0);
		// A missing shopId extra reads as 0 and is kept as an empty string, which later goods-list
		// requests send as the shop id.
		mShopId = shopId == 0 ? "" : String.valueOf(shopId);
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_CustomGoodsList, DataLoader.getInstance().
						getCustomGoodsListParams(shopId), this);

	}

	private void initView() {
		this.mSchema = "all";
		((TextView) this.findViewById(R.id.tv_alls)).setTextColor(Color.RED);

		mGridView = (GridView) this.findViewById(R.id.app_grid);
		mListView = (PullToRefreshListView) this.findViewById(R.id.app_list);
		// Load-more sets mIsReadMore and advances the page before orderByData, so the answer is
		// appended; if the request fails, taskFinished steps the page back.
		mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {

			@Override
			public void onRemore() {
				mIsReadMore = true;
				mPageNo++;
				orderByData();
			}
		});
		((TextView) this.findViewById(R.id.search_result)).setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 软键盘右下角键值为3
				if (actionId == 3) {
					// A search starts at page 1 with empty shop, types and schema and replaces the
					// list; load-more goes on with its keyword.
					showDialogCustom(1001);
					mResult = ((TextView) findViewById(R.id.search_result)).getText().toString();
					mPageNo = 1;
					mIsReadMore = false;
					mShopId = "";
					DataLoader.getInstance()
							.startTaskForResult(TaskType.TaskOrMethod_GoodsListGoods, DataLoader.getInstance()
									.setGoodsListGoodsTypeParams(mResult, "", "", "", "", mPageNo), StoreCustomGoodsDetailActivity.this);
					return true;
				}
				return false;
			}
		});
		this.mImageViewChange = (ImageView) this.findViewById(R.id.imagechange);
		this.mImageViewChange.setOnClickListener(this);
		((TextView) this.findViewById(R.id.tv_alls)).setOnClickListener(this);
		((TextView) this.findViewById(R.id.tv_saless)).setOnClickListener(this);
		((TextView) this.findViewById(R.id.tv_news)).setOnClickListener(this);
		((TextView) this.findViewById(R.id.tv_pricess)).setOnClickListener(this);
		((TextView) this.findViewById(R.id.details_list)).setOnClickListener(this);
		this.findViewById(R.id.main_left).setOnClickListener(this);
		this.mListView.setOnItemClickListener(this);
		this.mGridView.setOnItemClickListener(this);

		this.findViewById(R.id.search_main).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search screen gets the shop id as a string, "" when the extra is 0, together
				// with isProduct set to true.
				Intent intent = new Intent(StoreCustomGoodsDetailActivity.this, StoreSearchActivity.class);
				long shopId = getIntent().getLongExtra("shopId", 0);
				intent.putExtra("shopId", shopId == 0 ? "" : String.valueOf(shopId));
				intent.putExtra("isProduct", true);
				startActivity(intent);
			}
		});

		// The sort row and the list/grid switch icon are hidden; the title label shows the title
		// extra in black instead of its arrow drawables.
		this.findViewById(R.id.ll_store_custom_good_order).setVisibility(View.GONE);
		this.findViewById(R.id.imagechange).setVisibility(View.GONE);


		isGridView = true;
		TextView view = (TextView) findViewById(R.id.details_list);
		view.setCompoundDrawables(null, null, null, null);
		view.setText(getIntent().getStringExtra("title"));
		view.setTextColor(getResources().getColor(R.color.black));
	}

	// 指定模板名字
	private void getParendType(JSONArray data) {
		// Sets the title label to the name of the entry whose id equals the nativeCode extra
		// (default 0); if several match, the last one wins, and if none match the title stays as
		// it is.
		for (int i = 0; i < data.length(); i++) {
			JSONObject jsonData = data.optJSONObject(i);
			if (getIntent().getIntExtra("nativeCode", 0) == jsonData.optInt("id")) {
				((TextView) this.findViewById(R.id.details_list)).setText(jsonData.optString("name"));
			}
		}
	}

	private void changePage() {
		// Shared by the sort tabs: shows the loader, goes back to page 1, re-enables load-more,
		// and resets every tab colour before reloading with the current mSchema. Callers must set
		// mSchema first and colour their own tab afterwards, since cleanColor undoes any earlier
		// colouring.
		showDialogCustom(1001);
		mPageNo = 1;
		mIsReadMore = false;
		mListView.setRemoreable(true);
		cleanColor();
		this.orderByData();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.main_left:
				finish();

				break;
			case R.id.store_back:
				finish();
				break;
			case R.id.search_result:
				((TextView) this.findViewById(R.id.search_result)).setCursorVisible(true);
				break;
			case R.id.tv_saless:
				// Scrolls to the top so the reloaded first page is seen from its start.
				mListView.setSelection(0);
				mSchema = "sales";
				changePage();

				((TextView) this.findViewById(R.id.tv_saless)).setTextColor(getResources().getColor(R.color.color_main_tone));
				break;
			case R.id.tv_pricess:
				mListView.setSelection(0);
				// Worked case: the first tap finds mLock false, so it sends priceAsc and sets
				// mLock; the second tap sends priceDesc and clears it.
				if (mLock) {
					mSchema = "priceDesc";
					mLock = false;
				} else {
					mSchema = "priceAsc";
					mLock = true;
				}
				changePage();
				// The price arrow is set after changePage because cleanColor inside it resets the
				// icon to levelbar_priceicon.
				if (mSchema.equals("priceAsc")) {
					((ImageView) this.findViewById(R.id.store_price)).setImageResource(R.drawable.levelbar_price_high);
				} else if (mSchema.equals("priceDesc")) {
					((ImageView) this.findViewById(R.id.store_price)).setImageResource(R.drawable.levelbar_price_low);
				}

				((TextView) this.findViewById(R.id.tv_pricess)).setTextColor(getResources().getColor(R.color.color_main_tone));
				break;
			case R.id.tv_news:
				mListView.setSelection(0);
				mSchema = "newGoods";
				changePage();


				((TextView) this.findViewById(R.id.tv_news)).setTextColor(getResources().getColor(R.color.color_main_tone));
				break;
			case R.id.tv_alls:
				mListView.setSelection(0);
				mSchema = "all";
				changePage();
				((TextView) this.findViewById(R.id.tv_alls)).setTextColor(getResources().getColor(R.color.color_main_tone));
				break;
			case R.id.imagechange:
				// Flips the mode flag and lets updateLayout re-attach the adapter and swap the
				// icon.
				isGridView = !isGridView;
				updateLayout();
				break;

			default:
				break;
		}
	}


	private void orderByData() {
		// A keyword, once set, stays in every later sort, load-more and retry request, because
		// this method only fills mResult while it is empty.
		if ("".equals(mResult)) {
			mResult = getIntent().getStringExtra("SearchResult");
			if (mResult == null) {
				mResult = "";
			}
		}
		DataLoader.getInstance()
				.startTaskForResult(TaskType.TaskOrMethod_GoodsListGoods,
						DataLoader.getInstance().setGoodsListGoodsTypeParams(
								mResult, mShopId, mParentType,
								mSubType, mSchema, mPageNo), StoreCustomGoodsDetailActivity.this);
	}

	/**
	 * Puts all four sort labels back to R.color.text and the price arrow to its neutral icon.
	 */
	@SuppressLint("ResourceAsColor")
	public void cleanColor() {
		((TextView) this.findViewById(R.id.tv_alls))
				.setTextColor(getResources().getColor(R.color.text));
		((TextView) this.findViewById(R.id.tv_saless))
				.setTextColor(getResources().getColor(R.color.text));
		((TextView) this.findViewById(R.id.tv_news))
				.setTextColor(getResources().getColor(R.color.text));
		((TextView) this.findViewById(R.id.tv_pricess))
				.setTextColor(getResources().getColor(R.color.text));
		((ImageView) this.findViewById(R.id.store_price))
				.setImageResource(R.drawable.levelbar_priceicon);
	}


	// 图片切换
	public void updateLayout() {
		// The first visible row is read before the adapter is set again and restored afterwards,
		// keeping the reader's place. The grid view stays hidden in both modes and only the switch
		// icon differs; nothing changes while mItemArr is null.
		theleastLength = mListView.getFirstVisiblePosition();
		if (isGridView) {
			if (mListView == null) {
				mListView = (PullToRefreshListView) findViewById(R.id.app_list);
				mListView.setOnItemClickListener(this);
			}
			if (mItemArr != null) {
				mListView.setAdapter(this.mAdapter);
				mListView.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
				mListView.setSelection(theleastLength);
				mImageViewChange.setImageResource(R.drawable.nav_icon_listview);
			}
		} else {
			if (mListView == null) {
				mListView = (PullToRefreshListView) findViewById(R.id.app_list);
				mListView.setOnItemClickListener(this);
			}
			if (mItemArr != null) {
				mListView.setAdapter(this.mAdapter);
				mListView.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
				mListView.setSelection(theleastLength);
				mImageViewChange.setImageResource(R.drawable.nav_icon_gridview);
			}
		}

	}

	@Override
	public void taskFinished(final TaskType taskOrMethod, Object data, boolean isSuccess) {
		super.taskFinished(taskOrMethod, data, isSuccess);
		if (mListView != null) {
			// The list's complete() runs for every answer, failures included, before the result is
			// looked at.
			mListView.complete();
		}
		// A null result shows a retry dialog; its positive button shows the loading dialog and
		// repeats the request.
		if (data == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false).setMessage(getResources().getString(R.string.load_fail));
			builder.setPositiveButton(getResources().getString(R.string.load_again), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					showDialogCustom(1001);
					// The retry repeats the same kind of request: the custom list for the shopId
					// extra, or a goods-list request built from the current query state.
					if (taskOrMethod == TaskType.TaskOrMethod_CustomGoodsList) {
						DataLoader.getInstance().startTaskForResult(
								TaskType.TaskOrMethod_CustomGoodsList, DataLoader.getInstance().
										getCustomGoodsListParams(getIntent().getLongExtra("shopId", 0)), StoreCustomGoodsDetailActivity.this);
					} else {
						orderByData();
					}
					// The loading dialog is removed 500 ms after the retry starts, whether or not
					// the answer has arrived.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							removeDialogCustom();
						}
					}, 500);
				}
			});
			// The cancel button only closes the dialog and sends no request.
			builder.setNegativeButton(getResources().getString(R.string.store_shopping_car_cancle), null).show();
		} else {
			removeDialogCustom();
			if (data instanceof Error) {
				// A failed load-more steps the page number back, so the same page is asked for again.
				if (mIsReadMore && taskOrMethod == TaskType.TaskOrMethod_GoodsListGoods) {
					mIsReadMore = false;
					mPageNo--;
				}

				Toast.makeText(this, ((Error) data).getMessage(),
						Toast.LENGTH_SHORT).show();
			} else {
				// CustomGoodsList results (under "item") and GoodsListGoods results of search, sort
				// and load-more (under "items") both fill the list.
				switch (taskOrMethod) {


					case TaskOrMethod_GoodsListGoods:
					case TaskOrMethod_CustomGoodsList:
						if (data instanceof JSONObject) {
							JSONObject result = (JSONObject) data;
							// Example: a CustomGoodsList answer {"item":[...]} is read under
							// "item"; a search answer {"items":[...]} under "items". If the key is
							// missing, nothing in the list changes.
							String key = taskOrMethod == TaskType.TaskOrMethod_CustomGoodsList ? "item" : "items";
							if (result.has(key)) {
								JSONArray array = result.optJSONArray(key);
								if (mIsReadMore) {
									// Load-more appends: a first page of 10 rows followed by a
									// second page of 4 leaves 14 rows in mItemArr.
									mItemArr = DataLoader.getInstance().joinJSONArray(mItemArr, array);
								} else {
									mItemArr = array;

									// The "nothing found" toast appears only for a fresh empty
									// result, not when a load-more page comes back empty.
									if (mItemArr != null && mItemArr.length() == 0) {
										Toast.makeText(this, this.getResources().getString(R.string.goods_search_null), Toast.LENGTH_SHORT).show();
									}
								}
								// The adapter is created once and reused; later answers only hand
								// it new data and the current sort key.
								if (mAdapter == null) {
									mAdapter = new CustomGoodsAdapter(mItemArr, this);
									mAdapter.setOnitemClickListener(this);
								}
								mAdapter.setData(mItemArr, mSchema);

								// Example: 10 rows (equal to mPageSize) keeps load-more on; 7 rows
								// marks the last page and turns it off.
								if (array!=null&&array.length() >= mPageSize) {
									mListView.setRemoreable(true);
								} else {
									mIsReadMore = false;
									mListView.setRemoreable(false);
								}
								mAdapter.notifyDataSetChanged();
								// updateLayout is what attaches the adapter to the list, so the
								// first answer becomes visible only through this call.
								updateLayout();

								// An empty or null list shows the noData view and makes the list
								// invisible but keeps its space.
								if (mItemArr != null && mItemArr.length() != 0) {
									this.findViewById(R.id.noData).setVisibility(View.GONE);
									mListView.setVisibility(View.VISIBLE);
								} else {
									this.findViewById(R.id.noData).setVisibility(View.VISIBLE);
									mListView.setVisibility(View.INVISIBLE);
								}
							}

						}


						break;
					default:
						break;
				}
			}
		}

	}


	// popwindow
	private void showPopupWindow(final int width, int height) {
		// ***********************************************************************
		// ******************* 显示popwindow ***********************
		// ***********************************************************************
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Inflates a fresh popup layout on every call, so the root and sub list fields point at
		// the latest popup.
		popupLayout = (LinearLayout) mInflater.inflate(R.layout.store_detail_popupwindow, null, false);

		rootListView = (ListView) popupLayout.findViewById(R.id.root_listview);
		subListView = (ListViewForScrollView) popupLayout.findViewById(R.id.sub_listview);
		// The popup takes focus; the background drawable set below makes touches outside it close
		// it.
		mPopupWindow = new PopupWindow(popupLayout, width, height, true);

		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAsDropDown(this.findViewById(R.id.store_line));
		mPopupWindow.update();


		// ***********************************************************************
		// ********************父listview**********************
		// ***********************************************************************
		rootListView.setAdapter(mRootAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				// A null category array gives an empty root list instead of failing.
				return mItems != null ? mItems.length : 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(StoreCustomGoodsDetailActivity.this)
							.inflate(R.layout.store_detail_popupwindow_item, parent, false);
					holder.item_text = (TextView) convertView.findViewById(R.id.item_name_text);
					holder.item_layout = (LinearLayout) convertView.findViewById(R.id.root_item);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The selected root row gets a grey background and red text, and every other row
				// white and black, so recycled rows never keep an old highlight.
				if (selectedPosition == position) {
					holder.item_layout.setBackgroundColor(Color.parseColor("#f0f0f0"));
					holder.item_text.setTextColor(Color.RED);
				} else {
					holder.item_layout.setBackgroundColor(Color.WHITE);
					holder.item_text.setTextColor(Color.BLACK);
				}
				holder.item_text.setText(mItems[position]);

				return convertView;
			}

			class ViewHolder {
				LinearLayout item_layout;
				TextView item_text;
			}
		});

		// ***********************************************************************
		// ********************** 子listview ************************
		// ***********************************************************************
		Handler mHandler = new Handler();
		// The sub adapter is attached in a posted runnable, so it runs on the main thread after
		// this method returns.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				subListView.setAdapter(mSubAdapter = new ContentAdapter() {
					public int getCount() {
						// getCount looks up the subcategories of the selected category by its name
						// and stores them in mSubDataArr, which getView then reads, so getView
						// relies on getCount having run first.
						if (selectedPosition == 0) {
							return 0;
						}
						mSubDataArr = (JSONArray) map.get(mItems[selectedPosition]);
						return mSubDataArr != null ? mSubDataArr.length() : 0;
					}

					public View getView(int position, View convertView,
													ViewGroup parent) {
						ViewHolder holder;
						if (null == convertView) {
							holder = new ViewHolder();
							convertView = LayoutInflater.from(
									StoreCustomGoodsDetailActivity.this).inflate(R.layout.store_popupwindow_item, parent,
									false);
							holder.item_text = (TextView) convertView
									.findViewById(R.id.store_popupwindowItem);
							holder.item_sum = (TextView) convertView
									.findViewById(R.id.store_popupwindowItem_count);
							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}
						holder.item_text.setText(mSubDataArr
								.optJSONObject(position).optString("name"));
						holder.item_sum.setText(mSubDataArr
								.optJSONObject(position).optString("goodsSum"));
						return convertView;
					}

					class ViewHolder {
						TextView item_text;
						TextView item_sum;
					}
				});
			}
		});

		// 设置监听事件
		rootListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				mListView.setSelection(0);
				
				// Root row 0 closes the popup, clears both types, switches back to "all" and
				// reloads page 1; any other row only refreshes the highlight and sub list and
				// records the parent type, sending no request until a sub row is tapped.
				selectedPosition = position;
				if (position == 0) {
					mPopupWindow.dismiss();
					cleanColor();
					mSchema = "all";
					((TextView) findViewById(R.id.tv_alls)).setTextColor(Color.RED);
					showDialogCustom(1001);
					mSubType = "";
					mParentType = "";
					mPageNo = 1;
					mIsReadMore = false;
					orderByData();
					((TextView) findViewById(R.id.details_list)).setText(mItems[position]);
				} else {
					mRootAdapter.notifyDataSetChanged();
					mSubAdapter.notifyDataSetChanged();
					mParentType = "" + mNativiecode.get(position);
				}


			}
		});

		subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mListView.setSelection(0);
				mListView.setRemoreable(false);
				mPageNo = 1;
				mIsReadMore = false;
				mPopupWindow.dismiss();
				// Worked case: an empty parent type becomes "0" for the map lookup; if that list's
				// entry at the tapped position is 15, mSubType becomes "15", an entry of 0 gives
				// "", and a parent of "0" is turned back into "" before the request.
				if ("".equals(mParentType)) {
					mParentType = "0";
				}
				List<Integer> nativeList = mNativeCodeMap.get(Integer.parseInt(mParentType));
				for (int i = 0; i < nativeList.size(); i++) {
					if (i == position) {
						mSubType = "" + nativeList.get(i);
						if (nativeList.get(i) == 0) {
							mSubType = "";
						}
					}
				}
				if (Integer.parseInt(mParentType) == 0) {
					mParentType = "";
				}
				showDialogCustom(1001);
				// The request sends an empty keyword and schema, so a sub-category pick ignores
				// the current search text and sort tab.
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GoodsListGoods,
						DataLoader.getInstance().setGoodsListGoodsTypeParams(
								"", mShopId, mParentType, mSubType, "", mPageNo), StoreCustomGoodsDetailActivity.this);

				// Sub row 0 titles the screen with the parent category's name; other rows use the
				// subcategory's own name.
				if (position == 0) {
					((TextView) findViewById(R.id.details_list)).setText(mItems[selectedPosition]);
				} else {
					((TextView) findViewById(R.id.details_list)).setText(mSubDataArr.optJSONObject(position).optString("name"));
				}
			}
		});

		// Alpha 100 out of 255 makes the popup's background view partly see-through.
		popupLayout.findViewById(R.id.store_detail_view).getBackground().setAlpha(100); // 设置背景透明度
	}

	public void backgroundAlpha(float bgAlpha) {
		// Applies the given alpha to the whole activity window, from 0.0 (fully see-through) to
		// 1.0 (opaque).
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}


	@Override
	protected void onDestroy() {
		// Removes this activity from the application's store list it joined in onCreate.
		super.onDestroy();
		((PlatformApp) getApplication()).removeActivityStore(this);
	}

	public String parseData(String data) {
		// Turns null into an empty string and returns any other value as it is.
		if (data != null) {
			return data;
		} else {
			return "";
		}
	}
	/**
	 * Taps on the list rows themselves do nothing here; goods are opened through the adapter
	 * callback below.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onItemClick(View view, int position) {
		// The adapter's position indexes mItemArr directly, and optJSONObject gives null for an
		// index out of range, so no detail screen opens then.
		if (mItemArr == null || mItemArr.length() == 0)
			return;
		JSONObject json = mItemArr.optJSONObject(position);
		if (json != null) {
			Intent intent = new Intent(this, StoreGoodsMoreDetailsActivity.class);
			// The goods' goodId travels under the key "shopId", together with the cart count read
			// from SharedPreferenceHandler.
			intent.putExtra("shopId", json.optString("goodId"));
			intent.putExtra("count", SharedPreferenceHandler.getShopcarNum(StoreCustomGoodsDetailActivity.this));
			startActivity(intent);
		}
	}
}
