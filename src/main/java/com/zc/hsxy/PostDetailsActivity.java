package com.zc.hsxy;

/**
 * 兴趣小组帖子详情（extra id, resouceType 9）：正文和评论同资讯详情
 */
public class PostDetailsActivity extends InformationDetailsActivity {
}
