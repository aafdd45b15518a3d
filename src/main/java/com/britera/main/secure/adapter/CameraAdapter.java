/*
 * Adapts a list of cameras to rows showing each camera's name with a camera icon and a delete
 * button. The edit flag, fixed at construction, decides whether the delete buttons are visible,
 * and a press passes that row's camera to the DeleteListener. Rows reuse inflated views through a
 * holder stored in the view tag.
 */
package com.britera.main.secure.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.britera.main.R;
import com.britera.main.listener.DeleteListener;
import com.videogo.openapi.bean.resp.CameraInfo;

import java.util.List;

public class CameraAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so the caller's later changes to the list show after
	 * notifyDataSetChanged.
	 */
	private List<CameraInfo> mCameras;
	private LayoutInflater inflater;
	private boolean isEdit;
	private DeleteListener mListener;

	public CameraAdapter(Context context, List<CameraInfo> mCameras,
			DeleteListener listener, boolean isEdit) {
		this.context = context;
		this.mCameras = mCameras;
		this.mListener = listener;
		this.isEdit = isEdit;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return mCameras.size();
	}

	@Override
	public CameraInfo getItem(int position) {
		return mCameras.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		Temp temp = null;
		// A new row is inflated only when there is no recycled view; otherwise the holder from its
		// tag gives the child views without repeated findViewById.
		if (convertView == null) {
			temp = new Temp();
			convertView = inflater.inflate(R.layout.secure_list_item, null);
			temp.tv = (TextView) convertView
					.findViewById(R.id.secure_item_tv_info);
			temp.btn = (Button) convertView.findViewById(R.id.secure_item_btn);
			convertView.setTag(temp);
		} else {
			temp = (Temp) convertView.getTag();
		}
		// Visibility is set on every bind, since a recycled row keeps whatever state its previous
		// use left.
		if (isEdit) {
			temp.btn.setVisibility(View.VISIBLE);
		} else {
			temp.btn.setVisibility(View.GONE);
		}

		CameraInfo info = getItem(position);
		temp.tv.setText(info.getCameraName());
		temp.tv.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.secure_camera, 0, 0, 0);
		// A fresh listener per bind ties the button to this position's camera, so a recycled row
		// never deletes the camera it showed before.
		temp.btn.setOnClickListener(new MyOnClickListener(info));
		return convertView;
	}

	private final class MyOnClickListener implements View.OnClickListener {
		private CameraInfo info;

		public MyOnClickListener(CameraInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			// A null listener makes the button do nothing.
			if (mListener != null) {
				mListener.onDelete(info);
			}
		}
	}

	private static final class Temp {
		TextView tv;
		Button btn;
	}
}
