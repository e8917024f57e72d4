/*
 * Hosts a tabbed page whose tabs come from a JSON list of columns. setData stores the columns and
 * sizes the pages array, then onCreate builds the ViewPager and binds the tab strip to it. A
 * Handler registered with CartBadgeNotifier reacts to tab changes, cart counts and jump requests.
 * Each column's parentcode picks a channel type and its code picks a column code; the adapter's
 * getItem and the handler both use these to lazily fill the shared pages array with the matching
 * fragment. The handler also switches the top bar per channel type and shows or hides the cart
 * badge, and onDestroy unregisters it.
 */
package com.zc.hsxy.phaset;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.priledor.qrcode.QRcodeCaptureActivity;
import com.model.CartBadgeNotifier;
import com.model.CartBadgeUpdater;
import com.model.RequestManager;
import com.model.TaskType;
import com.util.CommonUtils;
import com.zc.hsxy.LoginActivity;
import com.zc.hsxy.MyClassmateHobbyGroupFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.SearchActivity;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.phaset.channel.ChannelMapper;
import com.zc.hsxy.phaset.channel.ChannelType;
import com.zc.hsxy.store.StoreSearchActivity;
import com.zc.hsxy.store.StoreShoppingCarActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPageList extends BaseFragment {

    ViewPager viewPager;
    PagerSlidingTabStrip tabStrip;
    FragmentManager fragmentManager;
    ViewPagerAdapter pagerAdapter;
    Fragment currentFragment;
    /**
     * One slot per column, indexed like columns. Filled lazily by getItem and by the handler, so
     * both hand out the same instance for a position.
     */
    Fragment[] pages;
	Handler messageHandler;
	FragmentTransaction transaction;
    JSONArray channels;     // 栏目类型
    JSONArray columns;      // 栏目信息
    JSONObject pageConfig;
    ArrayList<Integer> columnIndexes = new ArrayList<Integer>();
    /**
     * Type last applied to the top bar; updateTopBar compares against it to skip repeated view
     * changes.
     */
    ChannelType channelType = ChannelType.ChannelType_1;  //当前栏目类型
    /**
     * Index into columns and pages of the selected tab. Set by message 1 and read by onResume,
     * onEnrolClick and setupTabs.
     */
    int currentIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newphase_homepage_fragment_listpage);
		// Pages are support-library fragments, so the host activity is cast to FragmentActivity to
		// reach its support fragment manager.
		fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
		// Must run before setupTabs, because setupTabs binds the tab strip to viewPager and would
		// otherwise get null.
		setupViewPager();
		setupTabs();
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.obj must be an Object[]; a null or empty array is ignored for every message
                // code.
                Object[] obj = (Object[]) msg.obj;
                if (obj != null && obj.length != 0) {
                    switch (msg.what) {
                        // Message 1: obj[0] is the selected column index, and obj[1] is a Boolean
                        // telling whether the pager must also be moved there without animation.
                        case 1:
                            currentIndex = (Integer) obj[0];
                        	// With no columns the index is still stored, but nothing else happens.
                        	if(columns == null || columns.length() == 0)
                        		break;
                        	if((Boolean)obj[1])
                        		viewPager.setCurrentItem(currentIndex, false);
        					// channel comes from the same index as pages, so the fragment handled
        					// below occupies the slot getItem returns for this position.
        					JSONObject channel = columns.optJSONObject(currentIndex);
        					String channeltypecode = channel.optString("parentcode");
        					updateTopBar(channeltypecode);
        					String code = channel.optString("code");
        					switch(ChannelMapper.getChannelType(channeltypecode)){
        	            		case ChannelType_1:
        	            			// Reuses the existing page when present, otherwise creates it.
        	            			// It then pushes the column JSON into the page and calls
        	            			// onResume directly so the page refreshes for the newly
        	            			// selected column.
        	            			if(pages[currentIndex] == null)
        	    						pages[currentIndex] = new FragmentInformation();
        	            			((FragmentInformation)pages[currentIndex]).setColumnData(channel);
        		    				((FragmentInformation)pages[currentIndex]).onResume();
        	            			break;
        	            		case ChannelType_2:
        	            			// 校园
        	        				switch(ChannelMapper.getColumnCode(code)){
        	            				case ColumnCode_hall:
        	            					if(pages[currentIndex] == null)
        	        							pages[currentIndex] = new FragmentHall();
        	            					((FragmentHall)pages[currentIndex]).setColumnData(channel);
        	        				    	((FragmentHall)pages[currentIndex]).onResume();
        	            					break;
        	            				case ColumnCode_serve:
        	            					if(pages[currentIndex] == null)
        	        							pages[currentIndex] = new FragmentServices();
        	            					((FragmentServices)pages[currentIndex]).setColumnData(channel);
        	        				    	((FragmentServices)pages[currentIndex]).onResume();
        	            					break;
        	            				case ColumnCode_enrol:
        	            					if(pages[currentIndex] == null)
        	        							pages[currentIndex] = new FragmentEnrol();
        	            					((FragmentEnrol)pages[currentIndex]).setColumnData(channel);
        	            					((FragmentEnrol)pages[currentIndex]).onResume();
        	            					break;
        	            				case ColumnCode_graduate:
        	            					// TestFragment gets no column data and no onResume
        	            					// call.
        	            					if(pages[currentIndex] == null)
        	        							pages[currentIndex] = new TestFragment();
        	            					break;
										default:
	            							if(pages[currentIndex] == null)
        	        							pages[currentIndex] = new FragmentServices();
        	            					((FragmentServices)pages[currentIndex]).setColumnData(channel);
	        				    			((FragmentServices)pages[currentIndex]).onResume();
	        				    			break;
        	            			}
        	            			break;
        	            		case ChannelType_3:
        	            			// 华商街
        	        				switch(ChannelMapper.getColumnCode(code)){
        	            				case ColumnCode_huashangjie:
        	            					if(pages[currentIndex] == null)
        	        							pages[currentIndex] = new FragmentHSStreet();
        	            					((FragmentHSStreet)pages[currentIndex]).setColumnData(channel);
        	        				    	((FragmentHSStreet)pages[currentIndex]).onResume();
        	            					break;
											default:
												if(pages[currentIndex] == null)
		        									pages[currentIndex] = new FragmentHSStreet();
		        								((FragmentHSStreet)pages[currentIndex]).setColumnData(channel);
		        					    		((FragmentHSStreet)pages[currentIndex]).onResume();
		        					    		break;
        	            			}
        	            			break;
        	            		case ChannelType_4:
    	            				// 同学
    	        					switch(ChannelMapper.getColumnCode(code)){
    		            				case ColumnCode_casual:
    		            					if(pages[currentIndex] == null)
    		        							pages[currentIndex] = new FragmentSchoolmateHomepage();
    		            					((FragmentSchoolmateHomepage)pages[currentIndex]).setColumnData(channel);
    		        				    	((FragmentSchoolmateHomepage)pages[currentIndex]).onResume();
    		            					break;
    		            				case ColumnCode_activity:
    		            					if(pages[currentIndex] == null)
    		        							pages[currentIndex] = new FragmentSchoolmateActivity();
    		            					((FragmentSchoolmateActivity)pages[currentIndex]).setColumnData(channel);
    		        				    	((FragmentSchoolmateActivity)pages[currentIndex]).onResume();
    		            					break;
    		            				case ColumnCode_community:
    		            					if(pages[currentIndex] == null)
    		        							pages[currentIndex] = new FragmentSchoolmateCommunity();
    		            					((FragmentSchoolmateCommunity)pages[currentIndex]).setColumnData(channel);
    		        				    	((FragmentSchoolmateCommunity)pages[currentIndex]).onResume();
    		            					break;
    		            				case ColumnCode_plate:
    		            					if(pages[currentIndex] == null)
    		        							pages[currentIndex] = new MyClassmateHobbyGroupFragment();
    		            					((MyClassmateHobbyGroupFragment)pages[currentIndex]).setColumnData(channel);
    		        				    	((MyClassmateHobbyGroupFragment)pages[currentIndex]).onResume();
    		            					break;
										default:
											if(pages[currentIndex] == null)
	        									pages[currentIndex] = new FragmentSchoolmateHomepage();
	        								((FragmentSchoolmateHomepage)pages[currentIndex]).setColumnData(channel);
	        					    		((FragmentSchoolmateHomepage)pages[currentIndex]).onResume();
	        					    		break;
    	            				}
    	        					break;
        	            		// Any other channel type, including ChannelType_5, gets a
        	            		// TestFragment, matching what getItem creates for ChannelType_5.
        	            		default:
        	            			if(pages[currentIndex] == null)
    									pages[currentIndex] = new TestFragment();
        	            			break;
        	            	}
                            // Tells the CartBadgeNotifier handlers, with message 0, which channel
                            // type is now shown.
                            CartBadgeNotifier.getInstance().sendMessage(0, channeltypecode);
                            break;
                        // Message 3: obj[0] is a cart count. The badge is hidden unless the user
                        // is logged in and the count is a non-zero Integer.
                        case 3:
					    	if (RequestManager.getInstance().isLoggedIn() && (obj[0] != null) && obj[0] instanceof Integer && (Integer) obj[0] != 0) {
					    		try{
					    			f_visible();
					    		}catch (Exception e) {
									e.printStackTrace();
								}
					        } else {
					        	rootView.findViewById(R.id.tv_shopcar_num).setVisibility(View.GONE);
					        }
					    	break;
                        // Message 4 selects the tab of the first column whose code equals
                        // ColumnCode_plate, ignoring case. Selecting through the strip also moves
                        // the bound pager; with no match nothing changes.
                        case 4:
                            // 切换到对应栏目
                        	if(columns == null || columns.length() == 0)
        						break;
        					for(int i = 0; i < columns.length(); i++){
        						JSONObject obj1 = columns.optJSONObject(i);
        						String code1 = obj1.optString("code");
        						if(!CommonUtils.isEmpty(code1) && code1.equalsIgnoreCase("ColumnCode_plate")){
                                	if(tabStrip!= null)
                                		tabStrip.setItem(i);
                                	break;
                                }
        					}
                            break;
                    }
                }
            }

            private void f_visible() {
            }
        };
        // Registered only after the handler exists; onDestroy removes the same instance.
        CartBadgeNotifier.getInstance().addHandler(messageHandler);
	}
	
	/**
	 * Resets to the normal top bar, then per channel type shows either the logo or a channel name
	 * text, or swaps in the shop top bar. Because channelType starts as ChannelType_1, a first
	 * column of that type returns early and leaves the bar as the layout inflated it.
	 */
	private void updateTopBar(String channeltypecode){
		ChannelType ct = ChannelMapper.getChannelType(channeltypecode);
		if(channelType == ct)
			return;
		channelType = ct;
		rootView.findViewById(R.id.group_newphase_topbar_normal).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.group_newphase_topbar_shop).setVisibility(View.GONE);
		switch (ct) {
			case ChannelType_1:
				rootView.findViewById(R.id.view_logo).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.textview_channel_name).setVisibility(View.GONE);
				break;
			case ChannelType_2:
				rootView.findViewById(R.id.view_logo).setVisibility(View.GONE);
				rootView.findViewById(R.id.textview_channel_name).setVisibility(View.VISIBLE);
				((TextView)rootView.findViewById(R.id.textview_channel_name)).setText(R.string.channel_name_xiaoyuan);
				break;
			case ChannelType_3:
				rootView.findViewById(R.id.group_newphase_topbar_shop).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.group_newphase_topbar_normal).setVisibility(View.GONE);
				break;
			case ChannelType_4:
				rootView.findViewById(R.id.view_logo).setVisibility(View.GONE);
				rootView.findViewById(R.id.textview_channel_name).setVisibility(View.VISIBLE);
				((TextView)rootView.findViewById(R.id.textview_channel_name)).setText(R.string.channel_name_tongxue);
				break;
			default:
				break;
		}
	}
    
    /**
     * Forwards enrolment clicks only when the current page is a FragmentEnrol; other pages ignore
     * them.
     */
    public void onEnrolClick(View view){
    	if(pages[currentIndex] != null && pages[currentIndex] instanceof FragmentEnrol)
    		((FragmentEnrol)pages[currentIndex]).onEnrolClick(view);
    }
    
    /**
     * Dispatches top-bar clicks by view id: the QR scanner, search, a web page whose url is the
     * "operate" config value, the cart (or login first when logged out) and store search.
     */
    public void onNewPhaseTabBarClick(View view) {
        switch (view.getId()) {
            case R.id.group_newphase_qr:
                startActivity(new Intent(activity, QRcodeCaptureActivity.class));
                break;
            case R.id.group_newphase_search:
                startActivity(new Intent(activity, SearchActivity.class));
                break;
            case R.id.view_logo:
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", RequestManager.getInstance().getConfig("operate"));
                startActivity(intent);
                break;
            case R.id.group_shopcar_num:
                // 跳转购物车界面
                if (RequestManager.getInstance().isLoggedIn()) {
                    startActivity(new Intent(activity, StoreShoppingCarActivity.class));
                } else {
                    startActivity(new Intent(activity, LoginActivity.class));
                    activity.overridePendingTransition(R.anim.push_bottom_in,
                            R.anim.push_bottom_out);
                }
                break;
            case R.id.group_shop_search:
                startActivity(new Intent(activity, StoreSearchActivity.class));
                break;
        }
    }

	/**
	 * Always replaces pages, which drops earlier page instances. A null data object or missing or
	 * empty columns give one empty slot; otherwise there is one slot per column, so 5 columns give
	 * 5 slots. channels and columns keep their previous values when their keys are absent.
	 */
	public void setData(JSONObject data) {
		pages = new Fragment[1];
        if (data != null) {
            pageConfig = data;
            if (data.has("channels"))
                channels = data.optJSONArray("channels");
            if (data.has("columns"))
                columns = data.optJSONArray("columns");
            if (columns != null && columns.length() > 0)
                pages = new Fragment[columns.length()];
        }
	}
    
	/**
	 * Does nothing before setupTabs has created the strip.
	 */
	public void selectTab(int i){
		if(tabStrip != null)
			tabStrip.setItem(i);
	}

	/**
	 * Text colors are grey for normal tabs and red for the selected tab. The first page is
	 * pre-filled as FragmentInformation only when the first column is an information column.
	 * Any exception here, such as no columns, is ignored so the tabs are still bound.
	 */
	protected void setupTabs() {
		tabStrip = (PagerSlidingTabStrip)rootView.findViewById(R.id.view_pagersliding);
		tabStrip.setTextColors(Color.parseColor("#797979"), Color.parseColor("#de504f"));
		tabStrip.setData(columns);
		// 绑定viewpager到tabstrip上
		tabStrip.setViewPager(viewPager);
		try {

			// Only the page at currentIndex (0 at creation) is prepared here; the rest wait for
			// getItem or message 1.
			JSONObject channel = columns.optJSONObject(currentIndex);
			if (pages[currentIndex] == null && ChannelMapper.getChannelType(channel.optString("parentcode")) == ChannelType.ChannelType_1)
				pages[currentIndex] = new FragmentInformation();
			if (pages[currentIndex] instanceof FragmentInformation)
				((FragmentInformation) pages[currentIndex]).setColumnData(channel);
			// Announces the first column's channel type with message 0, just as message 1 does on
			// later tab changes.
			CartBadgeNotifier.getInstance().sendMessage(0, channel.optString("parentcode"));
		} catch (Exception e) {
		}
	}
 
	/**
	 * The adapter is created before anything calls setupTabs, so the strip reads a pager that
	 * already has its page count.
	 */
	protected void setupViewPager() {
		viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
		pagerAdapter = new ViewPagerAdapter(fragmentManager);
		viewPager.setAdapter(pagerAdapter);
		// 设置预加载页面个数为2，默认为1，只加载到相邻页面
		viewPager.setOffscreenPageLimit(2);
		// Converts 4 dp to pixels for the current screen. At density 2.0 this gives 8 and at 1.5
		// it gives 6; the int cast drops any fraction.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
	}
	
    @Override
    public void onResume() {
        super.onResume();
    	// Only the cart badge depends on the current column, so there is nothing to do without
    	// columns.
    	if(columns == null || columns.length() == 0)
    		return;
		// optJSONObject gives null when currentIndex is past the end of columns, for example after
		// setData shrinks the list.
		JSONObject channel = columns.optJSONObject(currentIndex);
		if(channel == null)
			return;
		String channeltypecode = channel.optString("parentcode");
		String code = channel.optString("code");
		// Only a ColumnCode_huashangjie column of ChannelType_3 touches the badge. It shows the
		// stored cart count when the user is logged in and the count is non-zero, and hides the
		// badge otherwise; other columns leave it as it is.
		switch(ChannelMapper.getChannelType(channeltypecode)){
    		case ChannelType_3:
    			// 华商街
				switch(ChannelMapper.getColumnCode(code)){
    				case ColumnCode_huashangjie:
				    	if (RequestManager.getInstance().isLoggedIn() && (CartBadgeUpdater.getShopCarCount(activity) != 0)) {
				    		try{
				    			rootView.findViewById(R.id.tv_shopcar_num).setVisibility(View.VISIBLE);
					    		((TextView) rootView.findViewById(R.id.tv_shopcar_num)).setText(CartBadgeUpdater.getShopCarCount(activity) + "");
				    		}catch (Exception e) {
								e.printStackTrace();
							}
				        } else {
				        	rootView.findViewById(R.id.tv_shopcar_num).setVisibility(View.GONE);
				        }
						break;
					default:
						break;
    			}
    			break;
    		default:
    			break;
    	}
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Stops the notifier from calling this fragment's handler after the fragment is gone.
    	CartBadgeNotifier.getInstance().removeHandler(messageHandler);
    }

	@Override
	public void onTaskResult(TaskType who, Object result, boolean isfake) {
		super.onTaskResult(who, result, isfake);
		
	}

	/**
	 * Reads columns and pages from the outer fragment on every call, so counts and titles follow
	 * the latest setData.
	 */
	public class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		public JSONObject getChannel(int i){
					if(columns == null)
						return null;
					return columns.optJSONObject(i);
		}
		
		/**
		 * Tab title source. Returns an empty string when there are no columns or no object at i.
		 */
		public String getName(int i){
			JSONObject obj = getChannel(i);
			if(obj != null)
				return obj.optString("name");
			else
				return "";
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getName(position);
		}

		@Override
		public int getCount() {
			// Returns 0 for both null and empty columns.
			return columns != null && columns.length() > 0 ? columns.length() : 0;
		}

		
		/**
		 * Chooses the same fragment class as message 1 for each parentcode and code pair and
		 * stores it in pages, so the handler later configures this same instance. Column data is
		 * not set here. FragmentPagerAdapter calls this only when its fragment manager has no
		 * fragment for the position yet.
		 */
		@Override
		public Fragment getItem(int position) {
			JSONObject channel = getChannel(position);
			String channeltypecode = channel.optString("parentcode");
			String code = channel.optString("code");
			switch(ChannelMapper.getChannelType(channeltypecode)){
        		case ChannelType_1:
        			// 咨询
        			if(pages[position] == null)
						pages[position] = new FragmentInformation();
					String style = channel.optString("stylecode");
        			switch(ChannelMapper.getChannelStyle(style)){
        				default:
        					break;
        			}
        			break;
        		case ChannelType_2:
        			// 校园
    				switch(ChannelMapper.getColumnCode(code)){
        				case ColumnCode_hall:
        					if(pages[position] == null)
								pages[position] = new FragmentHall();
        					break;
        				case ColumnCode_serve:
        					if(pages[position] == null)
								pages[position] = new FragmentServices();
        					break;
        				case ColumnCode_enrol:
        					if(pages[position] == null)
								pages[position] = new FragmentEnrol();
        					break;
        				case ColumnCode_graduate:
        					if(pages[position] == null)
								pages[position] = new TestFragment();
        					break;
						default:
							if(pages[position] == null)
								pages[position] = new FragmentServices();
        					break;
        			}
        			break;
        		case ChannelType_3:
        			// 华商街
    				switch(ChannelMapper.getColumnCode(code)){
        				case ColumnCode_huashangjie:
        					if(pages[position] == null)
								pages[position] = new FragmentHSStreet();
        					break;
						default:
							if(pages[position] == null)
								pages[position] = new FragmentHSStreet();
        					break;
        			}
        			break;
        		case ChannelType_4:
    				// 同学
					switch(ChannelMapper.getColumnCode(code)){
		            	case ColumnCode_casual:
	            			if(pages[position] == null)
		            			pages[position] = new FragmentSchoolmateHomepage();
							break;
			            case ColumnCode_activity:
	            			if(pages[position] == null)
		            			pages[position] = new FragmentSchoolmateActivity();
							break;
			            case ColumnCode_community:
	            			if(pages[position] == null)
		            			pages[position] = new FragmentSchoolmateCommunity();
							break;
			            case ColumnCode_plate:
	            			if(pages[position] == null)
		            			pages[position] = new MyClassmateHobbyGroupFragment();
			            	break;
						default:
							if(pages[position] == null)
	            				pages[position] = new FragmentSchoolmateHomepage();
							break;
		            }
					break;
        		case ChannelType_5:
        			if(pages[position] == null)
    				pages[position] = new TestFragment();
        			break;
        		default:
        			break;
        	}
			return pages[position];
		}
		
	}
}
