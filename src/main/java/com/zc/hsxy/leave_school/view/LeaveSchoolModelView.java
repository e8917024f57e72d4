/*
 * Shows a titled grid of leave-school modules. Tapping a cell routes by the module's type to a web
 * page, a service list or an online-consult screen. setData supplies the list that both the
 * adapter and the click listener read, and it hides the whole block when the list is empty. Only
 * the constructor that takes attributes calls initView. The context-only constructor leaves the
 * grid unbuilt, and setTitle then does nothing.
 */
package com.zc.hsxy.leave_school.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DefineHandler;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.util.Utils;
import com.zc.hsxy.OnlineConsultActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.leave_school.LeaveSchoolServiceListActivity;
import com.zc.hsxy.leave_school.entity.LeaveSchoolHomeEntity;

import java.util.List;

/**
 * 离校中心模块model
 */
public class LeaveSchoolModelView extends FrameLayout {
    /**
     * Used to inflate cells and to start activities, so clicks need it to be an Activity for type
     * "2".
     */
    Context mContext;
    View mGroupView;
    StaticGridView mGridView;
    ContentAdapter mGridAdapter;
    /**
     * Shared by the grid adapter and the click listener; replaced as a whole by setData.
     */
    List<LeaveSchoolHomeEntity.Modules> mDataList;

    public LeaveSchoolModelView(@NonNull Context context) {
        super(context);
    }

    public LeaveSchoolModelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // With this view passed as root, the layout is attached to it and the returned root is
        // this view itself. Hiding mGroupView therefore hides the whole block.
        mGroupView = ViewGroup.inflate(context, R.layout.group_leave_school_grid, this);
        mGridView = (StaticGridView) mGroupView.findViewById(R.id.gridview);
        mGridAdapter = new ContentAdapter() {

            @Override
            public int getCount() {
                return mDataList != null && mDataList.size() > 0 ? mDataList.size() : 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Cells are reused without a holder, so each bind looks up the icon and name
                    // views again.
                    convertView = ViewGroup.inflate(mContext, R.layout.itemcell_newphase_service, null);
                }
                LeaveSchoolHomeEntity.Modules modules = mDataList.get(position);
                if (modules != null) {
                    ImageLoader.getInstance().displayImage(modules.getIcon(),
                            (ImageView) convertView.findViewById(R.id.imageview_icon), ImageLoaderConfigs.displayImageOptionsRoundServices);
                    String name = modules.getName();
                    if (!Utils.isTextEmpty(name)) {
                        // Names longer than five characters are cut and marked. For example
                        // "ABCDEFG" becomes "ABCDE...". Null or empty names are set unchanged.
                        if (name.length() > 5) {
                            name = name.substring(0, 5) + "...";
                        }
                    }
                    ((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
                }
                return convertView;
            }
        };
        mGridView.setAdapter(mGridAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDataList == null || mDataList.size() == 0) {
                    return;
                }
                LeaveSchoolHomeEntity.Modules modules = mDataList.get(position);
                Intent intent = null;
                // Type "1" and "zxzx" build an intent started below. Type "2" starts the service
                // list directly and leaves intent null. Other types do nothing.
                switch (modules.getType()) {
                    case "1":
                        //跳转webview加载H5页面
                        intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra("title", modules.getName());
                        intent.putExtra("leaveSchoolId", modules.getId());
                        break;
                    case "2":
                        //跳转到列表
                        LeaveSchoolServiceListActivity.startActivity((Activity) mContext, modules.getName(), modules.getId());
                        break;
                    case "zxzx":
                        //设置跳转
                        intent = new Intent(mContext, OnlineConsultActivity.class);
                        intent.putExtra("title", modules.getName());
                           intent.putExtra("resourceType", 13);
                           intent.putExtra("typeNum", DefineHandler.QAType_LXBL);
                        intent.putExtra("fromLxbl_Rxbl", true);
                        break;
                    default:
                        break;
                }
                // Skipped for type "2", which already navigated, and for unknown types.
                if (intent != null) {
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Sets the block's heading; does nothing when the layout was never inflated.
     */
    public void setTitle(String title) {
        if (mGroupView == null) {
            return;
        }
        TextView tv_name = (TextView) mGroupView.findViewById(R.id.textview_name);
        tv_name.setText(title);
    }

    /**
     * The list must be non-null, since its size is read at once. An empty list hides the block,
     * and a non-empty one shows it and redraws the grid.
     */
    public void setData(List<LeaveSchoolHomeEntity.Modules> modulesList) {
        this.mDataList = modulesList;
        if (this.mDataList.size() == 0) {
            mGroupView.setVisibility(GONE);
        } else {
            mGroupView.setVisibility(VISIBLE);
        }
        if (mGridAdapter != null) {
            mGridAdapter.notifyDataSetChanged();
        }
    }
}
