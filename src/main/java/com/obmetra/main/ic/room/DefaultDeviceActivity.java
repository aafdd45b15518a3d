/*
 * Shows a selectable list of device types and hands the chosen type back to the activity that
 * started it. onCreate reads the isLearn and isBoth extras from the launching intent to decide
 * which fixed block of type codes goes into list_simple: 160 to 182 when both are true, 128 to 153
 * when only isLearn is true, and nothing otherwise. The inner adapter draws each entry's icon and
 * label from that list. onItemClick reads the tapped row's type code from the same list, puts it
 * in a result intent under "deviceType" and finishes. Because list_simple is filled before the
 * adapter is attached and never changes afterwards, a row's position always matches its entry's
 * index.
 */
package com.obmetra.main.ic.room;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.Utils;

import java.util.ArrayList;

public class DefaultDeviceActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener {
	
	private ListView mListview;
	LayoutInflater inflater;
	/**
	 * Rows shown by the adapter, in display order; onItemClick relies on a row's list position
	 * being its index here to find the type code.
	 */
	ArrayList<Simple_RoomDesc> list_simple = new ArrayList<Simple_RoomDesc> ();
	/**
	 * Holds the two child views of a row so a recycled row can be rebound without repeating
	 * findViewById.
	 */
	static final class ViewHolder{

