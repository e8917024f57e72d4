/*
 * Shows a contact list built in memory from a fixed array of four names, with no network or file
 * loading. initView creates one PhoneBook entry for each name, passing the loop index as the first
 * argument, and gives the resulting list to the adapter.
 */
package com.zc.hsxy.alumnus_center.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.alumnus_center.adapter.PhoneBookAdapter;
import com.zc.hsxy.alumnus_center.entity.PhoneBook;

import java.util.ArrayList;

//通讯录
public class PhoneBookActivity extends BaseActivity {
    private Context mContext;
    private ListView mListView;
    private PhoneBookAdapter mListViewAdapter;
    private ArrayList<PhoneBook> mListData;


    public String[] mName = new String[]{
            "王小二",
            "小明",
            "李四",
            "赵子龙"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_book);
        mContext = this;
        setTitleText(R.string.phone_book_title);

        initView();

    }

    private void initView() {
        mListData = new ArrayList<>();
        // The bound of 3 matches the four entries in mName; names added to the array are skipped
        // unless the bound changes, and removing a name makes the loop throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i <= 3; i++) {
            PhoneBook pb = new PhoneBook(i, mName[i], "1");
            mListData.add(pb);
        }
        mListView = (ListView) findViewById(R.id.pullToListView_phone_book_lists);
        // The adapter receives the same list object that was built above.
        mListView.setAdapter(mListViewAdapter = new PhoneBookAdapter(mContext, mListData));

    }

}
