/*
 * Feeds a ListView from the caller's list itself, held by reference, so rows follow that list
 * whenever the view asks again. desc03 to desc05 are never shown here.
 */
package com.britera.main.scene;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.main.R;

import java.util.ArrayList;

/**
 * Shows each StringDesc as its title and value, in the rows the tag list uses (without their
 * delete button).
 */
public class TwoDescAdapter extends BaseAdapter {
	private ArrayList<StringDesc> listData;
	private LayoutInflater inflater;

	public TwoDescAdapter(Context context, ArrayList<StringDesc> listData) {
		this.listData = listData;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return listData.size();
	}

	public Object getItem(int position) {
		return listData.get(position);
	}

	/**
	 * Ids are just positions, so they shift when rows are added or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The delete button is hidden only when a row is first inflated; a recycled view already
		// has it hidden.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tag_item, parent, false);
			convertView.findViewById(R.id.tag_item_delete).setVisibility(View.GONE);
		}
		// Both texts are set on every call, since a recycled view still holds another row's text.
		StringDesc rowData = listData.get(position);
		((TextView) convertView.findViewById(R.id.desc_text01)).setText(rowData.desc01);
		((TextView) convertView.findViewById(R.id.desc_text02)).setText(rowData.desc02);
		return convertView;
	}
}
