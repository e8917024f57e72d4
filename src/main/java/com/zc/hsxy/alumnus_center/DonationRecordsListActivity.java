/*
 * Shows two tabs of donation records: the first page is type 1 and the second type 2. The tab
 * titles come from a string array in the same order as the pages.
 */
package com.zc.hsxy.alumnus_center;

import android.os.Bundle;

import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.alumnus_center.fragments.FragmentDonationRecords;
import com.zc.hsxy.phaset.unioffices.UniOfficesActivity;

/**
 * 捐赠记录：校友捐赠(类型 1)、我要捐赠(类型 2)两页
 */
public class DonationRecordsListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donation_records);
		setTitleText(R.string.sponsor_donation_recording);
		FragmentDonationRecords[] pages = { new FragmentDonationRecords(), new FragmentDonationRecords() };
		pages[0].setType(1);
		pages[1].setType(2);
		// showTabs pairs titles and pages by position.
		UniOfficesActivity.showTabs(this, getResources().getStringArray(R.array.donation_records_tabs), pages);
	}
}
