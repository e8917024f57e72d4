/*
 * Base for mall screens with a pull-to-refresh list. onCreate swaps in the shared layout, wires
 * the pull gesture to the subclass's refreshListener, lets the subclass add its header, and begins
 * a refresh. taskFinished stops the refresh indicator and sets mTask_error for null, Exception,
 * Error or String results. Subclasses call super and return when mTask_error is set. The cart
 * badge is refreshed on every resume.
 */
package com.zc.hsxy.mall;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.LoginActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.store.activity.StoreSearchActivity;
import com.zc.hsxy.store.activity.StoreShoppingCarActivity;

/**
 * 商城主页
 * 
 */
public abstract class MallPullBaseActivity extends BaseActivity
{
	protected PullToRefreshListView mListView ;
	/**
	 * True after the last result was null or an error; reset at the start of each taskFinished.
	 */
	protected boolean mTask_error ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainLayout.removeAllViews() ;
		setContentView(R.layout.activity_fair_home) ;
		initListView() ;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Refreshes the badge so the count stays current after the cart is changed on another
		// screen.
		setShopCarNum() ;
	}
	
	private void initListView()
	{
		mListView = (PullToRefreshListView) findViewById(R.id.pullto_listview) ;
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() 
			{
				refreshListener() ;
			}
		});
		// The header is added before setAdapter, since the list's only content is this header.
		getHeaderView() ;
		// An empty adapter: every row of content sits in the subclass header.
		mListView.setAdapter(new ContentAdapter());
		mListView.setBackgroundColor(Color.WHITE) ;
		mListView.setRemoreable(false);
		mListView.startRefresh();
	}
	
	/**
	 * 列表item的占位view
	 */
	protected abstract void getHeaderView() ;
	
	protected abstract void refreshListener() ;
	
	/**
	 * Shows the badge with the saved count only when the user is logged in and the count is
	 * nonzero, otherwise hides it. A layout without tv_shopcar_num makes findViewById return null,
	 * and the resulting exception is caught and logged.
	 */
	protected void setShopCarNum()
	{
		if(mMainLayout==null)
		{
			return ;
		}
		if(DataLoader.getInstance().isLogin() && SharedPreferenceHandler.getShopcarNum(MallPullBaseActivity.this)!=0)
		{
			try
			{
				mMainLayout.findViewById(R.id.tv_shopcar_num).setVisibility(View.VISIBLE) ;
				((TextView)mMainLayout.findViewById(R.id.tv_shopcar_num)).setText(""+SharedPreferenceHandler.getShopcarNum(MallPullBaseActivity.this)) ;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else
		{
			try 
			{
				mMainLayout.findViewById(R.id.tv_shopcar_num).setVisibility(View.GONE) ;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isCancel)
	{
		super.taskFinished(taskType, result, isCancel);
		if(mListView!=null)
		{
			mListView.complete() ;
		}
		
		// Cleared on each call so an earlier failure does not block a later good result.
		mTask_error = false ;
		if(result==null)
		{
			mTask_error = true ;
			return ;
		}
		
		try 
		{
			if(result instanceof Exception)
			{
				Toast.makeText(MallPullBaseActivity.this, ((Exception)result).getMessage(), Toast.LENGTH_SHORT).show();
				mTask_error = true ;
				return ;
			}
			if(result instanceof Error)
			{
				Toast.makeText(MallPullBaseActivity.this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				mTask_error = true ;
				return ;
			}
			// A String result is treated as an error message and shown as it is.
			if(result instanceof String)
			{
				Toast.makeText(MallPullBaseActivity.this, (String)result, Toast.LENGTH_SHORT).show();
				mTask_error = true ;
				return ;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 点击监听
	 * @param v
	 */
	public void onUnlinkLifeBarClick(View v)
	{
		switch(v.getId())
		{
		case R.id.group_shop_search:
			startActivity(new Intent(MallPullBaseActivity.this , StoreSearchActivity.class)) ;
			break ;
		case R.id.group_shopcar_num: {
			// The cart needs a login; otherwise the login screen slides in from the bottom.
			if(DataLoader.getInstance().isLogin())
			{
				startActivity(new Intent(MallPullBaseActivity.this, StoreShoppingCarActivity.class)) ;
			}else
			{
				startActivity(new Intent(MallPullBaseActivity.this, LoginActivity.class)) ;
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out) ;
			}
			break ;
		}
		case R.id.mall_back:
			finish() ;
			break ;
		}
	}
}
