/*
 * Copies two bundled license resources into app storage and into a shared license directory when
 * the process starts. It then passes a temporary copy of one of them to IDCardQuality and ends the
 * process five seconds after any failure. It also keeps a static reference to itself and an
 * activity list that onTerminate finishes before exiting.
 */
package com.ixlevia.micropattern.moduleidcard.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.widget.Toast;

import com.ixlevia.micropattern.moduleutil.util.Constants;
import com.ixlevia.micropattern.moduleutil.util.FileUtil;
import com.ixlevia.micropattern.moduleutil.util.LogUtil;
import com.ixlevia.micropattern.moduleutil.util.ResourceUtil;
import com.ixlevia.micropattern.moduleutil.util.TextFileUtil;

import java.util.ArrayList;
import java.util.List;

import org.opencv.samples.facedetect.IDCardQuality;

public class MainApp extends Application {
    private final String tag = MainApp.class.getSimpleName();
    /**
     * Assigned only in onCreate, so getInstance returns null before the application has been
     * created.
     */
    public static MainApp instance;
    
    public static MainApp getInstance() { 
        return instance; 
    }
    
    // 管理进程
    private Handler handler = new Handler();
	private List<Activity> activities = new ArrayList<Activity>();
	// 添加activity到表里
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 把软件内置的 j 类型调用点授权文件拷贝到可操作目录下
        if( !FileUtil.copyRawToFiles(this, "wms_license.lic", ResourceUtil.getIdentifier(this, "raw", "wms_license"))){
            LogUtil.log(tag, "j授权文件不存在");
        }
        // 把软件内置的 s 类型调用点授权文件拷贝到可操作目录下
        if( !FileUtil.copyRawToFiles(this, "wms_license_so.lic", ResourceUtil.getIdentifier(this, "raw", "wms_license_so"))){
            LogUtil.log(tag, "授权文件不存在");
        }
        // 把软件内置的 j 类型调用点授权文件拷贝到可操作目录下
        if( !FileUtil.copyRawToDir(this, ResourceUtil.getIdentifier(this, "raw", "wms_license") , Constants.LICENSE_DIR ,  "wms_license.lic")){
            LogUtil.log(tag, "j2授权文件不存在");
        }
        // 把软件内置的 s 类型调用点授权文件拷贝到可操作目录下
        if( !FileUtil.copyRawToDir(this, ResourceUtil.getIdentifier(this, "raw", "wms_license_so") , Constants.LICENSE_DIR ,  "wms_license_so.lic")){
            LogUtil.log(tag, "s授权文件不存在");
        }
        // 调用 so 库授权文件
        String tmpLic = TextFileUtil.read(getFilesDir()+"/wms_license_so.lic");
        if(tmpLic!=null) {
            FileUtil.writeFile(getFilesDir() + "/wms_license_so_tmp.lic", tmpLic);
            int ret = IDCardQuality.a(getFilesDir()+"/wms_license_so_tmp.lic", this);
            // Any nonzero return shows a long toast and runs System.exit(0) 5000 ms later.
            if(ret!=0){
                Toast.makeText(this, "非法授权，请联系样例科技解决", Toast.LENGTH_LONG).show();
                // 5秒退出系统
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
                        System.exit(0);
                    }
                }, 5000); // 延迟5秒
            }else{
                // 删除临时授权文件
                FileUtil.deleteFile(getFilesDir()+"/wms_license_so_tmp.lic");
            }
            }else{
            // A null read, for instance after a failed copy, takes the same toast-and-exit path as
            // a failed check.
            Toast.makeText(this, "非法授权，请联系样例科技解决", Toast.LENGTH_LONG).show();
            // 5秒退出系统
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
                    System.exit(0);
                }
            }, 5000);   //延迟5秒
        }
    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();
    	// Every activity passed to addActivity is finished before the process exits.
    	for (Activity activity : activities) {
			activity.finish();
		}
		System.exit(0);
    }
}
