/*
 * Lets the user pick a province and then a city, and returns the choice to the calling screen as a
 * result intent. One list view is reused for both steps: currentItems starts as the provinces from
 * AddressHelper, and a province tap swaps in that province's cities. A province with only one
 * entry returns at once; otherwise a city tap returns. The result holds "province", "code" and,
 * when it differs from the province, "city".
 */
package com.zc.hsxy.store;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.util.AddressHelper;
import com.util.BaseGridAdapter;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;

import java.util.List;

public class StoreGetAddressActivity extends BaseActivity {
	private ListView addressListView;
	private BaseGridAdapter addressAdapter;
	/**
	 * The list on screen; the adapter reads it on each call, so changing it and notifying redraws
	 * the rows.
	 */
	private List<String> currentItems = null;
	/**
	 * False during the province step, true once the cities are shown.
	 */
	private Boolean isCitySelection = false;
	private String selectedCity = null;
	private String selectedProvince = null;
	private AddressHelper addressHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((PlatformApp)getApplication()).addActivity(this);
		setContentView(R.layout.store_choose_address);
		setTitleText(R.string.contacter_choose_address);
			initList();
	}
	
	private void initList(){
		
		addressListView = (ListView) findViewById(R.id.store_choose_address_listview);	
		addressHelper = new AddressHelper(StoreGetAddressActivity.this);		
		currentItems = addressHelper.getProvinces();
		addressListView.setAdapter(addressAdapter = new BaseGridAdapter() {
			@Override
			public int getCount() {
				return currentItems.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							android.R.layout.simple_list_item_1, null);
					// The row tags itself, so getTag gives back the same view to fill.
					convertView.setTag(convertView);
				}

				View view = (View) convertView.getTag();

				TextView text = (TextView) view.findViewById(android.R.id.text1);

				text.setText(currentItems.get(position));
				text.setTextColor(Color.BLACK);
				text.setTextSize(16);

				return convertView;
			}
		});
		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isCitySelection) {
					selectedProvince = currentItems.get(position);
					currentItems = addressHelper.getCities(currentItems
							.get(position));
					// When the single entry has the province's own name, no "city" is sent and the
					// code comes from the province.
					if(currentItems.size()==1){
						Intent intent = new Intent();
						intent.putExtra("province",selectedProvince);
						if(!currentItems.get(0).equals(selectedProvince)){
							intent.putExtra("city",currentItems.get(0));
							intent.putExtra("code",addressHelper.getCode(currentItems.get(0)));
						}else{
							intent.putExtra("code",addressHelper.getCode(selectedProvince));
						}
						setResult(RESULT_OK, intent);
						finish();
					}else{
						addressAdapter.notifyDataSetChanged();
						isCitySelection = true;
					}
				} else {
					// City step: returns the saved province, the tapped city and the city's code.
					selectedCity = currentItems.get(position);
					Intent intent = new Intent();
					intent.putExtra("province",selectedProvince);
					intent.putExtra("city",selectedCity);
					intent.putExtra("code",addressHelper.getCode(selectedCity));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		addressListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	protected void onItemSelected(View view, int position) {
		
	}
	@Override
	protected void onDestroy() {
		// Removes the entry that onCreate added to the application's activity list.
		super.onDestroy();		
		((PlatformApp)getApplication()).removeActivity(this);
	}
}
