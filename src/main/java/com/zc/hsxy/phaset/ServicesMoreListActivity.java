/*
 * Hosts a single FragmentServices as an "all services" screen. The title depends only on whether a
 * "title" extra is present, and an optional "hotType" extra is passed to the fragment through
 * addType. The fragment is marked as the more-services variant before the transaction places it in
 * group_content. Releasing the back key closes the whole activity.
 */
package com.zc.hsxy.phaset;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

public class ServicesMoreListActivity extends BaseActivity {
    FragmentServices mFragment;
    Fragment mCurrentFragment;
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newpahse_services_more);
        // Only the presence of the "title" extra matters; its value is never read.
        if (getIntent() != null && getIntent().hasExtra("title")) {
            setTitleText(R.string.unlinkage_homeservice_all);
        } else {
            setTitleText(R.string.column_hall_services_more);
        }
        if (getIntent() != null && getIntent().hasExtra("hotType")) {
            mType = getIntent().getStringExtra("hotType");
        }
        mFragmentManager = getSupportFragmentManager();
        mFragment=new FragmentServices();
        // addType is called only when Utils.isTextEmpty reports the hot type as not empty.
        if(!Utils.isTextEmpty(mType)){
            mFragment.addType(mType);
        }
        mFragment.setIsMoreService(true);
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.group_content, mFragment);
        mFragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss lets the commit go ahead even after the activity's state has
        // been saved.
        mFragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key is handled on release only, and returning true skips the default back handling,
        // so the back-stack entry added in onCreate is never popped one step at a time.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
