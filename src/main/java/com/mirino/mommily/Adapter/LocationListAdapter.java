/*
 * Binds a list of Location objects to RecyclerView rows inflated from item_category. Each row
 * shows the name, a one-line address, the rating and a category icon over a tinted rounded
 * background. The category used for the icon and tint is either the fixed one given to the
 * constructor or, when that is null, the first of the location's own categories from
 * CategoryHelper. Tapping a row starts DetailsActivity with the bound Location carried in the
 * intent extras.
 */
package com.mirino.mommily.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirino.mommily.DetailsActivity;
import com.mirino.mommily.Helper.CategoryHelper;
import com.mirino.mommily.Model.Location;
import com.mirino.mommily.R;

import java.util.List;

public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so the caller's list and the list this adapter counts and
     * reads are the same object.
     */
    private List<Location> mData;
    private Context mContext;
    private String mCategory;
    // Apply search category, null for categorizing the location selected
    // String if need to override the category

    //Constructor
    public LocationListAdapter(Context context, List<Location> data, String category){
        mContext = context;
        mData = data;
        mCategory = category;
    }

    @Override //Inflate the row layout
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is not attached to the parent here because the RecyclerView adds it itself; the
        // cast needs item_category's root to be a RelativeLayout.
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category,parent,false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override //Initialize values
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Location location = mData.get(position);
        holder.nameView.setText(location.name);
        // Both kinds of line break turn into spaces, so "12 Main St\r\nTown" shows as "12 Main St
        // Town" with two spaces.
        holder.addressView.setText(location.address.replace("\n"," ").replace("\r"," "));
        holder.ratingBar.setRating(location.rating);
        String locationCategory;
        if(mCategory == null){
            locationCategory = CategoryHelper.getFirstCategory(location.categories);
        }
        else{
            locationCategory = mCategory;
        }
        holder.imgView.setImageResource(CategoryHelper.getCategoryIcon(locationCategory));
        // The holder's drawable is null when the row has no background, and the tint is then
        // skipped.
        if(holder.drawable != null) {
            holder.drawable.setColor(ContextCompat.getColor(mContext,CategoryHelper.getCategoryColor(locationCategory)));
        }
        holder.layout.setBackgroundResource(R.drawable.list_item_circleradius);

        //On item click
        holder.layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                // Stored under the key "location"; putSerializable needs Location to be
                // Serializable.
                data.putSerializable("location",location);
                Intent intent = new Intent(mContext,DetailsActivity.class);
                intent.putExtras(data);
                mContext.startActivity(intent);
            };
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    //Holder class
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout;
        public ImageView imgView;
        public TextView nameView;
        public TextView addressView;
        public RatingBar ratingBar;
        public GradientDrawable drawable;

        public ViewHolder(RelativeLayout layout) {
            super(layout);
            this.layout = layout;
            imgView = (ImageView) layout.findViewById(R.id.list_category_icon);
            nameView = (TextView) layout.findViewById(R.id.list_category_text_name);
            addressView = (TextView) layout.findViewById(R.id.list_category_text_address);
            ratingBar = (RatingBar) layout.findViewById(R.id.list_category_ratingBar);
            drawable = (GradientDrawable) layout.getBackground();
        }
    }
}
