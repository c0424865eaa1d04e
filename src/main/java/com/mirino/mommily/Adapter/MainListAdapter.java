/*
 * Renders MainListModel entries as rows of item_main, each with the model's icon, its title and a
 * rounded background tinted with the model's color resource.
 */
package com.mirino.mommily.Adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirino.mommily.Model.MainListModel;
import com.mirino.mommily.R;

import java.util.ArrayList;

public class MainListAdapter extends ArrayAdapter<MainListModel> {
    private Context mContext;
    /**
     * This is the same list passed to the superclass; getView reads its entries by position.
     */
    private ArrayList<MainListModel> mData;
    public MainListAdapter(Context context, ArrayList<MainListModel> values) {
        super(context, R.layout.item_main,values);
        mContext = context;
        mData = values;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.item_main, parent, false);

        //Inflate views
        ImageView imgView = (ImageView) rowView.findViewById(R.id.list_main_icon);
        TextView titleView = (TextView) rowView.findViewById(R.id.list_main_text);
        RelativeLayout layout = (RelativeLayout) rowView.findViewById(R.id.list_main_layout);
        // The cast needs list_main_layout's background to be a GradientDrawable; a missing
        // background gives null and skips the tint.
        GradientDrawable drawable = (GradientDrawable) layout.getBackground();

        //Populate values
        imgView.setImageResource(mData.get(position).getIcon());
        titleView.setText(mData.get(position).getTitle());
        if(drawable != null) {
            // getBackground() supplies a color resource id, which ContextCompat resolves to an
            // actual color.
            drawable.setColor(ContextCompat.getColor(mContext,mData.get(position).getBackground()));
        }
        layout.setBackgroundResource(R.drawable.list_item_circleradius);
        return rowView;
    }
}
