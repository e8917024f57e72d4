/*
 * Shows the outcome of a green-channel application in one of two modes, chosen by the fragment
 * arguments. The first mode uses values just submitted on the device: amount, phone, reason text,
 * local bitmaps and an HTML introduction. The second uses a serialized result bean from the
 * server. onCreateView inflates the layout, binds the widgets, fills them and then wires the
 * buttons, so initView must run before initData. Both setView overloads fill the same text fields
 * and four image slots, while only the bean path reads the status code to choose the button label
 * and reveal the re-edit or reapply actions, which hand control back to GreenChannelApplyActivity.
 */
package com.zc.hsxy.phaset.enrollment.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priledor.CustomWebView;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.enrollment.Bean.GetGreenChannelResultBean;
import com.zc.hsxy.phaset.enrollment.activity.GreenChannelApplyActivity;

import java.util.ArrayList;

public class GreenChannelApplyResultFragment extends BaseFragment {


    /**
     * Root of the inflated layout; every findViewById lookup in initView goes through it, so it
     * must be set first.
     */
    private View mView;
    private Context mContext;
    private LinearLayout mLlImg2;
    private LinearLayout mLlReviewReason;
    private TextView mTvMoney;
    private TextView mTvPhone;
    private TextView mTvInfo;
    private CustomWebView mCustomWebView;
    private ImageView mIv1;
    private ImageView mIv2;
    private ImageView mIv3;
    private ImageView mIv4;
    private Button mBtnStatus;
    private Button mBtnReapply;
    private Button mBtnReEdit;
    /**
     * Assigned only on the "result" path of initData; the re-edit button passes it to the
     * activity, so on the "money" path it stays null.
     */
    private GetGreenChannelResultBean mResultBean;
    private TextView mTvExamineReason;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment container adds the returned view itself.
        mView = inflater.inflate(R.layout.fragment_green_channel_apply_result, container, false);
        mContext = getActivity();
        initView();
        initData();
        setWidgetListener();
        return mView;
    }

    private void initView() {
        mTvMoney = (TextView)mView.findViewById(R.id.tv_money);
        mTvPhone = (TextView)mView.findViewById(R.id.tv_phone);
        mTvInfo = (TextView)mView.findViewById(R.id.tv_info);
        mIv1 = (ImageView)mView.findViewById(R.id.iv1);
        mIv2 = (ImageView)mView.findViewById(R.id.iv2);
        mIv3 = (ImageView)mView.findViewById(R.id.iv3);
        mIv4 = (ImageView)mView.findViewById(R.id.iv4);
        mLlImg2 = (LinearLayout)mView.findViewById(R.id.ll_img2);
        mLlReviewReason = (LinearLayout)mView.findViewById(R.id.ll_review_reason);
        mTvExamineReason = (TextView)mView.findViewById(R.id.tv_examine_reason);
        mCustomWebView = (CustomWebView)mView.findViewById(R.id.webView);
        mBtnStatus = (Button)mView.findViewById(R.id.btn_status);
        mBtnReapply = (Button)mView.findViewById(R.id.btn_reapply);
        mBtnReEdit = (Button)mView.findViewById(R.id.btn_reEdit);
    }

    /**
     * The "money" key is checked first, so if both keys are present only the local-values path
     * runs; with no arguments or neither key, the widgets keep their layout defaults.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if(bundle!=null&&bundle.containsKey("money")){
            String money = bundle.getString("money");
            String phone = bundle.getString("phone");
            String info = bundle.getString("info");
            // Local images arrive as a parcelable Bitmap list rather than as paths, so they are
            // set directly without any loading step.
            ArrayList<Bitmap> selectedList = bundle.getParcelableArrayList("bitmapList");
            String introduce = bundle.getString("introduce");
            mCustomWebView.loadUrlHtml(mContext,introduce);
            setView(money,phone,info,selectedList);
        }else if(bundle!=null&&bundle.containsKey("result")){
            mResultBean = (GetGreenChannelResultBean)bundle.getSerializable("result");
            setView(mResultBean);
        }
    }

    private void setView(String money, String phone, String info, ArrayList<Bitmap> bitmaps) {
        mTvMoney.setText(String.format(getResources().getString(R.string.money),money));
        mTvPhone.setText(phone);
        mTvInfo.setText(String.format(getResources().getString(R.string.delay_reason2),info));
        // Images fill the slots in order; for example, 2 bitmaps go into mIv1 and mIv2 and, since
        // 2 < 3, the ll_img2 row is hidden, while 3 or 4 bitmaps keep it visible.
        if(bitmaps!=null&&bitmaps.size()>0){
            int size = bitmaps.size();
            ImageView[] ivs = {mIv1,mIv2,mIv3,mIv4};
            for (int i = 0; i < size; i++) {
                ivs[i].setImageBitmap(bitmaps.get(i));
            }
            if(size<3){
                mLlImg2.setVisibility(View.GONE);
            }
        }
        // A just-submitted application is always labelled as waiting for review and offers
        // re-editing.
        mBtnStatus.setText(getString(R.string.wait_for_examine));
        mBtnReEdit.setVisibility(View.VISIBLE);
    }

    /**
     * Both handlers cast the host activity, so this fragment must be attached to a
     * GreenChannelApplyActivity when a button is clicked.
     */
    private void setWidgetListener() {
        mBtnReapply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GreenChannelApplyActivity)getActivity()).replaceFragment();
            }
        });
        mBtnReEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GreenChannelApplyActivity)getActivity()).replaceEditFragment(mResultBean);
            }
        });
    }

    private void setView(GetGreenChannelResultBean bean) {
        GetGreenChannelResultBean.ItemBean itemBean = bean.getItem();
        // The bean stores the amount as a non-string value, so it is converted with String.valueOf
        // before being formatted into R.string.money.
        mTvMoney.setText(String.format(getResources().getString(R.string.money),String.valueOf(itemBean.getMoney())));
        mTvPhone.setText(itemBean.getPhone());
        mTvInfo.setText(String.format(getResources().getString(R.string.delay_reason2),itemBean.getInfo()));
        // The examine reason is always set, but its row only becomes visible for status "5".
        mTvExamineReason.setText(itemBean.getExamineReason());
        mCustomWebView.loadUrlHtml(mContext,bean.getIntroduce());
        if(itemBean.getImages()!=null&&itemBean.getImages().size()>0){
            int size = itemBean.getImages().size();
            ImageView[] iv = {mIv1,mIv2,mIv3,mIv4};
            for (int i = 0; i < size; i++) {
                GetGreenChannelResultBean.ItemBean.ImagesBean imagesBean = itemBean.getImages().get(i);
                // ImageLoader loads each image by path asynchronously, using displayImageOptionsBg
                // for the placeholder and display settings.
                ImageLoader.getInstance().displayImage(imagesBean.getPath(),iv[i], ImageLoaderConfigs.displayImageOptionsBg);
            }
            if(size<3){
                mLlImg2.setVisibility(View.GONE);
            }
        }
        // Status "2" shows waiting plus re-edit, "3" examining, "4" passed, and "5" not passed
        // with the reason row and reapply button revealed; any other code leaves the button text
        // and visibility as the layout defines them.
        switch (bean.getItem().getStatus()){
            case "2":
                mBtnStatus.setText(getString(R.string.wait_for_examine));
                mBtnReEdit.setVisibility(View.VISIBLE);
                break;
            case "3":
                mBtnStatus.setText(getString(R.string.examining));
                break;
            case "4":
                mBtnStatus.setText(R.string.review_pass);
                break;
            case "5":
                mBtnStatus.setText(R.string.review_not_pass);
                mLlReviewReason.setVisibility(View.VISIBLE);
                mBtnReapply.setVisibility(View.VISIBLE);
                break;
        }

    }

}
