/*
 * Binds a list of Simple_RoomDesc entries to rows that show an icon, a name and a delete button,
 * and reports delete taps by row position to the ClickListener passed in. The list is kept by
 * reference, so the caller changes it and then notifies the adapter.
 */
package com.britera.main.ic.room;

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

public class IcDeleteAdapter extends BaseAdapter {
    String TAG = "IcDeleteAdapter";
    Context context;
    ArrayList<Simple_RoomDesc> list;
    Resources res;
    ClickListener clickListener;
    /**
     * Fixed at construction; it switches on the per-type hiding of the delete button in getView.
     */
    boolean flag = false;

    public IcDeleteAdapter(Context context, ArrayList<Simple_RoomDesc> data_list,
            ClickListener clickListener, boolean flag) {
        // junit's assertNotNull throws AssertionFailedError for a null list, so a null list fails
        // here rather than later in getCount.
        Assert.assertNotNull(data_list);
        this.context = context;
        res = context.getResources();
        list = data_list;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // Recycled rows carry their holder in the view tag, so only new rows inflate the layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ic_roomlist_item, null);
            viewHolder = new ViewHolder();
            viewHolder.img_desc = (ImageView) convertView.findViewById(R.id.img_desc);
            viewHolder.del = (Button) convertView.findViewById(R.id.delete);
            viewHolder.test_desc = (TextView) convertView.findViewById(R.id.room_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Simple_RoomDesc simpleDesc = list.get(position);
        viewHolder.img_desc.setImageResource(simpleDesc.res_id);
        viewHolder.test_desc.setText(simpleDesc.desc);


        // Types 34, 35 and 0 cannot be deleted when flag is set
        if (flag && (simpleDesc.type == 34 || simpleDesc.type == 35 || simpleDesc.type == 0)) {
            viewHolder.del.setVisibility(View.GONE);
        } else {
            // Both branches set the visibility, so a recycled row never keeps the state of the
            // entry it showed before.
            viewHolder.del.setVisibility(View.VISIBLE);
        }

        // A new listener is attached on every bind, so it captures this row's current position and
        // not the one the recycled view was first built for.
        viewHolder.del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // With no listener, the tap is ignored.
                if (clickListener != null) {
                    clickListener.doClick(position);
                }

            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView test_desc;
        Button del;
        ImageView img_desc;
    }

}
