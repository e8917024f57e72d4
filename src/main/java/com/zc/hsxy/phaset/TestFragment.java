/*
 * Fragment whose main layout is a new, empty FrameLayout with a gray background, created in
 * onCreate from mActivity.
 */
package com.zc.hsxy.phaset;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

public class TestFragment extends BaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainLayout = new FrameLayout(mActivity);
        mMainLayout.setBackgroundColor(Color.GRAY);
    }


}
