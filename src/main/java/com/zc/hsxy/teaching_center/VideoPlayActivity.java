/*
 * Plays the video at the url extra in a VideoView with standard playback controls, placed under
 * the title bar; startTargetActivity builds the intent that carries that extra.
 */
package com.zc.hsxy.teaching_center;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

/**
 * 播放在线教学视频(extra url)
 */
public class VideoPlayActivity extends BaseActivity {

	public static void startTargetActivity(Context context, String url) {
		context.startActivity(new Intent(context, VideoPlayActivity.class).putExtra("url", url));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.online_teaching_video);
		VideoView videoView = new VideoView(this);
		// Height 0 with weight 1 makes the video fill the space left in mMainLayout.
		mMainLayout.addView(videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		videoView.start();
	}
}
