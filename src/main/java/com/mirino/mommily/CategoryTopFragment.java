/*
 * Builds a location list from fragment arguments alone. A static factory packs a JSON array of
 * locations and a category name into the fragment's Bundle. onCreateView parses that JSON with
 * Gson into Location objects and hands them to LocationListAdapter together with the category.
 * Keeping the data in arguments lets the framework recreate the fragment with the same content.
 */
package com.mirino.mommily;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirino.mommily.Adapter.LocationListAdapter;
import com.mirino.mommily.Model.Location;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The "top" tab of CategoryActivity: the locations in the JSON argument, listed with the
 * category's icon and colour. CategoryMoreFragment reuses all of this.
 */
public class CategoryTopFragment extends Fragment {
    private static final String ARG_LOCATIONS = "locationsJson";
    private static final String ARG_CATEGORY = "category";

    public static CategoryTopFragment newInstance(String locationsJson, String category) {
        return withArguments(new CategoryTopFragment(), locationsJson, category);
    }

    /**
     * Generic so that subclasses such as CategoryMoreFragment get their own type back while
     * sharing the same argument keys, and therefore the same onCreateView.
     */
    static <T extends CategoryTopFragment> T withArguments(T fragment, String locationsJson, String category) {
        Bundle args = new Bundle();
        args.putString(ARG_LOCATIONS, locationsJson);
        args.putString(ARG_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.category_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Gson returns null for a null json (data not loaded yet), which shows an empty list.
        List<Location> locations = new Gson().fromJson(getArguments().getString(ARG_LOCATIONS),
                new TypeToken<List<Location>>() {
                }.getType());
        if (locations == null) {
            locations = new ArrayList<>();
        }

        // The category string passes unchanged from newInstance to the adapter, which uses it for
        // every row.
        recyclerView.setAdapter(new LocationListAdapter(getActivity(), locations, getArguments().getString(ARG_CATEGORY)));
        return view;
    }
}
