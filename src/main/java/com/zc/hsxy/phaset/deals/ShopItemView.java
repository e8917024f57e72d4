/*
 * Builds a vertical tile from the hot_shop_item layout and keeps its image, name text and shadow
 * image in public fields for callers to fill. A click on the tile goes to a listener of the file's
 * own OnclickListener type. Touch moves are consumed in onTouchEvent, while down, up and cancel
 * keep the default handling.
 */
package com.zc.hsxy.phaset.deals;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.hsxy.R;

public class ShopItemView extends LinearLayout{

    /**
     * Both fields are filled by init from the inflated layout, and callers set the picture and the
     * name through them.
     */
    public ImageView mImgView;
    public TextView mTvView;

    /**
     * This listener must be set before the first click, because the click handler in init calls it
     * directly.
     */
    private OnclickListener mOnclick;

    public ImageView imgShadow;

    public ShopItemView(Context context) {
        super(context);
        init(context);
    }

    public ShopItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShopItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // Inflating with this as the root attaches the layout's views to this LinearLayout. The
        // returned view is therefore this tile itself, and the lookups below search its children.
        View view =  View.inflate(context, R.layout.hot_shop_item,this);

        mImgView = view.findViewById(R.id.shop_img);
        mTvView =  view.findViewById(R.id.shop_name);
        imgShadow = view.findViewById(R.id.goods_img_shadow);
        setOrientation(LinearLayout.VERTICAL);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mOnclick.onClick(view);
            }
        });
    }

    public void setOnclickListener(OnclickListener onclick){

        mOnclick = onclick;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Move events are consumed here without reaching the superclass. Down, up and cancel get
        // the default handling, and any other action returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                return true;

        }
        return false;
    }

    public interface OnclickListener{

        void onClick(View view);
    }


}
