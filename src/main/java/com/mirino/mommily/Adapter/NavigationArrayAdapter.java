/*
 * Renders navigation menu labels as rows of item_navigation, showing each label with an icon
 * picked by its exact text. The Profile and Log Out icons switch on whether SessionHandler reports
 * a non-zero session for the context.
 */
package com.mirino.mommily.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirino.mommily.Handlers.SessionHandler;
import com.mirino.mommily.R;

public class NavigationArrayAdapter extends ArrayAdapter<String> {

    private final Context mContext;
    /**
     * Also passed to the superclass, so the same index addresses both the label here and the
     * adapter's item count.
     */
    private final String[] mValues;

    public NavigationArrayAdapter(Context context, String[] values) {
        super(context, R.layout.item_navigation, values);
        this.mContext = context;
        this.mValues = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // A recycled row is reused as it is, and only its text and icon are reset below.
        if (rowView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.item_navigation, parent, false);
        }

        final TextView textView = (TextView) rowView.findViewById(R.id.navigation_list_text);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.navigation_list_logo);
        textView.setText(mValues[position]);

        String s = mValues[position];
        // Matching is exact and case-sensitive; a label outside this chain sets no icon, so it
        // keeps the recycled row's icon or the layout's default.
        if (s.equals("Profile")) {
            // A non-zero session picks the second icon variant and zero picks the first; Log Out
            // below follows the same rule.
            if (SessionHandler.getSession(mContext) != 0) {
                imageView.setImageResource(R.drawable.ic_menu_profile2);
            } else {
                imageView.setImageResource(R.drawable.ic_menu_profile1);
            }
        } else if (s.equals("About")) {
            imageView.setImageResource(R.drawable.ic_menu_about);
        } else if (s.equals("Contact")) {
            imageView.setImageResource(R.drawable.ic_menu_contact);
        } else if (s.equals("Like Mommily")) {
            imageView.setImageResource(R.drawable.ic_menu_fb);
        } else if (s.equals("Follow Mommily")) {
            imageView.setImageResource(R.drawable.ic_menu_twitter);
        } else if (s.equals("IG Mommily")) {
            imageView.setImageResource(R.drawable.ic_menu_ig);
        } else if (s.equals("Log Out")) {
            if (SessionHandler.getSession(mContext) != 0) {
                imageView.setImageResource(R.drawable.ic_menu_logout2);
            } else {
                imageView.setImageResource(R.drawable.ic_menu_logout1);
            }
        }

        return rowView;
    }
} // end of class
