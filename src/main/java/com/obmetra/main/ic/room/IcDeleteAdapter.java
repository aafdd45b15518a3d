/*
 * List adapter that shows each Simple_RoomDesc as an icon, a name and a delete button, and reports
 * delete taps by row position through ClickListener.doClick. When flag is set, rows of types 34,
 * 35 and 0 have their delete button hidden, so those entries cannot be removed from this list.
 */
package com.obmetra.main.ic.room;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.main.R;

import java.util.ArrayList;

import junit.framework.Assert;

public class IcDeleteAdapter extends BaseAdapter{
	String TAG="IcDeleteAdapter";

	Context context;
	Resources res;
	ArrayList<Simple_RoomDesc> list;
	ClickListener clickListener;
	boolean flag;

	public IcDeleteAdapter(Context context, ArrayList<Simple_RoomDesc> list,
			ClickListener clickListener, boolean flag) {
		// The list is required at construction; getCount and getView read it directly and do not
		// copy it.
		Assert.assertNotNull(list);
		this.context = context;
		res = context.getResources();
		this.list = list;
		this.clickListener = clickListener;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the row's cached ViewHolder when a view is recycled, and sets the icon, text and
	 * button state again on every call, because a recycled row still shows the previous item.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ic_roomlist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img_desc = (ImageView) convertView
					.findViewById(R.id.img_desc);
			viewHolder.del = (Button) convertView.findViewById(R.id.delete);
			viewHolder.test_desc = (TextView) convertView
					.findViewById(R.id.room_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Simple_RoomDesc simple_RoomDesc = list.get(position);
		viewHolder.img_desc.setImageResource(simple_RoomDesc.res_id);
		viewHolder.test_desc.setText(simple_RoomDesc.desc);
		// For example, with flag true a type-34 row hides its button. With flag false every row
		// shows one.
		if (flag&&(simple_RoomDesc.type == 34||simple_RoomDesc.type == 35|| simple_RoomDesc.type == 0)) {
			viewHolder.del.setVisibility(View.GONE);
		} else {
			viewHolder.del.setVisibility(View.VISIBLE);
		}
		// A fresh listener is attached on each bind so that a recycled row reports its current
		// position, not the one it had before.
		viewHolder.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.doClick(position);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView img_desc;
		TextView test_desc;
		Button del;
	}

}
