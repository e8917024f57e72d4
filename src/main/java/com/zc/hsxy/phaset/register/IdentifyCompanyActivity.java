/*
 * Collects a company identity (person name, ID number, company name and code) together with three
 * photos: ID front, ID back and business licence. Each photo is picked by camera or album through
 * the shared static Bimp lists and kept as a base64 string in mImgUrlMap under slot 1, 2 or 3. On
 * submit the three strings are uploaded one at a time, and each reply's server path is stored by
 * mUploadIndex; after the third upload the form and paths are sent as one JSON string for
 * verification. mImgType must be set by onImgClick before a picker result arrives, and the upload
 * chain relies on startUpload and taskFinished advancing mUploadIndex together.
 */
package com.zc.hsxy.phaset.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.common.umeng.PermissionsHelper;
import com.google.gson.Gson;
import com.priledor.PhotoAlbumDialog;
import com.priledor.photoalbum.Bimp;
import com.priledor.photoalbum.FileUtils;
import com.priledor.photoalbum.PhotoAlbumActivity;
import com.model.Configs;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.PhotoUtils;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 认证公司身份
 */
public class IdentifyCompanyActivity extends BaseActivity {
    /**
     * Created the first time it is needed and reused for later picks.
     */
    PhotoAlbumDialog mPhotoAlbumDialog;
    /**
     * File path returned by PhotoUtils.takePicture, read back when the camera result arrives in
     * onActivityResult.
     */
    String mCameraPath;
    /**
     * Slot currently being uploaded; startUpload increments it before reading, so during the chain
     * it goes 1, 2, 3.
     */
    int mUploadIndex = 0;
    /**
     * Slot (1 ID front, 2 ID back, 3 licence) that the next picked picture is stored into and
     * shown in.
     */
    int mImgType = 0;

    /**
     * Server paths from the upload replies; they stay empty until uploaded and are cleared
     * whenever a new picture is picked.
     */
    String mImageFrontUrl;
    String mImageReverseUrl;
    String mImageLicenseUrl;

