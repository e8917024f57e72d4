/*
 * Static Android UI helpers: opening the login screen with a slide-up animation, estimating the
 * soft keyboard's height, and turning the registration tip text into two clickable, colored links.
 * The keyboard estimate takes the gap below the visible window frame and, on newer APIs, subtracts
 * the navigation bar height. Each link opens a web page through the private URL router, which
 * shows a toast instead when the URL is empty.
 */
package com.model;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zc.hsxy.LoginActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;

public class UIHelper {

    /**
     * The same activity starts the login screen and supplies the animation;
     * overridePendingTransition is called right after startActivity so the two animations apply to
     * that transition.
     */
    public static void presentLoginActivity(Activity context) {
        Intent login = new Intent(context, LoginActivity.class);
        context.startActivity(login);
        context.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    /**
     * 底部虚拟按键栏的高度
     *
     * @param activity
     * @return
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static int getSoftButtonsBarHeight(Activity activity) {
        // One DisplayMetrics object is reused for both reads, so the usable height must be copied
        // out before getRealMetrics overwrites it; e.g. usable 1794 and real 1920 gives a bar
        // height of 126.
        DisplayMetrics metrics = new DisplayMetrics();
        // 这个方法获取可能不是真实屏幕的高度
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        // 获取当前屏幕的真实高度
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        // Equal heights mean no navigation bar takes space, so the result is zero rather than a
        // negative number.
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    /**
     * 获得键盘高度
     *
     * @param activity
     * @return
     */
    public static int getSupportSoftInputHeight(Activity activity) {
        // The visible frame's bottom edge is the lowest pixel not covered by the keyboard or
        // system bars, so the root view height minus that edge is the covered strip at the bottom.
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        //获取屏幕的高度
        int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
        //计算键盘高度
        int softInputHeight = screenHeight - r.bottom;
        // On API 20 and above the navigation bar is also inside that strip and is taken out; e.g.
        // root height 1920, visible bottom 1100, bar 126 gives 820 - 126 = 694. Below API 20 the
        // raw gap is returned.
        if (Build.VERSION.SDK_INT >= 20) {
            //API 20及以上减去虚拟按键栏的高度
            softInputHeight = softInputHeight - getSoftButtonsBarHeight(activity);
        }
        return softInputHeight;
    }

    /**
     * 设置注册界面 用户协议  在此
     */
    @SuppressLint("RestrictedApi")
    public static void setUserAgreement(final Context context, TextView userAgreement) {
        // Both URLs are read once, when this method runs, and captured by the click spans, so a
        // later change to DataLoader's paths does not reach links that are already set.
        final  String mPrivacyUrl = DataLoader.getInstance().getPrivacyPath();
        final  String userAgreementPath = DataLoader.getInstance().getUserAgreementPath();
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String string = context.getString(R.string.privacy_register_tip);
        sb.append(context.getString(R.string.privacy_register_tip));
        ClickableSpan user_Agreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                UIHelper.toSettingUrl(context, userAgreementPath);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false); //去掉下划线
            }
        };
        ClickableSpan user_privacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                UIHelper.toSettingUrl(context, mPrivacyUrl);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false); //去掉下划线
            }
        };
        String user_agreement_str = context.getString(R.string.privacy_user_agreement);
        String privacy = context.getString(R.string.privacy);
        // The agreement phrase is located by its first occurrence and the privacy phrase by its
        // last, so the link ranges depend on where those two resource strings sit inside the tip
        // text.
        int agreement_start_index = string.indexOf(user_agreement_str);
        int privacy_start_index = string.lastIndexOf(privacy);
        // Each phrase gets a click span and a color span over the same range, all using the same
        // flag value 33.
        sb.setSpan(user_Agreement, agreement_start_index, agreement_start_index + user_agreement_str.length(), 33);
        sb.setSpan(user_privacy, privacy_start_index, privacy_start_index + privacy.length(), 33);
        sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_main_tone)),
                agreement_start_index, agreement_start_index + user_agreement_str.length(), 33);
        sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_main_tone)),
                privacy_start_index, privacy_start_index + privacy.length(), 33);
        // Without this movement method, taps on the text would not reach the ClickableSpan onClick
        // handlers.
        userAgreement.setMovementMethod(LinkMovementMethod.getInstance());// 设置TextView可响应点击效果
        userAgreement.setText(sb);//这句最重要，显示Span，这叫富文本
        userAgreement.setHighlightColor(context.getResources().getColor(android.R.color.transparent));  // 点击Span时的背景颜色,这里屏蔽

    }

    /**
     * 协议跳转页面
     *
     * @param context
     */

    private static void toSettingUrl(Context context, String url) {
        // A null or empty URL never opens the web page; the user sees a toast instead.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, context.getString(R.string.credit_building), Toast.LENGTH_SHORT).show();
        }
    }

}
