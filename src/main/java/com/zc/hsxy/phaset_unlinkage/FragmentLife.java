/*
 * Shows the life or mall home page, whose content sections are drawn by a header view placed on a
 * pull-to-refresh list. Pull-down, the initial startRefresh, refreshEasyBuyAndUseMarket and a
 * type-2 event each send the mall-home request with no parameters. taskFinished stores each
 * section of the JSON reply in its own field, and updataPageData then hands every stored section
 * to the header view and notifies the adapter. The top bar opens search or the shopping cart, and
 * a cart badge follows a count saved in shared preferences.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elmevia.EventFragment;
import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.EventMessage;
import com.model.NewPhaseMessageManager;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.UIHelper;
import com.util.ContentAdapter;
import com.zc.hsxy.R;
import com.zc.hsxy.store.activity.StoreSearchActivity;
import com.zc.hsxy.store.activity.StoreShoppingCarActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/*
* 
* @describe：生活         
*/
public class FragmentLife extends EventFragment implements View.OnClickListener{
	//数据对象
	JSONObject mDataObj;
	
	
	/**
	 * Header that draws every section of the page; it is hidden until the first mall-home reply
	 * arrives.
	 */
	LifeHeaderView mLifeHeaderView;
	//好店推荐Banner 
	JSONArray mBannerList;
	//商品分类type 
	JSONArray mGoodsType;
	// 好店推荐分类type
	private JSONObject mRecommendType;
	
	//自定义数据
	private JSONArray mCustomGoodsList;
	
	//获取首页推荐
	JSONArray  mGroupBuyingList;
	//获取二手市场
	JSONArray  mSecondHandList;
	//获取好店
	private JSONArray  mHotShopList; 
	//获取轮播图
	JSONArray  mModuleList;
	//获取店铺
	JSONArray  mShopList;
	// 商品列表
	JSONArray mGoodsList;
	
	@Override
	protected void eventHandle(EventMessage msg) {
		// 登录或都退出刷新页面
		if(msg.getType() == 2){
			// Reloads at once and also marks the page so onResume redraws it from the stored data.
			refreshDataSource();
			//强制刷新页面
			updataForce = true;
		}
	}
	
