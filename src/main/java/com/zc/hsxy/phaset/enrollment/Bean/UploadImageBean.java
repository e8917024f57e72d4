/*
 * Mutable holder for an uploaded image's id, URL and upload string; each is a plain field with a
 * getter and setter that does no checking, so every value starts as null until set.
 */
package com.zc.hsxy.phaset.enrollment.Bean;

public class UploadImageBean {

    private String imageId;
    private String imageUrl;
    private String uploadImgStr;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getUploadImgStr() {
        return uploadImgStr;
    }

    public void setUploadImgStr(String uploadImgStr) {
        this.uploadImgStr = uploadImgStr;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
