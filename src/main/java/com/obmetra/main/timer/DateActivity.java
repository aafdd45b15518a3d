/*
 * Shows a fixed list of seven weekday rows and lets the user toggle each one on or off, returning
 * the choices to the caller. The caller passes a boolean array under "timerarray", and each tap
 * flips one entry of that array in place. The adapter draws every row from the same index of the
 * label array and the flag array. The right title button sends the edited array back with
 * RESULT_OK under "timername_ret"; the left one closes without a result.
 */
package com.obmetra.main.timer;

import android.app.Activity;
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

import com.britera.main.R;
import com.obmetra.main.BaseActivity;

public class DateActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener
{
	private MyAdapter mAdapter;
	private ListView mDateListView;
	/**
	 * Row labels in display order; position i in the list uses mDateResours[i] for its text and
	 * mIsSelectDates[i] for its mark, so both arrays share one index.
	 */
	private int[] mDateResours = new int[] {
			R.string.monday,
			R.string.tuesday,
			R.string.wendesday,
			R.string.thursday,
			R.string.friday,
			R.string.saturday,
			R.string.sunday
	};

	/**
	 * Comes from the caller and is edited in place; it must hold at least seven entries, or
	 * binding or tapping the last rows throws ArrayIndexOutOfBoundsException.
	 */
	private boolean[] mIsSelectDates;
	private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private Button mBtnRight;
	private TextView mTitleTv;

	LayoutInflater mInflater;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		mActivity=this;
		super.onCreate(savedInstanceState);
		mIsSelectDates=this.getIntent().getExtras().getBooleanArray("timerarray");
		setContentView(R.layout.date_selecte);		
		mInflater=LayoutInflater.from(this);
		initTitleBar();
		initData();
		
	}

	private void initData()
	{
		mDateListView = (ListView) findViewById(R.id.datelist);
		mAdapter = new MyAdapter();
		mDateListView.setAdapter(mAdapter);
		
		mDateListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_left:
			// Closes without setResult, so the caller gets RESULT_CANCELED and every toggle made
			// here is dropped.
			this.finish();
			break;

		case R.id.btn_right:
			Intent intent = new Intent(this, TimerListOption.class);
			Bundle bundle = new Bundle();
			// Sends back the same array object that arrived under "timerarray", now holding every
			// toggle made on this screen, under a different key.
			bundle.putBooleanArray("timername_ret", mIsSelectDates);
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}

	// 标题栏
	private void initTitleBar()
	{
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);

		// 标题
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.timer_list_option_repeat);

		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setText(R.string.ok);
		mBtnRight.setVisibility(Button.VISIBLE);
		mBtnRight.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Flips the tapped weekday; e.g. tapping the third row while index 2 is false sets it to
		// true, and notifyDataSetChanged redraws the mark.
		if (mIsSelectDates[position] == true) mIsSelectDates[position] = false;
		else mIsSelectDates[position] = true;
		mAdapter.notifyDataSetChanged();
	}

	private class MyAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mDateResours.length;
		}

		@Override
		public Integer getItem(int position)
		{
			return mDateResours[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			Temp temp;
			View view = convertView;
			if (convertView == null)
			{
				temp = new Temp();
				view = mInflater.inflate(R.layout.date_selecte_item,
						null);
				temp.tView = (TextView) view.findViewById(R.id.date_selecte);
				temp.btnButton = (Button) view
						.findViewById(R.id.btn_date_selecte);
				view.setTag(temp);
			} else
			{
				// A reused row already carries its holder in the tag, so findViewById is skipped.
				temp = (Temp) view.getTag();
			}
			temp.tView.setText(mDateResours[position]);
			// Both branches are needed because a recycled row may still show the mark of the day
			// it last displayed; INVISIBLE keeps the button's layout space, so row text does not
			// shift.
			if (mIsSelectDates[position] == true)
				temp.btnButton.setVisibility(View.VISIBLE);
			else temp.btnButton.setVisibility(View.INVISIBLE);
			return view;
		}
	}

	/**
	 * Holder for one row's views, kept in the row's tag between bindings.
	 */
	static final class Temp
	{

		TextView tView;
		Button btnButton;

	}
}
