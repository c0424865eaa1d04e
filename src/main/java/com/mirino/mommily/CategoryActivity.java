/*
 * Shows the locations of the session's category in two tabs, a short top list and a longer list,
 * measured against the device's last known location. onStart connects the Google API client, and
 * onConnected, once fine location permission is held, reads the last location and starts two
 * GetCategoryTask runs, one per list. Each task fetches from ConnectionHandler, falls back to
 * CacheHelper, and hands its JSON to populateList. populateList adds distances, sorts, trims and
 * stores the JSON strings that the tab fragments are built from. The loading view stays up until
 * both tasks have posted their results, which two shared flags track.
 */
package com.mirino.mommily;

import android.app.FragmentTransaction;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirino.mommily.Handlers.ConnectionHandler;
import com.mirino.mommily.Handlers.DialogBuilder;
import com.mirino.mommily.Handlers.FontHandler;
import com.mirino.mommily.Handlers.SessionHandler;
import com.mirino.mommily.Helper.CacheHelper;
import com.mirino.mommily.Helper.CategoryHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements the client callbacks for connecting and the EasyPermissions callbacks for the
 * location permission; the LocationListener methods are empty, so distances come only from the
 * location read in onConnected.
 */
public class CategoryActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        EasyPermissions.PermissionCallbacks {

    String DEBUG_TAG = "CategoryActivity";
    /**
     * Tags that tell a task and populateList which list to build; the code only compares them for
     * equality.
     */
    private final int CATEGORY_FRAGMENT_TOP_TYPE = 601;
    private final int CATEGORY_FRAGMENT_MORE_TYPE = 602;
    /**
     * Holds the last parsed list and is overwritten by each populateList call, so it holds
     * whichever task's result was handled last.
     */
    List<com.mirino.mommily.Model.Location> locations = null;
    /**
     * JSON of the trimmed lists, at most 5 and 20 entries, passed to the fragments; each stays
     * null until its task stores a non-empty result.
     */
    String locationsTop, locationsMore;
    /**
     * Each is set once per task in onPostExecute and never reset here; both true means the loading
     * view can be hidden.
     */
    boolean postTopDone = false, postMoreDone = false;
    Context mContext;
    String mCategory;
    LinearLayout loadingLinearLayout;
    Location mLastLocation;
    GoogleApiClient mGoogleApiClient;

    GetCategoryTask getTopCategoryTask;
    GetCategoryTask getMoreCategoryTask;

