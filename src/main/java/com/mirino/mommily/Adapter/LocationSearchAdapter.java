/*
 * Feeds a filterable suggestion list of Location objects whose names start with the typed text,
 * ignoring case. The filter scans the fixed copy allLocations on a worker thread and collects the
 * matches in a new list. publishResults then clears the adapter and adds those matches, so the
 * shown items change while the source set stays whole. Each row shows the name, the address and
 * the icon of the first comma-separated category.
 */
package com.mirino.mommily.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirino.mommily.Helper.CategoryHelper;
import com.mirino.mommily.Model.Location;
import com.mirino.mommily.R;

import java.util.ArrayList;

public class LocationSearchAdapter extends ArrayAdapter<Location> {

    ArrayList<Location> locations;
    ArrayList<Location> allLocations;
    ArrayList<Location> suggestions;


    public LocationSearchAdapter(Context context, ArrayList<Location> objects) {
        // The built-in row layout is only handed to the superclass; getView inflates
        // item_location_search instead.
        super(context, android.R.layout.simple_list_item_1, objects);

        locations = objects;

        // This is a separate copy, so clear() and addAll() on the adapter never shrink the set
        // that filtering searches.
        allLocations = new ArrayList<Location>(objects);
        suggestions = new ArrayList<Location>(objects);

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        Location location = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_location_search, parent, false);
        }

        TextView tvLocation = (TextView) convertView.findViewById(R.id.row_location_search_locText);
        ImageView ivImage = (ImageView) convertView.findViewById(R.id.row_location_search_image);
        TextView tvAddress = (TextView) convertView.findViewById(R.id.row_location_search_address);
        tvLocation.setText(location.name);

        tvAddress.setText(location.address);

        // Only the first entry picks the icon, so "Park,Cafe" gives "Park"; text without a comma
        // is used whole.
        String[] categoryArray = location.categories.split(",");
        ivImage.setImageResource(CategoryHelper.getCategoryIcon(categoryArray[0]));

        return convertView;

    }

    @NonNull
    @Override
    public Filter getFilter() {
        return myFilter;
    }

    private Filter myFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            Location location = (Location) resultValue;
            // Picking a suggestion turns it into the location's name as text.
            return location.name;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();

            if (constraint != null) {
                // A new list each pass, since this runs on a worker thread while publishResults
                // may still be adding the last pass's list.
                suggestions = new ArrayList<Location>();

                for (Location location : allLocations) {

                    // Both sides are lowercased, so "ca" matches "Cafe Rio" and "CAT" but not
                    // "Ocala".
                    if (location.name.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(location);
                    }

                }

                filterResults.values = suggestions;
                filterResults.count = suggestions.size();

            } else {

                // A null constraint yields a count of 0 and null values.
                filterResults = new FilterResults();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            ArrayList<Location> filtered = (ArrayList<Location>) results.values;

            // With zero matches, including the null-constraint case, the adapter keeps its
            // previous items.
            if (results.count > 0) {
                clear();

                LocationSearchAdapter.this.addAll(filtered);
            }
        }
    };

}
