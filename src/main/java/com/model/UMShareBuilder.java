/*
 * Fluent wrapper around one UMShareHandler created from the given activity. Each setter forwards
 * its arguments to that handler at once and returns the builder, so settings take effect in call
 * order, not when build runs. build returns the same handler the setters configured.
 */
package com.model;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

public class UMShareBuilder  {
    private UMShareHandler mUMShareHandler;

    public UMShareBuilder(Activity activity) {
        mUMShareHandler = new UMShareHandler(activity);
    }

    public UMShareBuilder customSharePlatform(JSONObject detailInfo, int shareCode, int faId){
        mUMShareHandler.customSharePlanel(detailInfo,shareCode,faId);
        return this;
    }

    /**
     * Same as the overload above, but also passes through a callback for a successful share.
     */
    public UMShareBuilder customSharePlatform(JSONObject detailInfo, int shareCode, int faId,
                                              UMShareHandler.OnShareSuccessCallback onShareSuccessCallback){
        mUMShareHandler.customSharePlanel(detailInfo,shareCode,faId,onShareSuccessCallback);
        return this;
    }

    public UMShareBuilder setOnFavoriteClick(View.OnClickListener favoriteClick){
        mUMShareHandler.setOnFavoriteClick(favoriteClick);
        return this;
    }

    public UMShareBuilder setOnFriendClick(View.OnClickListener friendClick){
        mUMShareHandler.setOnFriendClick(friendClick);
        return this;
    }

    public UMShareBuilder setOnReportClick(View.OnClickListener reportClick){
        mUMShareHandler.setOnReportClick(reportClick);
        return this;
    }

    public UMShareBuilder setUmengShareParams(String title,String content,String url){
        mUMShareHandler.setUmengShareParams(title,content,url);
        return this;
    }

    /**
     * No new object is made here; every call returns the handler created in the constructor.
     */
    public UMShareHandler build(){
        return mUMShareHandler;
    }
}
