/*
 * Activity that adds nothing to BaseActivity; its onCreate only calls the superclass.
 */
package com.zc.hsxy.store.activity;

import android.os.Bundle;

import com.zc.hsxy.BaseActivity;

public class StorePaymentfOrotherActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
