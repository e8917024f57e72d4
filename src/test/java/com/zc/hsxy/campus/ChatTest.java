/*
 * Opens the general-affairs consult chat (QAType_TYBS) after login and checks three things. The
 * seeded admin message shows an image, and tapping it opens a popup. A sent message becomes a new
 * row holding its text. Tapping the user's own avatar starts MyAccountActivity.
 */
package com.zc.hsxy.campus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.model.DefineHandler;
import com.zc.hsxy.MyAccountActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.SingleOnLineConsultChatActivity;
import com.zc.hsxy.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 通用办事咨询对话: 管理员发的图片点开大图, 自己发的消息在右边, 点自己的头像到我的资料 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Test
	public void imageOpensViewerOwnMessageAndAvatar() {
		Campus.login();
		SingleOnLineConsultChatActivity a = Campus.open(SingleOnLineConsultChatActivity.class, new Intent().putExtra("type", DefineHandler.QAType_TYBS));
		ListView lv = a.findViewById(R.id.listView);
		// A count of exactly three means the backend returned one message, which sits at position
		// 1.
		assertTrue(TestBackend.until(() -> lv.getAdapter().getCount() == 3, 5000)); // 下拉头、一条图片、加载更多
		View img = lv.getAdapter().getView(1, null, lv);
		assertEquals(View.VISIBLE, img.findViewById(R.id.chat_img).getVisibility());
		img.findViewById(R.id.chat_contentlayout).performClick();
		// A non-null popup is taken as proof that the large-image viewer appeared.
		assertNotNull(Campus.popup());

		a.<EditText>findViewById(R.id.edit_content).setText("在读证明盖什么章？");
		a.findViewById(R.id.btn_send).performClick();
		// The count rising from 3 to 4 shows the sent message was added. It sits at position 2,
		// after the image message.
		assertTrue(TestBackend.until(() -> lv.getAdapter().getCount() == 4, 5000));
		View mine = lv.getAdapter().getView(2, null, lv);
		// trim drops the trailing "\n" that Campus.texts appends.
		assertEquals("在读证明盖什么章？", Campus.texts(mine.findViewById(R.id.tv_chatcontent)).trim());
		mine.findViewById(R.id.iv_userhead).performClick();
		assertEquals(MyAccountActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
