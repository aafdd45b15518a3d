/*
 * Lets the user pick the weekdays a timer repeats on. The caller passes a boolean array under
 * "timerarray", and each of the seven rows shows a day label plus a marker that is visible while
 * that day's flag is set. Tapping a row flips its flag in place and redraws the list. The right
 * title button returns the same array under "timername_ret" with RESULT_OK, and the left one just
 * closes.
 */
package com.britera.main.timer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;

public class DateActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Day labels in list order; position i here is also index i of mIsSelectDates, so the array
	 * passed in needs at least seven entries.
	 */
	private int[] mDateResours = { R.string.monday, R.string.tuesday,
			R.string.wendesday, R.string.thursday, R.string.friday,
			R.string.saturday, R.string.sunday };
	private ListView mDateListView;
	private MyAdapter mAdapter;
	private boolean[] mIsSelectDates;
	private RelativeLayout mTitleBar;
	private Button mBtnLeft, mBtnRight;
	private TextView mTitleTv;
	LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		// onItemClick edits this array in place, and the OK button sends it back as it stands.
		mIsSelectDates = i.getExtras().getBooleanArray("timerarray");
		setContentView(R.layout.date_selecte);
		mInflater = LayoutInflater.from(this);
		initTitleBar();
		initData();
	}

	private void initData() {
		mDateListView = (ListView) findViewById(R.id.datelist);
		mAdapter = new MyAdapter();
		mDateListView.setAdapter(mAdapter);
		mDateListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			Intent intent = new Intent(this, TimerListOption.class);
			Bundle b = new Bundle();
			b.putBooleanArray("timername_ret", mIsSelectDates);
			intent.putExtras(b);
			// Only this branch sets RESULT_OK; the back button finishes with the default canceled
			// result, so the caller can tell a confirmed choice from a dismissal.
			setResult(RESULT_OK, intent);
			finish();
			break;
		}

	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.timer_list_option_repeat);
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setText(R.string.ok);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Flip the day's flag, e.g. Monday at position 0 goes from true to false;
		// notifyDataSetChanged then lets getView hide its marker.
		if (mIsSelectDates[position]) {
			mIsSelectDates[position] = false;
		} else {
			mIsSelectDates[position] = true;
		}
		mAdapter.notifyDataSetChanged();
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDateResours.length;
		}

		@Override
		public Integer getItem(int position) {
			return mDateResours[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and their children cached in a Temp tag; the label and marker
			// are rebound on every call because a recycled row may have shown another day.
			Temp temp;
			if (convertView == null) {
				temp = new Temp();
				convertView = mInflater
						.inflate(R.layout.date_selecte_item, null);
				temp.tView = (TextView) convertView
						.findViewById(R.id.date_selecte);
				temp.btnButton = (Button) convertView
						.findViewById(R.id.btn_date_selecte);
				convertView.setTag(temp);
			} else {
				temp = (Temp) convertView.getTag();
			}
			temp.tView.setText(mDateResours[position]);

			if (mIsSelectDates[position]) {
				temp.btnButton.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the marker's space, so rows keep the same layout whether or not
				// the day is picked.
				temp.btnButton.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	final static class Temp {
		TextView tView;
		Button btnButton;
	}

}