    /**
     * Maps each slot 1 to 3 to the base64 text of the picked picture, not to a URL; the empty
     * strings placed in onCreate make an unpicked slot fail the isTextEmpty checks.
     */
    HashMap<Integer, String> mImgUrlMap = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_company);
        setTitleText(R.string.identify_company);
        mImgUrlMap.put(1, "");
        mImgUrlMap.put(2, "");
        mImgUrlMap.put(3, "");

        //设置身份证正反图片的高度
        int width = (int) ((mScreenWidth - Utils.dipToPixels(this, 30)) / 2.0f / 1.45f);
        // Example: with mScreenWidth 1080 and dipToPixels(this, 30) returning 90, the ID row
        // height is (1080 - 90) / 2 / 1.45 ≈ 341 px.
        LinearLayout.LayoutParams layoutParams_Add = (LinearLayout.LayoutParams) findViewById(R.id.group_img_sfz).getLayoutParams();
        layoutParams_Add.height = width;
        findViewById(R.id.group_img_sfz).setLayoutParams(layoutParams_Add);

        //设置营业执照照片的高度
        int width_yyzz = (int) ((mScreenWidth - Utils.dipToPixels(this, 20)) / 2.4f);
        LinearLayout.LayoutParams layoutParams_Yyzz = (LinearLayout.LayoutParams) findViewById(R.id.group_yyzz).getLayoutParams();
        layoutParams_Yyzz.height = width_yyzz;
        findViewById(R.id.group_yyzz).setLayoutParams(layoutParams_Yyzz);

    }


    /**
     * 图片start
     *
     * @param view
     */
    public void onImgClick(View view) {
        // The slot is recorded before the permission check, so the result that returns later is
        // stored into the tapped slot; any other view id keeps the previous slot.
        switch (view.getId()) {
            case R.id.group_sfz_zheng:
                mImgType = 1;
                break;
            case R.id.group_sfz_fan:
                mImgType = 2;
                break;
            case R.id.group_yyzz:
                mImgType = 3;
                break;
        }
        PermissionsHelper.verifyCameraPermissions(IdentifyCompanyActivity.this, new PermissionsHelper.PermissionsListener() {
            @Override
            public void verifyResult(boolean hasPermission, boolean alertAgain) {
                if (hasPermission) {
                    //可拍照或去相册
                    showPhotoAlbumDialog();
                } else {
                    // Without camera permission no picker is shown, and the user is sent toward
                    // the permission settings instead.
                    PermissionsHelper.alertPermissionSetting(IdentifyCompanyActivity.this);
                }
            }
        });
    }

    /**
     * 显示选取图片方式弹出框
     */
    private void showPhotoAlbumDialog() {
        if (mPhotoAlbumDialog == null) {
            mPhotoAlbumDialog = new PhotoAlbumDialog(this);
            mPhotoAlbumDialog.setItemSelectListener(new PhotoAlbumDialog.OnItemSelectListener() {
                @Override
                public void onItemClick(int id) {
                    switch (id) {
                        case R.id.dialog_item1:
                            //拍照
                            cleanBimp();
                            // Bimp is cleared first so that the camera result is at index 0 of
                            // Bimp.base64Arr when onActivityResult reads it.
                            mCameraPath = PhotoUtils.takePicture(IdentifyCompanyActivity.this);
                            break;
                        case R.id.dialog_item2:
                            //相册
                            cleanBimp();
                            // Must follow cleanBimp, which sets imgMaxSize back to 9; the album is
                            // limited to one picture so that drr.get(0) is the chosen one.
                            Bimp.imgMaxSize = 1;
                            Intent intent = new Intent(IdentifyCompanyActivity.this, PhotoAlbumActivity.class);
                            startActivityForResult(intent, Configs.REQUESTCODE_IMAGE);
                            break;
                        case R.id.dialog_item3:
                            mPhotoAlbumDialog.cancel();
                            break;
                    }
                }
            });
        }
        mPhotoAlbumDialog.show();
    }


    /**
     * 上传认证信息
     *
     * @param view
     */
    public void onIdentifyClick(View view) {
        // Text fields are checked in form order, and the first empty one stops the submit with its
        // own toast.
        String xm = ((EditText) findViewById(R.id.edt_xm)).getText().toString();
        if (Utils.isTextEmpty(xm)) {
            Toast.makeText(this, R.string.identify_xm_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        String sfz = ((EditText) findViewById(R.id.edt_sfz)).getText().toString();
        if (Utils.isTextEmpty(sfz)) {
            Toast.makeText(this, R.string.identify_sfz_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        String company_name = ((EditText) findViewById(R.id.edt_company_name)).getText().toString();
        if (Utils.isTextEmpty(company_name)) {
            Toast.makeText(this, R.string.identify_company_name_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        String company_code = ((EditText) findViewById(R.id.edt_company_code)).getText().toString();
        if (Utils.isTextEmpty(company_code)) {
            Toast.makeText(this, R.string.identify_company_code_hint, Toast.LENGTH_SHORT).show();
            return;
        }

        // When any server path is missing, the three picked images are uploaded before
        // verification, from the first. Once all three paths exist, submit goes straight to
        // verification; picking a new photo clears them.
        if (Utils.isTextEmpty(mImageFrontUrl) || Utils.isTextEmpty(mImageReverseUrl) || Utils.isTextEmpty(mImageLicenseUrl)) {
            // Photos are checked only while an upload is still needed; each slot still holding its
            // empty string means that photo was never picked.
            if (Utils.isTextEmpty(mImgUrlMap.get(1))) {
                Toast.makeText(this, R.string.identify_img_zheng_hint, Toast.LENGTH_SHORT).show();
                return;
            }
            if (Utils.isTextEmpty(mImgUrlMap.get(2))) {
                Toast.makeText(this, R.string.identify_img_fan_hint, Toast.LENGTH_SHORT).show();
                return;
            }

            if (Utils.isTextEmpty(mImgUrlMap.get(3))) {
                Toast.makeText(this, R.string.identify_img_yyzz_hint, Toast.LENGTH_SHORT).show();
                return;
            }
            //开始上传
            showDialogCustom(1002);
            // Starting from 0 makes the first startUpload send slot 1.
            mUploadIndex = 0;
            startUpload();
        } else {
            //开始认证
            showDialogCustom(1002);
            startIdentify();
        }

    }

    /**
     * Sends one slot per call; the reply arrives in taskFinished, which calls this again for the
     * next slot until slot 3 is done.
     */
    private void startUpload() {
        mUploadIndex++;
        HashMap<String, Object> map = new HashMap<>();
        map.put("imgStr", mImgUrlMap.get(mUploadIndex));
        map.put("resourceType", "25");
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserUploadPhoto, map, this);
    }

    /**
     * Rebuilds the request from the current field text and the three server paths, with userType
     * 4, and serializes the whole map with Gson into one JSON string sent as "data".
     */
    private void startIdentify() {
        HashMap<String, Object> datas = new HashMap<>();
        datas.put("userType", 4);
        //姓名
        String xm = ((EditText) findViewById(R.id.edt_xm)).getText().toString();
        datas.put("name", xm);
        String sfz = ((EditText) findViewById(R.id.edt_sfz)).getText().toString();
        datas.put("sfzh", sfz);
        String gsmc = ((EditText) findViewById(R.id.edt_company_name)).getText().toString();
        datas.put("companyName", gsmc);
        String zzjgdm = ((EditText) findViewById(R.id.edt_company_code)).getText().toString();
        datas.put("organizationCode", zzjgdm);

        datas.put("imageFront", mImageFrontUrl);
        datas.put("imageReverse", mImageReverseUrl);
        datas.put("imageLicense", mImageLicenseUrl);
        // The user id is read from shared preferences at submit time.
        datas.put("userId", SharedPreferenceHandler.getXPSUserId(this));

        HashMap<String, Object> map = new HashMap<>();

        Gson gson = new Gson();
        String data = gson.toJson(datas);

        map.put("data", data);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserVerifyUserType, map, this);
    }


    /**
     * Resets the static Bimp state shared with the album screen (lists, max and the limit of 9)
     * and calls FileUtils.deleteDir, so that a new pick starts from empty lists.
     */
    private void cleanBimp() {
        if (Bimp.drr.size() != 0) {
            Bimp.drr.clear();
            Bimp.drr = new ArrayList<>();
        }
        if (Bimp.bmp.size() != 0) {
            Bimp.bmp.clear();
            Bimp.bmp = new ArrayList<>();
        }
        if (Bimp.base64Arr.size() != 0) {
            Bimp.base64Arr.clear();
            Bimp.base64Arr = new ArrayList<>();
        }
        Bimp.max = 0;
        Bimp.imgMaxSize = 9;
        FileUtils.deleteDir();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared Bimp state as the screen closes, so leftover pictures do not remain in
        // it for the next screen that uses those lists.
        cleanBimp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || resultCode == 0)
            return;
        // Both branches store the resized picture's base64 into the slot chosen by onImgClick and
        // show the local file in that slot's image view.
        switch (requestCode) {
            case Configs.REQUESTCODE_IMAGE:
                //相册选择返回
                try {
                    // The album pick's file path is at index 0 because the album was limited to
                    // one picture.
                    Bimp.revitionImageSize(Bimp.drr.get(0), false);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // A picture that could not be read leaves the slot as it was.
                mImgUrlMap.put(mImgType, Bimp.base64Arr.get(0));
                // A new picture is uploaded again, with the other two.
                mImageFrontUrl = mImageReverseUrl = mImageLicenseUrl = null;

                switch (mImgType) {
                    case 1:
                        ImageLoader.getInstance().displayImage("file://" + Bimp.drr.get(0), (ImageView) findViewById(R.id.img_sfz_zheng), ImageLoaderConfigs.displayImageOptions);
                        break;
                    case 2:
                        ImageLoader.getInstance().displayImage("file://" + Bimp.drr.get(0), (ImageView) findViewById(R.id.img_sfz_fan), ImageLoaderConfigs.displayImageOptions);
                        break;
                    case 3:
                        ImageLoader.getInstance().displayImage("file://" + Bimp.drr.get(0), (ImageView) findViewById(R.id.img_yyzz), ImageLoaderConfigs.displayImageOptions);
                        break;
                }
                break;
            // Same steps as the album branch, but it reads the file at mCameraPath saved when the
            // camera was launched.
            case Configs.REQUESTCODE_CAMERA:
                //拍照返回
                try {
                    Bimp.revitionImageSize(mCameraPath, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                mImgUrlMap.put(mImgType, Bimp.base64Arr.get(0));
                mImageFrontUrl = mImageReverseUrl = mImageLicenseUrl = null;

                switch (mImgType) {
                    case 1:
                        ImageLoader.getInstance().displayImage("file://" + mCameraPath, (ImageView) findViewById(R.id.img_sfz_zheng), ImageLoaderConfigs.displayImageOptions);
                        break;
                    case 2:
                        ImageLoader.getInstance().displayImage("file://" + mCameraPath, (ImageView) findViewById(R.id.img_sfz_fan), ImageLoaderConfigs.displayImageOptions);
                        break;
                    case 3:
                        ImageLoader.getInstance().displayImage("file://" + mCameraPath, (ImageView) findViewById(R.id.img_yyzz), ImageLoaderConfigs.displayImageOptions);
                        break;
                }
                break;
        }
    }


    /**
     * Handles replies to the upload and verification requests. The progress dialog stays up
     * through the whole upload chain and is closed on null, on an Error, or when verification
     * answers.
     */
    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isDataComeDirctly) {
        super.taskFinished(taskType, result, isDataComeDirctly);
        if (result == null) {
            removeDialogCustom();
            return;
        }
        if (result instanceof Error) {
            removeDialogCustom();
            if (taskType == TaskType.TaskOrMethod_UserUploadPhoto) {
                // For an upload failure the user chooses: cancel clears the server paths and the
                // index so the next submit starts again from slot 1, and retry resends the same
                // slot.
                new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.publish_pic_fail).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mImageFrontUrl = "";
                        mImageReverseUrl = "";
                        mImageLicenseUrl = "";
                        mUploadIndex = 0;
                    }
                }).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDialogCustom(1001);
                        // Stepping back one cancels the increment in startUpload; for example, a
                        // failure on slot 2 sets 1 here, and startUpload makes it 2 again.
                        mUploadIndex--;
                        startUpload();
                    }
                }).show();
            } else {
                Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            switch (taskType) {
                case TaskOrMethod_UserVerifyUserType:
                    removeDialogCustom();
                    // When this screen was not opened from registration, the user record is
                    // reloaded with no callback, so that data reflects the new identity.
                    if (!getIntent().getBooleanExtra("fromRegister", false)) {
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetUser, null, null);
                    }
                    // Shows the server's "msg"; confirming closes the identity-select screen as
                    // well as this one.
                    new AlertDialog.Builder(this).setMessage(((JSONObject) result).optString("msg")).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((PlatformApp) getApplication()).removeActivityByName(IdentitySelectActivity.class.getName().toString());
                            finish();
                        }
                    }).show();

                    break;
                case TaskOrMethod_UserUploadPhoto:
                    if ((result instanceof JSONObject)) {
                        JSONObject jsonobject = (JSONObject) result;
                        if (jsonobject.has("item")) {
                            JSONObject itemObj = jsonobject.optJSONObject("item");
                            // mUploadIndex still names the slot just sent, so the returned path
                            // goes to the matching field.
                            switch (mUploadIndex) {
                                case 1:
                                    mImageFrontUrl = itemObj.optString("path");
                                    break;
                                case 2:
                                    mImageReverseUrl = itemObj.optString("path");
                                    break;
                                case 3:
                                    mImageLicenseUrl = itemObj.optString("path");
                                    break;
                            }
                            // The third path completes the set and verification starts; otherwise
                            // the next slot is sent. A reply without "item" starts no further
                            // request.
                            if (mUploadIndex == 3) {
                                startIdentify();
                            } else {
                                startUpload();
                            }
                        }
                    }
                    break;
            }
        }
    }
}
