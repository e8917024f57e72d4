/*
 * Titled grid of image URLs, with an optional trailing "add" cell, for a form item. The caller
 * sets the list, audit status or add flag, and the limit first. `setData` then inflates the layout
 * and attaches a `GridAdapter` that reads those fields live. A tap on an image opens `PhotoViewer`
 * and calls the listener with null. A tap on the add cell calls the listener with the tapped view,
 * so the caller can pick images, add them to the shared list and call `updateAdapter`.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.photoalbum.Bimp;
import com.priledor.photoview.PhotoViewer;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.util.Utils;
import com.zc.hsxy.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 图片选择
 */
public class ImageUploadView extends FrameLayout {
    /**
     * Set only in `initView`, which `setData` calls; the constructors leave it null, so the
     * adapter and tap handler need `setData` to have run.
     */
    Context mContext;
    ViewGroup mGroupView;
    GridAdapter mGridAdapter;
    /**
     * Called with the tapped view for the add cell, and with null after the viewer opens.
     */
    View.OnClickListener mListener;

    /**
     * Read live by the adapter and tap handler; `setImgUrlList` replaces this reference with the
     * caller's own list object.
     */
    ArrayList<String> mImgUrlList = new ArrayList<String>();
    /**
     * When true, the grid shows one extra add cell unless the list already holds `MaxImgSize`
     * items.
     */
    boolean mIsNeedAdd = true;
    /**
     * Default limit of 6; the grid and the static `Bimp.imgMaxSize` both follow it.
     */
    private int MaxImgSize = 6;//最多可以选几张图片

    /**
     * None of the constructors inflates anything; the view stays empty until `setData`.
     */
    public ImageUploadView(Context context) {
        super(context);
    }

    public ImageUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageUploadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView(Context context){
        mContext = context;
        // Passing `this` as root attaches the inflated layout directly to this `FrameLayout`.
        mGroupView=(ViewGroup)View.inflate(context, R.layout.group_transact_imageupload,this);
    }
    public void setOnShowListener(View.OnClickListener listener){
        mListener = listener;
    }
    /**
    *@param imgList 图片地址列表
     */
    public void setImgUrlList(ArrayList<String> imgList){
        // Stored by reference, so images the caller adds to this same list show after
        // `updateAdapter`.
        mImgUrlList = imgList;
    }

    /**
     *@param status 审核状态
     *方法描述:审核状态判断是否可以增加图片
     */

    public void setAuditStatus(int status){
        // Only statuses 4, 5 and 101 allow adding; any other value turns the add cell off.
        if (status==4 ||
                status==5  ||
                status==101) {
            mIsNeedAdd=true;
        }else {
            mIsNeedAdd=false;
        }
    }

    /**
    *@param isNeledAdd
    *方法描述：是否需要显示图片添加列
     */
    public void setIsNeedAdd(boolean isNeledAdd){
        mIsNeedAdd = isNeledAdd;
    }

