package com.mirino.mommily;

/**
 * The "more" tab of CategoryActivity; same list as CategoryTopFragment, fed the longer JSON list.
 */
public class CategoryMoreFragment extends CategoryTopFragment {

    public static CategoryMoreFragment newInstance(String locationsJson, String category) {
        return withArguments(new CategoryMoreFragment(), locationsJson, category);
    }
}
