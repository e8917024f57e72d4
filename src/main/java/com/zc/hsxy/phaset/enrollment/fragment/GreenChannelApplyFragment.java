/*
 * Runs a green channel application form: the user enters an amount, an 11-digit phone number and a
 * reason, attaches up to four photos and submits. If the arguments carry an earlier result, its
 * fields and images are filled in, and those images enter mUploadImageBeanList already holding
 * their server ids. A newly picked or captured photo is compressed to JPEG at quality 50,
 * Base64-encoded and stored in a bean with an empty id. On submit, startUpload and taskFinished
 * form a chain: each upload reply gives its id to the first bean without one, and startUpload runs
 * again until every bean has an id. saveGreenChannel then sends the joined ids with the text
 * fields, and a successful save asks the host activity to show the result fragment.
 */
package com.zc.hsxy.phaset.enrollment.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.umeng.PermissionsHelper;
import com.priledor.CustomWebView;
import com.priledor.PhotoAlbumDialog;
import com.model.Configs;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.enrollment.Bean.GetGreenChannelResultBean;
import com.zc.hsxy.phaset.enrollment.Bean.UploadImageBean;
import com.zc.hsxy.phaset.enrollment.activity.GreenChannelApplyActivity;
import com.util.PhotoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 绿色通道申请表申请页面
 */
