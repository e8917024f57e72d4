/*
 * Feeds a flat shopping-cart list in which shop rows and product rows come in whatever order the
 * caller supplies. Each row is a Map: its type picks the layout and its data holds the bound info.
 * The adapter only mirrors state into views. A checkbox click writes isChoosed back onto the info
 * object and then reports to CheckInterface. The minus and plus buttons hand the row position, the
 * count view and the check state to ModifyCountInterface. Both interfaces must be set before the
 * user taps a row.
 */
package com.zc.hsxy.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.data.BaseInfo;
import com.model.data.GroupInfo;
import com.model.data.ProductInfo;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 购物车列表：每行一个 Map，"type" 0 为店铺行("data" 为 GroupInfo)，1 为商品行("data" 为 ProductInfo)。
 * 勾选和数量加减交给购物车页面的回调处理，position 为本列表里的行号。
 */
public class ShopCartListViewAdapter extends BaseAdapter {

	private List<Map<String, Object>> mList;
	private Context mContext;
	private CheckInterface mCheckInterface;
	private ModifyCountInterface mModifyCountInterface;

	public ShopCartListViewAdapter(List<Map<String, Object>> list, Context context) {
		mList = list;
		mContext = context;
	}

	public void setData(List<Map<String, Object>> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void setCheckInterface(CheckInterface checkInterface) {
		mCheckInterface = checkInterface;
	}

	public void setModifyCountInterface(ModifyCountInterface modifyCountInterface) {
		mModifyCountInterface = modifyCountInterface;
	}

	@Override
	public int getCount() {
		// A null list shows as empty, so setData(null) clears the view.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The type value must be the Integer 0 or 1, matching getViewTypeCount, so that recycled
		// views keep the right layout.
		return (Integer) mList.get(position).get("type");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final boolean isGroup = getItemViewType(position) == 0;
		final BaseInfo info = (BaseInfo) mList.get(position).get("data");
		// With two view types the list hands back a recycled view only of the same type, so a
		// non-null convertView already has the right layout.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(isGroup ? R.layout.store_cart_group_item : R.layout.store_cart_goods_item, parent, false);
		}
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.cart_check);
		// The checked state is set before the new listener, and setChecked does not fire an
		// OnClickListener, so rebinding triggers no callbacks.
		check.setChecked(info.isChoosed());
		check.setOnClickListener(v -> {
			info.setChoosed(check.isChecked());
			if (isGroup) {
				mCheckInterface.checkGroup(position, check.isChecked());
			} else {
				mCheckInterface.checkChild(position, check.isChecked());
			}
		});
		if (isGroup) {
			((TextView) convertView.findViewById(R.id.shop_name)).setText(((GroupInfo) info).getName());
			return convertView;
		}
		ProductInfo product = (ProductInfo) info;
		ImageLoader.getInstance().displayImage(product.getImageUrl(), (ImageView) convertView.findViewById(R.id.good_image), ImageLoaderConfigs.displayImageOptionsBg);
		((TextView) convertView.findViewById(R.id.goods_name)).setText(product.getName());
		StringBuilder spec = new StringBuilder();
		// Joins the non-empty color, size and class, each followed by a space: "red", "", "XL"
		// gives "red XL ".
		for (String s : new String[]{product.getColor(), product.getSize(), product.getNewClasses()}) {
			if (s != null && s.length() > 0) {
				spec.append(s).append(' ');
			}
		}
		((TextView) convertView.findViewById(R.id.tv_details)).setText(spec);
		((TextView) convertView.findViewById(R.id.goods_price)).setText(mContext.getString(R.string.money_sigh) + new DecimalFormat("0.00").format(product.getPrice()));
		final TextView count = (TextView) convertView.findViewById(R.id.cart_count);
		count.setText(String.valueOf(product.getCount()));
		// 购物车页面的 doIncrease 减一、doDecrease 加一
		convertView.findViewById(R.id.cart_minus).setOnClickListener(v -> mModifyCountInterface.doIncrease(position, count, check.isChecked()));
		convertView.findViewById(R.id.cart_plus).setOnClickListener(v -> mModifyCountInterface.doDecrease(position, count, check.isChecked()));
		return convertView;
	}

	public interface CheckInterface {
		void checkGroup(int groupPosition, boolean isChecked);

		void checkChild(int groupPosition, boolean isChecked);
	}

	public interface ModifyCountInterface {
		void doIncrease(int groupPosition, View showCountView, boolean isChecked);

		void doDecrease(int groupPosition, View showCountView, boolean isChecked);
	}
}
