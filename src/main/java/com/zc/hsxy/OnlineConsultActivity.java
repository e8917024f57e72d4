/*
 * Copies its typeNum extra into the type extra before SingleOnLineConsultChatActivity sets up,
 * then optionally replaces the title.
 */
package com.zc.hsxy;

import android.os.Bundle;

import com.model.DefineHandler;

/**
 * 在线咨询（extra typeNum 咨询类型，默认入学 RXBL；title 可选）：对话同 SingleOnLineConsultChatActivity
 */
public class OnlineConsultActivity extends SingleOnLineConsultChatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String type = getIntent().getStringExtra("typeNum");
		// Must run before super.onCreate. A null or empty typeNum falls back to QAType_RXBL.
		getIntent().putExtra("type", type == null || type.length() == 0 ? DefineHandler.QAType_RXBL : type);
		super.onCreate(savedInstanceState);
		// Set after super.onCreate so this title is applied after the parent's setup.
		if (getIntent().getStringExtra("title") != null)
			setTitleText(getIntent().getStringExtra("title"));
	}
}
