// Stand-in for the Umeng share platform list (the platforms the app names).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA
{
	WEIXIN, WEIXIN_CIRCLE, QQ, SINA, SMS, EMAIL, MORE, FLICKR, FOURSQUARE, TUMBLR, POCKET, PINTEREST, INSTAGRAM, GOOGLEPLUS, YNOTE, EVERNOTE
}