public class GreenChannelApplyFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    private View mView;
    private Context mContext;
    private EditText mEtApplySlowCrossMoney;
    private EditText mEtContactPhone;
    private EditText mEtDelayReason;
    private RelativeLayout mRlAddPic1;
    private RelativeLayout mRlAddPic2;
    private RelativeLayout mRlAddPic3;
    private RelativeLayout mRlAddPic4;
    private LinearLayout mLlAddPic1;
    private LinearLayout mLlAddPic2;
    private LinearLayout mLlAddPic3;
    private LinearLayout mLlAddPic4;
    private ImageView mIv1;
    private ImageView mIv2;
    private ImageView mIv3;
    private ImageView mIv4;
    private TextView mTvExcel;
    private String introduce;
    private CustomWebView mCustomWebView;
    private Button mBtnSubmit;

    /*上传图片需要*/
    private File mFileUri;
    /**
     * Content URI the camera writes into. It is set just before the camera is launched and read
     * back when the camera result arrives.
     */
    private Uri mImageUri;
    private PhotoAlbumDialog mPhotoAlbumDialog;
    /**
     * The chosen slot is kept here because the activity result that follows does not carry it.
     */
    private int mClickImgPosition = 0;//0 默认 1-4 点击的位置
    private ArrayList<Bitmap> mBitmapList = new ArrayList<>();
    /**
     * Beans are kept in the order they were added, which is not always slot order. Each slot's
     * LinearLayout holds its bean as a tag so a replacement can find it. An empty imageId marks a
     * bean still to be uploaded.
     */
    private ArrayList<UploadImageBean> mUploadImageBeanList = new ArrayList<>();
    private GetGreenChannelResultBean mResultBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData, because setView writes into the views that initView
        // looks up.
        this.mView = inflater.inflate(R.layout.fragment_green_channel_apply, container, false);
        this.mContext = getActivity();
        initView();
        initData();
        setWidgetListener();
        return this.mView;
    }

    private void initView() {
        mEtApplySlowCrossMoney = mView.findViewById(R.id.et_apply_slow_cross_money);
        mEtContactPhone = mView.findViewById(R.id.et_contact_phone);
        mEtDelayReason = mView.findViewById(R.id.et_delay_reason);

        mRlAddPic1 = mView.findViewById(R.id.rl_add_pic1);
        mRlAddPic2 = mView.findViewById(R.id.rl_add_pic2);
        mRlAddPic3 = mView.findViewById(R.id.rl_add_pic3);
        mRlAddPic4 = mView.findViewById(R.id.rl_add_pic4);

        mLlAddPic1 = mView.findViewById(R.id.ll_add_pic1);
        mLlAddPic2 = mView.findViewById(R.id.ll_add_pic2);
        mLlAddPic3 = mView.findViewById(R.id.ll_add_pic3);
        mLlAddPic4 = mView.findViewById(R.id.ll_add_pic4);

        mIv1 = mView.findViewById(R.id.iv_1);
        mIv2 = mView.findViewById(R.id.iv_2);
        mIv3 = mView.findViewById(R.id.iv_3);
        mIv4 = mView.findViewById(R.id.iv_4);

        mTvExcel = mView.findViewById(R.id.tv_excel);

        this.mCustomWebView = mView.findViewById(R.id.webView);

        this.mBtnSubmit = mView.findViewById(R.id.btn_submit);
    }

    private void initData() {
        Bundle bundle = getArguments();
        // The introduce argument is HTML shown in the web view above the form.
        if (bundle != null && bundle.containsKey("introduce")) {
            this.introduce = bundle.getString("introduce");
            mCustomWebView.loadUrlHtml(mContext, bundle.getString("introduce"));
        }

        // A "result" argument pre-fills the form from an application that already exists.
        if (bundle != null && bundle.containsKey("result")) {
            this.mResultBean = (GetGreenChannelResultBean) bundle.getSerializable("result");
            setView(mResultBean);
        }
    }

    private void setView(GetGreenChannelResultBean resultBean) {
        GetGreenChannelResultBean.ItemBean itemBean = resultBean.getItem();
        mEtApplySlowCrossMoney.setText(String.valueOf(itemBean.getMoney()));
        mEtContactPhone.setText(itemBean.getPhone());
        mEtDelayReason.setText(itemBean.getInfo());

        // Slot i shows image i, and the slot arrays have four entries. Each filled slot hides its
        // add placeholder, which later marks the slot as occupied in setImageView.
        if (itemBean.getImages() != null && itemBean.getImages().size() > 0) {
            int imgSize = itemBean.getImages().size();
            ImageView[] imgIvs = new ImageView[]{mIv1, mIv2, mIv3, mIv4};
            LinearLayout[] llArr = new LinearLayout[]{mLlAddPic1, mLlAddPic2, mLlAddPic3, mLlAddPic4};
            for (int i = 0; i < imgSize; i++) {
                llArr[i].setVisibility(View.GONE);
                imgIvs[i].setVisibility(View.VISIBLE);
                GetGreenChannelResultBean.ItemBean.ImagesBean imgOb = itemBean.getImages().get(i);
                ImageLoader.getInstance().displayImage(imgOb.getPath(), imgIvs[i], ImageLoaderConfigs.displayImageOptionsBg);

                // The bean carries the server id, so startUpload will not upload this image again,
                // and the tag lets a later replacement find the bean.
                UploadImageBean uploadImageBean = new UploadImageBean();
                uploadImageBean.setImageId(String.valueOf(imgOb.getId()));
                uploadImageBean.setImageUrl(imgOb.getPath());
                mUploadImageBeanList.add(uploadImageBean);
                llArr[i].setTag(uploadImageBean);
            }
        }
    }

    private void setWidgetListener() {
        // The reason field gets touch handling so its own text can scroll inside the scrolling
        // page.
        mEtDelayReason.setOnTouchListener(this);
        mRlAddPic1.setOnClickListener(this);
        mRlAddPic2.setOnClickListener(this);
        mRlAddPic3.setOnClickListener(this);
        mRlAddPic4.setOnClickListener(this);

        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, and the first one that fails shows its toast and stops the
                // submit. The phone check only counts characters, so a 10-character entry such as
                // 1380013800 fails.
                if (TextUtils.isEmpty(mEtApplySlowCrossMoney.getText().toString())) {
                    Toast.makeText(mContext, R.string.money_not_null, Toast.LENGTH_LONG).show();
                } else if (mEtContactPhone.length() != 11) {
                    Toast.makeText(mContext, R.string.phone_num, Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(mEtDelayReason.getText().toString().trim())) {
                    Toast.makeText(mContext, R.string.delay_reason_not_null, Toast.LENGTH_LONG).show();
                } else if (mUploadImageBeanList.size() == 0) {
                    Toast.makeText(mContext, R.string.upload_img_not_null, Toast.LENGTH_LONG).show();
                } else {
                    // All checks passed, so uploads begin; at least one bean exists at this point.
                    startUpload();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The slot number is recorded before the permission check and the dialog, so the image
        // that comes back later lands in the right slot.
        switch (v.getId()) {
            case R.id.rl_add_pic1:
                mClickImgPosition = 1;
                showAlbumDialog();
                break;
            case R.id.rl_add_pic2:
                mClickImgPosition = 2;
                showAlbumDialog();
                break;
            case R.id.rl_add_pic3:
                mClickImgPosition = 3;
                showAlbumDialog();
                break;
            case R.id.rl_add_pic4:
                mClickImgPosition = 4;
                showAlbumDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        super.taskFinished(taskType, result, isSuccess);
        // A failed upload or save closes the progress dialog and shows the message. Beans that
        // already received ids keep them, so the next submit uploads only the rest.
        if (result instanceof Exception) {
            removeDialogCustom();
            Toast.makeText(mContext, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
        } else if (result instanceof Error) {
            removeDialogCustom();
            Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            switch (taskType) {
                case TaskOrMethod_ApiImageUploadPhoto:
                    if (result instanceof JSONObject) {
                        JSONObject imageObject = (JSONObject) result;
                        if (imageObject.has("item")) {
                            JSONObject item = imageObject.optJSONObject("item");
                            // Only one upload is in flight at a time, and startUpload always sends
                            // the first bean with an empty id. So the first such bean here is the
                            // one this reply belongs to.
                            for (int i = 0; i < mUploadImageBeanList.size(); i++) {
                                UploadImageBean uploadImageBean = mUploadImageBeanList.get(i);
                                if (TextUtils.isEmpty(uploadImageBean.getImageId())) {
                                    uploadImageBean.setImageId(String.valueOf(item.optInt("id")));
                                    break;
                                }
                            }
                            // Continues the chain. The progress dialog stays open until the save
                            // succeeds or an error arrives.
                            startUpload();
                        }
                    }
                    break;
                case TaskOrMethod_GreenChannelSave://绿色通道申请保存
                    removeDialogCustom();
                    Toast.makeText(mContext, R.string.submit_success, Toast.LENGTH_LONG).show();
                    ((GreenChannelApplyActivity) getActivity()).replaceApplyResultFragment();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 绿色通道申请保存
     */
    private void saveGreenChannel() {
        String phone = mEtContactPhone.getText().toString().trim();
        String info = mEtDelayReason.getText().toString().trim();
        String money = mEtApplySlowCrossMoney.getText().toString().trim();
        // Sends the trimmed phone, reason and amount, the fixed value 1 as the third argument, and
        // the comma-joined image ids.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GreenChannelSave, DataLoader.getInstance().getGreenChannelSaveParams2(phone, info, 1, money, getImgIds()), this);
    }

    /**
     * Joins every bean's id in list order. For example, ids 5, 7 and 9 give "5,7,9", and an empty
     * list gives "".
     */
    private String getImgIds() {
        String ids = "";
        if (mUploadImageBeanList == null || mUploadImageBeanList.size() == 0) return "";
        Iterator<UploadImageBean> iterator = mUploadImageBeanList.iterator();

        while (iterator.hasNext()) {
            UploadImageBean imageBean = iterator.next();
            ids += imageBean.getImageId() + ",";
        }

        // Removes the trailing comma that the loop adds after the last id.
        if (ids.contains(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }

        return ids;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only successful results are handled, but super is called in every case.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                // A gallery pick is resolved to a file path through PhotoUtils before it is
                // decoded. It is used only while external storage is mounted, and any exception is
                // swallowed, leaving the slot unchanged.
                case Configs.REQUESTCODE_IMAGE://从相册中选择照片
                    try {
                        if (hasSdcard()) {
                            Uri uri = data.getData();
                            Uri selectPath = Uri.parse(PhotoUtils.getPath(mContext, uri));
                            Bitmap bitmap = PhotoUtils.getBitmapFromUri(selectPath, mContext);
                            if (bitmap != null) {
                                getImageToView(bitmap);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                // The camera result is read from mImageUri, which was set when the camera was
                // launched, not from the returned intent.
                case Configs.REQUESTCODE_CAMERA://调用照相机
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(mImageUri, mContext);
                    if (bitmap != null) {
                        getImageToView(bitmap);
                    }
                    break;
                // A crop result carries its bitmap in the "data" extra of the intent.
                case Configs.REQUESTCODE_CropResult://取得裁剪后的图片
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示相册或相机对话框
     */
    private void showAlbumDialog() {
        // Camera permission is checked before the dialog opens. If it is denied, a prompt to open
        // the permission settings is shown instead.
        PermissionsHelper.verifyCameraPermissions(requireActivity(), new PermissionsHelper.PermissionsListener() {
            @Override
            public void verifyResult(boolean hasPermission, boolean isPermanentDenied) {
                if (hasPermission) {
                    showPhtoAlbumDialog();
                } else {
                    PermissionsHelper.alertPermissionSetting(mActivity);
                }
            }
        });
    }

    private void showPhtoAlbumDialog(){
        // The dialog is created once and reused. Its listener reads the fragment's fields, so
        // later opens still use the current slot.
        if (mPhotoAlbumDialog == null) {
            mPhotoAlbumDialog = new PhotoAlbumDialog(mContext);
            mPhotoAlbumDialog.setItemSelectListener(new PhotoAlbumDialog.OnItemSelectListener() {
                @Override
                public void onItemClick(int itemId) {
                    switch (itemId) {
                        case R.id.dialog_item1:
                            // Every capture writes to the same photo.jpg in the external storage
                            // root and replaces the last one. It is exposed to the camera app
                            // through a FileProvider URI.
                            mFileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
                            mImageUri = FileProvider.getUriForFile(mContext, "com.zc.dgcsxy.fileprovider", mFileUri);
                            PhotoUtils.takePicture(GreenChannelApplyFragment.this, mImageUri, Configs.REQUESTCODE_CAMERA);//拍照
                            break;
                        case R.id.dialog_item2:
                            PhotoUtils.openPic(GreenChannelApplyFragment.this, Configs.REQUESTCODE_IMAGE);
                            break;
                        case R.id.dialog_item3:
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

    /**
     * save the picture data
     *
     * @param picdata 返回的图片数据
     */
    private void getImageToView(Intent picdata) {
        // Only a crop result reaches this method. The bitmap is shown in the clicked slot and also
        // kept in mBitmapList.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 50, baos);

            mBitmapList.add(photo);

            switch (mClickImgPosition) {
                case 1:
                    mIv1.setImageBitmap(photo);
                    mIv1.setVisibility(View.VISIBLE);
                    mLlAddPic1.setVisibility(View.GONE);

                    break;
                case 2:
                    mIv2.setImageBitmap(photo);
                    mIv2.setVisibility(View.VISIBLE);
                    mLlAddPic2.setVisibility(View.GONE);

                    break;
                case 3:
                    mIv3.setImageBitmap(photo);
                    mIv3.setVisibility(View.VISIBLE);
                    mLlAddPic3.setVisibility(View.GONE);

                    break;
                case 4:
                    mIv4.setImageBitmap(photo);
                    mIv4.setVisibility(View.VISIBLE);
                    mLlAddPic4.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            String imgStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            // Replaces the data of the bean at list index slot minus one: slot 3 maps to index 2.
            updateUploadBean(mClickImgPosition - 1, imgStr);
        }
    }

    /**
     * Clearing the id marks the bean for upload again, so the new image replaces the old one on
     * the next submit.
     */
    private void updateUploadBean(int position, String imgStr) {
        UploadImageBean imageBean = mUploadImageBeanList.get(position);
        imageBean.setImageId("");
        imageBean.setUploadImgStr(imgStr);
    }

    /**
     * Used for camera and gallery results. The bitmap is compressed once, shown in the clicked
     * slot, and its bytes are passed on to update the upload list.
     */
    private void getImageToView(Bitmap photo) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] bt = baos.toByteArray();

        switch (mClickImgPosition) {
            case 1:
                mIv1.setImageBitmap(photo);
                mIv1.setVisibility(View.VISIBLE);
                setImageView(photo, mLlAddPic1, mClickImgPosition, bt);

                break;
            case 2:
                mIv2.setImageBitmap(photo);
                mIv2.setVisibility(View.VISIBLE);
                setImageView(photo, mLlAddPic2, mClickImgPosition, bt);

                break;
            case 3:
                mIv3.setImageBitmap(photo);
                mIv3.setVisibility(View.VISIBLE);
                setImageView(photo, mLlAddPic3, mClickImgPosition, bt);

                break;
            case 4:
                mIv4.setImageBitmap(photo);
                mIv4.setVisibility(View.VISIBLE);
                setImageView(photo, mLlAddPic4, mClickImgPosition, bt);

                break;
            default:
                break;
        }
    }

    private void setImageView(Bitmap photo, LinearLayout llAddPic, int mClickImgPosition, byte[] bt) {
        // A hidden placeholder means the slot already has a bean, from setView or an earlier pick.
        // That bean is found through the tag and given the new data.
        if (llAddPic.getVisibility() == View.GONE) {//在原有的基础上更换图片
            updateUploadBean(mUploadImageBeanList.indexOf(llAddPic.getTag()), Base64.encodeToString(bt, Base64.DEFAULT));
        } else {
            // An empty slot gets a new bean that is appended to the list and tagged on the
            // placeholder, so the next pick for this slot replaces it.
            llAddPic.setVisibility(View.GONE);
            UploadImageBean uploadImageBean = new UploadImageBean();
            uploadImageBean.setUploadImgStr(Base64.encodeToString(bt, Base64.DEFAULT));
            mUploadImageBeanList.add(uploadImageBean);
            llAddPic.setTag(uploadImageBean);
        }
    }

    /**
     * 开始批量上传
     */
    private void startUpload() {
        // Uploads only the first bean without an id, then returns; the rest are uploaded from
        // taskFinished. For example, beans with ids "12", "" and "" upload the second bean, then
        // the third, and then save.
        for (int i = 0; i < mUploadImageBeanList.size(); i++) {
            UploadImageBean uploadImageBean = mUploadImageBeanList.get(i);
            if (TextUtils.isEmpty(uploadImageBean.getImageId())) {
                uploadPhoto(uploadImageBean);
                return;
            }
        }

        // Every bean has an id, so the application itself is saved.
        saveGreenChannel();
    }

    /**
     * 上传图片
     */
    private void uploadPhoto(UploadImageBean uploadImageBean) {
        // The dialog is shown before each upload in the chain. It is closed only on save or error.
        showDialogCustom();

        HashMap<String, Object> params = new HashMap<>();
        params.put("imgStr", uploadImageBean.getUploadImgStr());
        params.put("resourceType", "102");
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiImageUploadPhoto, params, this);
    }

    /**
     * Returns true only when the external storage state equals MEDIA_MOUNTED.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the reason field can scroll, the parent is stopped from taking over the gesture,
        // so the drag scrolls the text rather than the page. The parent gets control back on
        // ACTION_UP. Returning false lets the EditText handle the touch as usual.
        switch (v.getId()) {
            case R.id.et_delay_reason:
                if (canVerticalScroll(mEtDelayReason)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
        }
        return false;
    }

    /**
     * EditText竖直方向是否可以滚动
     *
     * @param editText  需要判断的EditText
     * @return  true：可以滚动   false：不可以滚动
     */
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // A difference of zero means the text exactly fills the visible height.
        if(scrollDifference == 0) {
            return false;
        }
        // True when the text is scrolled down at all or has not reached the bottom. For example, a
        // range of 300 and an extent of 200 give a difference of 100, and scrollY 0 gives true.
        // Short text with a difference of -50 and scrollY 0 gives false.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }
}
