package com.mirino.mommily.Model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Plain data holder with public fields and no validation, so ImageUrl may be null and the ints may
 * be zero.
 */
public class Advertisement {
    public String ImageUrl;
    public int Id;
    public int resourceId;

    /**
     * The ads in a reply of the ads endpoint, or null when the reply is JSON null or no ad list at
     * all, such as an error page.
     */
    public static List<Advertisement> listFrom(String json) {
        try {
            return new Gson().fromJson(json, new TypeToken<List<Advertisement>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Log.e("Advertisement", e.getMessage());
            return null;
        }
    }
}
