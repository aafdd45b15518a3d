/*
 * Shows a list of StringDesc pairs. Each row has two texts, a key icon and a delete button that
 * the key icon reveals or hides with animations. A delete tap passes the row position to the
 * ClickListener. The three animations are loaded once in the constructor and shared by every row.
 */
package com.britera.main.ic.room;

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
import com.britera.main.scene.StringDesc;

import java.util.ArrayList;

import junit.framework.Assert;

public class IcDeleteTwoAdapter extends BaseAdapter {
    Context context;
    ArrayList<StringDesc> list;
    Resources res;
    ClickListener clickListener;
    RotateAnimation rotateAnimation;
    RotateAnimation rotateAnimationBack;
    TranslateAnimation translateAnimation;

    public IcDeleteTwoAdapter(Context context, ArrayList<StringDesc> data_list,
                              ClickListener clickListener) {
        // A null list fails here with junit's AssertionFailedError.
        Assert.assertNotNull(data_list);
        this.context = context;
        res = context.getResources();
        list = data_list;
        this.clickListener = clickListener;
        // The loaded animations are cast to their concrete types, so each resource must define
        // that kind of animation or the constructor throws ClassCastException.
        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotate_90);
        rotateAnimationBack = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim
                .rotate_90_);
        translateAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(context, R.anim
                .translate_right);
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

        // Every call inflates a fresh row and ignores convertView, so each row starts with the
        // delete button in the layout's own visibility.
        View view = LayoutInflater.from(context).inflate(R.layout.ic_twodesclist_item, null);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.img_key = (ImageView) view.findViewById(R.id.key_delete);
        viewHolder.test_desc1 = (TextView) view.findViewById(R.id.desc_text01);
        viewHolder.del = (Button) view.findViewById(R.id.delete);
        viewHolder.test_desc2 = (TextView) view.findViewById(R.id.desc_text02);
        view.setTag(viewHolder);

        viewHolder.test_desc1.setText(list.get(position).desc01);
        viewHolder.test_desc2.setText(list.get(position).desc02);
        // Toggle the delete button with an animation
        viewHolder.img_key.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only INVISIBLE counts as hidden; VISIBLE and GONE both take the hide branch.
                if (viewHolder.del.getVisibility() == View.INVISIBLE) {
                    viewHolder.img_key.startAnimation(rotateAnimation);
                    viewHolder.del.setVisibility(View.VISIBLE);
                    viewHolder.del.startAnimation(translateAnimation);
                } else {
                    viewHolder.img_key.startAnimation(rotateAnimationBack);
                    viewHolder.del.setVisibility(View.INVISIBLE);
                    // Makes the list rebuild its rows. Since getView always inflates anew, every
                    // rebuilt row returns to the layout's default state.
                    notifyDataSetInvalidated();
                }
            }
        });
        // The position is captured per bind, and because rows are never reused it stays correct
        // for this view.
        viewHolder.del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored when no listener was supplied.
                if (clickListener != null) {
                    clickListener.doClick(position);
                }

            }
        });

        return view;
    }

    class ViewHolder {
        TextView test_desc1;
        Button del;
        ImageView img_key;
        TextView test_desc2;
    }

}
