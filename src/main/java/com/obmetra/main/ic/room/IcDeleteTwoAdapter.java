/*
 * Adapter for rows with two text fields and a hidden delete button. Tapping a row's key icon
 * reveals the button with rotate and slide animations, and tapping it again hides it. A delete tap
 * passes the row position to ClickListener.doClick. The three animations are loaded once in the
 * constructor and shared by every row.
 */
package com.obmetra.main.ic.room;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.scene.StringDesc;

import java.util.ArrayList;

import junit.framework.Assert;

public class IcDeleteTwoAdapter extends BaseAdapter {
	Context context;
	Resources res;
	ArrayList<StringDesc> list;
	ClickListener clickListener;
	RotateAnimation rotateAnimation;
	RotateAnimation rotateAnimationBack;
	TranslateAnimation translateAnimation;

	public IcDeleteTwoAdapter(Context context, ArrayList<StringDesc> list,
			ClickListener clickListener) {
		// The list is required; it is read as given for every count and bind.
		Assert.assertNotNull(list);
		this.context = context;
		res = context.getResources();
		this.list = list;
		this.clickListener = clickListener;
		// The casts assume that rotate_90, rotate_90_ and translate_right each define a single
		// rotate or translate animation; a different root type would throw ClassCastException
		// here.
		rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(
				context, R.anim.rotate_90);
		rotateAnimationBack = (RotateAnimation) AnimationUtils.loadAnimation(
				context, R.anim.rotate_90_);
		translateAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(
				context, R.anim.translate_right);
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
	 * Inflates a new row on every call and ignores convertView, so each bind starts from the
	 * layout's own delete-button visibility instead of a recycled row's state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		convertView = inflater.inflate(R.layout.ic_twodesclist_item, null);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.img_key = (ImageView) convertView
				.findViewById(R.id.key_delete);
		viewHolder.test_desc1 = (TextView) convertView
				.findViewById(R.id.desc_text01);
		viewHolder.del = (Button) convertView.findViewById(R.id.delete);
		viewHolder.test_desc2 = (TextView) convertView
				.findViewById(R.id.desc_text02);
		convertView.setTag(viewHolder);
		StringDesc stringDesc = list.get(position);
		viewHolder.test_desc1.setText(stringDesc.desc01);
		viewHolder.test_desc2.setText(stringDesc.desc02);
		viewHolder.img_key.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Visibility decides the toggle. If the button is invisible, the key rotates and
				// the button slides in; otherwise the key rotates back and the button is hidden.
				if (viewHolder.del.getVisibility() == View.INVISIBLE) {// 隐藏
					viewHolder.img_key.startAnimation(rotateAnimation);
					viewHolder.del.setVisibility(View.VISIBLE);
					viewHolder.del.startAnimation(translateAnimation);
				} else {
					viewHolder.img_key.startAnimation(rotateAnimationBack);
					viewHolder.del.setVisibility(View.INVISIBLE);
					// Invalidating the data makes the list rebuild its rows, and getView then
					// inflates every row fresh.
					notifyDataSetInvalidated();
				}
			}
		});

		viewHolder.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					// position is captured as final when the row is built, so the callback reports
					// the row this button was drawn for.
					clickListener.doClick(position);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView img_key;
		TextView test_desc1;
		TextView test_desc2;
		Button del;
	}

}
