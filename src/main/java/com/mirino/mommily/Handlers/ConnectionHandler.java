package com.mirino.mommily.Handlers;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The app's client of its web API. Every call makes one request and returns the reply body, or null
 * when the request fails or the status is not 2xx. Reads are GETs with query parameters, writes are
 * form-encoded POSTs. Calls that take a Context send the SessionHandler user (0 when logged out).
 */
public class ConnectionHandler{
    private static final String DEBUG_TAG = "ConnectionHandler";

    /**
     * Root of the API, ending in "/". Set with the "mommily.api" system property, or assigned
     * directly (e.g. by tests).
     */
    public static String BASE_URL = System.getProperty("mommily.api", "http://localhost:8765/api/");

    public static final String FACEBOOK_URL = "https://www.facebook.com/exampleprofile";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    public static String getAds(){
        return get("ads");
    }

    public static String getLocationById(int id){
        return get("locations/" + id);
    }

    //All locations, with the user's notes filled in
    public static String getAllLocations(Context context){
        return get("locations", "user", user(context));
    }

    //The category's locations, nearest to the given point first
    public static String getTopLocationsByCategory(double latitude, double longitude, int category){
        return get("locations/top", "latitude", String.valueOf(latitude), "longitude", String.valueOf(longitude),
                "category", String.valueOf(category));
    }

    public static String getMoreLocationsByCategory(double latitude, double longitude, int category){
        return get("locations/more", "latitude", String.valueOf(latitude), "longitude", String.valueOf(longitude),
                "category", String.valueOf(category));
    }

    public static String getGallery(String locationId){
        return get("gallery", "location", locationId);
    }

    /**
     * rating is a number string such as "3.5" and isCheckIn "true" or "false".
     */
    public static String rateLocation(String rating, String locationId, String comment, String isCheckIn, Context context){
        return post("rate", "user", user(context), "location", locationId, "rating", rating,
                "comment", comment, "checkin", isCheckIn);
    }

    public static String visitLocation(Context context, int locationId){
        return post("visit", "user", user(context), "location", String.valueOf(locationId));
    }

    public static String getNotes(Context context, String locationId){
        return get("notes", "user", user(context), "location", locationId);
    }

    public static String saveNotes(Context context, String locationId, String notes){
        return post("notes", "user", user(context), "location", locationId, "notes", notes);
    }

    public static String signUp(String firstName, String lastName, String email, String password){
        return post("signup", "firstName", firstName, "lastName", lastName, "email", email, "password", password);
    }

    /**
     * Replies {"success": true, "id": ..., "fullName": "..."} or {"success": false}.
     */
    public static String login(String email, String password){
        return post("login", "email", email, "password", password);
    }

    public static String getSavedPins(Context context){
        return get("pins/saved", "user", user(context));
    }

    public static String getRecentPins(Context context){
        return get("pins/recent", "user", user(context));
    }

    public static String getSubmittedPins(Context context){
        return get("pins/submitted", "user", user(context));
    }

    //pinId is the location id of a saved or recent pin
    public static String deletePin(Context context, int pinId){
        return post("pins/delete", "user", user(context), "pin", String.valueOf(pinId));
    }

    public static String submitPin(Context context, String latitude, String longitude, String name, String categories, String address){
        return post("pins/submit", "user", user(context), "latitude", latitude, "longitude", longitude,
                "name", name, "categories", categories, "address", address);
    }

    //A JSON list of Badge, one per category
    public static String getBadges(Context context){
        return get("badges", "user", user(context));
    }

    /**
     * No request: the Facebook app's link to the page when that app is installed, otherwise the
     * page's web address.
     */
    public static String getFacebookPageURL(Context context){
        try{
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
        }catch (Exception e){
            return FACEBOOK_URL;
        }
    }

    private static String user(Context context){
        return String.valueOf(SessionHandler.getSession(context));
    }

    //GET with the name/value pairs as query parameters
    private static String get(String path, String... params){
        String query = encode(params);
        return send("GET", path + (query.isEmpty() ? "" : "?" + query), null);
    }

    //POST with the name/value pairs as a form-encoded body
    private static String post(String path, String... params){
        return send("POST", path, encode(params));
    }

    //Makes the request and reads the reply as UTF-8
    private static String send(String method, String path, String form){
        HttpURLConnection connection = null;
        try{
            connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if(form != null){
                byte[] body = form.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }

            int status = connection.getResponseCode();
            if(status < 200 || status > 299){
                Log.e(DEBUG_TAG, method + " " + path + " answered " + status);
                return null;
            }

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while((read = in.read(buffer)) != -1){
                reply.write(buffer, 0, read);
            }
            in.close();
            return reply.toString("UTF-8");
        }catch (Exception e){
            Log.e(DEBUG_TAG, method + " " + path + " failed: " + e);
            return null;
        }finally {
            if(connection != null){
                connection.disconnect();
            }
        }
    }

    //Joins name/value pairs as name=value&...; a null value is sent as ""
    private static String encode(String... params){
        StringBuilder result = new StringBuilder();
        try{
            for(int i = 0; i + 1 < params.length; i += 2){
                if(result.length() > 0){
                    result.append('&');
                }
                String value = params[i + 1] == null ? "" : params[i + 1];
                result.append(URLEncoder.encode(params[i], "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        }catch (Exception e){
            //UTF-8 is always supported
            Log.e(DEBUG_TAG, e.toString());
        }
        return result.toString();
    }
}
