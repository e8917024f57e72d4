/*
 * Offers a bottom sheet of map choices for a fixed destination, plus a cancel entry. The two
 * booleans passed to the constructor hide the entry and its separator line for each map that is
 * not installed, so with both false only cancel stays visible. Tapping a map entry hands the
 * context, a fixed coordinate pair and a label to MapUtil and then closes the dialog. onStart sets
 * the window's animation, full width and wrapped height each time it is shown.
 */
package com.zc.hsxy.phaset.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zc.hsxy.R;
import com.zc.hsxy.phaset.enrollment.utils.MapUtil;

public class ChooseMapDialog extends Dialog {

    private TextView mTvBaiduMap;
    private TextView mTvGaodeMap;
    private TextView mTvCancel;
    private TextView mTvBaiduMapLine;
    private TextView mTvGaodeMapLine;
    private View mView;
    private Context mContext;
    public ChooseMapDialog(@NonNull Context context, @StyleRes int themeResId, boolean isInstallBaidu, boolean
            isInstallGaode) {
        super(context, themeResId);
        mContext = context;
        // Views are looked up on this inflated view rather than on the dialog, so initView depends
        // on mView being set first.
        mView = LayoutInflater.from(context).inflate(R.layout.choose_map_dialog_buttom, null);
        setContentView(mView);
        initView();
        initData(isInstallBaidu,isInstallGaode);
        setWidgetListener();
    }

    private void initView() {
        mTvBaiduMap = (TextView) mView.findViewById(R.id.tv_baidu_map);
        mTvGaodeMap = (TextView) mView.findViewById(R.id.tv_gaode_map);
        mTvCancel = (TextView) mView.findViewById(R.id.tv_cancel);
        mTvBaiduMapLine = (TextView) mView.findViewById(R.id.tv_baidu_map_line);
        mTvGaodeMapLine = (TextView) mView.findViewById(R.id.tv_gaode_map_line);
    }
    private void initData(boolean isInstallBaidu,boolean isInstallGaode) {
        // The entry and its separator line are hidden together, and an installed map keeps both
        // visible.
        if(!isInstallBaidu){
            mTvBaiduMap.setVisibility(View.GONE);
            mTvBaiduMapLine.setVisibility(View.GONE);
        }
        if(!isInstallGaode){
            mTvGaodeMap.setVisibility(View.GONE);
            mTvGaodeMapLine.setVisibility(View.GONE);
        }

    }
    private void setWidgetListener() {
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTvBaiduMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapUtil.JumpToBaiduMap(mContext,22.987026,113.843506,"东莞理工学院城市学院综合馆");
                dismiss();
            }
        });
        mTvGaodeMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This call passes a different coordinate pair from the other map entry, though
                // the label is the same.
                MapUtil.JumpToGaodeMap(mContext,22.981387,113.836878,"东莞理工学院城市学院综合馆");
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        final int cMakeBottom = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        lp.y = cMakeBottom;
        // The window spans the full width with a wrapped height; the y offset set above is the
        // display height in pixels.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.onWindowAttributesChanged(lp);
        // Taps outside the window do not close it; the cancel entry does.
        this.setCanceledOnTouchOutside(false);
    }
}
