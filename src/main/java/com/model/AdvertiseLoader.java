/*
 * Downloads one advertisement image in the background and caches it under a fixed file name.
 * doInBackground streams the response body for the URL in params[0] into a temporary file in the
 * advertisement cache directory and records success in isFinish. onPostExecute then either renames
 * that file to the final name and saves the URL, or deletes it.
 */
package com.model;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdvertiseLoader extends AsyncTask{
	private Context mContext;
	/**
	 * Written in doInBackground and read afterwards in onPostExecute; it becomes true only once
	 * the whole body has been written and the output closed.
	 */
	private boolean isFinish = false;
	public AdvertiseLoader(Context context) {
		mContext = context;
	}
	@Override
	protected Object doInBackground(Object... params) {
		try {
			URL url = new URL((String)params[0]);
			OkHttpClient mOkHttpClient  = new OkHttpClient.Builder()
					.connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
					.readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
					.build();
			Request request = new Request.Builder()
					.url(url)
					.build();
			Response response = mOkHttpClient.newCall(request).execute();
			try {
			if (!response.isSuccessful()) {
				// An unsuccessful status leaves isFinish false, so onPostExecute deletes any
				// leftover temporary file.
				return params[0];
			}
			
			File tmpFile = new File(CacheHandler.getSaveAdverCacheDir(mContext), Configs.AdvertiseImg+".temp");
			if (!tmpFile.exists()) {
				tmpFile.createNewFile();
			}
			OutputStream output = new FileOutputStream(tmpFile);
			try {
			byte[] buffer = new byte[1024];
			int len = 0;  
            while((len = (response.body().byteStream().read(buffer))) != -1){ 
            	output.write(buffer, 0,len);    
		    }
            output.flush();
			} finally {
            output.close();
			}
            isFinish = true;
			} finally {
				response.body().close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			isFinish = false;
		}
		// Every path returns the URL, which onPostExecute receives as result and stores on
		// success.
		return params[0];
	}
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		File tmpFile = new File(CacheHandler.getSaveAdverCacheDir(mContext), Configs.AdvertiseImg+".temp");
		if (tmpFile.exists()) {
			if (isFinish) {
				
				try {
					SharedPreferenceHandler.saveAdvertisePath(mContext, (String)result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				tmpFile.renameTo(new File(CacheHandler.getSaveAdverCacheDir(mContext), Configs.AdvertiseImg));
			}else {
				tmpFile.delete();
			}
		}
	}
	
}
