/*
 * Drives a form that publishes a new listing or edits an existing one, then uploads its photos and
 * posts the listing. Photos are uploaded one at a time. Each DataLoader callback in taskFinished
 * collects the returned image id and starts the next upload, and startSend posts goodsParams once
 * the index reaches the list size. New-listing photos live in the static Bimp buffers (drr paths,
 * bmp bitmaps, base64Arr strings, and max as the count already decoded), which this screen shares
 * with the album and viewer classes and resets in onDestroy. Edit mode works from
 * mEditAdapter.tempImageEntities instead, where a negative id marks a local image that still has
 * to be uploaded.
 */
package com.zc.hsxy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.common.umeng.PermissionsHelper;
import com.priledor.PhotoAlbumDialog;
import com.priledor.photoalbum.Bimp;
import com.priledor.photoalbum.FileUtils;
import com.priledor.photoalbum.PhotoAlbumActivity;
import com.priledor.photoview.PhotoViewer;
import com.model.Configs;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.util.PhotoUtils;
import com.util.StaticGridView;
import com.util.Utils;
import com.zc.hsxy.adapter.GoodsReleaseEditGridViewAdapter;
import com.zc.hsxy.adapter.MSpinnerAdapter;
import com.zc.hsxy.entity.EditImageEntity;
import com.zc.hsxy.entity.SecondHandEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Passes itself to DataLoader.startTaskForResult, so every upload and publish result comes back
 * through the overridden taskFinished below.
 */
public class GoodsReleaseActivity extends BaseActivity{
    private EditText etGoodsName;
    private EditText etGoodsPrice;
    private EditText etGoodsDesc;
    private EditText etContact;
    private EditText etContactPhone;
    /**
     * The selected position is stored one-based in transMode, and only when nativeCode is 1.
     */
    private Spinner  modeSpinner;
    private LinearLayout btnMode;
    /**
     * Holds the trade-mode and price inputs; it is visible only when nativeCode is 1.
     */
    private LinearLayout stylePriceLayout;
    /**
     * The photo grid; it is backed by GridAdapter for a new listing or
     * GoodsReleaseEditGridViewAdapter when editing.
     */
    private StaticGridView mStaticGridView;
    /**
     * 适配器
     */
    private GridAdapter mAdapter;
    /**
     * 交易类型(二手交易类型)
     */
    private int transMode = 0;
    /**
     * 当前图片上传的下标，每次开始上传前mUploadIndex++一次
     */
    private int mUploadIndex = 0;
    /**
     * 发布类型 type = 1 二手市场  2：失物招领
     */
    private int nativeCode;
    /**
     * Despite its name, holds the server image ids returned by each new-listing upload, in upload
     * order; getImgIds joins them for the publish call.
     */
    private ArrayList<String> mUpLoadPathList = new ArrayList<>();
    //用作更新activity
    private final int DATA_CHANGE_CODE = 0x1002;
    /**
     * Dialog id passed to showDialogCustom when publishing starts; removeDialogCustom closes it on
     * any failure or when the publish result arrives.
     */
    private final int DIALOG_LODING = 0x100;

    /**
     * Kept as a field, so keys put on an earlier click, such as "tradingType" or "imageIds", stay
     * in the map for later clicks and are only overwritten.
     */
    private HashMap<String, Object> goodsParams = new HashMap<>();
    /**
     * Registered with EventManager in initStaticGridView; it handles what == 3 messages that carry
     * an index-to-Boolean selection map.
     */
    private Handler mHandler;
    /**
     * Set by PhotoUtils.takePicture. onActivityResult appends it to Bimp.drr, and loading compares
     * each path against it to choose the second argument of revitionImageSize.
     */
    private String mCameraPath;
    private PhotoAlbumDialog mPhotoAlbumDialog;

