/*
 * Lets the user step through one air conditioner brand's code list, test each code on the device
 * and save the chosen one. initData expands the brand's code string into integerCoderList, the
 * list marks curSelectedIndex, and onClick passes curBrandCode to ShService.irDeviceExe. Auto scan
 * mode posts a handler message every two seconds that selects the next code and sends it as a
 * test, wrapping to the start. Scheduled steps are dropped in onStop and rescheduled in onRestart.
 */
package com.obmetra.main.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;

import java.util.ArrayList;

/**
 * 空调学习码手动扫描界面
 *
 */

public class AirConditionLearnCode  extends BaseActivity implements AdapterView.OnItemClickListener{
	private ShService mService;
	private DeviceInfo mDev;
	private Button mBtnLeft,mBtnRight;
	private TextView mTitleTv;
	private ListView mListView;
	private Button autoScannerBtn, manualScannerBtn;
	private String[] brandCodelist = new String[0];
	private ArrayList<Short> integerCoderList = new ArrayList<Short>();
	private int curSelectedIndex = 0;
	private int brandCodeSeq;
	private short  curBrandCode;
	
	/**
	 * Delay in milliseconds between two auto scan steps.
	 */
	private static final int AUTO_SCANER_TIME_ELAPS = 2000;
	private static final int AUTO_SCANNER_MODE_MSG = 0;
	
	public static final String TAG = "AirConditionLearnCode";
	
