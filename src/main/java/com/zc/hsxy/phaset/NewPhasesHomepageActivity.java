/*
 * Home-screen activity. It gets the menu bar JSON from a cached string or a network request and
 * hands it to loadHomeData as homeData. Its layout click handlers are forwarded to fragments[0] as
 * a FragmentPageList or to fragments[1] as a FragmentPersonPage, and only when that slot is
 * filled. onHomeResult receives the request result, toasts errors and reloads on success.
 */
package com.zc.hsxy.phaset;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.model.CartBadgeUpdater;
import com.model.RequestManager;
import com.model.TaskType;
import com.util.CommonUtils;
import com.zc.hsxy.PlatformApp;

import org.json.JSONObject;

/**
 * 新首页
 */

public class NewPhasesHomepageActivity extends NewPhasesHomepageBaseActivity {

	/**
	 * Uses the menu bar JSON cached under the "appMenuUpdate" config key; with no cache, it shows
	 * a loading dialog and requests it. A parse error also requests it, and loadHomeData still runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cache key is itself a config value, read under "appMenuUpdate".
		String menubarData = CartBadgeUpdater.getCachedString(this, RequestManager.getInstance().getConfig("appMenuUpdate"));
		if(CommonUtils.isEmpty(menubarData)){
			showLoadingDialog();
			RequestManager.getInstance().request(TaskType.TaskOrMethod_AppmenubarGetAppMenuBar, null, this);
		}else{
			try{
				homeData = new JSONObject(menubarData);
			}catch(Exception e){
				showLoadingDialog();
				RequestManager.getInstance().request(TaskType.TaskOrMethod_AppmenubarGetAppMenuBar, null, this);
			}
			loadHomeData();
		}
	}
	
	/**
	 * Assumes slot 1 always holds a FragmentPersonPage; the cast fails for any other type.
	 */
	public void onPersonPageClick(View view){
		if(fragments[1] != null)
		((FragmentPersonPage)fragments[1]).onPersonPageClick(view);
	}
	
	/**
	 * 新首页顶部tabbar点击事件
	 * @param view
	 */
	public void onNewPhaseTabBarClick(View view) {
    	if(fragments[0] != null)
    		((FragmentPageList)fragments[0]).onNewPhaseTabBarClick(view);
	}
	
	public void onEnrolClick(View view){
    	if(fragments[0] != null)
    		((FragmentPageList)fragments[0]).onEnrolClick(view);
    }

	@Override
	protected void onResume() {
		super.onResume();
		((PlatformApp)getApplication()).isBackground = false;
		RequestManager.getInstance().setContext(this);
	}

	@Override
	public void onHomeResult(TaskType who, Object result, boolean isfake) {
		// The loading dialog is dismissed for every result, whether or not a dialog was shown.
		super.onHomeResult(who, result, isfake);
		dismissLoadingDialog();
		// Exception, Error and String results are shown as a short toast. Only a JSONObject from
		// the menu bar request replaces homeData and reloads the page.
		if (result != null) {
			if (result instanceof Exception) {
				Toast.makeText(this,
						((Exception) result).getMessage(), Toast.LENGTH_SHORT)
						.show();
			} else if (result instanceof Error) {
				Toast.makeText(this, ((Error) result).getMessage(),
						Toast.LENGTH_SHORT).show();
			} else if (result instanceof String) {
				Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
			} else {
				switch (who) {
				case TaskOrMethod_AppmenubarGetAppMenuBar:
					// 获取首页数据
					if (result instanceof JSONObject) {
						homeData = (JSONObject) result;
						loadHomeData();
					}
					break;
				}
			}
		}
	}
}
