/*
 * Builds one reply line for a store comment. It inflates a fixed layout into itself and shows the
 * replier's name in dark blue, followed by the reply text, both placed in a string resource. The
 * time goes in a second text view.
 */
package com.zc.hsxy.store.itemview;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.hsxy.R;

public class ReplyCommentItemView extends LinearLayout {

    private TextView mTvContent;
    private TextView mTvCreateTime;

    public ReplyCommentItemView(Context context,String name,String content,String time) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_store_reply_comment,this);
        initView();
        initData(name,content,time);
    }

    private void initView(){
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mTvCreateTime = (TextView) findViewById(R.id.tv_create_time);
    }

    private void initData(String replyName,String content,String time){
        // String.valueOf turns a null name into the text "null" instead of throwing. htmlEncode
        // escapes markup in the name, so only the font tag is read as HTML.
        String colorName = "<font color=\"#1b4776\">"+TextUtils.htmlEncode(String.valueOf(replyName))+"</font>";
        // The reply2 resource is formatted with the coloured name first and the escaped content
        // second, then parsed as HTML.
        mTvContent.setText(Html.fromHtml(String.format(getResources().getString(R.string.reply2),colorName,TextUtils.htmlEncode(String.valueOf(content)))));
        mTvCreateTime.setText(time);
    }
}
