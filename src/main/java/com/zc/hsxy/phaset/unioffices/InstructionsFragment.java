/*
 * Fragment that shows the host activity's description HTML in a `CustomWebView`. It forwards
 * resume and pause to the web view and tears it down in `onDestroy`.
 */
package com.zc.hsxy.phaset.unioffices;

import android.os.Bundle;
import android.view.View;

import com.priledor.CustomWebView;
import com.model.TaskType;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.R;

public class InstructionsFragment extends BaseFragment {
    CustomWebView mCustomWebView;
    String mimeType = "text/html";
    String encoding = "UTF-8";
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fragment_unioffices_instruction);
        mCustomWebView=(CustomWebView)mMainLayout.findViewById(R.id.webview_custom);
        // The host activity must be a `UniOfficesActivity`; the cast fails for any other host.
        mCustomWebView.loadUrlHtml(mActivity,((UniOfficesActivity)mActivity).getDescription());
    }

    @Override
    public void onDestroy() {
        // The web view is hidden and removed from the layout before its children are cleared and
        // it is destroyed, so a destroyed view is never left attached.
        super.onDestroy();
        if (null != mCustomWebView) {
            mCustomWebView.setVisibility(View.GONE);
            if (mMainLayout != null)
                mMainLayout.removeView(mCustomWebView);
            mCustomWebView.removeAllViews();
            mCustomWebView.destroy();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (null != mCustomWebView) {
            // Forwarded so the web view resumes along with the fragment; `onPause` below does the
            // matching pause.
            mCustomWebView.onCusResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCustomWebView != null) {
            mCustomWebView.onCusPause(mActivity);
        }
    }
    @Override
    public void taskFinished(TaskType method, Object data, boolean isLocal) {
        super.taskFinished(method, data, isLocal);
    }
}
