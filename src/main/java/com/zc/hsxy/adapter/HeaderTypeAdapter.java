/*
 * A RecyclerView adapter that shows a row of category tiles, each with an icon and a name from a
 * TypeEntity. A click on a tile starts the activity chosen by that entry's id: takeaway, group
 * buying, student fair or store categories. The entry list is held by reference and read both at
 * bind time and again at click time.
 */
package com.zc.hsxy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.hsxy.R;
import com.zc.hsxy.mall.FairHomeActivity;
import com.zc.hsxy.mall.TakeawayHomeActivity;
import com.zc.hsxy.phaset.deals.GroupBuyListActivity;
import com.zc.hsxy.store.activity.StoreCategoryActivity;

import java.util.List;

public class HeaderTypeAdapter extends RecyclerView.Adapter<HeaderTypeAdapter.ViewHolder> {
    /**
     * These values are matched against TypeEntity.id in the click handler; an entry with any other
     * id ignores clicks.
     */
    public static final int FOOD = 1;
    public static final int GROUP_BUY = 2;
    public static final int STUDENT_ENTREPRENEURSHIP = 3;
    public static final int SHOP = 4;

    private Context mContext;
    private List<TypeEntity> mTypeList;

    public HeaderTypeAdapter(Context context, List<TypeEntity> typeList) {
        mContext = context;
        mTypeList = typeList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the RecyclerView receives correct
        // layout params and adds the view itself.
        ViewHolder holder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_header_type, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.mTvName.setText(mTypeList.get(position).getName());
        holder.mIvLogo.setImageResource(mTypeList.get(position).getImgResourceId());
        // A new listener replaces the one a recycled holder had, so each tile opens the page of
        // the entry it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Uses the position captured at bind time, hence the suppressed lint warning; the
                // entry read is whatever sits at that index when the click happens. For example,
                // an entry with id 2 opens GroupBuyListActivity.
                switch (mTypeList.get(position).getId()) {
                    case FOOD:
                        intent = new Intent(mContext, TakeawayHomeActivity.class);
                        mContext.startActivity(intent);
                        break;
                    case GROUP_BUY:
                        intent = new Intent(mContext, GroupBuyListActivity.class);
                        mContext.startActivity(intent);
                        break;

                    case STUDENT_ENTREPRENEURSHIP:
                        intent = new Intent(mContext, FairHomeActivity.class);
                        mContext.startActivity(intent);
                        break;

                    case SHOP:
                        intent = new Intent(mContext, StoreCategoryActivity.class);
                        mContext.startActivity(intent);
                        break;

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no tiles.
        return mTypeList == null ? 0 : mTypeList.size();
    }

    /**
     * Looks up the icon and name views once, when the holder is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder  {
        ImageView mIvLogo;
        TextView mTvName;

        public ViewHolder(View itemView) {
            super(itemView);
            mIvLogo = (ImageView) itemView.findViewById(R.id.iv_logo);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * A plain value holder for one tile; imgResourceId is passed directly to setImageResource as a
     * drawable resource id.
     */
    public static class TypeEntity {
        int id;// 类型，决定点击后跳转的页面
        String name;
        int imgResourceId;

        public TypeEntity(int id, String name, int imgResourceId) {
            this.id = id;
            this.name = name;
            this.imgResourceId = imgResourceId;
        }

        public int getId() {
            return id;
        }

        /**
         * Changes made through the setters show only when the tile is bound again.
         */
        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getImgResourceId() {
            return imgResourceId;
        }

        public void setImgResourceId(int imgResourceId) {
            this.imgResourceId = imgResourceId;
        }
    }
}
