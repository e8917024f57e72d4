/*
 * Shows one contact's details. The "id" string extra is sent through DataLoader's contacts-get
 * task, and the first element of the reply's "data" array fills the avatar, gender icon and text
 * fields. A loading dialog is shown before the request and removed in taskFinished. Error,
 * Exception and String replies are shown as a toast and nothing is filled in.
 */
package com.zc.hsxy.alumnus_center.view;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlumnusContactDetailActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.phone_book_title));
		setContentView(R.layout.activity_contact_detail) ;
		if(getIntent()!=null)
			loadData();
		
	}	
	
	
	private void loadData(){
		// Shown here and removed at the top of taskFinished, so any reply, even an empty one,
		// dismisses it.
		this.showDialogCustom(1001) ;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ContactsGet,
				DataLoader.getInstance().contactDetail(getIntent().getStringExtra("id")), this) ;
	}
	@Override
	public void taskFinished(TaskType taskType, Object returnObj,
			boolean isSuccess) {
		super.taskFinished(taskType, returnObj, isSuccess);
		this.removeDialogCustom(); 
		if(returnObj==null)
			return ;
		
		if(returnObj instanceof Error){
			String err = ((Error)returnObj).getMessage() ;
			Toast.makeText(this, err,Toast.LENGTH_SHORT).show() ;
			return ;
		}else if(returnObj instanceof Exception){
			String err = ((Exception)returnObj).getMessage() ;
			Toast.makeText(this, err,Toast.LENGTH_SHORT).show() ;
			return ;
		}else if(returnObj instanceof String){
			Toast.makeText(this, (String)returnObj,Toast.LENGTH_SHORT).show() ;
			return ;
		}
		switch(taskType){
			case TaskOrMethod_ContactsGet:
				if(returnObj instanceof JSONObject){
					JSONObject jo = (JSONObject) returnObj ;
					if(jo.has("data")){
						JSONArray ja = jo.optJSONArray("data") ;
						// An empty data array leaves every view with its layout defaults.
						if(ja.length()==0)
							return ;
						JSONObject job = ja.optJSONObject(0) ;
						ImageLoader.getInstance().displayImage(job.optString("headImage"),
								(ImageView)findViewById(R.id.iv_icon), ImageLoaderConfigs.displayImageOptionsRound) ;
						
						((ImageView)findViewById(R.id.iv_gender)).setImageDrawable(ContextCompat.getDrawable(
								this, job.optInt("xb")==1?R.drawable.icon_nan:R.drawable.icon_nv));
						
						((TextView)findViewById(R.id.tv_name)).setText(job.optString("nickname"));
						((TextView)findViewById(R.id.tv_title)).setText(job.optString("honoraryTitle"));
						((TextView)findViewById(R.id.tv_phone)).setText(job.optString("phone"));
						((TextView)findViewById(R.id.tv_admission_time)).setText(job.optString("rxnj")+"届");
						((TextView)findViewById(R.id.tv_school)).setText(job.optString("yxmc"));
						((TextView)findViewById(R.id.tv_prefession)).setText(job.optString("zymc"));
						((TextView)findViewById(R.id.tv_class)).setText(job.optString("bjmc"));
					}
				}
				break ;
			default:
		}
			
		
	}
}
