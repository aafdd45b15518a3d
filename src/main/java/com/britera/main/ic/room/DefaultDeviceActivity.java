/*
 * Shows a pick-list of device types and hands the chosen type code back to the activity that
 * started it. onCreate reads the "isLearn" and "isBoth" extras and fills list_simple with one of
 * two fixed ranges of type codes, or with none when isLearn is false. Each entry pairs an icon and
 * a label that Utils looks up from the same code. Myadpter draws list_simple rows, reusing row
 * views through ViewHolder. onItemClick puts the tapped entry's type into the result Intent under
 * "deviceType" and finishes, while the cancel button finishes without a result.
 */
package com.britera.main.ic.room;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;

import java.util.ArrayList;

/**
 * Implements both click interfaces itself, so the title buttons and the list rows all route to
 * this instance.
 */
public class DefaultDeviceActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	private RelativeLayout mTitleBar;
	private TextView mTitleTv;
	private Button mBtnLeft;
	private Button mBtnRight;
	private ListView mListview;
	/**
	 * Rows shown by Myadpter, in display order; onItemClick indexes it by row position, so it must
	 * not change once the adapter is set.
	 */
	ArrayList<Simple_RoomDesc> list_simple = new ArrayList<Simple_RoomDesc>();
	/**
	 * Created in onCreate and reused by Myadpter.getView to inflate row layouts.
	 */
	LayoutInflater inflater;
	/**
	 * Hold the last result built in onItemClick; onDestroy clears them.
	 */
	private Intent intent;
	private Bundle bundle;
	private boolean isLearn = false;;/*
	 * 判断是否操作学习设备
	 */
	private boolean isBoth = false;/*
	 * 判断是否为学习2设置
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the inherited field already refers to this activity while
		// the base class's onCreate runs.
		mActivity = this;
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window feature requests once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.room_list);

		inflater = LayoutInflater.from(this);
		// Needs the layout inflated above, since it looks up the title bar views by id.
		initTitleBar();
		mListview = (ListView) findViewById(R.id.roomlist);
		// Both flags default to false when the starter sent no such extra.
		isLearn = getIntent().getBooleanExtra("isLearn", false);
		isBoth = getIntent().getBooleanExtra("isBoth", false);

		// When isLearn is false nothing is added, so the list stays empty and no row can be
		// tapped.
		if (isLearn) {
			Log.i("tester", "isBoth:" + isBoth);
			if (isBoth) {
				// Learning mode with isBoth: 23 consecutive codes, 0x00a0 through 0x00b6. For each
				// entry, Utils looks up the icon and the label from the same code that is stored
				// as its type.
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x00a0), Utils
						.getStrDeviceByType(0x00a0, this), null, 0x00a0));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x00a1), Utils
						.getStrDeviceByType(0x00a1, this), null, 0x00a1));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x00a2), Utils
						.getStrDeviceByType(0x00a2, this), null, 0x00a2));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x00a3), Utils
						.getStrDeviceByType(0x00a3, this), null, 0x00a3));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x00a4), Utils
						.getStrDeviceByType(0x00a4, this), null, 0x00a4));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x00a5), Utils
						.getStrDeviceByType(0x00a5, this), null, 0x00a5));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x00a6), Utils
						.getStrDeviceByType(0x00a6, this), null, 0x00a6));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x00a7), Utils
						.getStrDeviceByType(0x00a7, this), null, 0x00a7));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x00a8), Utils
						.getStrDeviceByType(0x00a8, this), null, 0x00a8));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x00a9), Utils
						.getStrDeviceByType(0x00a9, this), null, 0x00a9));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x00aa), Utils
						.getStrDeviceByType(0x00aa, this), null, 0x00aa));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x00ab), Utils
						.getStrDeviceByType(0x00ab, this), null, 0x00ab));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x00ac), Utils
						.getStrDeviceByType(0x00ac, this), null, 0x00ac));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x00ad), Utils
						.getStrDeviceByType(0x00ad, this), null, 0x00ad));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x00ae), Utils
						.getStrDeviceByType(0x00ae, this), null, 0x00ae));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x00af), Utils
						.getStrDeviceByType(0x00af, this), null, 0x00af));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x00b0), Utils
						.getStrDeviceByType(0x00b0, this), null, 0x00b0));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x00b1), Utils
						.getStrDeviceByType(0x00b1, this), null, 0x00b1));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x00b2), Utils
						.getStrDeviceByType(0x00b2, this), null, 0x00b2));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x00b3), Utils
						.getStrDeviceByType(0x00b3, this), null, 0x00b3));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x00b4), Utils
						.getStrDeviceByType(0x00b4, this), null, 0x00b4));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x00b5), Utils
						.getStrDeviceByType(0x00b5, this), null, 0x00b5));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x00b6), Utils
						.getStrDeviceByType(0x00b6, this), null, 0x00b6));
			} else {
				// Learning mode without isBoth: the 23 consecutive codes 0x0080 through 0x0096,
				// built the same way.
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x0080), Utils
						.getStrDeviceByType(0x0080, this), null, 0x0080));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x0081), Utils
						.getStrDeviceByType(0x0081, this), null, 0x0081));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x0082), Utils
						.getStrDeviceByType(0x0082, this), null, 0x0082));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x0083), Utils
						.getStrDeviceByType(0x0083, this), null, 0x0083));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x0084), Utils
						.getStrDeviceByType(0x0084, this), null, 0x0084));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x0085), Utils
						.getStrDeviceByType(0x0085, this), null, 0x0085));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x0086), Utils
						.getStrDeviceByType(0x0086, this), null, 0x0086));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x0087), Utils
						.getStrDeviceByType(0x0087, this), null, 0x0087));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x0088), Utils
						.getStrDeviceByType(0x0088, this), null, 0x0088));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x0089), Utils
						.getStrDeviceByType(0x0089, this), null, 0x0089));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x008a), Utils
						.getStrDeviceByType(0x008a, this), null, 0x008a));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x008b), Utils
						.getStrDeviceByType(0x008b, this), null, 0x008b));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x008c), Utils
						.getStrDeviceByType(0x008c, this), null, 0x008c));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x008d), Utils
						.getStrDeviceByType(0x008d, this), null, 0x008d));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x008e), Utils
						.getStrDeviceByType(0x008e, this), null, 0x008e));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x008f), Utils
						.getStrDeviceByType(0x008f, this), null, 0x008f));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x0090), Utils
						.getStrDeviceByType(0x0090, this), null, 0x0090));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x0091), Utils
						.getStrDeviceByType(0x0091, this), null, 0x0091));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x0092), Utils
						.getStrDeviceByType(0x0092, this), null, 0x0092));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x0093), Utils
						.getStrDeviceByType(0x0093, this), null, 0x0093));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x0094), Utils
						.getStrDeviceByType(0x0094, this), null, 0x0094));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x0095), Utils
						.getStrDeviceByType(0x0095, this), null, 0x0095));
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(0x0096), Utils
						.getStrDeviceByType(0x0096, this), null, 0x0096));
			}
		}
		// Attached only after list_simple is complete, so the first layout pass already sees every
		// row.
		mListview.setAdapter(new Myadpter());
		mListview.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Drops the references to the last result objects and asks the VM for a collection before
		// the base teardown.
		if (bundle != null) {
			bundle = null;
		}
		if (intent != null) {
			intent = null;
		}
		System.gc();
		super.onDestroy();
	}

	private void initTitleBar() {
		// The title bar comes from the room_list layout; the buttons are looked up inside it
		// rather than on the whole window.
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.cancel);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.device_list);

		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		// The right button is hidden but still gets this listener; onClick handles only btn_left,
		// so a click on it would match no case.
		mBtnRight.setVisibility(View.INVISIBLE);
		mBtnRight.setText(R.string.device_list);
		mBtnRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// Cancel closes the picker without calling setResult.
			finish();
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Builds a fresh Bundle and Intent for each tap. The type is read straight from
		// list_simple because adapter row positions match list indexes one to one.
		bundle = new Bundle();
		intent = new Intent();
		intent.setClass(this, NewDeviceActivity.class);
		// Example: in isBoth mode, tapping the third row (position 2) stores deviceType 0x00a2 as
		// an int.
		bundle.putInt("deviceType", list_simple.get(position).type);
		intent.putExtras(bundle);
		// -1 is Activity.RESULT_OK. The activity that started this one for a result receives the
		// intent, carrying the extra and the NewDeviceActivity component.
		setResult(-1, intent);
		finish();

	}

	/**
	 * Adapter over list_simple; the count, the items and the ids all come straight from that list
	 * and the row position.
	 */
	class Myadpter extends BaseAdapter {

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
			// The row id is just the position, which matches the id argument passed to
			// onItemClick.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			// Inflates a row and caches its child views only for a new row. A recycled row reuses
			// the ViewHolder stored in its tag, which avoids repeated findViewById calls.
			if (convertView == null) {
				// With a null root, the row's own XML layout params are not applied; the
				// InflateParams lint warning for this is suppressed above.
				convertView = inflater.inflate(R.layout.room_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.iView = (ImageView) convertView
						.findViewById(R.id.roomlist_item_iv);
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.roomlist_item_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Icon and text are rebound on every call, since a recycled row still shows its
			// previous item.
			viewHolder.iView
					.setImageResource(list_simple.get(position).res_id);
			viewHolder.textView
					.setText(list_simple.get(position).desc);

			return convertView;
		}

	}

	/**
	 * Per-row cache of the icon and label views, stored as the row view's tag.
	 */
	static final class ViewHolder {
		ImageView iView;
		TextView textView;

	}

}
