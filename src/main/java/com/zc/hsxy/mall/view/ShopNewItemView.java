/*
 * A vertical item that inflates hot_shop_new_item into itself and exposes its image, name, shadow
 * and mask views as public fields for callers to fill. Clicks anywhere on the item go to the
 * listener given to setOnclickListener. The name is cut to five characters at the first layout
 * pass. onTouchEvent consumes move events and hands down, up and cancel to LinearLayout.
 */
package com.zc.hsxy.mall.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.hsxy.R;

public class ShopNewItemView extends LinearLayout {
    public ImageView mImgView;
    public TextView mTvView;
    public ImageView imgShadow;
    public View goods_mask;

    /**
     * Must be assigned before the item is tapped, since the click handler in init calls it
     * directly.
     */
    private OnclickListener mOnclick;


    public ShopNewItemView(Context context) {
        super(context);
        init(context);
    }

    public ShopNewItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShopNewItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化View
     * @param context
     */
    private void init(Context context){
        // With this as root, the inflated views attach to this item and the returned rootView is
        // this item, so the click listener below covers the whole item.
        View rootView = View.inflate(context, R.layout.hot_shop_new_item,this);
        mImgView = (ImageView) rootView.findViewById(R.id.shop_img);
        mTvView = (TextView) rootView.findViewById(R.id.shop_name);
        imgShadow = (ImageView) rootView.findViewById(R.id.goods_img_shadow);
        goods_mask = rootView.findViewById(R.id.goods_mask);
        setOrientation(LinearLayout.VERTICAL);

        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnclick.onClick(v);
            }
        });
        // Runs at the first global layout only and then unregisters, so text set on the name after
        // that pass is not shortened.
        mTvView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // 移除监听，避免重复调用
                        mTvView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        // A seven-character name keeps characters 0 to 4; a name of five or fewer
                        // characters is left as is.
                        if (mTvView.getText().length() > 5) {
                            String value = (String) mTvView.getText()
                                    .subSequence(0, 5);
                            mTvView.setText(value);
                        }
                    }
                });
    }



    public void setOnclickListener(OnclickListener lis){
        this.mOnclick = lis;
    }

    public interface OnclickListener{
        public void onClick(View view);
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                return super.onTouchEvent(event);
            case  MotionEvent.ACTION_MOVE:
                // Moves are reported as handled without reaching LinearLayout; down and up still
                // go to super, which fires the click listener set in init.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return super.onTouchEvent(event);

        }
        // Other actions return false without reaching super.
        return false;
    }
}