		ImageView iView;
		TextView textView;
	}

	
	private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private TextView mTitleTv;
	private Button mBtnRight;
	private Bundle bundle;
	private Intent intent;
	/**
	 * Read from the launching intent in onCreate; when false no rows are added and the list is
	 * shown empty.
	 */
	private boolean isLearn = false;
	/**
	 * Consulted only when isLearn is true, where it selects the 160–182 block instead of the
	 * 128–153 block.
	 */
	private boolean isBoth = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so it is already set while BaseActivity's onCreate runs.
		mActivity = this ;
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects a window feature request once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.room_list);
		inflater = LayoutInflater.from(DefaultDeviceActivity.this);
		// Runs after setContentView because initTitleBar looks up the title bar views in the
		// inflated layout.
		initTitleBar();
		mListview = (ListView) findViewById(R.id.roomlist);
		isLearn = getIntent().getBooleanExtra("isLearn", false);
		isBoth = getIntent().getBooleanExtra("isBoth", false);
		// Each entry pairs the icon and label that Utils returns for a type code with that code;
		// the third constructor argument is passed as null.
		if(isLearn){
			Log.i("devtag", "isBoth:" + isBoth);
			// Twenty-three consecutive codes, 160 through 182, are added in ascending order, so
			// position 0 holds 160 and position 22 holds 182.
			if(isBoth){
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(160),
						Utils.getStrDeviceByType(160, this),
						null, 160));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(161),
						Utils.getStrDeviceByType(161, this),
						null, 161));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(162),
						Utils.getStrDeviceByType(162, this),
						null, 162));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(163),
						Utils.getStrDeviceByType(163, this),
						null, 163));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(164),
						Utils.getStrDeviceByType(164, this),
						null, 164));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(165),
						Utils.getStrDeviceByType(165, this),
						null, 165));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(166),
						Utils.getStrDeviceByType(166, this),
						null, 166));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(167),
						Utils.getStrDeviceByType(167, this),
						null, 167));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(168),
						Utils.getStrDeviceByType(168, this),
						null, 168));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(169),
						Utils.getStrDeviceByType(169, this),
						null, 169));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(170),
						Utils.getStrDeviceByType(170, this),
						null, 170));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(171),
						Utils.getStrDeviceByType(171, this),
						null, 171));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(172),
						Utils.getStrDeviceByType(172, this),
						null, 172));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(173),
						Utils.getStrDeviceByType(173, this),
						null, 173));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(174),
						Utils.getStrDeviceByType(174, this),
						null, 174));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(175),
						Utils.getStrDeviceByType(175, this),
						null, 175));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(176),
						Utils.getStrDeviceByType(176, this),
						null, 176));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(177),
						Utils.getStrDeviceByType(177, this),
						null, 177));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(178),
						Utils.getStrDeviceByType(178, this),
						null, 178));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(179),
						Utils.getStrDeviceByType(179, this),
						null, 179));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(180),
						Utils.getStrDeviceByType(180, this),
						null, 180));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(181),
						Utils.getStrDeviceByType(181, this),
						null, 181));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(182),
						Utils.getStrDeviceByType(182, this),
						null, 182));
			}else{
				// Twenty-six consecutive codes, 128 through 153, in ascending order; for example,
				// position 5 holds type 133.
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(128),
						Utils.getStrDeviceByType(128, this),
						null, 128));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(129),
						Utils.getStrDeviceByType(129, this),
						null, 129));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(130),
						Utils.getStrDeviceByType(130, this),
						null, 130));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(131),
						Utils.getStrDeviceByType(131, this),
						null, 131));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(132),
						Utils.getStrDeviceByType(132, this),
						null, 132));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(133),
						Utils.getStrDeviceByType(133, this),
						null, 133));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(134),
						Utils.getStrDeviceByType(134, this),
						null, 134));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(135),
						Utils.getStrDeviceByType(135, this),
						null, 135));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(136),
						Utils.getStrDeviceByType(136, this),
						null, 136));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(137),
						Utils.getStrDeviceByType(137, this),
						null, 137));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(138),
						Utils.getStrDeviceByType(138, this),
						null, 138));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(139),
						Utils.getStrDeviceByType(139, this),
						null, 139));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(140),
						Utils.getStrDeviceByType(140, this),
						null, 140));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(141),
						Utils.getStrDeviceByType(141, this),
						null, 141));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(142),
						Utils.getStrDeviceByType(142, this),
						null, 142));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(143),
						Utils.getStrDeviceByType(143, this),
						null, 143));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(144),
						Utils.getStrDeviceByType(144, this),
						null, 144));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(145),
						Utils.getStrDeviceByType(145, this),
						null, 145));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(146),
						Utils.getStrDeviceByType(146, this),
						null, 146));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(147),
						Utils.getStrDeviceByType(147, this),
						null, 147));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(148),
						Utils.getStrDeviceByType(148, this),
						null, 148));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(149),
						Utils.getStrDeviceByType(149, this),
						null, 149));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(150),
						Utils.getStrDeviceByType(150, this),
						null, 150));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(151),
						Utils.getStrDeviceByType(151, this),
						null, 151));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(152),
						Utils.getStrDeviceByType(152, this),
						null, 152));
				list_simple.add(new Simple_RoomDesc(
						Utils.getResidByDeivceType(153),
						Utils.getStrDeviceByType(153, this),
						null, 153));
			}
			
		}
		
		// Attached only once list_simple is complete; the adapter reads the list directly and is
		// never told about changes.
		mListview.setAdapter(new Myadpter())	;
		mListview.setOnItemClickListener(this);
		
		
	}
	/**
	 * Adapter that reads list_simple directly and uses each row's position as its item id.
	 */
	class Myadpter extends BaseAdapter{

		@Override
		public int getCount() {

			return list_simple.size();
		}

		@Override
		public Object getItem(int position) {
			
			return list_simple.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			// A null convertView means there is no recycled row, so a new one is inflated and its
			// holder stored as the tag; otherwise the holder stored earlier is read back.
			if (convertView == null){
				convertView = inflater.inflate(R.layout.room_list_item, null);
				holder = new ViewHolder();
				holder.iView = (ImageView)convertView.findViewById(R.id.roomlist_item_iv);
				holder.textView = (TextView)convertView.findViewById(R.id.roomlist_item_tv);
				convertView.setTag(holder);
			}else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			// Both views are set on every call because a recycled row still shows whichever entry
			// it displayed last.
			holder.iView.setImageResource(list_simple.get(position).res_id);
			holder.textView.setText(list_simple.get(position).desc);
				
			return convertView;
		}
		
	}
	/**
	 * Drops the references to the last result bundle and intent and requests garbage collection
	 * before the normal teardown.
	 */
	@Override
	protected void onDestroy() {
		if (bundle!= null) {
			bundle = null;
		}
		if (intent != null) {
			intent = null;
		}
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Sets up the shared title bar: the left button cancels through onClick, and the right button
	 * is hidden although it is still given a label and listener.
	 */
	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.cancel);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.device_list);
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.INVISIBLE);
		mBtnRight.setText(R.string.device_list);
		mBtnRight.setOnClickListener(this);
	}
	
	/**
	 * Handles only the left title button. Finishing here without setResult gives the caller the
	 * default RESULT_CANCELED.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Builds the caller's result from the tapped row's type code; for example, with isBoth
		// true, tapping position 2 returns 162 under "deviceType".
		bundle = new Bundle();
		intent = new Intent();
		intent.setClass(this, NewDeviceActivity.class);
		bundle.putInt("deviceType", list_simple.get(position).type);
		intent.putExtras(bundle);
		// setResult must come before finish so the caller receives RESULT_OK together with the
		// extras.
		setResult(RESULT_OK, intent);
		finish();
	}

}
