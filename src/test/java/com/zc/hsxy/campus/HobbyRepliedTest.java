/*
 * Checks tabs 2 and 3 of the hobby group post list. The user replies to post 61, and a reply to
 * post 62 by user 2 is added straight into the stub server's discussions. Tab 2 then lists only
 * the post the user replied to, while tab 3 lists both.
 */
package com.zc.hsxy.campus;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import com.model.TaskType;
import com.zc.hsxy.HobbyGroupListActivity;
import com.zc.hsxy.HobbyGroupListFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import com.google.gson.JsonParser;
import stubserver.CampusServer;

/** 兴趣小组第 2 页 (我回复过的帖子) 与第 3 页 (有回复的帖子) */
@RunWith(RobolectricTestRunner.class)
public class HobbyRepliedTest {

	static void reply(String postId) {
		HashMap<String, Object> p = new HashMap<String, Object>();
		// Resource type 9 is the same value the post intent carries in HobbyGroupTest.
		p.put("resourceType", 9);
		p.put("resourceId", postId);
		p.put("content", "我也去");
		TestBackend.run(TaskType.TaskOrMethod_DiscussSendDiscussion, p);
	}

	static String rows(HobbyGroupListActivity g, int tab) {
		HobbyGroupListFragment f = new HobbyGroupListFragment();
		f.setTabType(tab);
		// commitNow attaches the fragment synchronously, so getView is not null on the next line.
		// Each call replaces the previous tab's fragment.
		g.getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, f).commitNow();
		ListView lv = f.getView().findViewById(R.id.pullto_listview);
		Campus.idle();
		String s = "";
		// Joins the text of every row, header and footer included, which is why the assertions use
		// contains.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) s += Campus.texts(lv.getAdapter().getView(i, null, lv));
		return s;
	}

	@Test
	public void myRepliedAndAllReplied() {
		Campus.login();
		reply("61");
		// This reply is written directly into the stub data, without any login, so post 62 gets a
		// reply from user 2.
		CampusServer.data("discussions").add(JsonParser.parseString("{\"id\":90,\"resourceType\":\"9\",\"resourceId\":\"62\",\"userId\":2,\"content\":\"22磅\"}"));
		HobbyGroupListActivity g = Campus.open(HobbyGroupListActivity.class, new Intent().putExtra("data", "{\"id\":1,\"name\":\"羽毛球小组\"}"));
		String mine = rows(g, 2), all = rows(g, 3);
		assertTrue(mine, mine.contains("周六羽毛球约场") && !mine.contains("新买的球拍"));
		assertTrue(all, all.contains("周六羽毛球约场") && all.contains("新买的球拍"));
	}
}