	/**
	 * True while auto scan runs; each scheduled step checks it, so a message that fires after
	 * scanning stops does nothing.
	 */
	private boolean isAutoScanerMoe = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_condition_learn_code);
		mService = ((ShApplication)getApplication()).getShService();
		initData();
		initView();
	}
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case AUTO_SCANNER_MODE_MSG:
				if(isAutoScanerMoe){
					// Wraps past the last code: with five codes and index 4, the next index 5
					// exceeds 4, so it becomes 0.
					int nextSelectPostion = curSelectedIndex + 1;
					if(nextSelectPostion > integerCoderList.size() -1){
						nextSelectPostion = 0;
					}
					//模拟点击效果
					onItemClick(mListView, null, nextSelectPostion, nextSelectPostion);
					// onItemClick first updates curBrandCode and redraws the list; only then does
					// the scan button handler send the newly selected code.
					onClick(manualScannerBtn);
					mListView.smoothScrollToPosition(nextSelectPostion);
					// Reposts itself, so steps continue until the mode flag is cleared or onStop
					// removes the pending message.
					sendEmptyMessageDelayed(AUTO_SCANNER_MODE_MSG,AUTO_SCANER_TIME_ELAPS);
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
		
	};
	
	@Override
	protected void onResume(){
		super.onResume();
		if (mService != null) {
			mService.set_activity_handler(handler);   
		}	
	} 
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reschedules the step that onStop removed; removing first keeps at most one step pending.
		if (isAutoScanerMoe) {
			handler.removeMessages(AUTO_SCANNER_MODE_MSG);
			handler.sendEmptyMessageDelayed(AUTO_SCANNER_MODE_MSG,AUTO_SCANER_TIME_ELAPS);
		}
	}
	
	@Override
	protected void onStop() {  
		super.onStop();
		// Drops pending steps while hidden but leaves isAutoScanerMoe set, so onRestart can resume
		// scanning.
		handler.removeMessages(AUTO_SCANNER_MODE_MSG);
	}  
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		handler = null;
	}
	
	private void initView(){
		initTitle();
		autoScannerBtn = (Button) findViewById(R.id.auto_scanner);
		manualScannerBtn = (Button) findViewById(R.id.manual_scanner);
		autoScannerBtn.setOnClickListener(this);
		manualScannerBtn.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.roomlist);
		mListView.setOnItemClickListener(this);
		mListView.setSmoothScrollbarEnabled(true);
		mListView.setAdapter(new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(AirConditionLearnCode.this).inflate(R.layout.room_list_device_for_scen_item, null);
					viewHolder = new ViewHolder();
					viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.roomlist_item_iv);
					viewHolder.text = (TextView) convertView.findViewById(R.id.roomlist_item_tv);
					viewHolder.iv2 = (ImageView) convertView.findViewById(R.id.roomlist_item_tv1);
					convertView.setTag(viewHolder);
				}else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				viewHolder.iv1.setVisibility(View.GONE);
				StringBuffer sb = new StringBuffer();
				sb.append("").append(integerCoderList.get(position));
				viewHolder.text.setText(sb.toString());
				
				// The second image is the selection marker. Only the row at curSelectedIndex shows
				// it, so notifyDataSetChanged after a selection moves it.
				if (position == curSelectedIndex) {
					viewHolder.iv2.setVisibility(View.VISIBLE);
				}else {
					viewHolder.iv2.setVisibility(View.GONE);
				}
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
				
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				
				return integerCoderList.get(position);
			}
			
			@Override
			public int getCount() {
				return integerCoderList.size();
			}
			
			
			final class ViewHolder{
		    	ImageView iv1;
		    	TextView text;
		    	ImageView iv2;
		    }
		});
	}
	
	private void initData(){
		Intent intent = getIntent();
		mDev = (DeviceInfo)intent.getSerializableExtra("dev");
		brandCodeSeq = intent.getIntExtra("brand_seq", 0);
		brandCodelist = this.getResources().getStringArray(R.array.air_condition_brand_code);
		// A brand_seq past the end of the code array leaves the list empty and curBrandCode at 0.
		if(brandCodeSeq < brandCodelist.length){

			// Entries are comma separated, and an entry "a-b" expands inclusively, so "1,5-7"
			// yields 1, 5, 6, 7.
			String []codes =	brandCodelist[brandCodeSeq].split(",");
			for(String code : codes){
				try {
					if(code.contains("-")){
						String []arrs=	code.split("-");
						short firstCode = Short.parseShort(arrs[0], 10);
						short endCode = Short.parseShort(arrs[1], 10);
						for(; firstCode <= endCode; firstCode ++){
							integerCoderList.add(firstCode);
						}
					}else{
						integerCoderList.add(Short.parseShort(code, 10));
					}
				} catch (NumberFormatException e) {
					Log.e(TAG, e.toString());
				}catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
			
			// The first code starts selected when the list is not empty.
			if(curSelectedIndex > -1 && curSelectedIndex < integerCoderList.size()){
				curBrandCode = integerCoderList.get(curSelectedIndex);
			}
			
		}
		
	}
	
	private void initTitle(){
		mTitleTv = (TextView) findViewById(R.id.tv_title_name);
		// The launching intent must carry a "dev" extra, because mDev is dereferenced here.
		mTitleTv.setText(mDev.zdname);
		mBtnLeft = (Button) findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);
		mBtnRight = (Button) findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText(R.string.save);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			//保存数据
			if(mService != null){
				// Save and scan send the same arguments except the second one: 1 here, 0 for the
				// scan button. The brand goes out one-based, so brand_seq 0 is sent as 1.
				mService.irDeviceExe(mDev, (byte)1,(byte)(brandCodeSeq+1), curBrandCode, curBrandCode, (byte)-1, (byte)-1);
			}
			break;
		case R.id.auto_scanner:
			if(isAutoScanerMoe){
				isAutoScanerMoe = false;
				handler.removeMessages(AUTO_SCANNER_MODE_MSG);
				autoScannerBtn.setText(R.string.air_condition_auto_scan);
			}else{
				isAutoScanerMoe = true;
				handler.sendEmptyMessageDelayed(AUTO_SCANNER_MODE_MSG,AUTO_SCANER_TIME_ELAPS);
				autoScannerBtn.setText(R.string.air_condition_stop_scan);
			}
			break;
		case R.id.manual_scanner:
			//手动(自动)扫描代码
			if(mService != null){
				mService.irDeviceExe(mDev, (byte)0,(byte)(brandCodeSeq+1), curBrandCode, curBrandCode, (byte)-1, (byte)-1);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reselecting the current row keeps curBrandCode, but the list is redrawn either way.
		if(curSelectedIndex != position){
			 curSelectedIndex = position;
			 curBrandCode = integerCoderList.get(curSelectedIndex);
		}
		BaseAdapter adapter = (BaseAdapter)parent.getAdapter();
		adapter.notifyDataSetChanged();
	}
}
