/*
 * Shows the signed-in user's privacy switches, the cache size and the logout action, all driven by
 * the JSON user record from DataLoader. Each row toggle and the right button send every switch
 * value as a UserSetProperties task. taskFinished copies the switch values into that record and
 * saved preferences only when the server answers with result "1". Logout runs in two steps: a
 * LogoutABC task first, and its completion starts UserLogout, whose success broadcasts the login
 * change and closes the screen.
 */
package com.zc.hsxy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalor.JPushUtil;
import com.model.CacheHandler;
import com.model.DataLoader;
import com.model.EventMessage;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.util.Utils;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/*
 * 系统设置
 */
public class SettingActivity extends BaseActivity
{

    /**
     * User record read by initView to set the switches and updated by taskFinished after a
     * successful save; it is non-null once onCreate gets past its check.
     */
    private JSONObject mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserInfo = DataLoader.getInstance().getUserInfoObj();
        // With no user record there is nothing to show, so the activity finishes before
        // setContentView and initView never reads a null mUserInfo.
        if(mUserInfo == null)
        {
            finish();
            return;
        }
        setContentView(R.layout.activity_setting);
        initView();
    }

    protected void initView() {
        setTitleText(getString(R.string.setting_title));

        // The class-visibility row appears only for student-bound users; optBoolean gives false
        // for a missing key, so an absent setting shows as unchecked.
        if (DataLoader.getInstance().isBindingStu())
        {
            findViewById(R.id.setting_class).setVisibility(View.VISIBLE);
            ((CheckBox)findViewById(R.id.class_check)).setChecked(mUserInfo.optBoolean("classVisible"));
        }
        else
            findViewById(R.id.setting_class).setVisibility(View.GONE);

        ((CheckBox)findViewById(R.id.friend_check)).setChecked(mUserInfo.optBoolean("needApproval"));
        ((CheckBox)findViewById(R.id.search_check)).setChecked(mUserInfo.optBoolean("findable"));
        ((CheckBox)findViewById(R.id.phone_check)).setChecked(mUserInfo.optBoolean("phoneVisible"));
        ((CheckBox)findViewById(R.id.album_check)).setChecked(mUserInfo.optBoolean("imagesVisible"));
        ((CheckBox)findViewById(R.id.stranger_check)).setChecked(mUserInfo.optBoolean("attentionable"));

        // The share-logout button is shown grey and disabled, so it does not respond to taps.
        findViewById(R.id.setting_sharesina_logout).setBackgroundResource(R.drawable.send_bg_gray);
        findViewById(R.id.setting_sharesina_logout).setEnabled(false);
        ((TextView)findViewById(R.id.tv_cache)).setText(CacheHandler.getCacheSizeMb(CacheHandler.getFolderSize(CacheHandler.getCacheDir(this))));

        findViewById(R.id.setting_btn_logout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Progress dialog 1001 stays up through both logout steps, because taskFinished
                // returns before removeDialogCustom for LogoutABC and only dismisses it after the
                // UserLogout result.
                showDialogCustom(1001);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_LogoutABC, null, SettingActivity.this);
            }
        });
    }

    public void onPageItemClick(View view)
    {
        int id = view.getId();
        switch(id)
        {
            case R.id.group_cleancache:
                // The clearing runs from the negative button, which carries the confirm text; the
                // positive button carries the cancel text and only closes the dialog.
                new AlertDialog.Builder(this).setMessage(R.string.mycenter_cell11_cleancache).setPositiveButton(R.string.cancel, null).setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDialogCustom(1001);
                        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... params) {
                                // The second image directory and advertise.jpg are deleted inside
                                // the try, so a failure there is printed and doInBackground still
                                // returns, letting onPostExecute dismiss the dialog.
                                CacheHandler.deleteDirAndFile(CacheHandler.getSaveWebImageCacheDir(SettingActivity.this).getAbsolutePath());
                                try{
                                    CacheHandler.deleteDirAndFile(CacheHandler.getSaveImageCacheDir(SettingActivity.this).getAbsolutePath());

                                    String comicPath = CacheHandler.getCacheDir(SettingActivity.this) + "/advertise.jpg";
                                    File comicFile = new File(comicPath);
                                    if (comicFile.exists())
                                        comicFile.delete();
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);
                                // Runs on the UI thread: dismisses the progress dialog and
                                // measures the cache folder again, so the label shows what is left
                                // after deletion.
                                removeDialogCustom();
                                ((TextView)findViewById(R.id.tv_cache)).setText(CacheHandler.getCacheSizeMb(CacheHandler.getFolderSize(CacheHandler.getCacheDir(SettingActivity.this))));
                            }
                        };

                        // From API 11 the task runs on the thread pool instead of the serial
                        // executor; older versions only offer execute.
                        if(Utils.getAndroidSDKVersion() >= 11)
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        else
                            task.execute();
                    }
                }).show();

                break;
            case R.id.group_changepsw:
                startActivity(new Intent(SettingActivity.this, ChangePasswordActivity.class));
                break;

            case R.id.group_about:
                Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                String url = DataLoader.getInstance().getSettingKey("aboutUrl");
                // With no aboutUrl setting the tap does nothing and no page opens.
                if(url != null)
                {
                    // Adds the app version as a query parameter, using "&" if a query already
                    // exists: "x" becomes "x?version=V(N)" and "x?a=1" becomes
                    // "x?a=1&version=V(N)", where V is the version name and N the version number.
                    url = url + (url.contains("?") ? "&" : "?")+"version=" + Utils.getVersionName(this) + "(" + Utils.getVersionNumber(this) + ")";
                    intent.putExtra("url", url);
                    intent.putExtra("isQues", true);
                    intent.putExtra("isAboutMe", true);

                    startActivity(intent);
                }
                break;

            default: break;
        }
    }

    /**
     * Sends the current state of every switch in one map; classVisible is included only for
     * student-bound users, so other users never send that key.
     */
    public void onRightBtnClick(View view)
    {
        HashMap<String, Object> map = new HashMap<>();

        map.put("needApproval", ((CheckBox)findViewById(R.id.friend_check)).isChecked());
        map.put("findable", ((CheckBox)findViewById(R.id.search_check)).isChecked());
        map.put("phoneVisible", ((CheckBox)findViewById(R.id.phone_check)).isChecked());
        if(DataLoader.getInstance().isBindingStu())
        {
            map.put("classVisible", ((CheckBox)findViewById(R.id.class_check)).isChecked());
        }
        map.put("imagesVisible", ((CheckBox)findViewById(R.id.album_check)).isChecked());
        map.put("attentionable", ((CheckBox)findViewById(R.id.stranger_check)).isChecked());

        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSetProperties, map, this);
    }

    /**
     * Flips the switch for the tapped row and saves at once. If the save fails, the box keeps its
     * new state while mUserInfo keeps the old value until a later successful save.
     */
    public void onChangeClick(View view)
    {
        switch(view.getId())
        {
            case R.id.view_friend:
            {
                CheckBox checkBox = (CheckBox)findViewById(R.id.friend_check);
                checkBox.setChecked(!checkBox.isChecked());
                break;
            }

            case R.id.view_search:
            {
                CheckBox checkBox = (CheckBox)findViewById(R.id.search_check);
                checkBox.setChecked(!checkBox.isChecked());
                break;
            }

            case R.id.view_phone:
            {
                CheckBox checkBox = (CheckBox)findViewById(R.id.phone_check);
                checkBox.setChecked(!checkBox.isChecked());
                break;
            }

            case R.id.view_class:
            {
                CheckBox checkBox = (CheckBox)findViewById(R.id.class_check);
                checkBox.setChecked(!checkBox.isChecked());
                break;
            }
            case R.id.view_album:
            {
                CheckBox checkBox = (CheckBox)findViewById(R.id.album_check);
                checkBox.setChecked(!checkBox.isChecked());
                break;
            }

            case R.id.view_stranger:
            {
                CheckBox checkBox = (CheckBox)findViewById(R.id.stranger_check);
                checkBox.setChecked(!checkBox.isChecked());
                break;
            }

            default: break;

        }

        // Builds the map from all switches, not only the one just flipped, so every request
        // carries the full set.
        HashMap<String, Object> map = new HashMap<>();

        map.put("needApproval", ((CheckBox)findViewById(R.id.friend_check)).isChecked());
        map.put("findable", ((CheckBox)findViewById(R.id.search_check)).isChecked());
        map.put("phoneVisible", ((CheckBox)findViewById(R.id.phone_check)).isChecked());
        if(DataLoader.getInstance().isBindingStu())
        {
            map.put("classVisible", ((CheckBox)findViewById(R.id.class_check)).isChecked());
        }
        map.put("imagesVisible", ((CheckBox)findViewById(R.id.album_check)).isChecked());
        map.put("attentionable", ((CheckBox)findViewById(R.id.stranger_check)).isChecked());

        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSetProperties, map, this);
    }

    public void onShareLogoutClick(View view){
        switch(view.getId()){
            case R.id.setting_sharesina_logout:
                logOut(SettingActivity.this, SHARE_MEDIA.SINA);
                break;

            default: break;
        }
    }

    public void logOut(final  Context c,final SHARE_MEDIA platfrom){


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean hasNetwork)
    {
        super.taskFinished(taskType, result, hasNetwork);

        // Whatever LogoutABC returns, including null or an Error, the code starts UserLogout and
        // returns early, skipping the dialog removal below.
        if(taskType == TaskType.TaskOrMethod_LogoutABC)
        {
            if(result instanceof JSONObject)
            {
                try
                {
                    Utils.toHashMap((JSONObject)result);
                }
                catch (Exception e){}
            }

            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogout, null, this);

            return;
        }

        //自定义对话框
        removeDialogCustom();

        // A null result only dismisses the dialog; nothing else changes.
        if(result == null)
        {
            return;
        }

        // An Error result is shown as a toast and ends handling, so mUserInfo and preferences stay
        // unchanged.
        if(result instanceof Error)
        {
            try
            {
                Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
            }
            catch (Exception e) {}
            return;
        }

        switch (taskType)
        {
            case TaskOrMethod_UserLogout:
            {
                JSONObject json = (JSONObject)result;

                // Success is a "result" value equal to "1" ignoring case; optString also turns a
                // numeric 1 into "1".
                if(json.has("result") && json.optString("result").equalsIgnoreCase("1"))//注销成功
                {
                    // Other components learn of the logout through the "LoginStateChange"
                    // broadcast and an EventBus message; then the screen closes and the push alias
                    // is removed.
                    Intent intent = new Intent();
                    intent.setAction("LoginStateChange");
                    sendBroadcast(intent);
                    EventBus.getDefault().post(new EventMessage(null, 2, true));
                    finish();
                    JPushUtil.deleteAlias(this);
                }

                break;
            }

            case TaskOrMethod_UserSetProperties:
            {
                JSONObject json = (JSONObject)result;

                if(json.has("result") && json.optString("result").equalsIgnoreCase("1"))//设置成功
                {
                    try
                    {
                        // Stores the switch states, not the server reply, into mUserInfo and saves
                        // the record to preferences; put can throw JSONException, hence the try.
                        mUserInfo.put("needApproval", ((CheckBox)findViewById(R.id.friend_check)).isChecked());
                        mUserInfo.put("findable", ((CheckBox)findViewById(R.id.search_check)).isChecked());
                        mUserInfo.put("phoneVisible", ((CheckBox)findViewById(R.id.phone_check)).isChecked());
                        if(DataLoader.getInstance().isBindingStu())
                        {
                            mUserInfo.put("classVisible", ((CheckBox)findViewById(R.id.class_check)).isChecked());
                        }
                        mUserInfo.put("imagesVisible", ((CheckBox)findViewById(R.id.album_check)).isChecked());
                        mUserInfo.put("attentionable", ((CheckBox)findViewById(R.id.stranger_check)).isChecked());

                        SharedPreferenceHandler.saveUserInfo(this, mUserInfo.toString());
                    }
                    catch (Exception e) {e.printStackTrace();}
                }

                break;
            }
            default: break;
        }
    }
}
