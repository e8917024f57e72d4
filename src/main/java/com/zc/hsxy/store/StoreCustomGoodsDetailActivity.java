/*
 * Lists a shop's custom goods and lets the user re-sort, search, page through and open them.
 * onCreate asks RequestManager for the custom-goods list of the shop id taken from the intent.
 * Every later request (sort tabs, the search key, load-more, the category popup) asks for the
 * goods list, built from the shared fields pageNumber, sortOrder, filterTag, categoryId,
 * subCategoryId and searchKeyword. All responses come back through onTaskResult, which replaces or
 * appends goodsItems depending on loadingMore, feeds the single GoodsAdapter and toggles load-more
 * and the empty view. A goods tap opens the goods-details screen for that item.
 */
package com.zc.hsxy.store;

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
import android.view.inputmethod.EditorInfo;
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
import com.model.CartBadgeUpdater;
import com.model.RequestManager;
import com.model.TaskType;
import com.util.BaseGridAdapter;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives view clicks through onClick, goods-row taps from GoodsAdapter through onItemClick(View,
 * int), and every request result through the onTaskResult override.
 */
public class StoreCustomGoodsDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, GoodsAdapter.OnGoodsItemClickListener {
	private GridView gridView;
	private BaseGridAdapter categoryAdapter;
	private BaseGridAdapter subCategoryAdapter;
	/**
	 * Set only by the load-more listener; while true, onTaskResult appends the response, and an
	 * Error response steps pageNumber back.
	 */
	boolean loadingMore;
	private PullToRefreshListView refreshListView;
	private LinearLayout popupContent;
	private PopupWindow popupWindow;
	private JSONArray currentSubItems;
	private ListView categoryListView;
	private ListViewForScrollView subCategoryListView;	
	/**
	 * Read by position in the popup's category list, so index 0 lines up with the "all" row.
	 */
	private List<Integer> parentIds;
	/**
	 * Maps a parent category id to its child ids in the same order as the sub-category rows; the
	 * id 0 is used when no parent is chosen.
	 */
	private Map<Integer, List<Integer>> childIdsByParent;	
	private int headerState;
	private int totalPages;
	/**
	 * Row position in the popup's category list; 0 is the "all" row, which shows no
	 * sub-categories.
	 */
	private int selectedCategory = 0;
	/**
	 * Empty means no category filter; the popup sets it from parentIds.
	 */
	private String categoryId = "";
	private String subCategoryId = "";
	private String[] categoryNames;	
	/**
	 * Flips on each price-tab tap, so taps alternate between "priceAsc" and "priceDesc".
	 */
	private Boolean priceAscending = false;
	/**
	 * One of "all", "sales", "newGoods", "priceAsc" or "priceDesc"; sent with each goods-list
	 * request and also handed to the adapter in setData.
	 */
	private String sortOrder = "";
	/**
	 * Shop id as text, passed as the second goods-list parameter; the search action clears it, so
	 * later pages are no longer limited to the shop.
	 */
	private String filterTag = "";	
	private JSONArray goodsCache;
	private JSONArray goodsItems;
	private GoodsAdapter goodsAdapter;
	private ImageView viewToggleIcon;
	private Handler mainHandler;
	private Map<String, Object> subCategoryMap;
	private String searchKeyword = "";
	/**
	 * Static, so the value is shared by every instance; initViews forces it to true.
	 */
	public static Boolean listMode = false;
	private boolean firstLoad = true; 
	/** 当前查询第几页*/
	int pageNumber = 1;
	/** 每页条数*/
	int pageSize = 10;
	/**
	 * First visible row, saved and restored by refreshViewMode when the adapter is attached again.
	 */
	int scrollPosition = 0;
	private int pendingCount;
    @Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((PlatformApp)getApplication()).addActivity(this);
		rootLayout.removeAllViews();
		setContentView(R.layout.store_details);
		// The loading view stays up until onTaskResult hides it.
		showLoading(1001);
		// Created before initViews so the popup listeners never see null collections.
		childIdsByParent = new HashMap<Integer, List<Integer>>();
		parentIds = new ArrayList<Integer>();
		initViews();
		// shopId may be stored as a long or a string and defaults to 0 when absent.
		RequestManager.getInstance().request(TaskType.TaskOrMethod_CustomGoodsList,
				RequestManager.getInstance().shopParams(shopIdAsLong()),
				this);
		// Load-more stays within this shop.
		filterTag = shopIdAsLong() == 0 ? "" : String.valueOf(shopIdAsLong());
	}    
    /**
     * Returns null when the intent has no extras bundle or no "shopId" key.
     */
    private Object shopIdExtra() {
    	Bundle extras = getIntent().getExtras();
    	return extras == null ? null : extras.get("shopId");
    }
    /**
     * A Number extra keeps its value (Integer 7 gives 7); any other extra is parsed from its text
     * ("42" gives 42); a missing or unparsable extra ("abc") gives 0.
     */
    private long shopIdAsLong() {
    	Object value = shopIdExtra();
    	if (value instanceof Number) {
    		return ((Number) value).longValue();
    	}
    	try {
    		return value == null ? 0 : Long.parseLong(value.toString());
    	} catch (NumberFormatException e) {
    		return 0;
    	}
    }
    /**
     * Text form of the same extra, so a Long 42 becomes "42"; null when absent.
     */
    private String shopIdAsString() {
    	Object value = shopIdExtra();
    	return value == null ? null : value.toString();
    }
    //初始化数据
    private void initViews() {
    	// Starts on the "all" sort with its tab in red.
    	sortOrder = "all";
    	((TextView) findViewById(R.id.tv_alls)).setTextColor(Color.RED);
    	gridView = (GridView)findViewById(R.id.app_grid);
    	refreshListView = (PullToRefreshListView) findViewById(R.id.app_list);
    	// pageNumber is raised before the request, so the first load-more asks for page 2; a
    	// failed page is undone in onTaskResult.
    	refreshListView.setOnRemoreListener(new PullToRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadingMore = true;
				pageNumber++;			
				loadGoodsList();
			}
		});
    	    	
    	final TextView feedbackEditText =  (TextView) findViewById(R.id.search_result);
		// The search sends only the typed text, with no category or sort, at the current
		// pageNumber; the result arrives under the "items" key.
		feedbackEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {					
					showLoading(1001);
					filterTag = "";
					RequestManager.getInstance().request(
							TaskType.TaskOrMethod_GoodsListGoods,
							RequestManager.getInstance().goodsListParams(feedbackEditText.getText().toString(), "","", "","", pageNumber), StoreCustomGoodsDetailActivity.this);
					handled = true;
				}
				// Only the search action is consumed; any other editor action gets the default
				// handling.
				return handled;
			}
		});
    	viewToggleIcon = (ImageView) findViewById(R.id.imagechange);
    	viewToggleIcon.setOnClickListener(this);
    	findViewById(R.id.tv_alls).setOnClickListener(this);
    	findViewById(R.id.tv_saless).setOnClickListener(this);
    	findViewById(R.id.tv_news).setOnClickListener(this);
    	findViewById(R.id.tv_pricess).setOnClickListener(this);
    	findViewById(R.id.details_list).setOnClickListener(this);
    	findViewById(R.id.main_left).setOnClickListener(this);
    	refreshListView.setOnItemClickListener(StoreCustomGoodsDetailActivity.this);
    	gridView.setOnItemClickListener(StoreCustomGoodsDetailActivity.this);
    	findViewById(R.id.search_main).setOnClickListener(new View.OnClickListener() { //切换到搜索界面
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(StoreCustomGoodsDetailActivity.this, StoreSearchActivity.class);
				// The search screen receives the shop id as text together with the product flag.
				intent.putExtra("shopId", shopIdAsString());
				intent.putExtra("isProduct", true);
				startActivity(intent);
			}
		});
    	//清除店铺中的类型排序
    	findViewById(R.id.ll_store_custom_good_order).setVisibility(View.GONE);
    	findViewById(R.id.imagechange).setVisibility(View.GONE);
    	listMode = true;
		TextView store_details_list = (TextView) findViewById(R.id.details_list);
		store_details_list.setCompoundDrawables(null, null, null, null);
		store_details_list.setText(getIntent().getStringExtra("title"));
		store_details_list.setTextColor(getResources().getColor(R.color.black));
    }
    //根据 nativeCode 设置标题
    private void selectTitleByNativeCode(JSONArray data){
    	for (int i = 0; i < data.length(); i++) {
			JSONObject jb = data.optJSONObject(i);
			if(getIntent().getIntExtra("nativeCode",0)==jb.optInt("id")){
				TextView titleView = (TextView) findViewById(R.id.details_list);
				titleView.setText(jb.optString("name"));
			}
		}
    }
    /**
     * Goes back to page 1 and clears loadingMore so the result replaces the list; it resets every
     * tab color, so callers must color the chosen tab after calling this or the highlight is lost.
     */
    private void reloadGoods() {
		showLoading(1001);
		this.pageNumber = 1;
		this.loadingMore = false;
		this.refreshListView.setRemoreable(true);
		resetCategoryColors();
		loadGoodsList();
	}
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.store_back:
				finish();
				break;
			case R.id.search_result:
				TextView textView =  (TextView) findViewById(R.id.search_result);
				textView.setCursorVisible(true);
				break;
			case R.id.main_left:
				finish();
				break;
			case R.id.details_list:
				if(headerState == 0){
				}
				break;
			case R.id.imagechange:
				// Flips the shared mode and then rebuilds the view with it.
				listMode = !listMode;
				refreshViewMode();			
				break;
			case R.id.tv_alls:
				refreshListView.setSelection(0);
				sortOrder = "all";
				reloadGoods();
				((TextView) findViewById(R.id.tv_alls)).setTextColor(getResources().getColor(R.color.color_main_tone));
				break;
			case R.id.tv_saless:
				refreshListView.setSelection(0);
				sortOrder = "sales";
				reloadGoods();
				((TextView) findViewById(R.id.tv_saless)).setTextColor(getResources().getColor(R.color.color_main_tone));
				break;
			case R.id.tv_news:
				refreshListView.setSelection(0);
				sortOrder = "newGoods";
				reloadGoods();
				((TextView) findViewById(R.id.tv_news)).setTextColor(getResources().getColor(R.color.color_main_tone));
				break;
			case R.id.tv_pricess:
				refreshListView.setSelection(0);
				// The first tap (priceAscending false) gives "priceAsc" with the
				// levelbar_price_high icon, the next gives "priceDesc"; the icon is set after
				// reloadGoods because reloadGoods puts back the neutral icon.
				if (priceAscending) {
					sortOrder = "priceDesc";
					priceAscending = false;
				} else {
					sortOrder = "priceAsc";
					priceAscending = true;
				}
				reloadGoods();
				if(sortOrder.equals("priceAsc")){
					((ImageView) findViewById(R.id.store_price)).setImageResource(R.drawable.levelbar_price_high);
				}else if(sortOrder.equals("priceDesc")){
					((ImageView) findViewById(R.id.store_price)).setImageResource(R.drawable.levelbar_price_low);
				}
				((TextView) findViewById(R.id.tv_pricess)).setTextColor(getResources().getColor(R.color.color_main_tone));
				break;
		}
	}
    
    /**
     * Sends every current filter with pageNumber, so load-more keeps the same sort, category and
     * shop.
     */
    private void loadGoodsList() {
		// take the search keyword from the intent when none is set yet
		if ("".equals(searchKeyword)) {
			searchKeyword = getIntent().getStringExtra("SearchResult");
			if (searchKeyword == null) {
				searchKeyword = "";
			}
		}
		RequestManager.getInstance().request(TaskType.TaskOrMethod_GoodsListGoods,RequestManager.getInstance().goodsListParams(searchKeyword, this.filterTag,this.categoryId, this.subCategoryId, this.sortOrder,pageNumber),
				this);
	}
    
    /** 重置种类的颜色 */
	@SuppressLint("ResourceAsColor")
	public void resetCategoryColors() {
		((TextView) findViewById(R.id.tv_alls)).setTextColor(getResources().getColor(R.color.text));
		((TextView) findViewById(R.id.tv_saless)).setTextColor(getResources().getColor(R.color.text));
		((TextView) findViewById(R.id.tv_news)).setTextColor(getResources().getColor(R.color.text));
		((TextView) findViewById(R.id.tv_pricess)).setTextColor(getResources().getColor(R.color.text));
		((ImageView) findViewById(R.id.store_price)).setImageResource(R.drawable.levelbar_priceicon);
	}
    
    //列表和图标模式
    public void refreshViewMode() {
		// Both branches attach goodsAdapter to the list, hide the grid and restore the saved row;
		// they differ only in the toggle icon, and nothing changes while goodsItems is null.
		scrollPosition = refreshListView.getFirstVisiblePosition();
		if (listMode) {
			if (refreshListView == null){
				refreshListView = (PullToRefreshListView) findViewById(R.id.app_list);
				refreshListView.setOnItemClickListener(StoreCustomGoodsDetailActivity.this); 
			}
			if (goodsItems != null) {
				refreshListView.setAdapter(this.goodsAdapter);
				refreshListView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				refreshListView.setSelection(scrollPosition);
				viewToggleIcon.setImageResource(R.drawable.nav_icon_listview);
			}
		} else {
			if (refreshListView == null ){
				refreshListView = (PullToRefreshListView) findViewById(R.id.app_list);
				refreshListView.setOnItemClickListener(StoreCustomGoodsDetailActivity.this); 
			}
			if (goodsItems != null) {
				refreshListView.setAdapter(this.goodsAdapter);
				refreshListView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				refreshListView.setSelection(scrollPosition);
				viewToggleIcon.setImageResource(R.drawable.nav_icon_gridview);
			}
		}
	}    
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {

	}
    
    @Override
    public void onTaskResult(final TaskType taskOrMethod, Object object, boolean success) {
	    super.onTaskResult(taskOrMethod,object,success);
		// Ends the pull indicator for every result, including failures, before any other handling.
		if(refreshListView!=null){
			refreshListView.onRefreshComplete();
		}
		// A null result means no response. The retry button shows the loading view and repeats the
		// request.
		if (object == null) {
			new AlertDialog.Builder(this).setCancelable(false).setMessage(getResources().getString(R.string.load_fail)).setPositiveButton(getResources().getString(R.string.load_again), 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					showLoading(1001);
					if (taskOrMethod == TaskType.TaskOrMethod_CustomGoodsList) {
						RequestManager.getInstance().request(TaskType.TaskOrMethod_CustomGoodsList,
								RequestManager.getInstance().shopParams(shopIdAsLong()), StoreCustomGoodsDetailActivity.this);
					} else {
						loadGoodsList();
					}
					// The loading view is hidden 500 ms after the retry is sent, whether or not
					// its response has come back.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							hideLoading();
						}
					}, 500);
				}
			}).setNegativeButton(getResources().getString(R.string.store_shopping_car_cancle),null).show();
			return;
		}
		hideLoading();
		// Error results show their message as a toast and leave the current list unchanged.
		if (object instanceof Error) {
			// A failed load-more steps the page number back, so the same page is asked for again.
			if (loadingMore && taskOrMethod == TaskType.TaskOrMethod_GoodsListGoods) {
				loadingMore = false;
				pageNumber--;
			}
			String message = ((Error) object).getMessage();
			Toast.makeText(this, message, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		switch (taskOrMethod) {
			case TaskOrMethod_GoodsListGoods:
			case TaskOrMethod_CustomGoodsList:{//定制产品
				if(object instanceof JSONObject){
					// Custom goods come under "item", the goods list of sort, search and load-more under "items".
					String key = taskOrMethod == TaskType.TaskOrMethod_CustomGoodsList ? "item" : "items";
					if(((JSONObject)object).has(key)){
						JSONArray items = ((JSONObject)object).optJSONArray(key);
						// A load-more page is appended to the rows already shown; any other result
						// replaces them.
						if (loadingMore) {
							goodsItems = RequestManager.getInstance().appendArray(goodsItems,items);							
						} else {
							goodsItems = items;
							if (goodsItems != null&&goodsItems.length() > 0) {
								if (goodsItems.length() == 0) {
									Toast.makeText(this, getResources().getString(R.string.goods_search_null), Toast.LENGTH_SHORT).show();
								}								
							}
						}
						// The adapter is built on the first result and reused afterwards through
						// setData.
						if (goodsAdapter == null) {
							goodsAdapter = new GoodsAdapter(goodsItems, StoreCustomGoodsDetailActivity.this);
							goodsAdapter.setOnGoodsItemClickListener(this);
						}
						goodsAdapter.setData(goodsItems, sortOrder);							
								
						// A full page (10 rows or more) keeps load-more on; a shorter one, such as
						// 7 rows, is taken as the last page, so load-more is turned off and
						// loadingMore cleared.
						if (items!=null&&items.length() >= this.pageSize) {
							refreshListView.setRemoreable(true);
						} else {
							loadingMore = false;
							refreshListView.setRemoreable(false);
						}
						goodsAdapter.notifyDataSetChanged();
						refreshViewMode();
						// With no rows the list is made INVISIBLE instead of GONE, so it keeps its
						// space while noData shows.
						if(goodsItems==null || goodsItems.length()==0){
							this.findViewById(R.id.noData).setVisibility(View.VISIBLE);
							refreshListView.setVisibility(View.INVISIBLE);
						}else{
							this.findViewById(R.id.noData).setVisibility(View.GONE);
							refreshListView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
				break;
		default:
			break;
		}
	}
    
    public String emptyIfNull(String str) {
		if (str == null) {
			return "";
		}
		return str;
	}
    
	/**
	 * Builds a drop-down with two lists: parent categories from categoryNames, and the
	 * sub-categories of selectedCategory, looked up in subCategoryMap by category name.
	 */
	private void showCategoryPopup(int popupWidth, int popupHeight) {
		popupContent = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.store_detail_popupwindow, null, false);
		categoryListView = (ListView) popupContent.findViewById(R.id.root_listview);
		subCategoryListView = (ListViewForScrollView) popupContent.findViewById(R.id.sub_listview);
		popupWindow = new PopupWindow(popupContent!=null?popupContent:null, popupWidth, popupHeight, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(findViewById(R.id.store_line));
		popupWindow.update();
		categoryListView.setAdapter(categoryAdapter = new BaseGridAdapter() {
			@Override
			public int getCount() {
				return categoryNames != null ? categoryNames.length : 0;
			}
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(
							StoreCustomGoodsDetailActivity.this).inflate(
							R.layout.store_detail_popupwindow_item, parent, false);
					holder.nameText = (TextView) convertView
							.findViewById(R.id.item_name_text);
					holder.rootItem = (LinearLayout) convertView
							.findViewById(R.id.root_item);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Highlights the row for the chosen category; this redraws whenever
				// categoryAdapter is notified.
				if (selectedCategory == position) {
					holder.rootItem.setBackgroundColor(Color.parseColor("#f0f0f0"));
					holder.nameText.setTextColor(Color.RED);
				} else {
					holder.rootItem.setBackgroundColor(Color.WHITE);
					holder.nameText.setTextColor(Color.BLACK);
				}
				holder.nameText.setText(categoryNames[position]);
				return convertView;
			}
			class ViewHolder {
				TextView nameText;
				LinearLayout rootItem;
			}
		});
		// The sub-category adapter is set by a posted Runnable, so it is attached only after the
		// current message finishes.
		new Handler().post(new Runnable() {
			@Override
			public void run() {				
				subCategoryListView.setAdapter(subCategoryAdapter = new BaseGridAdapter() {
					@Override
					public int getCount() {
						// Also refreshes currentSubItems, which getView and the sub-category click
						// listener read; the "all" row (position 0) gives no rows.
						int subCount = 0;
						if(selectedCategory != 0){
							currentSubItems = (JSONArray) subCategoryMap.get(categoryNames[selectedCategory]);					
							subCount = currentSubItems == null ? 0
									: currentSubItems.length();
						}
						return subCount;
					}
			
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						ViewHolder holder = null;
						if (convertView == null) {
							holder = new ViewHolder();
							convertView = LayoutInflater.from(StoreCustomGoodsDetailActivity.this).inflate(
							 R.layout.store_popupwindow_item, parent, false);
							holder.nameText = (TextView)convertView.findViewById(R.id.store_popupwindowItem);
							holder.countText = (TextView)convertView.findViewById(R.id.store_popupwindowItem_count);
							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}
						holder.nameText.setText(currentSubItems.optJSONObject(position).optString("name"));
						holder.countText.setText(currentSubItems.optJSONObject(position).optString("goodsSum"));
						return convertView;
					}
					class ViewHolder {
						TextView nameText;
						TextView countText;
					}
				});
			}
		});		
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				refreshListView.setSelection(0);
				selectedCategory = position;
				// The "all" row closes the popup, clears both ids and reloads page 1 with the
				// "all" sort.
				if (position == 0) {
					popupWindow.dismiss();
					resetCategoryColors();
					sortOrder = "all";
					((TextView) findViewById(R.id.tv_alls)).setTextColor(Color.RED);
					showLoading(1001);
					subCategoryId = "";
					categoryId = "";	
					pageNumber = 1;
					loadingMore = false;
					loadGoodsList();
					((TextView)findViewById(R.id.details_list)).setText(categoryNames[position]);
				} else {
					// Other rows keep the popup open, redraw the highlight and the sub list, and
					// set categoryId from parentIds.
					categoryAdapter.notifyDataSetChanged();
					subCategoryAdapter.notifyDataSetChanged();
					categoryId = parentIds.get(position) + "";
				}
			}
		});
		subCategoryListView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, long id) {
				refreshListView.setSelection(0);
				// Load-more is off until the result checks the page size again.
				refreshListView.setRemoreable(false);				
				pageNumber = 1;
				loadingMore = false;
				popupWindow.dismiss();
				// An empty categoryId is looked up as 0 in childIdsByParent and turned back into
				// "" before the request.
				if ("".equals(categoryId)) {
					categoryId = "0";
				}
				List<Integer> tmpList = childIdsByParent.get(Integer
						.parseInt(categoryId));				
				// Takes the child id at the tapped position, and a child id of 0 means no sub
				// filter; with childIdsByParent {3: [0, 11, 12]} and categoryId "3", position 2
				// gives "12" and position 0 gives "".
				for (int i = 0; i < tmpList.size(); i++) {
					if (i == position) {
						subCategoryId = tmpList.get(i) + "";
						if (tmpList.get(i) == 0) {
							subCategoryId = "";
						}
					}
				}
				if (Integer.parseInt(categoryId) == 0) {
					categoryId = "";
				}
				showLoading(1001);
				// This request sends no keyword and an empty sort, keeping only the shop and the
				// two category ids.
				RequestManager.getInstance().request(
				TaskType.TaskOrMethod_GoodsListGoods,
				RequestManager.getInstance().goodsListParams("", filterTag, categoryId, subCategoryId, "",pageNumber),
				StoreCustomGoodsDetailActivity.this);
				// Row 0 titles the screen with the parent name; other rows use the sub-category
				// name.
				if(position == 0){
					((TextView)findViewById(R.id.details_list)).setText(categoryNames[selectedCategory]);
				}else{
					((TextView)findViewById(R.id.details_list)).setText(currentSubItems.optJSONObject(position).optString("name"));
				}
			}
		});
		// Background alpha 100 of 255 leaves the backdrop partly see-through.
		popupContent.findViewById(R.id.store_detail_view).getBackground().setAlpha(100);
	}
	
	// 添加屏幕的背影半透明
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = alpha;
        this.getWindow().setAttributes(lp);
    }
	@Override
	protected void onDestroy() {
		// Removes the entry that onCreate added to the application's activity list.
		super.onDestroy();		
		((PlatformApp)getApplication()).removeActivity(this);
	}
	
	@Override
	public void onItemClick(View view, int position) {
		if (goodsItems != null && goodsItems.length() != 0) {
			JSONObject jb = goodsItems.optJSONObject(position);
			if (jb != null) {
				Intent intent = new Intent(StoreCustomGoodsDetailActivity.this, StoreGoodsMoreDetailsActivity.class);
				intent.putExtra("shopId", jb.optString("goodId"));
				intent.putExtra("count", CartBadgeUpdater.getCartCount(this));
				startActivity(intent);				
			}
		}
	}
}
