/*
 * Collects a name and an identity number for the first registration step, with a tab bar choosing
 * between two identity types. The chosen tab sets mType (tab 0 gives 1, tab 1 gives 2), which
 * changes the number field's hint, shows or hides the help link, and is sent as "type" with the
 * register request. The request goes through DataLoader with this activity as callback, so
 * taskFinished gets the reply, removes the progress dialog, and on a JSON result opens
 * LoginRegisterSecondActivity with the returned id and, for type 2, the entered number as phone.
 * The activity is added to PlatformApp's list on create and removed on destroy.
 */
package com.zc.hsxy;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.TabBarView;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginRegisterFirstActivity extends BaseActivity
{
	/**
	 * Identity type sent to the server, always tab position plus one; it starts at 1 and is set
	 * again by selectItem(0) in onCreate.
	 */
	int mType = 1;
	String[] mTabNames;
	TabBarView mTabBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		((PlatformApp) getApplication()).addActivity(this);
		setContentView(R.layout.activity_login_register_first);
		setTitleText(R.string.login_welcome);
		// Tab labels; the array length sets the tab count, and tab positions index into it.
		mTabNames = getResources().getStringArray(R.array.identity);

		mTabBarView = (TabBarView) findViewById(R.id.layout_tabbar);
		mTabBarView.setAdapter(new TabBarView.TabBarAdapter()
		{
			@Override
			public int getCount()
			{
				return mTabNames.length;
			}

			@Override
			public View getSeletedView(int position, View convertView)
			{
				if (convertView == null)
				{
					convertView = View.inflate(LoginRegisterFirstActivity.this, R.layout.view_register_tab_item,
							null);
				}
				// Only position 0 gets the first selected background; every other position gets
				// the second.
				if (position == 0)
				{
					convertView.setBackgroundResource(R.drawable.bg_register_first_tab1_p);
				}
				else
				{
					convertView.setBackgroundResource(R.drawable.bg_register_first_tab2_p);
				}
				((TextView) convertView.findViewById(R.id.textview_identity)).setText(mTabNames[position]);
				((TextView) convertView.findViewById(R.id.textview_identity)).setTextColor(Color
						.parseColor("#ffffff"));
				return convertView;
			}

			@Override
			public View getNOSeletedView(int position, View convertView)
			{
				if (convertView == null)
				{
					convertView = View.inflate(LoginRegisterFirstActivity.this, R.layout.view_register_tab_item,
							null);
				}
				// Resource id 0 clears the background, so an unselected tab shows only its red
				// text.
				convertView.setBackgroundResource(0);
				((TextView) convertView.findViewById(R.id.textview_identity)).setText(mTabNames[position]);
				((TextView) convertView.findViewById(R.id.textview_identity)).setTextColor(Color
						.parseColor("#de504f"));
				return convertView;
			}
		});
		mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners()
		{
			@Override
			public void onItemSelected(int position)
			{
				// Example: picking the second tab (position 1) sets mType to 2, which makes submit
				// require a mobile number and forward it as phone.
				mType = position + 1;
				((EditText) findViewById(R.id.editview_card)).setHint(position == 0 ? R.string.login_welcome_hint2_null
						: R.string.login_register_phone_teacher);
				findViewById(R.id.textview_qa).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			}
		});
		// Selecting the first tab runs the listener once, so the hint, the help link and mType
		// start out matching.
		mTabBarView.selectItem(0);
	}

	public void onTipBtnClick(View v)
	{
		switch (v.getId())
		{
			case R.id.textview_loginwelcome_next:
				String name = ((EditText) findViewById(R.id.editview_name)).getText().toString();
				String number = ((EditText) findViewById(R.id.editview_card)).getText().toString();
				// Rejects names that are empty or only spaces; replaceAll strips plain spaces
				// only, not tabs or other whitespace.
				if (name == null || name.length() == 0 || name.replaceAll(" ", "").length() == 0)
				{
					Toast.makeText(this, getResources().getString(R.string.login_welcome_hint1), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// For type 2 the number must pass Utils.isMobileNO; this runs before the empty
				// check, so an empty number under type 2 gets the mobile-format message.
				if (!Utils.isMobileNO(number) && mType == 2)
				{
					Toast.makeText(this, getResources().getString(R.string.login_register_is_mobile_phone),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (number == null || number.length() == 0 || number.replaceAll(" ", "").length() == 0)
				{
					Toast.makeText(
							this,
							mType == 1 ? getResources().getString(R.string.login_welcome_hint2_null) : getResources()
									.getString(R.string.login_register_phone_teacher), Toast.LENGTH_SHORT).show();
					return;
				}
				// The progress dialog is removed in taskFinished whatever the result.
				showDialogCustom(1001);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("name", name);
				params.put("number", number);
				// sign is 1 here and 2 in LoginRegisterSecondActivity, which uses the same
				// register task.
				params.put("sign", 1);
				params.put("type", mType);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserRegister, params, this);
				break;
			case R.id.textview_qa:
				Intent intentRegisterQA = new Intent(this, WebViewActivity.class);
				// The help page address comes from the "registerQA" setting key.
				intentRegisterQA.putExtra("url", DataLoader.getInstance().getSettingKey("registerQA"));
				startActivity(intentRegisterQA);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		((PlatformApp) getApplication()).removeActivity(this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isFromCache)
	{
		super.taskFinished(taskType, result, isFromCache);
		removeDialogCustom();
		// A null result ends handling once the dialog is removed, so nothing is shown.
		if (result == null)
			return;
		// Errors appear in an alert that can't be cancelled, and no screen is opened.
		if (result instanceof Error)
		{
			new AlertDialog.Builder(this).setMessage(((Error) result).getMessage()).setCancelable(false)
					.setPositiveButton(R.string.confirm, null).show();
			return;
		}
		switch (taskType)
		{
			case TaskOrMethod_UserRegister:
				if (result instanceof JSONObject)
				{
					Intent intent = new Intent(this, LoginRegisterSecondActivity.class);
					// optString gives an empty string when the reply has no "id", so the second
					// step still opens.
					intent.putExtra("id", ((JSONObject) result).optString("id"));
					// Only type 2 forwards the number as phone, which the second step fills in and
					// locks.
					if (mType == 2)
					{
						intent.putExtra("phone", ((EditText) findViewById(R.id.editview_card)).getText().toString());
					}
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}
}