    /**
     * 设置显示视图
     *
     * @param itemObject 含 name 与 isRequired
     */
    public void setData(Context context, JSONObject itemObject) {
        // Clears any layout from a previous call; with a null item the view is left empty and no
        // adapter is set.
        removeAllViews();
        if (itemObject == null) {
            return;
        }
        initView(context);
        ((mGroupView.findViewById(R.id.tv_null))).setVisibility(View.GONE);
        // The empty-state text shows only when there are no images and no add cell.
        if ((mImgUrlList==null || mImgUrlList.size()==0) && !mIsNeedAdd) {
            ((mGroupView.findViewById(R.id.tv_null))).setVisibility(View.VISIBLE);
        }
        String name = itemObject.optString("name");
        // A required item gets the required-mark string appended to its name.
        if (itemObject.optBoolean("isRequired", false)) {
            name += context.getResources().getString(R.string.text_need_full);

        }
        ((TextView) mGroupView.findViewById(R.id.tv_name)).setText(name);


        StaticGridView gridView = (StaticGridView) mGroupView.findViewById(R.id.gridview);
        // A new adapter is created on each `setData`, and `updateAdapter` refreshes this one.
        mGridAdapter = new GridAdapter();
        gridView.setAdapter(mGridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                // Sets the shared static limit to this view's limit on every tap. When the list is
                // full, every cell opens the viewer.
                Bimp.imgMaxSize=MaxImgSize;
                if (mImgUrlList.size()==Bimp.imgMaxSize) {//上传6张图跳转到图片预览界面
                    // The viewer receives a map with each image index set to false, together with
                    // the URL list and the tapped position.
                    HashMap<Integer,Boolean> selectionMap=new HashMap<Integer, Boolean>();
                    for (int i=0;i<mImgUrlList.size();i++){
                        selectionMap.put(i,false);
                    }
                    PhotoViewer show = new PhotoViewer(mContext, position);
                    show.setOnlineImgList(mImgUrlList);
                    show.setInvertSelectionMap(selectionMap);
                    show.showPhotoViewer(view);
                    if (mListener!=null){
                        mListener.onClick(null);
                    }
                } else {
                    // A position equal to the list size is the add cell, which only exists while
                    // the list is below the limit.
                    if (position==mImgUrlList.size()){//点击添加图片按钮
                        if (position==Bimp.imgMaxSize){
                            Toast.makeText(mContext, String.format(mContext.getResources().getString(R.string.photoalbum_most_pic), Bimp.imgMaxSize + ""), Toast.LENGTH_SHORT).show();
                        }else{
                            if (mListener!=null){
                                mListener.onClick(view);
                            }
                        }

                    }else{
                        // Tapping an existing image opens the viewer at that image, as in the
                        // full-list case.
                        HashMap<Integer,Boolean> selectionMap=new HashMap<Integer, Boolean>();
                        for (int i=0;i<mImgUrlList.size();i++){
                            selectionMap.put(i,false);
                        }
                        PhotoViewer show = new PhotoViewer(mContext, position);
                        show.setOnlineImgList(mImgUrlList);
                        show.setInvertSelectionMap(selectionMap);
                        show.showPhotoViewer(view);
                        if (mListener!=null){
                            mListener.onClick(null);
                        }
                    }
                }
            }
        });


    }

    /**
     * Refreshes the grid and recomputes the empty-state text. Before `setData`, `mGroupView` is
     * null, and the resulting exception is caught and printed.
     */
    public void updateAdapter() {
        if (mGridAdapter != null) {
            mGridAdapter.notifyDataSetChanged();
        }
        try{
            (mGroupView.findViewById(R.id.tv_null)).setVisibility(View.GONE);
            if ((mImgUrlList==null || mImgUrlList.size()==0) && !mIsNeedAdd) {
                (mGroupView.findViewById(R.id.tv_null)).setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     *param size 最多可以选几张图片
     */
public void setMaxImgSize(int size){
    // Takes effect on the next `getCount` and the next tap, where it is copied into
    // `Bimp.imgMaxSize`.
    MaxImgSize=size;
}

    /**
     * 返回空字符串
     */
    public String getImageUrlList (){
        return "";
    }
    public class GridAdapter extends ContentAdapter {

        @Override
        public int getCount() {
            // With add on and a limit of 6: 3 images give 4 cells (3 plus add), and 6 give 6 with
            // no add cell. With add off it is always the list size.
            if (mIsNeedAdd) {
                if (mImgUrlList.size()==MaxImgSize){
                    return mImgUrlList.size();
                }else{
                    return mImgUrlList.size() + 1;
                }
            } else {
                return mImgUrlList.size();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.photoalbumitem_published_grid,null);
                // 重置ImageView宽高
                int width = ((mContext.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(mContext, 50.0F)) / 4);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(width,
                        width);
                convertView.setLayoutParams(params);
            }
            if (mIsNeedAdd) {
                if (mImgUrlList.size() == MaxImgSize) {
                    // The background is reset on image cells because a recycled cell may still
                    // carry the add-picture background.
                    convertView.findViewById(R.id.image).setBackgroundResource(0);
                    ImageLoader.getInstance().displayImage(mImgUrlList.get(position),
                            (ImageView) convertView.findViewById(R.id.image),
                            ImageLoaderConfigs.displayImageOptionsBg);
                } else {
                    if (position == mImgUrlList.size()) {
                        // The add cell loads an empty URL, replacing any earlier image in the
                        // recycled view, and shows the add-picture drawable as background.
                        ImageLoader.getInstance().displayImage("",
                                (ImageView) convertView.findViewById(R.id.image),
                                ImageLoaderConfigs.displayImageOptions);
                        convertView.findViewById(R.id.image).setBackgroundResource(R.drawable.btn_addpicture);
                    } else {
                        convertView.findViewById(R.id.image).setBackgroundResource(0);
                        ImageLoader.getInstance().displayImage(mImgUrlList.get(position),
                                (ImageView) convertView.findViewById(R.id.image),
                                ImageLoaderConfigs.displayImageOptionsBg);
                    }
                }
            } else {
                convertView.findViewById(R.id.image).setBackgroundResource(0);
                ImageLoader.getInstance().displayImage(mImgUrlList.get(position),
                        (ImageView) convertView.findViewById(R.id.image),
                        ImageLoaderConfigs.displayImageOptionsBg);
            }

            return convertView;
        }
    }
}
