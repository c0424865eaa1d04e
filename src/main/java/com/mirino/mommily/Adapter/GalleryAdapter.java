package com.mirino.mommily.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mirino.mommily.GalleryActivity;
import com.mirino.mommily.Model.Gallery;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Gallery grid cells, each an image a quarter of the screen high.
 */
public class GalleryAdapter extends BaseAdapter {
    private Context mContext;
    private List<Gallery> mData;

    public GalleryAdapter(Context context, List<Gallery> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;

        // A cell is created only when there is no recycled one to reuse.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            // GalleryActivity.height is set in its onCreate before the adapter is built.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GalleryActivity.height / 4));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView = (ImageView) convertView;
        }

        Picasso.with(mContext).load(mData.get(position).Url).into(imageView);
        return imageView;
    }
}