	/**
	 * Sends the mall-home request with no parameters; there is no paging, and the whole page comes
	 * back in one reply.
	 */
	public void refreshDataSource(){
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_MallHomeHome, null, this);
	}
	
	private void initListView(){
		//初始化下拉框
		mListView = (PullToRefreshListView) mMainLayout.findViewById(R.id.pullto_listview);
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				//刷新数据
				refreshDataSource();
			}
		});
		mLifeHeaderView = new LifeHeaderView(mActivity);
		// Kept hidden until taskFinished receives the first mall-home reply.
		mLifeHeaderView.setVisibility(View.GONE);
		mListView.addHeaderView(mLifeHeaderView);
		mListView.setAdapter(new ContentAdapter());
		// Load-more is switched off, and nothing in this class turns it back on.
		mListView.setRemoreable(false);
		//获取兼职和二手市场数据
		mListView.startRefresh();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_unlinkage_life);
		
		// Both top-bar buttons are looked up inside the group_topbar layout and routed to onClick.
		View view = mMainLayout.findViewById(R.id.group_topbar);
		view.findViewById(R.id.group_shopcar_num).setOnClickListener(this);
		view.findViewById(R.id.group_shop_search).setOnClickListener(this);
		
		initListView();
	} 
	
	@Override
	public void onResume() {
		super.onResume();
		// 设置数量
		setShopCarNum();
		//强制刷新页面
		if(updataForce){
			updataForce = false;
			//强制刷新页面
			updataPageData();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.group_shop_search:
			startActivity(new Intent(mActivity, StoreSearchActivity.class));
			break;
		case R.id.group_shopcar_num:
			// The cart needs a login; without one the login screen is shown instead.
			if(DataLoader.getInstance().isLogin())
				startActivity(new Intent(mActivity, StoreShoppingCarActivity.class));
			else{
				UIHelper.presentLoginActivity(mActivity);
				return;
			}
			break;
		default:
			break;
		}
	}
	
	// 设置购物车的数量
	private void setShopCarNum(){
		// The badge shows only when the user is logged in and the saved count is non-zero. For
		// example, logged in with a count of 3 shows 3, while a count of 0 or a logged-out user
		// hides it.
		if(mMainLayout != null){
			if (DataLoader.getInstance().isLogin()
					&& SharedPreferenceHandler.getShopcarNum(mActivity) != 0) {
				try {
					mMainLayout.findViewById(R.id.tv_shopcar_num)
							.setVisibility(View.VISIBLE);
					((TextView) mMainLayout.findViewById(R.id.tv_shopcar_num))
							.setText(SharedPreferenceHandler
									.getShopcarNum(mActivity) + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					mMainLayout.findViewById(R.id.tv_shopcar_num)
							.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// 刷新兼职和二手市场的数据
	public void refreshEasyBuyAndUseMarket(){
		// Reloads the whole mall-home page by starting the list's pull-to-refresh, which calls
		// refreshDataSource.
		mListView.startRefresh();
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object result, boolean notifyUI) {
		// Every result ends the pull animation and the dialog. A null result stops there, and an
		// Exception, Error or String result is shown as a toast and stops too.
		super.taskFinished(taskType, result, notifyUI);
		//完成下拉
		if(mListView != null)
			mListView.complete();
		removeDialogCustom();
		
		if (result == null) {
			return;
		}
		try {
			if (result instanceof Exception) {
				Toast.makeText(mActivity, ((Exception) result).getMessage(),
						Toast.LENGTH_SHORT).show();
				return;
			}else if (result instanceof Error) {
				Toast.makeText(mActivity, ((Error) result).getMessage(),
						Toast.LENGTH_SHORT).show();
				return;
			} else if(result instanceof String){
				Toast.makeText(mActivity,(String)result,
						Toast.LENGTH_SHORT).show();
				
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(taskType == TaskType.TaskOrMethod_MallHomeHome){
			// The header is made visible even when the reply is not JSON, so data stored earlier
			// stays on screen.
			if(mLifeHeaderView != null)
				mLifeHeaderView.setVisibility(View.VISIBLE);
			//首页数据
			if(result instanceof JSONObject){
				mDataObj = (JSONObject) result;
				// The cart count from the reply, 0 if absent, is saved for the badge and also sent
				// out as a type-3 message with the same value.
				SharedPreferenceHandler.saveShopcarNum(mActivity, mDataObj.optInt("count", 0));
				NewPhaseMessageManager.getInstance().sendMessage(3,mDataObj.optInt("count", 0));
				// Each section is overwritten only when its key is present, so a reply that lacks
				// a key keeps that section's earlier value.
				if(mDataObj.has("banner")){
					mBannerList = mDataObj.optJSONArray("banner");
				}
				if(mDataObj.has("recommendType")){
					mRecommendType = mDataObj.optJSONObject("recommendType");
				}
				if(mDataObj.has("HotShopList")){
					mHotShopList = mDataObj.optJSONArray("HotShopList");
				}
				if(mDataObj.has("groupBuying")){
					mGroupBuyingList = mDataObj.optJSONArray("groupBuying");
				}
				if(mDataObj.has("secondHand")){
					mSecondHandList = mDataObj.optJSONArray("secondHand");
				}
				if(mDataObj.has("module")){
					mModuleList = mDataObj.optJSONArray("module");
				}
				if(mDataObj.has("shopList")){
					mShopList = mDataObj.optJSONArray("shopList");
				}
				if(mDataObj.has("goodsList")){
					mGoodsList = mDataObj.optJSONArray("goodsList");
				}
				if(mDataObj.has("goodsType")){
					mGoodsType = mDataObj.optJSONArray("goodsType");
				}
				if(mDataObj.has("CustomGoodsList")){
					mCustomGoodsList = mDataObj.optJSONArray("CustomGoodsList");
				}
			}
			
			//设置店铺数量
			setShopCarNum();
			// The badge is updated from the count just saved, and then all sections are redrawn.
			updataPageData();
		}
	}
	
	/**
	 * Pushes the stored sections into the header. mGoodsType goes to three setters: the banner,
	 * the recommend type and the module type data.
	 */
	private void updataPageData(){
		if(mLifeHeaderView != null){
			
			mLifeHeaderView.setBannerList(mBannerList,mGoodsType);
			
			mLifeHeaderView.setRecommendType(mRecommendType, mGoodsType);
			
			mLifeHeaderView.setGroupBuyingList(mGroupBuyingList);
			
			// The custom goods title is read straight from the last reply, and is empty when no
			// reply has arrived yet.
			mLifeHeaderView.setCustomGoodsView(mCustomGoodsList, mDataObj != null ? mDataObj.optString("CustomTypeName") : "");
			
			mLifeHeaderView.setHotShopList(mHotShopList);
			
			mLifeHeaderView.setSecondHandList(mSecondHandList);
			
			mLifeHeaderView.setLifeShopList(mShopList);
			
			mLifeHeaderView.setModuleViewTypeData(mGoodsType);
			
			mLifeHeaderView.setModuleViewData(mModuleList);
			
			mLifeHeaderView.setGoodsList(mGoodsList);
		}
		// The cast and notify are wrapped so that a different adapter type only logs a stack
		// trace.
		try{
			if(mListView != null && mListView.getAdapter() != null)
				((ContentAdapter)mListView.getAdapter()).notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
