/*
 * Shows a saved advertisement image for a configurable time, ignoring the back key meanwhile, then
 * opens UnLinkageHomepageActivity and closes itself. On destroy it recycles the displayed bitmap.
 */
package com.zc.hsxy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.model.ImageFileUtil;
import com.model.RequestManager;
import com.zc.hsxy.phaset_unlinkage.UnLinkageHomepageActivity;

import java.io.File;

public class AdvertiseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertise);
        String path = ImageFileUtil.getImageDir(this) + "/advertise.jpg";
        if (new File(path).exists()) {
            ImageView imageView = (ImageView) findViewById(R.id.imageview);
            imageView.setImageURI(Uri.parse(path));
        } else {
            // The delayed start below is still posted on this path, so the homepage opens after
            // the timeout even when no image exists.
            finish();
        }
        // Display time is in milliseconds. A stored "residence" value of "3000" keeps the screen
        // up for 3 s, while a missing, empty or unparsable value leaves the 2000 ms default.
        long timeout = 2000;
        String res = RequestManager.getInstance().getValue("residence");
        if (res != null && res.length() > 0) {
            try {
                timeout = Long.parseLong(res);
            } catch (Exception e) {

            }
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(AdvertiseActivity.this, UnLinkageHomepageActivity.class));
                finish();
            }
        }, timeout);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed, so the user cannot leave before the timer opens the homepage.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            ImageView iv = (ImageView) findViewById(R.id.imageview);
            // A null image drawable or one that is not a BitmapDrawable throws here. The catch
            // only prints it.
            BitmapDrawable bd = (BitmapDrawable) iv.getDrawable();
            bd.getBitmap().recycle();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
