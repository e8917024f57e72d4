/*
 * Hosts an OnlineConsultChatFragment on its own screen, passing the intent's "type" extra to the
 * fragment before adding it.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

public class SingleOnLineConsultChatActivity extends BaseActivity {

    OnlineConsultChatFragment mFragment;
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_onlineconsultchat);
        setTitleText(R.string.online_consult_title);
        mFragment = new OnlineConsultChatFragment();
        mFragment.setConsultChatType(getIntent().getStringExtra("type"));
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.layout_content,mFragment);
        // The transaction goes on the back stack, but dispatchKeyEvent closes the activity on
        // back, so the key never pops it.
        mFragmentTransaction.addToBackStack(null);
        // Allowing state loss means the commit does not throw if the activity state is already
        // saved.
        mFragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of the back key is taken; the key press and all other keys go to the
        // default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP)
        {
            finish();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }
}