    /**
     * 编辑
     */
    private boolean isEdit = false;
    /**
     * Sent as the "id" parameter when publishing an edit.
     */
    private int mArticleId;
    private SecondHandEntity.ItemsEntity mItemsEntity;
    private List<EditImageEntity> mEditImageEntities;
    /**
     * Only created in edit mode; onPublishClick treats null as "no edit images".
     */
    private GoodsReleaseEditGridViewAdapter mEditAdapter;
    /**
     * Local paths of edit-mode images with a negative id, which still have to be uploaded, in grid
     * order.
     */
    private List<String>editUpdateList;
    /**
     * Server ids of kept edit images, with each newly uploaded id appended after them; this
     * becomes imageIds.
     */
    private List<String>editImageID;
    /**
     * Index of the next entry in editUpdateList to upload; startEditUpload advances it before the
     * result arrives.
     */
    private int editUpdateIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // InitView must run before initData, because initData configures modeSpinner and
        // stylePriceLayout, which InitView looks up.
        setContentView(R.layout.activity_goods_release);

        InitView();
        initData();
    }

    private void InitView(){
        findViewById(R.id.textview_right_text).setVisibility(View.GONE);
        stylePriceLayout = (LinearLayout)findViewById(R.id.goods_release_style_price);
        etGoodsName = (EditText) findViewById(R.id.goods_name);
        btnMode = (LinearLayout)findViewById(R.id.lin_btn_mode);
        modeSpinner = (Spinner) findViewById(R.id.goods_spinner_mode);
        etGoodsPrice = (EditText) findViewById(R.id.goods_price);
        etGoodsDesc = (EditText) findViewById(R.id.goods_detailed);
        etContact = (EditText) findViewById(R.id.goods_contact);
        etContactPhone = (EditText) findViewById(R.id.goods_contact_phone);

        // Defaults to 1 (second-hand market) when the caller passes no "type" extra.
        nativeCode = getIntent().getIntExtra("type", 1);
        //判断是否编辑
        mItemsEntity = (SecondHandEntity.ItemsEntity) getIntent().getExtras().getSerializable("second_handand_entity");
        // A serialized entity in the extras switches the screen to edit mode and supplies the
        // listing id.
        if (mItemsEntity != null){
            isEdit = true;
            mArticleId = mItemsEntity.getId();//二手交易ID
        }
        if (isEdit){
            setTitleText(R.string.text_goods_edit);
        }else {
            setTitleText(R.string.activitygoodsrelease_title);
        }
        // Runs last because it branches on isEdit, and in edit mode it fills the EditTexts found
        // above through InflaterData.
        initStaticGridView();
    }

    private void initData(){
        String[] stringArray = getResources().getStringArray(R.array.goods_release_transaction_mode);
        // Spinner entries come from the goods_release_transaction_mode array, in the same order as
        // the one-based trading types.
        modeSpinner.setAdapter(new MSpinnerAdapter(this, stringArray));
        btnMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row opens the spinner's dropdown, not just the small spinner view.
                modeSpinner.performClick();
            }
        });
        // The trade-mode and price row is only meaningful for type 1; other types hide it and
        // later default the price to "0.00".
        if (nativeCode == 1){
            stylePriceLayout.setVisibility(View.VISIBLE);
        }else {
            stylePriceLayout.setVisibility(View.GONE);
        }
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: position 0 gives transMode 1. For other types transMode stays 0 and is
                // never sent.
                if (nativeCode == 1) transMode = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 清除缓冲区(存放选取照片所有缓存资源)
     */
    private void clearBimp(){

        // Empties each shared Bimp list and replaces it with a fresh one, then resets the counters
        // and deletes the FileUtils directory, exactly as onDestroy does.
        if (Bimp.drr.size() != 0){
            Bimp.drr.clear();
            Bimp.drr = new ArrayList<>();
        }
        if (Bimp.bmp.size() != 0){
            Bimp.bmp.clear();
            Bimp.bmp = new ArrayList<>();
        }
        if (Bimp.base64Arr.size() != 0){
            Bimp.base64Arr.clear();
            Bimp.base64Arr = new ArrayList<>();
        }
        // Setting max to 0 makes loading decode every path in drr again from the start.
        Bimp.max = 0;
        Bimp.imgMaxSize = 9;
        FileUtils.deleteDir();
    }
    /**
     * 填充数据
     */
    private void InflaterData(){
        ((EditText) findViewById(R.id.goods_name)).setText(mItemsEntity.getName());
        ((EditText) findViewById(R.id.goods_price)).setText(mItemsEntity.getPrice() + "");
        ((EditText) findViewById(R.id.goods_detailed)).setText(mItemsEntity.getContent());
        ((EditText) findViewById(R.id.goods_contact)).setText(mItemsEntity.getLinkMan());
        ((EditText) findViewById(R.id.goods_contact_phone)).setText(mItemsEntity.getPhone());
        // tradingType is one-based, so for example a stored value of 2 selects spinner position 1.
        modeSpinner.setSelection(mItemsEntity.getTradingType() - 1);


        //Images
        mEditImageEntities = new ArrayList<>();
        // Each server image becomes an entity that keeps its non-negative id, which is how
        // onPublishClick later tells kept images from new ones.
        for (SecondHandEntity.ItemsEntity.ImagesEntity imagesEntity : mItemsEntity.getImages()){
            mEditImageEntities.add(new EditImageEntity(imagesEntity.getId(), imagesEntity.getPath(), true));
        }
        mEditAdapter.setData(mEditImageEntities);
        // The adapter is told to redraw only after its data list has been replaced.
        mEditAdapter.Update();
    }

    public void onPublishClick(View v){
        // Checks the fields in order (name, price, description, contact, phone format, images).
        // The first failure shows a toast and returns before goodsParams or the loading dialog is
        // touched.
        Resources res = getResources();
        String name = etGoodsName.getText().toString();
        if (TextUtils.isEmpty(name)){
            Toast.makeText(this, res.getString(R.string.text_qsr) + res.getString(R.string.activitygoodsrelease_edittext_price), Toast.LENGTH_SHORT).show();
            return;
        }
        String price = etGoodsPrice.getText().toString();
        if (TextUtils.isEmpty(price)){
            if (nativeCode == 1){
                Toast.makeText(this, res.getString(R.string.text_qsr) + res.getString(R.string.goods_price), Toast.LENGTH_SHORT).show();
                return;
            }else {
                // Types other than 1 may leave the price blank; it is then sent as "0.00".
                price = "0.00";
            }
        }
        String desc = etGoodsDesc.getText().toString();
        if (TextUtils.isEmpty(desc)){
            Toast.makeText(this, res.getString(R.string.activitygoodsrelease_edittext_content), Toast.LENGTH_SHORT).show();
            return;
        }
        String contact = etContact.getText().toString();
        if (TextUtils.isEmpty(contact)){
            Toast.makeText(this, res.getString(R.string.text_qsrlxr), Toast.LENGTH_SHORT).show();
            return;
        }
        String contactPhone = etContactPhone.getText().toString();
        if (TextUtils.isEmpty(contactPhone)){
            Toast.makeText(this, res.getString(R.string.text_qsrlxfs), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Utils.isMobileNO(contactPhone)){
            Toast.makeText(this, res.getString(R.string.text_qsrzqdsjhm), Toast.LENGTH_SHORT).show();
            return;
        }
        //图片要求必传
        if (Bimp.base64Arr == null || Bimp.base64Arr.size() < 1){
            // A new listing must have at least one encoded photo in Bimp.base64Arr. An edit passes
            // if its adapter still lists any image.
            if (mEditAdapter == null || mEditAdapter.tempImageEntities.size() == 0){
                Toast.makeText(this, res.getString(R.string.text_qzsxzyztp), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        goodsParams.put("name", name);
        if (nativeCode == 1){
            // tradingType is only sent for type 1, which matches the hidden row for other types.
            goodsParams.put("tradingType", transMode);
        }
        if (isEdit){
            // Sending "id" is what makes the same publish task update the existing listing.
            goodsParams.put("id", mArticleId);
        }
        goodsParams.put("price", price);
        goodsParams.put("content", desc);
        goodsParams.put("linkMan", contact);
        goodsParams.put("phone", contactPhone);
        goodsParams.put("type", nativeCode);//发布类型（1：二手市场2.失物招领）

        //显示loading
        showDialogCustom(DIALOG_LODING);
        // Splits the edit images. For example, ids [12, -1, 30] give editImageID ["12","30"] and
        // one path to upload; after that upload the id list becomes "12,30" plus the new id.
        if (isEdit){
            editUpdateList = new ArrayList<>();
            editUpdateIndex = 0;
            editImageID = new ArrayList<>();
            for (EditImageEntity entity : mEditAdapter.tempImageEntities){
                if (entity.getId() < 0){
                    editUpdateList.add(entity.getPath());
                }else {
                    editImageID.add(entity.getId() + "");
                }
            }
            // With nothing new to upload, the listing is published at once with the kept ids.
            if (editUpdateList.size() <= 0){
                startSend();
            }else {
                startEditUpload();
            }
        }else {
            // Resets the collected ids and the index so an earlier attempt's results are not
            // reused, then uploads from base64Arr index 0.
            mUpLoadPathList.clear();
            mUploadIndex = 0;
            if (Bimp.base64Arr != null && Bimp.base64Arr.size() > 0) {
                startUpload();
            } else {
                startSend();
            }
        }
    }
    /*
    * 开始上传数据
    * */
    private void startEditUpload(){
        HashMap<String, Object> params = new HashMap<>();
        try {
            // The post-increment means editUpdateIndex counts uploads already started.
            // taskFinished compares it with editUpdateList.size() to decide whether to publish.
            params.put("imgStr",Bimp.getBase64(editUpdateList.get(editUpdateIndex++)));
            params.put("resourceType", "9");
            // The upload result is delivered to taskFinished, which either starts the next upload
            // or calls startSend.
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserUploadPhoto,params,this);
        } catch (IOException e) {
            e.printStackTrace();
            // If encoding fails, the chain stops here with the dialog closed and the index already
            // advanced.
            removeDialogCustom();
        }
    }
    /*
    * 开始上传
    * */
    private void startUpload(){
        HashMap<String, Object> params = new HashMap<>();
        // Reads base64Arr at the current mUploadIndex, so this must happen before the increment
        // below.
        params.put("imgStr",getPublishPath());
        params.put("resourceType", "9");

        //每次开始上传前mUploadIndex++一次
        mUploadIndex++;
        // Example with three photos: indices 0, 1 and 2 are sent. After the third, mUploadIndex is
        // 3, which equals base64Arr.size(), so taskFinished publishes.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserUploadPhoto,params,this);
    }

    private void startSend(){
        // The comma-joined id string is added just before sending, so it reflects every upload
        // completed so far.
        goodsParams.put("imageIds",getImgIds());
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SecondHandandLostPublish,goodsParams,this);
    }
    /**
     * 获取上传参数
     */
    private String getPublishPath() {
        // Returns an encoded image string from base64Arr, not a file path; it also makes sure the
        // id list exists.
        if (mUpLoadPathList == null) mUpLoadPathList = new ArrayList<>();
        return Bimp.base64Arr.get(mUploadIndex);
    }
    /**
     * 获取上传图片返回数据
     */
    private String getImgIds(){
        // Returns an empty string when neither id list has entries. Otherwise it joins editImageID
        // when editing and mUpLoadPathList when creating.
        String imgIds = "";
        if ((editImageID == null || editImageID.size() == 0) && (mUpLoadPathList == null || mUpLoadPathList.size() == 0)){
            return imgIds;
        }
        if (isEdit){
            for (String path : editImageID){
                imgIds += path + ",";
            }
        }else {
            for (String path : mUpLoadPathList){
                imgIds += path + ",";
            }
        }
        // Strips the single trailing comma; for example, ids "5" and "8" build "5,8," and return
        // "5,8".
        if (imgIds.contains(",")) imgIds = imgIds.substring(0,imgIds.length()-1);
        return imgIds;
    }
    /*
    *九宫格
    * */
    private void initStaticGridView(){
        mStaticGridView = (StaticGridView) findViewById(R.id.public_gridView);
        if (isEdit){
            // The edit adapter must be set before InflaterData, which hands it the listing's
            // existing images.
            mEditAdapter = new GoodsReleaseEditGridViewAdapter(this);
            mStaticGridView.setAdapter(mEditAdapter);
            InflaterData();
        }else {
            //加载传递图片
            mAdapter = new GridAdapter(this);
            // Starts the background decode of any paths already in Bimp.drr before the grid is
            // attached.
            mAdapter.update();
            mStaticGridView.setAdapter(mAdapter);
        }

        mStaticGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v,int position, long id)
            {
                // In edit mode the cell just past the last image is the add cell; any other cell
                // opens a viewer over all image paths at the tapped position.
                if (isEdit){
                    if (position == mEditAdapter.tempImageEntities.size()){
                        showImgDialog();
                    }else {
                        ArrayList<Object> imgPath = new ArrayList<>();
                        for (EditImageEntity entity : mEditAdapter.tempImageEntities){
                            imgPath.add(entity.getPath());
                        }
                        final PhotoViewer photoViewer = new PhotoViewer(GoodsReleaseActivity.this,position);
                        photoViewer.setMixtureObj(imgPath);
                        //设置删除按钮可见
                        HashMap<Integer,Boolean> invertSelectionMap = new HashMap<>();
                        for (int i = 0;i<mEditAdapter.tempImageEntities.size();i++){
                            invertSelectionMap.put(i,false);
                        }
                        photoViewer.setInvertSelectionMap(invertSelectionMap);
                        photoViewer.showPhotoViewer(parent);
                    }
                }else {
                    //相册最大值
                    Bimp.imgMaxSize = 8;
                    // With 8 bitmaps the grid shows no add cell, so any tap opens the viewer.
                    if (Bimp.bmp.size() == Bimp.imgMaxSize) {
                        HashMap<Integer,Boolean> selectionMap = new HashMap<>();
                        for (int i = 0;i<Bimp.bmp.size();i++){
                            selectionMap.put(i,false);
                        }
                        final PhotoViewer photoViewer = new PhotoViewer(GoodsReleaseActivity.this,position);
                        photoViewer.setInvertSelectionMap(selectionMap);
                        photoViewer.showPhotoViewer(parent);
                    } else{
                        // With fewer bitmaps than the limit, the cell at index bmp.size() is the
                        // add cell.
                        if (position == Bimp.bmp.size()) {
                            if (position == Bimp.imgMaxSize){
                                Toast.makeText(GoodsReleaseActivity.this, String.format(getResources().getString(R.string.photoalbum_most_pic), Bimp.imgMaxSize + ""),Toast.LENGTH_SHORT).show();
                            }else{
                                showImgDialog();
                            }
                        }else {
                            HashMap<Integer,Boolean> invertSelectionMap = new HashMap<>();
                            for (int i = 0;i<Bimp.bmp.size();i++){
                                invertSelectionMap.put(i,false);
                            }
                            final PhotoViewer photoViewer = new PhotoViewer(GoodsReleaseActivity.this,position);
                            photoViewer.setInvertSelectionMap(invertSelectionMap);
                            photoViewer.showPhotoViewer(parent);
                        }
                    }
                }

                // The soft keyboard is hidden after every grid tap, whichever branch ran.
                Utils.removeSoftKeyboard(GoodsReleaseActivity.this);
            }
        });

        EventManager.getInstance().setHandlerListenner(mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.obj is expected to be an Object[] whose first element is the
                // index-to-Boolean selection map.
                Object[] objs = (Object[])msg.obj;
                HashMap<Integer,Boolean> invertSelectionMap;
                switch (msg.what){
                    case 3:
                        if (objs != null){
                            try {
                                if (objs[0] != null && objs[0] instanceof HashMap){
                                    invertSelectionMap = (HashMap<Integer,Boolean>)objs[0];
                                    // An empty map changes nothing.
                                    if (invertSelectionMap.size() == 0)return;
                                    int selectNumber = 0;
                                    int keepNumber = 0;
                                    if (isEdit){
                                        Iterator<Map.Entry<Integer, Boolean>> iterator = invertSelectionMap.entrySet().iterator();
                                        while (iterator.hasNext()){
                                            Map.Entry<Integer, Boolean> stringMapEntry = iterator.next();
                                            int index = stringMapEntry.getKey();
                                            boolean check = stringMapEntry.getValue();
                                            // Each entry sets that image's check flag to the
                                            // inverse of its map value, and the adapter is
                                            // refreshed after every entry.
                                            mEditAdapter.tempImageEntities.get(index).setCheck(!check);
                                            mEditAdapter.UpdateHandle();
                                        }
                                    }else {
                                        // Rebuilds the three parallel Bimp lists from the indices
                                        // whose value is false, counting kept and selected images.
                                        // The lists must stay index-aligned for this to keep the
                                        // right path and encoding with each bitmap.
                                        List<Bitmap> bmpList = new ArrayList<Bitmap>();
                                        List<String> pathList = new ArrayList<String>();
                                        List<String> base64List = new ArrayList<String>();
                                        //相册选取
                                        for (int j = 0;j<Bimp.bmp.size();j++){
                                            // An index missing from the map makes this unboxing
                                            // throw; the catch below then leaves Bimp unchanged.
                                            boolean isSelection = invertSelectionMap.get(j);
                                            if (isSelection == false){
                                                ++keepNumber;
                                                bmpList.add(Bimp.bmp.get(j));
                                                pathList.add(Bimp.drr.get(j));
                                                base64List.add(Bimp.base64Arr.get(j));
                                            }else {
                                                ++selectNumber;
                                            }
                                        }
                                        // If every image was selected, all three buffers are
                                        // emptied. If some were selected, the kept lists replace
                                        // them. If none were selected, neither branch runs.
                                        if (selectNumber == Bimp.bmp.size()){
                                            //清空数据
                                            //清除图片路径
                                            if (Bimp.drr.size() != 0){
                                                Bimp.drr.clear();
                                                Bimp.drr = new ArrayList<String>();
                                            }
                                            //清除Bitmap资源
                                            if (Bimp.bmp.size() != 0){
                                                Bimp.bmp.clear();
                                                Bimp.bmp = new ArrayList<>();
                                            }
                                            //清除base64编码资源
                                            if (Bimp.base64Arr.size() != 0){
                                                Bimp.base64Arr.clear();
                                                Bimp.base64Arr = new ArrayList<>(); }
                                            Bimp.max = 0;
                                            //更新gridview
                                            mAdapter.update();
                                        }else if (keepNumber != Bimp.bmp.size()){
                                            //加载勾选过后剩余的
                                            Bimp.bmp = bmpList;
                                            Bimp.drr = pathList;
                                            Bimp.base64Arr = base64List;
                                            // Setting max to the kept count marks every remaining
                                            // path as already decoded. For example, 5 images with
                                            // indices 1 and 3 selected leave 3 images and max 3.
                                            Bimp.max = Bimp.bmp.size();
                                            //更新gridview
                                            mAdapter.update();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        });
    }
    /*
    * 选择图片对话框
    * */
    private void showImgDialog(){
        // The album/camera dialog only opens once camera permission is granted; otherwise the user
        // is sent to the permission settings prompt.
        PermissionsHelper.verifyCameraPermissions(this, new PermissionsHelper.PermissionsListener() {
            @Override
            public void verifyResult(boolean granted, boolean neverAskAgain) {
                if (granted){
                    showPhotoAlbumDialog();
                }else {
                    PermissionsHelper.alertPermissionSetting(GoodsReleaseActivity.this);
                }
            }
        });
    }

    private void showPhotoAlbumDialog(){
        // The dialog and its listener are created once and reused on later taps.
        if (mPhotoAlbumDialog == null){
            mPhotoAlbumDialog = new PhotoAlbumDialog(this);
            mPhotoAlbumDialog.setItemSelectListener(new PhotoAlbumDialog.OnItemSelectListener() {
                @Override
                public void onItemClick(int viewId) {
                    switch (viewId){
                        case R.id.dialog_item1:
                            // The camera path is kept so that onActivityResult for request REQUESTCODE_CAMERA
                            // can add it to Bimp.drr.
                            mCameraPath = PhotoUtils.takePicture(GoodsReleaseActivity.this);
                            break;
                        case R.id.dialog_item2:
                            try {
                                //相册最大值
                                Bimp.imgMaxSize = 8;
                                Intent intent = new Intent(GoodsReleaseActivity.this, PhotoAlbumActivity.class);
                                startActivityForResult(intent, Configs.REQUESTCODE_IMAGE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case R.id.dialog_item3:
                            // The third item only dismisses the dialog.
                            mPhotoAlbumDialog.cancel();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        mPhotoAlbumDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUESTCODE_IMAGE：从相册获取，REQUESTCODE_CAMERA：拍照
        if (resultCode == RESULT_OK){
            if (requestCode == Configs.REQUESTCODE_IMAGE){
                if (isEdit){
                    // After the album returns, the adapter is refreshed; in new mode update()
                    // decodes any paths added beyond Bimp.max.
                    mEditAdapter.Update();
                }else {
                    mAdapter.update();
                }
            }else if (requestCode == Configs.REQUESTCODE_CAMERA){
                // Appends the camera photo only while fewer than 9 paths are held.
                if (Bimp.drr.size() < 9) Bimp.drr.add(mCameraPath);
                if (isEdit){
                    mEditAdapter.Update();
                }else {
                    mAdapter.update();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared buffers and limits when the screen closes, so the next screen that
        // uses Bimp starts empty with a limit of 9; the saved files are deleted too.
        if (Bimp.drr.size() != 0){
            Bimp.drr.clear();
            Bimp.drr = new ArrayList<>();
        }
        if (Bimp.bmp.size() != 0){
            Bimp.bmp.clear();
            Bimp.bmp = new ArrayList<>();
        }
        if (Bimp.base64Arr.size() != 0){
            Bimp.base64Arr.clear();
            Bimp.base64Arr = new ArrayList<>();
        }
        Bimp.max = 0;
        Bimp.imgMaxSize = 9;
        FileUtils.deleteDir();
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean fromCache) {
        // A null result closes the dialog and stops the chain, leaving the upload counters where
        // they are.
        if (result == null){
            removeDialogCustom();
            return;
        }
        if (result instanceof Error){
            removeDialogCustom();
            // A failed upload offers cancel or retry. Cancel resets the new-listing ids and index.
            if (taskType == TaskType.TaskOrMethod_UserUploadPhoto){
                new AlertDialog.Builder(this)
                        .setMessage(R.string.publish_pic_fail)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mUpLoadPathList.clear();
                                mUploadIndex = 0;
                            }
                        })
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showDialogCustom(1001);
                                if (isEdit){
                                    // Both start methods advance their index before the result
                                    // arrives, so retry steps back one to resend the same image.
                                    // For example, if the 2nd of 3 fails, mUploadIndex is 2 and
                                    // retry resends base64Arr[1].
                                    --editUpdateIndex;
                                    startEditUpload();
                                }else {
                                    --mUploadIndex;
                                    startUpload();
                                }
                            }
                        })
                        .show();
            }else {
                // A failed publish resets the new-listing upload state and shows the error's
                // message.
                mUpLoadPathList.clear();
                mUploadIndex = 0;
                Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        switch (taskType){
            case TaskOrMethod_SecondHandandLostPublish:
                // The loading dialog closes here, after the last upload and the publish call are
                // done.
                removeDialogCustom();
                if (result instanceof JSONObject){
                    // Broadcasts DATA_CHANGE_CODE through EventManager, then finishes with
                    // RESULT_OK after an 800 ms delay.
                    EventManager.getInstance().sendMessage(DATA_CHANGE_CODE,"");
                    Utils.removeSoftKeyboard(GoodsReleaseActivity.this);
                    Toast.makeText(this,getResources().getString(R.string.publish_success),Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GoodsReleaseActivity.this.setResult(RESULT_OK);
                            finish();
                        }
                    },800);
                }else {
                    Toast.makeText(this,R.string.publish_fail,Toast.LENGTH_SHORT).show();
                }
                break;
            case TaskOrMethod_UserUploadPhoto:
                // The loading dialog stays open between uploads. A response without an "item"
                // object starts no further step and leaves the dialog open.
                if (result instanceof JSONObject){
                    JSONObject jsonObject = (JSONObject) result;
                    if (jsonObject.has("item")){
                        JSONObject photoObject = jsonObject.optJSONObject("item");
                        if (isEdit){
                            editImageID.add(photoObject.optString("id"));
                            // Once the index equals the number of edit paths, every new image has
                            // an id and the listing is published.
                            if (editUpdateIndex == editUpdateList.size()){
                                startSend();
                            }else {
                                startEditUpload();
                            }
                        }else {
                            if (mUpLoadPathList == null) mUpLoadPathList = new ArrayList<>();
                            mUpLoadPathList.add(photoObject.optString("id"));
                            // Example: after the second of two uploads, mUploadIndex is 2 and
                            // equals base64Arr.size(), so publishing starts.
                            if (mUploadIndex == Bimp.base64Arr.size()) {
                                //开始发布
                                startSend();
                            } else {
                                //继续上传
                                startUpload();
                            }
                        }
                    }
                }

                break;
        }
    }


    /**
     * GridView加载图片的适配器
     * */
    public class GridAdapter extends BaseAdapter{
        private LayoutInflater inflater; // 视图容器
        /**
         * Stored and returned only through the accessors below; getView does not read it.
         */
        private int selectedPosition = -1;// 选中的位置
        /**
         * Only read and written through isShape and setShape.
         */
        private boolean shape;
        private int screenWidth;

        public boolean isShape(){
            return shape;
        }

        public void setShape(boolean shape){
            this.shape = shape;
        }

        public GridAdapter(Context context){
            inflater = LayoutInflater.from(context);
            // The display width in pixels, used to size each square grid cell.
            screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        }

        public void update(){
            // Refreshing means decoding any paths not yet decoded; notifyDataSetChanged runs from
            // the loader's messages.
            loading();
        }

        @Override
        public int getCount(){
            // Shows the bitmaps plus one add cell unless the limit is reached. For example, 3
            // bitmaps give 4 cells, and 8 bitmaps with a limit of 8 give 8 cells.
            if (Bimp.bmp.size() == Bimp.imgMaxSize){
                return Bimp.bmp.size();
            }
            return (Bimp.bmp.size() + 1);
        }

        @Override
        public Object getItem(int position){
            // Returns no item and id 0; grid clicks work from the position alone.
            return null;
        }

        @Override
        public long getItemId(int position){
            return 0;
        }

        public void setSelectedPosition(int position){
            selectedPosition = position;
        }
        public int getSelectedPosition(){
            return selectedPosition;
        }
        /**
         * GridView Item设置
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            ViewHolder holder = null;
            if (convertView == null){
                convertView = inflater.inflate(R.layout.photoalbumitem_published_grid, parent, false);
                // Four cells per row after 50 dp of margins. For example, a 1080 px screen at
                // density 3 gives (1080 − 150) / 4 = 232 px square cells.
                int itemWidth = (screenWidth - Utils.dipToPixels(GoodsReleaseActivity.this, 50) )/4;
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth,itemWidth);
                convertView.setLayoutParams(params);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            if (Bimp.bmp.size() == Bimp.imgMaxSize){
                holder.image.setImageBitmap(Bimp.bmp.get(position));
            }else {
                // The add cell clears its bitmap and shows the add-picture background.
                if (position == Bimp.bmp.size()){
                    holder.image.setImageBitmap(null);
                    holder.image.setBackgroundResource(R.drawable.btn_addpicture);
                }else {
                    holder.image.setImageBitmap(Bimp.bmp.get(position));
                }
            }
            return convertView;
        }

        /**
         * Caches the cell's ImageView in the view tag so recycled cells skip findViewById.
         */
        public class ViewHolder{
            public ImageView image;
        }

        /**
         * 图片加载后刷新列表
         */
        Handler handler = new Handler() {
            // Created on the thread that builds the adapter, so what == 1 messages from the loader
            // thread run notifyDataSetChanged there.
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        /**
         * 加载图片
         */
        public void loading() {
            // Decodes paths from Bimp.max up to the end of Bimp.drr on a background thread. It
            // appends each bitmap, saves a copy, advances max and posts a refresh, then posts one
            // final refresh when max catches up.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true){
                        if (Bimp.max ==  Bimp.drr.size()){
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        }else {
                            try {
                                String path = Bimp.drr.get(Bimp.max);
                                // The second argument is true only for the photo just taken with
                                // the camera.
                                Bitmap bitmap = Bimp.revitionImageSize(path,path.equalsIgnoreCase(mCameraPath));
                                Bimp.bmp.add(bitmap);
                                // The saved name is the part between the last "/" and the last
                                // "."; for example, ".../DCIM/IMG_01.jpg" is saved as "IMG_01".
                                String newStr = path.substring(path.lastIndexOf("/") + 1,
                                        path.lastIndexOf("."));
                                FileUtils.saveBitmap(bitmap, "" + newStr);
                                Bimp.max += 1;
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Drops a path that cannot be decoded or saved so the loop moves on.
                                if (Bimp.bmp.size() > Bimp.max) Bimp.bmp.remove(Bimp.max);
                                if (Bimp.base64Arr.size() > Bimp.max) Bimp.base64Arr.remove(Bimp.max);
                                // Removing the failed path leaves max pointing at the next path,
                                // and the loop ends once max equals the shorter list's size.
                                Bimp.drr.remove(Bimp.max);
                            }
                        }
                    }
                }
            }).start();
        }
    }
}
