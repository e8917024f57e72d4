/*
 * Shows one shop's detail page for the shop id passed in the "shopId" extra. onCreate builds the
 * views and then requests the shop's data, and taskFinished fills the header, business state,
 * rating stars, address, phone, delivery, hours, intro and photo strip from the parsed reply. The
 * intro toggle swaps between the full text and a shortened copy held in fields. Tapping a photo
 * opens a viewer over the JSON array built from the photo URLs. Tapping the phone number asks
 * before opening the dialer.
 */
package com.zc.hsxy.store.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.photoview.PhotoViewer;
import com.priledor.recyclerviewAdapter.MultiItemTypeAdapter;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.data.ShopHomePageInfo;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.JsonUtil;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.store.adapter.ShopPhotoAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 存储 商家主页面
*/

public class StoreHomepageActivity extends BaseActivity {

    /**
     * URL list given to the photo adapter; taskFinished appends the shop's photos here and then
     * calls notifyDataSetChanged.
     */
    private List<String> photos = new ArrayList<>();
    private LinearLayout mLinearLayout;
    private ShopPhotoAdapter mShopPhotoAdapter;
    /**
     * Full intro text from the reply; shown when the intro is expanded.
     */
    private String mIntro = "";
    /**
     * Shortened intro: the first 50 characters plus "..."; shown when collapsed.
     */
    private String tempIntro = "";
    private TextView mTvIntroOpen;
    private TextView mTvInfo;
    private TextView mTvPhone;
    /**
     * True while the full intro is shown; flipped by each tap on the see-more text.
     */
    private boolean open = false;
    /**
     * One {"id": index, "path": url} object per photo, in the same order as photos, handed whole
     * to PhotoViewer.
     */
    private JSONArray mImagesArr = new JSONArray();

    /**
     * Number of star slots drawn by setEvaluateStar.
     */
    private static final int EVALUATESTAR = 5;


