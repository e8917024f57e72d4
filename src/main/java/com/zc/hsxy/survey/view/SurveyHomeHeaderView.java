/*
 * A list header holding a banner carousel. It inflates its layout into itself, sets the banner
 * height from a shared helper, and lets the owner pass a banner list. Passing the list also shows
 * or hides the banner.
 */
package com.zc.hsxy.survey.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset_unlinkage.BannerView;

import org.json.JSONArray;

public class SurveyHomeHeaderView extends FrameLayout {

    Context mContext;

    ViewGroup mGroupView;

    BannerView mBannerView;

    public SurveyHomeHeaderView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public SurveyHomeHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        mContext = context;

        // When a root is given, inflate attaches the layout to this view and returns the root. So
        // mGroupView is the header itself.
        mGroupView = (ViewGroup)ViewGroup.inflate(context, R.layout.survey_home_headerview, this);

        mBannerView = (BannerView) mGroupView.findViewById(R.id.banner);

        mBannerView.setType(0);

        // The cast requires the banner's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBannerView.getLayoutParams();
        lp.height = Utils.realUnlinkageBannerHeight(context);
        mBannerView.setLayoutParams(lp);
    }

    public void setBannerList(JSONArray bannerList) {
        if (mBannerView != null) {
            // The data is always passed on, even when it is null or empty, before visibility is
            // decided.
            mBannerView.setData(bannerList);
            // A null or empty list hides only the banner, not the whole header.
            if (bannerList == null || bannerList.length() == 0) {
                Utils.setViewStatus(mBannerView, View.GONE);
            } else {
                Utils.setViewStatus(mBannerView, View.VISIBLE);
            }
        }
    }

    public BannerView getBannerView() {
        return mBannerView;
    }

}
