/*
 * Base RecyclerView adapter over a list supplied by the caller. getItemCount reports the list
 * size, or 0 when the list is null. onBindViewHolder hands each element to the subclass's convert,
 * then wires the row's click and long-click to one shared OnItemClickListener. Subclasses still
 * create the view holders.
 */
package com.priledor.recyclerviewAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * RecyclerView 适配器基类：持有数据列表，给每行挂上单击/长按回调，由子类 convert 绑定数据
 */
public abstract class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

		boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
	}

	protected Context mContext;
	/**
	 * Held by reference, not copied, so callers that change the list must notify the adapter
	 * themselves.
	 */
	protected List<T> mDatas;
	private OnItemClickListener mOnItemClickListener;

	public MultiItemTypeAdapter(Context context, List<T> datas) {
		mContext = context;
		mDatas = datas;
	}

	protected abstract void convert(RecyclerView.ViewHolder holder, T t, int position);

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		// Listeners are reattached on every bind because a recycled holder gets rebound to other
		// positions.
		convert(holder, mDatas.get(position), position);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time rather than bind time, so it follows
				// insertions and removals. It can be NO_POSITION (-1) while the layout is
				// updating.
				if (mOnItemClickListener != null)
					mOnItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Without a listener the long press is reported as not consumed.
				return mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(v, holder, holder.getAdapterPosition());
			}
		});
	}

	@Override
	public int getItemCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}
}