    /**
     * Opens this screen; the shop id must go under "shopId" because init reads that key for the
     * request.
     */
    public static void StartAct(Context pContext, String pShopId) {
        Intent intent = new Intent(pContext, StoreHomepageActivity.class);
        intent.putExtra("shopId", pShopId);
        pContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_homepage);
        // init must run first: initListener attaches to the views and the adapter that init
        // creates.
        init();
        initListener();
    }

    private void init() {
        setTitleText(getString(R.string.store_info));
        mTvIntroOpen = (TextView)findViewById(R.id.tv_see_more_status);
        mTvInfo = (TextView)findViewById(R.id.tv_store_info);
        mShopPhotoAdapter = new ShopPhotoAdapter(this, photos);     //存储horizantalRecycleview数据数组
        mLinearLayout = (LinearLayout) findViewById(R.id.store_evaluate);
        mTvPhone = (TextView) findViewById(R.id.tv_store_phone);

        RecyclerView horizontalRecycleView = (RecyclerView) findViewById(R.id.rv_store_pics);
        horizontalRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        horizontalRecycleView.setAdapter(mShopPhotoAdapter);
        horizontalRecycleView.setNestedScrollingEnabled(false);//不拦截滑动事件

        // Requests the shop's homepage data for the "shopId" extra; this activity is the listener,
        // so the reply arrives in taskFinished.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ShopHomePageInfo, DataLoader.getInstance().getShopHomePageInfoParams(getIntent().getStringExtra("shopId")), StoreHomepageActivity.this);
    }

    private void initListener() {
        mTvIntroOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle text is visible only when the intro was shortened, so both states
                // here have distinct text to show.
                open = !open;
                mTvIntroOpen.setText(open ? "收起" : "查看详情");
                if (open) {
                    mTvInfo.setText(mIntro);
                } else {
                    mTvInfo.setText(tempIntro);
                }
            }
        });

        mShopPhotoAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder itemsponse, int position) {
                // With no images there is nothing to open. A position past the end wraps by
                // modulo: with 3 images, position 4 opens image 1.
                if(null != mImagesArr && 0 != mImagesArr.length()) {
                    int tmpPos = position;
                    if (position >= mImagesArr.length())
                        tmpPos = position % mImagesArr.length();
                    PhotoViewer photoViewer = new PhotoViewer(mContext, tmpPos);
                    photoViewer.setPathArr(mImagesArr);
                    photoViewer.showPhotoViewer(v);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        mTvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read back from the TextView that taskFinished filled. After
                // trimming, an empty value shows no dialog.
                final String phone = mTvPhone.getText().toString().trim();
                if (!Utils.isTextEmptyNull(phone)){
                    AlertDialog dialog = new AlertDialog.Builder(StoreHomepageActivity.this)
                            .setTitle(phone)
                            .setPositiveButton(StoreHomepageActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(StoreHomepageActivity.this.getString(R.string.call_dial), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ACTION_DIAL only opens the dialer with the number filled in;
                                    // the user still places the call.
                                    startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + phone)));
                                }
                            })
                            .show();
                }

            }
        });

    }

    @Override
    public void taskFinished(TaskType pTaskType, Object pTaskId, boolean pIsSucceed) {
        super.taskFinished(pTaskType, pTaskId, pIsSucceed);
        // A failed task delivers an Error object; its message is toasted and nothing on screen is
        // filled.
        if (pTaskId instanceof Error) {
            Toast.makeText(this, ((Error) pTaskId).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (pTaskType) {
            case TaskOrMethod_ShopHomePageInfo:
                if (pTaskId instanceof JSONObject) {
                    // The JSON is mapped onto ShopHomePageInfo; a null result leaves the page
                    // unfilled.
                    ShopHomePageInfo shopHomePageInfo = JsonUtil.fromJson(pTaskId.toString(), ShopHomePageInfo.class);
                    if (shopHomePageInfo != null) {
                        ShopHomePageInfo.DataBean data = shopHomePageInfo.getData();
                        ImageLoader.getInstance().displayImage(data.getImage(), (ImageView) findViewById(R.id.store_title_image), ImageLoaderConfigs.displayImageOptionsBg);//头部图片
                        ImageLoader.getInstance().displayImage(data.getLogo(), (ImageView) findViewById(R.id.store_logo), ImageLoaderConfigs.displayImageOptionsBg);//logo
                        ((TextView) findViewById(R.id.store_name)).setText(data.getName());
                        // 获取当前的店铺经营状态
                        String isBusiness = data.getIsBusiness();
                        // Business state codes: "7" hides both shadow overlays, "9" shows them,
                        // and "8" or any other value keeps the layout's default visibility.
                        switch (isBusiness) {
                            case "7":// 正常
                                findViewById(R.id.bg_shadow).setVisibility(View.GONE);
                                findViewById(R.id.img_shadow).setVisibility(View.GONE);
                                break;
                            case "8":// 休息
                                break;
                            case "9":// 歇业
                                findViewById(R.id.bg_shadow).setVisibility(View.VISIBLE);
                                findViewById(R.id.img_shadow).setVisibility(View.VISIBLE);
                                break;
                        }
                        // 显示评价星级
                        setEvaluateStar(data.getEvaluate());

                        ((TextView) findViewById(R.id.tv_store_address)).setText("店铺地址: " + data.getAddress());
                        ((TextView) findViewById(R.id.tv_store_phone)).setText(data.getPhone());

                        // Each delivery method appears if its code occurs anywhere in the string.
                        // For "0,1" the result is "商家送货 买家自取"; with neither code present, only the
                        // label is shown.
                        String deliver = data.getDeliver();
                        StringBuffer sb = new StringBuffer();
                        if (deliver.contains("0")){
                            sb.append("商家送货");
                            sb.append(" ");
                        }
                        if (deliver.contains("1")){
                            sb.append("买家自取");
                        }
                        ((TextView)findViewById(R.id.tv_delivery_method)).setText("配送方式: " + sb);
                        // 营业时间
                        List<ShopHomePageInfo.DataBean.BusinessHoursBean> businessHours = data.getBusinessHours();
                        // Each period is written as "start-end " with a trailing space; two
                        // periods give "start1-end1 start2-end2 ".
                        sb = new StringBuffer();
                        for (int i = 0; i < businessHours.size(); i++){
                            ShopHomePageInfo.DataBean.BusinessHoursBean businessHoursBean = businessHours.get(i);
                            sb.append(businessHoursBean.getStartTime());
                            sb.append("-");
                            sb.append(businessHoursBean.getEndTime());
                            sb.append(" ");
                        }

                        ((TextView)findViewById(R.id.tv_business_time)).setText(sb);

                        mIntro = data.getIntro();
                        // Only intros longer than 51 characters are shortened and get the toggle.
                        // A 60-character intro shows 50 characters plus "...". A 51-character
                        // intro is shown whole.
                        if (mIntro.length() > 51){
                            mTvIntroOpen.setVisibility(View.VISIBLE);
                            tempIntro = mIntro.substring(0, 50);
                            tempIntro += "...";
                            mTvInfo.setText(tempIntro);
                        }else {
                            mTvIntroOpen.setVisibility(View.GONE);
                            mTvInfo.setText(mIntro);
                        }

                        // Each URL is added to mImagesArr with its index as id, and then the whole
                        // list is added to the adapter's list. Neither list is cleared first.
                        List<String> photos = data.getPhotos();
                        if (photos != null && !photos.isEmpty()) {
                            for (int i = 0; i < photos.size(); i++) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("id", i);
                                    jsonObject.put("path", photos.get(i));
                                    mImagesArr.put(jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            this.photos.addAll(photos);
                            mShopPhotoAdapter.notifyDataSetChanged();

                        }
                    }
                }
                break;

        }
    }

    // 获取当前评论的星星数目
    public void setEvaluateStar(int current){
        // The score counts half stars. For 7: count = 3 and half = 1, so stars 0–2 are full, star
        // 3 is half and star 4 is empty.
        int count = current / 2; // 整星数目
        int half = current % 2; // 当前的评价有半个;

        ImageView[] starIv = new ImageView[EVALUATESTAR];
        // One params object is shared by all five stars: 14dp square with weight 1, so the stars
        // split the row evenly.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dipPx(this, 14), Utils.dipPx(this, 14), 1);
        for (int i = 0; i < EVALUATESTAR; i++){
            if (i > 4) continue; // 星星最多总共为5个
            starIv[i] = new ImageView(this);
            // Indexes below count get a full star; the rest get the half star or an empty star.
            if (i <= (count - 1)){
                starIv[i].setImageResource(R.drawable.icon_grade_pre);
            }else if (i > (count - 1)){
                if (half == 1){
                    starIv[i].setImageResource(R.drawable.icon_grade_halve);
                    // Raising half past 1 means only the first slot after the full stars gets the
                    // half star.
                    half++;
                }else {
                    starIv[i].setImageResource(R.drawable.icon_grade_nor);
                }
            }
            params.setMargins(Utils.dipPx(this, 5),Utils.dipPx(this, 1),0,Utils.dipPx(this, 2));
            starIv[i].setLayoutParams(new LinearLayout.LayoutParams(1,1));
            // Stars are appended to mLinearLayout without removing existing children, so each call
            // adds five more views.
            mLinearLayout.addView(starIv[i], params);
        }

    }
}