    @Override
    protected void onStop() {
        // Disconnecting here and connecting in onStart makes onConnected run on each start, which
        // reads the location and starts both tasks again.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onStart() {
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a task still running
        // won't touch this destroyed activity's views.
        if (getMoreCategoryTask != null) getMoreCategoryTask.cancel(true);
        if (getTopCategoryTask != null) getTopCategoryTask.cancel(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The tasks need the last location, which onConnected reads now that the permission is held.
        onConnected(null);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Without the location permission no list can be fetched, so the screen closes.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontHandler fontHandler = new FontHandler();
        fontHandler.setUpFont();
        setContentView(R.layout.activity_category);
        mContext = this;

        loadingLinearLayout = (LinearLayout) findViewById(R.id.category_list_loading);

        mCategory = SessionHandler.getCategory(this);

        // Built once per instance; onStart connects it, and its callbacks come back to this
        // activity.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        SessionHandler.setCategory(this, this.mCategory);
        ImageView imgHeader = (ImageView) findViewById(R.id.category_headerimage);
        TextView txtHeader = (TextView) findViewById(R.id.category_headertext);
        final RelativeLayout tabTop = (RelativeLayout) findViewById(R.id.category_tabs_top);
        final RelativeLayout tabMore = (RelativeLayout) findViewById(R.id.category_tabs_more);
        final View indicatorTop = findViewById(R.id.category_tabs_top_indicator);
        final View indicatorMore = findViewById(R.id.category_tabs_more_indicator);
        final TextView tabTopText = (TextView) findViewById(R.id.category_tabs_top_text);
        final TextView tabMoreText = (TextView) findViewById(R.id.category_tabs_more_text);


        indicatorTop.setVisibility(View.VISIBLE);
        // The top tab starts selected in the category's colour, while the more tab keeps its
        // layout colour until it is toggled.
        tabTopText.setTextColor(ContextCompat.getColor(mContext, CategoryHelper.getCategoryColor(mCategory)));
        txtHeader.setText(CategoryHelper.getCategoryString(mCategory));
        txtHeader.setTextColor(ContextCompat.getColor(mContext, CategoryHelper.getCategoryColor(mCategory)));
        imgHeader.setImageResource(CategoryHelper.getCategoryIcon(mCategory));
        indicatorTop.setBackgroundColor(ContextCompat.getColor(mContext, CategoryHelper.getCategoryColor(mCategory)));
        indicatorMore.setBackgroundColor(ContextCompat.getColor(mContext, CategoryHelper.getCategoryColor(mCategory)));

        //Loading view for list
        loadingLinearLayout.setVisibility(View.VISIBLE);

        // One listener serves both tabs. It matches the clicked view by identity, swaps the
        // visible indicator and the coloured label, then replaces the fragment with one built from
        // the JSON stored at that moment.
        View.OnClickListener tabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == tabTop) {
                    //top
                    indicatorTop.setVisibility(View.VISIBLE);
                    indicatorMore.setVisibility(View.INVISIBLE);
                    tabMoreText.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    tabTopText.setTextColor(ContextCompat.getColor(mContext, CategoryHelper.getCategoryColor(mCategory)));
                    showCategoryTopFragment();
                }
                else if(v == tabMore) {
                    //more
                    indicatorMore.setVisibility(View.VISIBLE);
                    indicatorTop.setVisibility(View.INVISIBLE);
                    tabTopText.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    tabMoreText.setTextColor(ContextCompat.getColor(mContext, CategoryHelper.getCategoryColor(mCategory)));
                    showCategoryMoreFragment();
                }
            }
        };

        tabMore.setOnClickListener(tabListener);
        tabTop.setOnClickListener(tabListener);
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Parses a JSON array of locations, sets each entry's distance from mLastLocation, sorts, and
     * stores the trimmed list as JSON for the given type. Only the top type shows its fragment at
     * once; the more list waits for a tab click.
     */
    private void populateList(String jsonList, final int type) {
        Gson gson = new Gson();
        locations = gson.fromJson(jsonList, new TypeToken<List<com.mirino.mommily.Model.Location>>() {
        }.getType());
        // A JSON null or blank body parses to null: nothing to list.
        if (locations == null) return;

        for(com.mirino.mommily.Model.Location loc : this.locations) {
            // Wraps the model's coordinate in a platform Location so distanceTo can measure
            // metres; the name only fills the provider label.
            android.location.Location locationCoordinate = new android.location.Location(loc.name);
            locationCoordinate.setLatitude(loc.coordinate.latitude);
            locationCoordinate.setLongitude(loc.coordinate.longitude);

            //set distance to me in km
            if(mLastLocation != null) {
                float distance = mLastLocation.distanceTo(locationCoordinate);
                // Converts metres to whole kilometres, truncated toward zero: 2750 m gives 2.75,
                // which is stored as 2.
                distance = distance/1000;
                loc.distanceToMe = (int) distance;
            }
        }

        if (locations != null && ! locations.isEmpty()) {
            // First orders by the model's own compareTo. For the top list, the rating sort below
            // then reorders, and because Collections.sort is stable, entries with equal rounded
            // ratings keep this first order.
            Collections.sort(this.locations);
            if (type == CATEGORY_FRAGMENT_TOP_TYPE) {
                Collections.sort(this.locations, new Comparator<com.mirino.mommily.Model.Location>() {
                    public int compare(com.mirino.mommily.Model.Location o1, com.mirino.mommily.Model.Location o2) {
                        // Sorts descending by rounded rating. Ratings 4.4 and 4.6 round to 4 and
                        // 5, so compare returns 1 and the 4.6 entry comes first; 4.4 and 4.2 both
                        // round to 4 and tie.
                        return Math.round(o2.rating) - Math.round(o1.rating);
                    }
                });
                // Keeps at most five entries. The full-size subList handles shorter lists, since
                // subList(0, 5) throws IndexOutOfBoundsException on fewer than five.
                if (this.locations.size() < 5) {
                    locationsTop = gson.toJson(this.locations.subList(0, this.locations.size()));
                } else {
                    locationsTop = gson.toJson(this.locations.subList(0, 5));
                }
                showCategoryTopFragment();
            } else if (type == CATEGORY_FRAGMENT_MORE_TYPE) {
                // The more list keeps its first 20 entries in compareTo order, with no rating
                // sort.
                if (this.locations.size() < 20) {
                    locationsMore = gson.toJson(this.locations.subList(0, this.locations.size()));
                } else {
                    locationsMore = gson.toJson(this.locations.subList(0, 20));
                }
            }
        }
    }

    private void showCategoryTopFragment() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
        fragmentTransaction.replace(R.id.category_fragment, CategoryTopFragment.newInstance(locationsTop, mCategory));
        // The top task's result may arrive after the screen has stopped and saved its state; the
        // next start loads the lists again.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showCategoryMoreFragment() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
        fragmentTransaction.replace(R.id.category_fragment, CategoryMoreFragment.newInstance(locationsMore, mCategory));
        // Built from locationsMore as it stands at the click, which is null if the more task has
        // not stored its JSON yet.
        fragmentTransaction.commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // onPermissionsGranted calls this again with a null bundle, which this method never reads.
        if(EasyPermissions.hasPermissions(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            try {
                // getLastLocation can return null when no fix is known yet; then no task runs, and
                // a no-location dialog replaces the loading view.
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                if(mLastLocation != null) {
                    executeCategoryTasks();
                } else {
                    new DialogBuilder(mContext).showDialog(DialogBuilder.ERROR_NO_LOCATION);
                    loadingLinearLayout.setVisibility(View.GONE);
                }
            } catch(SecurityException se) {
                // The exception is only logged, so no task starts and the loading view stays
                // visible.
                Log.e(DEBUG_TAG, se.getMessage());
            }
        } else {
            //Ask for permission
            EasyPermissions.requestPermissions(this, "We need to access your location ", 0, android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Both tasks go to AsyncTask's default serial executor through execute, and each posts back to
     * the UI thread on its own.
     */
    private void executeCategoryTasks() {
        getTopCategoryTask = (GetCategoryTask) new GetCategoryTask().execute(CATEGORY_FRAGMENT_TOP_TYPE);
        getMoreCategoryTask = (GetCategoryTask) new GetCategoryTask().execute(CATEGORY_FRAGMENT_MORE_TYPE);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A failed connection is only printed; onConnected never runs, so no list is loaded.
        System.out.println(connectionResult.getErrorCode() + " - " + connectionResult.getErrorMessage());
    }

    /**
     * Fetches one list for mCategory near mLastLocation; the type passed to execute picks the list
     * and is kept for onPostExecute.
     */
    private class GetCategoryTask extends AsyncTask<Integer, Integer, String> {

        int type;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            CacheHelper cacheHelper = new CacheHelper(mContext);
            String response = null;

            this.type = params[0];
            if(type == CATEGORY_FRAGMENT_TOP_TYPE) {
                // mLastLocation is non-null here because tasks start only after onConnected found
                // a location; Integer.parseInt throws if the stored category isn't numeric.
                response = ConnectionHandler.getTopLocationsByCategory(mLastLocation.getLatitude(), mLastLocation.getLongitude(), Integer.parseInt(mCategory));
                if(response == null) {
                    // On a null network reply, both list types fall back to the same cached
                    // category list, which populateList then trims to 5 or 20 entries.
                    response = cacheHelper.getLocationsByCategory(mCategory);
                }
            } else if(type == CATEGORY_FRAGMENT_MORE_TYPE) {
                response = ConnectionHandler.getMoreLocationsByCategory(mLastLocation.getLatitude(), mLastLocation.getLongitude(), Integer.parseInt(mCategory));
                if(response == null) {
                    response = cacheHelper.getLocationsByCategory(mCategory);
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // This flag is local to the task, so the server-error dialog reflects only the result
            // of whichever task finishes second.
            boolean showDialog = false;

            if (result != null) {
                // An empty string still counts as done, but populates nothing and raises no error
                // dialog.
                if (!result.isEmpty()) {
                    populateList(result, this.type);
                }
            } else {
                showDialog = true;
            }

            if (this.type == CATEGORY_FRAGMENT_MORE_TYPE) {
                postMoreDone = true;
            } else if (this.type == CATEGORY_FRAGMENT_TOP_TYPE) {
                postTopDone = true;
            }

            // Whichever task finishes second hides the loading view.
            if (postMoreDone && postTopDone) {
                loadingLinearLayout.setVisibility(View.GONE);

                if (showDialog) {
                    new DialogBuilder(mContext).showDialog(DialogBuilder.ERROR_SERVER);
                }
            }
        }
    }
}
