/*
 * Lists air conditioner brand names from a string array and opens AirConditionLearnCode for the
 * tapped brand. initData reads the device from the intent and loads the names, and initView binds
 * them to the list. onItemClick forwards the device together with the row index as "brand_seq".
 */
package com.obmetra.main.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.DeviceInfo;

/**
 * 空调品牌列表
 *
 */

public class AirconditionerBrandList extends BaseActivity implements AdapterView.OnItemClickListener{
	private DeviceInfo mDev;
	private Button mBtnLeft,mBtnRight;
	private TextView mTitleTv;
	private ListView mListView;
	
	private String[] brandlist = new String[0];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_list);
		initData();
		initView();
	}
	
	/**
	 * The launching intent must carry a "dev" extra, since initTitle reads mDev.zdname.
	 */
	private void initData(){
		Intent intent = getIntent();
		mDev = (DeviceInfo)intent.getSerializableExtra("dev");
		brandlist = this.getResources().getStringArray(R.array.air_condition_brand);
	}
	
	private void initView(){
		initTitle();
		mListView = (ListView) findViewById(R.id.roomlist);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder = null;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(AirconditionerBrandList.this).inflate(R.layout.myhome_list_item, null);
					viewHolder.iv = (ImageView) convertView.findViewById(R.id.myhome_list_item_iv);
					viewHolder.btn = (TextView) convertView.findViewById(R.id.myhome_list_item_tv);
					convertView.setTag(viewHolder);
				}else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// The row icon is hidden, so only the brand name shows.
				viewHolder.iv.setVisibility(View.GONE);
				viewHolder.btn.setText(brandlist[position]);
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
				
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				
				return brandlist[position];
			}
			
			@Override
			public int getCount() {
				
				return brandlist.length;
			}
			
		});
	}
	
	/**
	 * Holds a row's icon and label views, stored in the row's tag so recycled rows skip
	 * findViewById.
	 */
	private static final class ViewHolder{
		private ImageView iv;
		private TextView btn;
	}
	
	private void initTitle(){
		mTitleTv = (TextView) findViewById(R.id.tv_title_name);
		mTitleTv.setText(mDev.zdname);
		mBtnLeft = (Button) findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);
		mBtnRight = (Button) findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(AirconditionerBrandList.this, AirConditionLearnCode.class);
		intent.putExtra("dev", mDev);
		// The row index is passed unchanged, and the learn screen uses it to index
		// air_condition_brand_code. Both resource arrays must therefore list brands in the same
		// order.
		intent.putExtra("brand_seq", position);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;

		default:
			break;
		}
	}

}
