package com.mirino.mommily.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirino.mommily.DetailsActivity;
import com.mirino.mommily.Handlers.ConnectionHandler;
import com.mirino.mommily.Handlers.DialogBuilder;
import com.mirino.mommily.Helper.CategoryHelper;
import com.mirino.mommily.Model.Location;
import com.mirino.mommily.Model.Pin;
import com.mirino.mommily.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Pin rows in one of three modes. SUBMITTED rows show a status. The other modes open details on
 * tap and offer a delete button.
 */
public class PinListAdapter extends RecyclerView.Adapter<PinListAdapter.ViewHolder> {
    /**
     * These values are only compared with each other. Any type other than SUBMITTED gets the saved
     * layout and behaviour.
     */
    public static final int SAVED = 101;
    public static final int RECENT = 102;
    public static final int SUBMITTED = 103;

    private List<Pin> mDataset;
    private Context mContext;
    /**
     * Row whose trash icon was tapped last; the DeletePinTask made for that tap takes it and
     * collapses this row once the delete succeeds.
     */
    private ViewHolder forDelete;
    private int mType;

    // Provide a suitable constructor (depends on the kind of dataset)
    public PinListAdapter(Context context, List<Pin> dataSet, int type) {
        this.mDataset = dataSet;
        this.mContext = context;
        this.mType = type;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        // mType, not viewType, picks the layout, so every row in one adapter shares the same
        // layout.
        switch (mType){
            case SUBMITTED:
                layout = R.layout.item_pin_submitted;
                break;
            default:
                layout = R.layout.item_pin_saved;
        }

        RelativeLayout v =
                (RelativeLayout) LayoutInflater.from(parent.getContext())
                        .inflate(layout, parent, false);
        // The type is passed so the holder looks up the ids that exist in the chosen layout.
        ViewHolder vh = new ViewHolder(v,mType);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Pin pin = mDataset.get(position);
        holder.name.setText(pin.Name);
        holder.address.setText(pin.Address);

        // Submitted rows have no delete view and get no click listeners; for the other modes
        // status is null and must not be touched.
        if(mType == SUBMITTED){
            holder.status.setText(pin.Status);
        }
        else{
            //On item click
            holder.layout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // A lookup still running from an earlier tap is cancelled. A cancelled
                    // AsyncTask skips onPostExecute, so only the latest tap opens details.
                    if(getLocationInfoTask != null){
                        getLocationInfoTask.cancel(true);
                    }
                    getLocationInfoTask = (GetLocationInfoTask) new GetLocationInfoTask()
                    .execute(pin.Id);
                };
            });
            //On trash click
            holder.delete.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Stored so the DeletePinTask made next knows which row to collapse.
                    forDelete = holder;
                    new DeletePinTask().execute(pin.Id);
                };
            });
        }
        // In every mode the icon and tint follow the pin's first category.
        String firstCategory = CategoryHelper.getFirstCategory(pin.Categories);
        holder.image.setImageResource(CategoryHelper.getCategoryIcon(firstCategory));
        if(holder.drawable != null) {
            holder.drawable.setColor(ContextCompat.getColor(mContext,CategoryHelper.getCategoryColor(firstCategory)));
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout;
        public TextView name;
        public TextView address;
        public ImageView image;
        public ImageView delete;
        public TextView status;
        public GradientDrawable drawable;

        public ViewHolder(RelativeLayout layout, int type) {
            super(layout);
            this.layout = layout;
            // Ids differ per layout: in SUBMITTED mode delete stays null, otherwise status stays
            // null.
            switch (type){
                case SUBMITTED:
                    name = (TextView) layout.findViewById(R.id.item_pin_submitted_name);
                    address = (TextView) layout.findViewById(R.id.item_pin_submitted_address);
                    status = (TextView) layout.findViewById(R.id.item_pin_submitted_status);
                    image = (ImageView) layout.findViewById(R.id.item_pin_submitted_image);
                    break;
                default:
                    name = (TextView) layout.findViewById(R.id.item_pin_saved_text_name);
                    address = (TextView) layout.findViewById(R.id.item_pin_saved_text_address);
                    image = (ImageView) layout.findViewById(R.id.item_pin_saved_icon);
                    delete = (ImageView) layout.findViewById(R.id.item_pin_saved_trash);
                    break;
            }
            // The background must be a GradientDrawable or absent, or this cast throws.
            drawable = (GradientDrawable) layout.getBackground();
        }
    }

    /**
     * Kept so the next tap can cancel it.
     */
    GetLocationInfoTask getLocationInfoTask;
    private class GetLocationInfoTask extends AsyncTask<Integer, Integer, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            return ConnectionHandler.getLocationById(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null result counts as failure and shows the error dialog. An empty string does
            // nothing, and anything else is parsed as Location JSON.
            if(s != null){
                System.out.println(s);
                if(!s.isEmpty()){
                    Gson gson = new Gson();
                    // Gson fills Location fields by matching JSON field names.
                    Location location = gson.fromJson(s, new TypeToken<Location>(){}.getType());
                    Bundle data = new Bundle();
                    // Same "location" key that LocationListAdapter uses for DetailsActivity.
                    data.putSerializable("location",location);
                    Intent intent = new Intent(mContext,DetailsActivity.class);
                    intent.putExtras(data);
                    mContext.startActivity(intent);
                }
            }
            else{
                new DialogBuilder(mContext).showDialog(DialogBuilder.ERROR_SERVER);
                Log.e("ProfilePinsFragment","Error getting location info");
            }
        }
    }

    private class DeletePinTask extends AsyncTask<Integer, Integer, String>{
        // The row tapped for this delete, so a tap on another row can't redirect its collapse.
        ViewHolder forDelete = PinListAdapter.this.forDelete;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            return ConnectionHandler.deletePin(mContext,params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Same handling as the lookup: null shows the error dialog, an empty string does
            // nothing, and any other text counts as success.
            if(s != null){
                System.out.println(s);
                if(!s.isEmpty()){
                    Toast.makeText(mContext,"Successfully deleted pin",Toast.LENGTH_SHORT).show();
                    ViewGroup.LayoutParams params = forDelete.layout.getLayoutParams();
                    // RecyclerView children carry RecyclerView.LayoutParams, a MarginLayoutParams
                    // subclass, so this cast holds.
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)params;
                    marginLayoutParams.setMargins(0,0,0,0);
                    // Zero height and margins hide the row at once.
                    marginLayoutParams.height = 0;
                    forDelete.layout.setLayoutParams(marginLayoutParams);
                    // The pin leaves the list, and its collapsed holder is not reused for another pin.
                    forDelete.setIsRecyclable(false);
                    int position = forDelete.getAdapterPosition();
                    // A row already taken out by an earlier delete has no position left.
                    if (position != RecyclerView.NO_POSITION) {
                        mDataset.remove(position);
                        notifyItemRemoved(position);
                    }
                }
            }
            else{
                new DialogBuilder(mContext).showDialog(DialogBuilder.ERROR_SERVER);
                Log.e("ProfilePinsFragment","Error deleting pin");
            }
        }
    }
}
