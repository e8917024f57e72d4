/*
 * Hosts EnrolFragment in frame_content under a title from the "title" extra or a default, and
 * passes activity results on to that fragment.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.content.Intent;
import android.os.Bundle;

import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.enrollment.fragment.EnrolFragment;

/**
 * 新生报名。
 */
public class NewEnrolActivity extends BaseActivity {

    EnrolFragment mEnrolFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_enrol);
        if (getIntent() != null) {
            // A null or empty extra falls back to enrol_title; with no intent at all, no title is
            // set.
            if (Utils.isTextEmptyNull(getIntent().getStringExtra("title"))) {
                setTitleText(R.string.enrol_title);
            } else {
                setTitleText(getIntent().getStringExtra("title"));
            }
        }

        // The field is null when onCreate starts on a new instance, so a new EnrolFragment is
        // always made and replaces whatever frame_content holds.
        if (mEnrolFragment == null) {
            mEnrolFragment = EnrolFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, mEnrolFragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment gets every result first, and the base class gets it after.
        if (mEnrolFragment != null) {
            mEnrolFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
