/*
 * Opens an activity that adds nothing to the base activity's onCreate.
 */
package com.zc.hsxy.store;

import android.os.Bundle;

import com.zc.hsxy.BaseActivity;

public class StorePaymentfOrotherActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
