/*
 * Mall home screen built on MallPullBaseActivity. A pull refresh calls refreshListener, which
 * requests the home data. taskFinished splits the JSON into banner, module, hot-shop, custom-goods
 * and goods-type arrays and hands them to the header view, which carries all visible content. The
 * header stays hidden until the first response that passes the base class's error check.
 */
package com.zc.hsxy.mall;

import android.os.Bundle;
import android.view.View;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.mall.view.FairHomeHeaderView;

import org.json.JSONArray;
import org.json.JSONObject;

public class FairHomeActivity extends MallPullBaseActivity 
{
	JSONObject mDataObj ;
	JSONArray mBannerList ;
	JSONArray mModuleList ;
	JSONArray mFineShopList ;
	JSONArray mGoodsList ;
	JSONArray mGoodsType ;
	FairHomeHeaderView mHeaderView ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void refreshListener()
	{
		// Sent with no parameters; the reply reaches taskFinished.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrderMethod_MallHomeCulture, null, this);
	}
	@Override
	protected void getHeaderView()
	{
		// The base class calls this before setting the list adapter, which older ListView versions
		// require for header views.
		mHeaderView = new FairHomeHeaderView(FairHomeActivity.this) ;
		mHeaderView.setVisibility(View.GONE);
		mListView.addHeaderView(mHeaderView) ;
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isCancel)
	{
		super.taskFinished(taskType, result, isCancel);
		// mTask_error is set by the base class, so null or error results stop here without
		// touching the header.
		if(mTask_error)
		{
			return ;
		}
		switch(taskType)
		{
			case TaskOrderMethod_MallHomeCulture: {
				if(mHeaderView!=null && mHeaderView.getVisibility() == View.GONE)
				{
					mHeaderView.setVisibility(View.VISIBLE);
				}
				// All arrays are reset before parsing, so a key missing from this response leaves
				// its section null rather than showing the previous data.
				clearData() ;
				if(result instanceof JSONObject)
				{
					mDataObj = (JSONObject)result ;
					if(mDataObj.has("banner"))
					{
						mBannerList = mDataObj.optJSONArray("banner") ;
					}
					if(mDataObj.has("module"))
					{
						mModuleList = mDataObj.optJSONArray("module") ;
					}
					if(mDataObj.has("HotShopList"))
					{
						mFineShopList = mDataObj.optJSONArray("HotShopList") ;
					}
					if(mDataObj.has("CustomGoodsList"))
					{
						mGoodsList = mDataObj.optJSONArray("CustomGoodsList") ;
					}
					if(mDataObj.has("goodType"))
					{
						mGoodsType = mDataObj.optJSONArray("goodType") ;
					}
				}
				// The cart badge is refreshed after each load as well as on resume.
				setShopCarNum();
				if(mHeaderView != null)
				{
					// The goods-type array is passed to both the banner and module sections along
					// with their own data.
					mHeaderView.setBannerList(mBannerList, mGoodsType) ;
					mHeaderView.setModuleViewData(mModuleList, mGoodsType) ;
					mHeaderView.setFineShopViewData(mFineShopList) ;
					mHeaderView.setCulturalViewData(mGoodsList) ;
				}
				break ;
			}
		}
	}
	
	private void clearData()
	{
		mBannerList = null ;
		mModuleList = null ;
		mFineShopList = null ;
		mGoodsList = null ;
		mGoodsType = null ;
	}
}
