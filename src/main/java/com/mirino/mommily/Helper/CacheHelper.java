/*
 * Caches the full locations JSON in the app cache directory as one Java-serialized String.
 * getAllLocations returns it unchanged, while getLocationsByCategory parses it with Gson, keeps
 * only the locations tagged with a category through CategoryHelper.hasCategory, and serializes the
 * result again. Every read or write failure is logged and never thrown.
 */
package com.mirino.mommily.Helper;

import android.content.Context;
import android.util.Log;

import com.mirino.mommily.Model.Location;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;

public class CacheHelper{
    private Context mContext;
    private String DEBUG_TAG = "CacheHelper";
    private String CACHE_ALL_LOCATIONS = "allLocations.srl";

    /**
     * Fixed at construction; the system may clear the cache directory at any time, so readers must
     * expect the file to be missing.
     */
    private File FILE_ALL_LOCATIONS;

    public CacheHelper(Context context){
        mContext = context;
        FILE_ALL_LOCATIONS = new File(mContext.getCacheDir(), CACHE_ALL_LOCATIONS);
    }

    /**
     * The old file is deleted before the write. If the write then fails, the cache is left empty
     * rather than stale, and later reads return "".
     */
    public void saveAllLocations(String data){
        if(FILE_ALL_LOCATIONS.exists()){
            FILE_ALL_LOCATIONS.delete();
        }
        try{
            ObjectOutput out = new ObjectOutputStream(new FileOutputStream(FILE_ALL_LOCATIONS));
            out.writeObject(data);
            out.close();
        } catch (Exception e) {
            Log.e(DEBUG_TAG, e.getMessage());
        }
    }

    /**
     * Returns "" when the file is missing, unreadable or holds something other than a String.
     */
    public String getAllLocations(){
        String result = "";
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(FILE_ALL_LOCATIONS));
            result = (String) in.readObject();
            in.close();

        }catch (Exception e){
            Log.e(DEBUG_TAG, e.getMessage());
            result = "";
        }
        return result;
    }

    /**
     * Example: for category "4", a location tagged "1,4" is kept and one tagged "2" is dropped.
     * Any failure, such as a missing file, a null parse result or a location with null categories,
     * is caught and yields "".
     */
    public String getLocationsByCategory(String category){
        String result = "";
        try{
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(FILE_ALL_LOCATIONS));
            String json = (String) in.readObject();
            in.close();

            Gson gson = new Gson();
            List<Location> allLocations = gson.fromJson(json, new TypeToken<List<Location>>(){}.getType());
            // Removes through the iterator, because removing from the list itself during this loop
            // would throw ConcurrentModificationException.
            for (Iterator<Location> i = allLocations.iterator();i.hasNext();){
                Location location = i.next();
                if(!CategoryHelper.hasCategory(location.categories, category)){
                    i.remove();
                }
            }

            // If nothing matches, this yields "[]" rather than "", so callers can tell an empty
            // match from a failure.
            result = gson.toJson(allLocations);
        }catch (Exception e){
            Log.e(DEBUG_TAG, e.toString());
        }

        return result;
    }
}
