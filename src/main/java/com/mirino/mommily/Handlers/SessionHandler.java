/*
 * Keeps login and preference data in two private SharedPreferences files. The session file holds
 * the user id, the login start time in epoch milliseconds, the full name and two profile image
 * URLs. The util file holds the chosen category. Each setter opens a fresh editor, writes, and
 * calls apply, which updates memory at once and writes to disk in the background. Logging out
 * through deleteSession empties only the session file, so the category survives.
 */
package com.mirino.mommily.Handlers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class SessionHandler{
    private static String MOMMILY_SESSION = "MOMMILY_SESSION";
    private static String MOMMILY_SESSION_USER = "USER";
    private static String MOMMILY_SESSION_START = "START";
    private static String MOMMILY_UTIL = "MOMMILY_UTIL";
    private static String MOMMILY_UTIL_CATEGORY = "MOMMILY_UTIL_CATEGORY";
    private static String MOMMILY_USER_NAME = "MOMMILY_USER_NAME";
    private static String MOMMILY_USER_PROFILE_IMAGE_URL = "MOMMILY_USER_PROFILE_IMAGE_URL";
    private static String MOMMILY_BABY_PROFILE_IMAGE_URL = "MOMMILY_BABY_PROFILE_IMAGE_URL";
    /**
     * Static and reassigned by every setter before use, so it carries no state from one call to
     * the next.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Stores the user id, the current time as the session start, and the name together in one
     * apply, so readers see all three or none.
     */
    public static void setSession(Context context, int user, String fullName){
        editor = context.getSharedPreferences(MOMMILY_SESSION, Context.MODE_PRIVATE).edit();
        editor.putInt(MOMMILY_SESSION_USER, user)
                .putLong(MOMMILY_SESSION_START, new Date().getTime())
                .putString(MOMMILY_USER_NAME, fullName);
        editor.apply();
    }

    /**
     * Returns 0 when no user id has been stored or after deleteSession has run.
     */
    public static int getSession(Context context){
        SharedPreferences preferences = context.getSharedPreferences(MOMMILY_SESSION, Context.MODE_PRIVATE);
        return preferences.getInt(MOMMILY_SESSION_USER, 0);
    }

    /**
     * Clears every key in the session file, including the name and both image URLs, not just the
     * user id.
     */
    public static void deleteSession(Context context){
        editor = context.getSharedPreferences(MOMMILY_SESSION, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Stored in the separate util file, so deleteSession does not remove it.
     */
    public static void setCategory(Context context, String category){
        editor = context.getSharedPreferences(MOMMILY_UTIL, Context.MODE_PRIVATE).edit();
        editor.putString(MOMMILY_UTIL_CATEGORY, category);
        editor.apply();
    }

    /**
     * Returns null if no category has ever been set.
     */
    public static String getCategory(Context context){
        SharedPreferences preferences = context.getSharedPreferences(MOMMILY_UTIL, Context.MODE_PRIVATE);
        return preferences.getString(MOMMILY_UTIL_CATEGORY, null);
    }

    public static String getUserProfileName(Context context){
        SharedPreferences preferences = context.getSharedPreferences(MOMMILY_SESSION, Context.MODE_PRIVATE);
        return preferences.getString(MOMMILY_USER_NAME, null);
    }

    /**
     * Lives in the session file, so deleteSession removes it; returns null when unset.
     */
    public static String getUserProfileImageUrl(Context context){
        SharedPreferences preferences = context.getSharedPreferences(MOMMILY_SESSION, Context.MODE_PRIVATE);
        return preferences.getString(MOMMILY_USER_PROFILE_IMAGE_URL, null);
    }

    public static String getBabyProfileImageUrl(Context context){
        SharedPreferences preferences = context.getSharedPreferences(MOMMILY_SESSION, Context.MODE_PRIVATE);
        return preferences.getString(MOMMILY_BABY_PROFILE_IMAGE_URL, null);
    }

    public static void setUserProfileImageUrl(Context context, String url){
        editor = context.getSharedPreferences(MOMMILY_SESSION, Context.MODE_PRIVATE).edit();
        editor.putString(MOMMILY_USER_PROFILE_IMAGE_URL, url);
        editor.apply();
    }

    public static void setBabyProfileImageUrl(Context context, String url){
        editor = context.getSharedPreferences(MOMMILY_SESSION, Context.MODE_PRIVATE).edit();
        editor.putString(MOMMILY_BABY_PROFILE_IMAGE_URL, url);
        editor.apply();
    }
}
