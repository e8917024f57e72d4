/*
 * Displays a read-only summary of a goods purchase: clothing size, shoe size, a remark and an HTML
 * explanation. initData accepts one of two argument shapes: a serialized PurchaseGoodsResultBean
 * under "result", or the separate strings passed after a fresh submit under "clothesSize",
 * "shoesSize", "remark" and "explain".
 */
package com.zc.hsxy.phaset.enrollment.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priledor.CustomWebView;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.enrollment.Bean.PurchaseGoodsResultBean;

public class PurchaseGoodsFinishedFragment extends BaseFragment{

    private Context mContext;
    private View mView;
    private TextView mTvRemake;
    private TextView mTvShoes;
    private TextView mTvClothing;
    private CustomWebView mCustomWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_purchase_goods_finished, container, false);
        mContext = getActivity();
        initView();
        initData();
        return mView;
    }

    private void initView() {
        mTvClothing = (TextView)mView.findViewById(R.id.tv_clothing);
        mTvShoes = (TextView)mView.findViewById(R.id.tv_shoes);
        mTvRemake = (TextView)mView.findViewById(R.id.tv_remake);
        mCustomWebView = (CustomWebView)mView.findViewById(R.id.webView);
    }


    private void initData() {
        Bundle bundle = getArguments();
        // "result" is checked before "clothesSize"; with neither key present, nothing is filled.
        if(bundle!=null&&bundle.containsKey("result")) {
            PurchaseGoodsResultBean resultBean = (PurchaseGoodsResultBean) bundle.getSerializable("result");
            mTvClothing.setText(resultBean.getPurchaseGoods().getClothesSize());
            mTvShoes.setText(resultBean.getPurchaseGoods().getShoesSize());
            mTvRemake.setText(String.format(getResources().getString(R.string.remake2), resultBean.getPurchaseGoods().getRemarks()));
            // The explanation HTML is loaded only when the bean carries an item; otherwise the web
            // view stays empty while the size fields are still filled.
            if(resultBean.getItem()!=null) {
                mCustomWebView.loadUrlHtml(mContext,resultBean.getItem().getExplain());
            }
        }else if(bundle!=null&&bundle.containsKey("clothesSize")){
            mTvClothing.setText(bundle.getString("clothesSize"));
            mTvShoes.setText(bundle.getString("shoesSize"));
            // The remark is read with getSerializable and passed straight in as the format
            // argument of R.string.remake2, so a stored String works here.
            mTvRemake.setText(String.format(getResources().getString(R.string.remake2), bundle.getSerializable("remark")));
            mCustomWebView.loadUrlHtml(mContext,bundle.getString("explain"));
        }
    }

}
