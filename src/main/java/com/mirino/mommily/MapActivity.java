/*
 * Shows a map of locations fetched from the server or read from a cache, and lets the user filter
 * their markers by category, search them, open a location's details, list recent or saved pins and
 * submit a new pin. Startup runs onCreate, then onMapReady, which connects the location client
 * and, once fine location is granted, calls setupMap. setupMap starts GetLocationsTask, whose
 * result lands in locationsJson; showMarkers turns that JSON into markers for the visible part of
 * the map, first on load and then after every camera move. Markers are kept in per-category lists
 * for the filter buttons and by location id for the search and camera-idle code. Submitting is a
 * mode switched by showSubmitPinLayout: in it, taps place one marker whose address is looked up,
 * and the submit button hands its position, the typed name, the chosen category ids and the
 * address to SubmitPinTask, one of several AsyncTask inner classes that onDestroy cancels.
 */
package com.mirino.mommily;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mirino.mommily.Adapter.LocationSearchAdapter;
import com.mirino.mommily.Adapter.PinListAdapter;
import com.mirino.mommily.Handlers.ConnectionHandler;
import com.mirino.mommily.Handlers.DialogBuilder;
import com.mirino.mommily.Handlers.FontHandler;
import com.mirino.mommily.Handlers.SessionHandler;
import com.mirino.mommily.Helper.CacheHelper;
import com.mirino.mommily.Helper.CategoryHelper;
import com.mirino.mommily.Model.Pin;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as the map callback, the location-client connection callbacks, the fused location listener
 * and the EasyPermissions callback, so the map, the client and the permission flow all report back
 * to this one instance.
 */
public class MapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, EasyPermissions.PermissionCallbacks {
    String DEBUG_TAG = "MapActivity";
    Context mContext;
    /**
     * Raw JSON array of every location, set only when GetLocationsTask succeeds. showMarkers
     * parses it again on each call, and it stays null until then, which makes showMarkers do
     * nothing.
     */
    String locationsJson;

    /**
     * Each task field holds the last started task of its kind so onDestroy can cancel it. Starting
     * another replaces the reference without cancelling the older one, except for
     * getLocationInfoTask, which the info-window click cancels first.
     */
    GetLocationInfoTask getLocationInfoTask;
    GetLocationsTask getLocationsTask;
    GetSavedPins getSavedPins;
    GetRecentPins getRecentPins;
    SubmitPinTask submitPinTask;

    Button btnSubmitPickCategory;

    LinearLayout categoryFilter;
    LinearLayout filterBabyNeeds;
    LinearLayout filterBabyChanging;
    LinearLayout filterBreastfeeding;
    LinearLayout filterEarlyLearning;
    LinearLayout filterEvents;
    LinearLayout filterOtherLifestyle;
    LinearLayout filterPlaygrounds;
    LinearLayout mapLoading;
    LinearLayout cfSubmitPin;
    LinearLayout submitPinDetails;
    LinearLayout addressPreview;

    Button btnRecentPins;
    Button btnSavedPins;
    Button btnSubmit;
    Button btnCancel;
    Button btnSubmitPin;

    EditText submitPinLocation;

    TextView tvAddress;

    RelativeLayout submitPin;
    RelativeLayout mapSearch;
    com.mirino.mommily.Model.Location selectedLocation;

    /**
     * Indicators double as the filter state: VISIBLE means the category is shown. Both the filter
     * clicks and showMarkers read them, so an indicator and the visibility of its category's
     * markers have to be changed together.
     */
    View indicatorBabyNeeds;
    View indicatorBabyChanging;
    View indicatorBreastfeeding;
    View indicatorEarlyLearning;
    View indicatorEvents;
    View indicatorOtherLifestyle;
    View indicatorPlaygrounds;

    /**
     * Indices last picked in the category dialog, passed back as its preselection the next time it
     * opens; null until the first pick.
     */
    Integer[] selectedCategoryIndices;
    /**
     * Comma-joined category ids sent with a submitted pin, such as "3,5" for two picks; empty
     * while none are chosen.
     */
    String selectedCategories = "";

    /**
     * The category lists only grow: showMarkers appends new markers and nothing here removes them,
     * so a filter toggle reaches every marker created so far.
     */
    List<Marker> markersBNS = new ArrayList<>();     //Baby Needs
    List<Marker> markersBCS = new ArrayList<>();     //Baby Changing
    List<Marker> markersBS = new ArrayList<>();      //Breastfeeding
    List<Marker> markersE = new ArrayList<>();       //Events
    List<Marker> markersELC = new ArrayList<>();     //Early Learning
    List<Marker> markersOLN = new ArrayList<>();     //Other Lifestyle
    List<Marker> markersP = new ArrayList<>();       //Playgrounds

    /**
     * One marker per location id, used to skip locations that already have a marker and to find
     * the searched location's marker. When a location gets markers in several categories, the last
     * one created is the one kept here.
     */
    HashMap<Integer, Marker> allMarkers = new HashMap<>();

    /**
     * Every parsed location in JSON order. Each showMarkers call rebuilds it, and the search click
     * reads it by the position of the picked item.
     */
    ArrayList<com.mirino.mommily.Model.Location> allLocations = new ArrayList<>();

    AutoCompleteTextView tvSearch;
    LocationSearchAdapter locationSearchAdapter;

    private GoogleMap mMap;
    GoogleApiClient mGoogleApiClient;
    Location mLastLocation;
    LocationRequest mLocationRequest;
    /**
     * True while the submit-pin layout is shown; map taps place a marker only while it is set.
     */
    private boolean isSubmitPin = false;
    /**
     * The single pending pin marker. It is null when none is placed or after the form closes, and
     * the submit button treats null as no location chosen.
     */
    Marker submitPinMarker;
    String submitPinAddress;
    Double submitPinLatitude;
    Double submitPinLongitude;
    /**
     * Location name typed by the user, read on the submit click and sent by SubmitPinTask.
     */
    String strSubmitPinLocation = "";

    /**
     * Whether the GPS provider was enabled when the location client connected.
     */
    boolean checkGPS = false;
    LocationManager mLocationManager;

    @Override
    protected void onDestroy() {
        // Cancelling a task that has not finished means AsyncTask runs onCancelled instead of
        // onPostExecute, so none of them shows dialogs or touches views after the activity is
        // gone.
        super.onDestroy();
        if (getSavedPins != null) {
            getSavedPins.cancel(true);
        }
        if (submitPinTask != null) {
            submitPinTask.cancel(true);
        }
        if (getRecentPins != null) {
            getRecentPins.cancel(true);
        }
        if (getLocationsTask != null) {
            getLocationsTask.cancel(true);
        }
        if (getLocationInfoTask != null) {
            getLocationInfoTask.cancel(true);
        }
        // Disconnecting also drops the location updates that still wait for a first fix.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FontHandler fontHandler = new FontHandler();
        fontHandler.setUpFont();

        setContentView(R.layout.activity_map);

        mContext = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }

        // The views must be found before the map callback arrives, because setupMap, showMarkers
        // and GetLocationsTask use mapLoading, tvSearch and the indicators.
        initView();

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously in onMapReady. mMap stays null until then, so nothing
        // that touches the map may run earlier.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Builds and connects the location client on every map-ready call. It then either sets up
        // the map at once or asks for fine location with request code 101, which
        // onPermissionsGranted matches before it calls setupMap.
        mMap = googleMap;
        buildGoogleApiClient();
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            setupMap();
        } else {
            EasyPermissions.requestPermissions(this, "We need to access your location ", 101, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 101) {
            setupMap();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Without location access the activity closes, and the map is never set up.
        finish();
    }

    private void setupMap() {
        // Runs only with mMap set and fine location granted, since setMyLocationEnabled needs that
        // permission. A plain tap places or moves the pending pin only in submit mode; a long
        // press opens that mode first, so the same press also drops the pin.
        mMap.setMyLocationEnabled(true);
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                addSubmitPinMarker(latLng);
            }
        });
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                showSubmitPinLayout(true);
                addSubmitPinMarker(latLng);
            }
        });

        // Camera idle fires after each pan or zoom, so markers for newly visible locations are
        // added as the user moves around. The searched location's marker is made visible even when
        // its category filter is off.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                showMarkers();
                if (selectedLocation != null) {
                    Marker selectedMarker = allMarkers.get(selectedLocation.id);

                    if (selectedMarker != null) {
                        selectedMarker.setVisible(true);
                    }
                }
            }
        });

        // The loading overlay stays until GetLocationsTask.onPostExecute hides it, on success or
        // failure. execute returns the task itself, which is why the cast works.
        mapLoading.setVisibility(View.VISIBLE);
        getLocationsTask = (GetLocationsTask) new GetLocationsTask().execute();
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        // Connecting is asynchronous; onConnected or onConnectionFailed follows later.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Asks for fused location updates every 1000 ms at balanced power accuracy. If fine
        // location is not granted at connect time, no updates are requested here and the map is
        // not centered on the user.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000).setFastestInterval(1000)
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        if (ContextCompat.checkSelfPermission(MapActivity.this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // A dialog warns when the GPS provider is off, but the updates requested above stay in
            // place.
            checkGPS = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if(checkGPS == false){
                DialogBuilder dialogBuilder = new DialogBuilder(mContext);
                dialogBuilder.showDialog(DialogBuilder.ERROR_NO_LOCATION);
            }

        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Centers on the first fix and then removes the updates, so the camera is moved for the
        // user only once. The camera jumps to the point at once, then animates the zoom to level
        // 15.
        mLastLocation = location;
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    private void initView() {
        // Runs from onCreate before the map exists. It wires the category filters, the pin lists,
        // the submit form and the search field.
        mapLoading = (LinearLayout) findViewById(R.id.map_loading);
        filterBabyChanging = (LinearLayout) findViewById(R.id.map_categoryfilter_babychanging);
        filterBabyNeeds = (LinearLayout) findViewById(R.id.map_categoryfilter_babyneeds);
        filterBreastfeeding = (LinearLayout) findViewById(R.id.map_categoryfilter_breastfeeding);
        filterEarlyLearning = (LinearLayout) findViewById(R.id.map_categoryfilter_earlylearning);
        filterEvents = (LinearLayout) findViewById(R.id.map_categoryfilter_events);
        filterOtherLifestyle = (LinearLayout) findViewById(R.id.map_categoryfilter_otherlifestyle);
        filterPlaygrounds = (LinearLayout) findViewById(R.id.map_categoryfilter_playgrounds);

        indicatorBabyChanging = findViewById(R.id.map_categoryfilter_babychanging_indicator);
        indicatorBabyNeeds = findViewById(R.id.map_categoryfilter_babyneeds_indicator);
        indicatorBreastfeeding = findViewById(R.id.map_categoryfilter_breastfeeding_indicator);
        indicatorEarlyLearning = findViewById(R.id.map_categoryfilter_earlylearning_indicator);
        indicatorEvents = findViewById(R.id.map_categoryfilter_events_indicator);
        indicatorOtherLifestyle = findViewById(R.id.map_categoryfilter_otherlifestyle_indicator);
        indicatorPlaygrounds = findViewById(R.id.map_categoryfilter_playgrounds_indicator);

        // All indicators start INVISIBLE, so every category filter starts off and showMarkers
        // creates markers hidden until their filter is tapped.
        indicatorBabyChanging.setVisibility(View.INVISIBLE);
        indicatorBabyNeeds.setVisibility(View.INVISIBLE);
        indicatorBreastfeeding.setVisibility(View.INVISIBLE);
        indicatorEarlyLearning.setVisibility(View.INVISIBLE);
        indicatorEvents.setVisibility(View.INVISIBLE);
        indicatorOtherLifestyle.setVisibility(View.INVISIBLE);
        indicatorPlaygrounds.setVisibility(View.INVISIBLE);

        // One listener serves all seven filters. It tells them apart by view identity, flips the
        // matching indicator and sets every marker already in that category's list to match.
        // Markers created later take their visibility from the indicator in showMarkers.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == filterBabyNeeds) {
                    if (indicatorBabyNeeds.getVisibility() == View.INVISIBLE) {
                        indicatorBabyNeeds.setVisibility(View.VISIBLE);

                        setMarkersVisible(true, markersBNS);
                    } else {
                        indicatorBabyNeeds.setVisibility(View.INVISIBLE);

                        setMarkersVisible(false, markersBNS);
                    }
                } else if (v == filterBabyChanging) {
                    if (indicatorBabyChanging.getVisibility() == View.INVISIBLE) {
                        indicatorBabyChanging.setVisibility(View.VISIBLE);

                        setMarkersVisible(true, markersBCS);
                    } else {
                        indicatorBabyChanging.setVisibility(View.INVISIBLE);
                        setMarkersVisible(false, markersBCS);
                    }
                } else if (v == filterBreastfeeding) {
                    if (indicatorBreastfeeding.getVisibility() == View.INVISIBLE) {
                        indicatorBreastfeeding.setVisibility(View.VISIBLE);
                        setMarkersVisible(true, markersBS);
                    } else {
                        indicatorBreastfeeding.setVisibility(View.INVISIBLE);
                        setMarkersVisible(false, markersBS);
                    }
                } else if (v == filterEarlyLearning) {
                    if (indicatorEarlyLearning.getVisibility() == View.INVISIBLE) {
                        indicatorEarlyLearning.setVisibility(View.VISIBLE);
                        setMarkersVisible(true, markersELC);
                    } else {
                        indicatorEarlyLearning.setVisibility(View.INVISIBLE);
                        setMarkersVisible(false, markersELC);
                    }
                } else if (v == filterEvents) {
                    if (indicatorEvents.getVisibility() == View.INVISIBLE) {
                        indicatorEvents.setVisibility(View.VISIBLE);
                        setMarkersVisible(true, markersE);
                    } else {
                        indicatorEvents.setVisibility(View.INVISIBLE);
                        setMarkersVisible(false, markersE);
                    }
                } else if (v == filterOtherLifestyle) {
                    if (indicatorOtherLifestyle.getVisibility() == View.INVISIBLE) {
                        indicatorOtherLifestyle.setVisibility(View.VISIBLE);
                        setMarkersVisible(true, markersOLN);
                    } else {
                        indicatorOtherLifestyle.setVisibility(View.INVISIBLE);
                        setMarkersVisible(false, markersOLN);
                    }
                } else if (v == filterPlaygrounds) {
                    if (indicatorPlaygrounds.getVisibility() == View.INVISIBLE) {
                        indicatorPlaygrounds.setVisibility(View.VISIBLE);
                        setMarkersVisible(true, markersP);
                    } else {
                        indicatorPlaygrounds.setVisibility(View.INVISIBLE);
                        setMarkersVisible(false, markersP);
                    }
                }
            }
        };

        filterBabyChanging.setOnClickListener(listener);
        filterBabyNeeds.setOnClickListener(listener);
        filterBreastfeeding.setOnClickListener(listener);
        filterEarlyLearning.setOnClickListener(listener);
        filterEvents.setOnClickListener(listener);
        filterOtherLifestyle.setOnClickListener(listener);
        filterPlaygrounds.setOnClickListener(listener);

        btnRecentPins = (Button) findViewById(R.id.map_btn_recent);
        btnSavedPins = (Button) findViewById(R.id.map_btn_saved);

        // Recent and saved pins need a session. A getSession result of 0 is treated as logged out
        // and shows the login dialog instead of starting the request.
        btnRecentPins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionHandler.getSession(mContext) == 0) {
                    DialogBuilder dialogBuilder = new DialogBuilder(mContext);
                    dialogBuilder.showDialog(DialogBuilder.ERROR_LOGIN_MISSING);
                } else {
                    getRecentPins = (GetRecentPins) new GetRecentPins().execute();
                }
            }
        });
        btnSavedPins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionHandler.getSession(mContext) == 0) {
                    DialogBuilder dialogBuilder = new DialogBuilder(mContext);
                    dialogBuilder.showDialog(DialogBuilder.ERROR_LOGIN_MISSING);
                } else {
                    getSavedPins = (GetSavedPins) new GetSavedPins().execute();
                }
            }
        });
        btnSubmit = (Button) findViewById(R.id.map_btn_submit);
        btnCancel = (Button) findViewById(R.id.map_btn_submitpin_cancel);
        btnSubmitPin = (Button) findViewById(R.id.map_btn_submitpin_submit);

        submitPin = (RelativeLayout) findViewById(R.id.rl_mapsubmitpin);
        mapSearch = (RelativeLayout) findViewById(R.id.rl_mapsearch);
        categoryFilter = (LinearLayout) findViewById(R.id.map_categoryfilter);
        cfSubmitPin = (LinearLayout) findViewById(R.id.map_categoryfilter_submitpin);
        submitPinDetails = (LinearLayout) findViewById(R.id.mapsubmitpindetails);
        btnSubmitPickCategory = (Button) findViewById(R.id.mapsubmitpindetails_category);

        submitPinLocation = (EditText) findViewById(R.id.mapsubmitpindetails_submit_location);
        tvAddress = (TextView) findViewById(R.id.mapsubmitpindetails_location_text);
        addressPreview = (LinearLayout) findViewById(R.id.mapsubmitpindetails_location);

        btnSubmitPickCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a multi-choice category dialog with the last choice preselected.
                new MaterialDialog.Builder(mContext)
                        .title(R.string.mommily_mapview_choose_catgory)
                        .items(R.array.mommily_categories)
                        .itemsCallbackMultiChoice(selectedCategoryIndices, new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                // Returning true accepts the choice. Labels build the button text
                                // and category ids build selectedCategories. For picked labels A
                                // and B, the text goes from "A, B, " to "A, B," after trim and to
                                // "A, B" after the cut. If the ids come back as 3 and 5, the ids
                                // go from "3,5," to "3,5".
                                selectedCategoryIndices = which;
                                selectedCategories = "";
                                String categoriesLongString = "";
                                for (CharSequence ch : text) {
                                    categoriesLongString += ch.toString() + ", ";
                                    selectedCategories += CategoryHelper.getCategoryId(ch.toString()) + ",";
                                }
                                categoriesLongString = categoriesLongString.trim();
                                // Strip the trailing separators, if anything was chosen
                                if (!categoriesLongString.isEmpty()) {
                                    categoriesLongString = categoriesLongString.substring(0, categoriesLongString.length() - 1);
                                }
                                if (!selectedCategories.isEmpty()) {
                                    selectedCategories = selectedCategories.substring(0, selectedCategories.length() - 1);
                                }
                                // With nothing chosen, the button falls back to the prompt text.
                                if (!categoriesLongString.isEmpty()) {
                                    btnSubmitPickCategory.setText(categoriesLongString);
                                } else {
                                    btnSubmitPickCategory.setText(getString(R.string.mommily_mapview_choose_catgory));
                                }
                                return true;
                            }
                        })
                        .positiveText("Choose")
                        .show();
            }
        });

        // Shared by the submit button and the submit entry in the category filter; opening the pin
        // form also requires a session.
        View.OnClickListener showSubmitPinListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionHandler.getSession(mContext) == 0) {
                    DialogBuilder dialogBuilder = new DialogBuilder(mContext);
                    dialogBuilder.showDialog(DialogBuilder.ERROR_LOGIN_MISSING);
                } else {
                    showSubmitPinLayout(true);
                }
            }
        };
        // Closing the form also discards the pending marker, through showSubmitPinLayout(false).
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubmitPinLayout(false);
            }
        });
        btnSubmitPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks in order: first a placed marker, then a non-empty name. The category
                // choice is sent as it stands.
                DialogBuilder dialogBuilder = new DialogBuilder(mContext);
                strSubmitPinLocation = submitPinLocation.getText().toString();
                if (submitPinMarker == null) {
                    dialogBuilder.showErrorDialog("Make sure to tap on the map to specify a location.");
                } else if (strSubmitPinLocation.isEmpty()) {
                    dialogBuilder.showErrorDialog("Location Name cannot be empty.");
                } else {
                    // The position and address are copied into fields before execute because
                    // doInBackground reads those fields, not the views. The address comes from
                    // tvAddress's current text rather than from the last geocoder result.
                    submitPinLatitude = submitPinMarker.getPosition().latitude;
                    submitPinLongitude = submitPinMarker.getPosition().longitude;
                    submitPinAddress = tvAddress.getText().toString();
                    submitPinTask = (SubmitPinTask) new SubmitPinTask().execute();
                }
            }
        });
        btnSubmit.setOnClickListener(showSubmitPinListener);
        cfSubmitPin.setOnClickListener(showSubmitPinListener);

        tvSearch = (AutoCompleteTextView) findViewById(R.id.map_search);
        tvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a result hides the keyboard and animates to zoom 16 on the location at
                // that position in allLocations. It also stores that location so the camera-idle
                // handler then shows its marker regardless of the filters.
                InputMethodManager inputMethodManager = (InputMethodManager) MapActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                com.mirino.mommily.Model.Location location = allLocations.get(position);
                CameraUpdate center =
                        CameraUpdateFactory.newLatLngZoom(new LatLng(location.coordinate.latitude,
                                location.coordinate.longitude), 16);

                mMap.animateCamera(center);

                selectedLocation = location;
            }
        });
    }

    private void showSubmitPinLayout(boolean show) {
        // Entering submit mode hides the search and the category filter and shows the form.
        // Leaving it restores them and removes the pending marker, so a later submit starts with
        // no location.
        if (show) {
            mapSearch.setVisibility(View.GONE);
            categoryFilter.setVisibility(View.GONE);
            submitPin.setVisibility(View.VISIBLE);
            submitPinDetails.setVisibility(View.VISIBLE);
            addressPreview.setVisibility(View.VISIBLE);
            isSubmitPin = true;
        } else {
            submitPin.setVisibility(View.GONE);
            submitPinDetails.setVisibility(View.GONE);
            mapSearch.setVisibility(View.VISIBLE);
            categoryFilter.setVisibility(View.VISIBLE);
            addressPreview.setVisibility(View.GONE);
            isSubmitPin = false;

            if (submitPinMarker != null) {
                submitPinMarker.remove();
                submitPinMarker = null;
            }

        }
    }

    private void addSubmitPinMarker(LatLng latLng) {
        // Does nothing outside submit mode. It keeps at most one pending marker by removing the
        // previous one, then reverse-geocodes the point, asking for one result.
        if (isSubmitPin) {
            if (submitPinMarker != null) {
                submitPinMarker.remove();
                submitPinMarker = null;
            }
            submitPinMarker = mMap.addMarker(new MarkerOptions().position(latLng).title("Submit Pin"));


            String address;
            String city;
            String state;
            Geocoder gcd = new Geocoder(mContext, Locale.getDefault());
            List<Address> addresses;
            try {
                // The Geocoder lookup is synchronous. It can give null or an empty list when
                // nothing matches, and then "Invalid Location" is shown.
                addresses = gcd.getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0).getAddressLine(0);
                    city = addresses.get(0).getLocality();
                    state = addresses.get(0).getAdminArea();
                    // Joined as "address line, locality, admin area" and shown in the preview.
                    submitPinAddress = address + ", " + city + ", " + state;
                    tvAddress.setText(submitPinAddress);
                } else {
                    tvAddress.setText("Invalid Location");
                }
            } catch (IOException e) {
                // An IOException from the lookup, such as an unavailable network, shows its
                // message in an error dialog and the same placeholder text.
                Log.e(DEBUG_TAG, e.getMessage());
                DialogBuilder dialogBuilder = new DialogBuilder(mContext);
                dialogBuilder.showErrorDialog(e.getMessage());
                tvAddress.setText("Invalid Location");
            }
        }
    }

    private void showMarkers() {
        // Re-parses locationsJson on each call. Gson returns null for a null string, so nothing
        // happens before the locations load.
        Gson gson = new Gson();
        List<com.mirino.mommily.Model.Location> locations = gson.fromJson(locationsJson, new TypeToken<List<com.mirino.mommily.Model.Location>>() {
        }.getType());
        // One MarkerOptions is reused for every marker made in this call. Each case sets icon and
        // visibility and createLocationMarker sets position, title, snippet and anchor, so every
        // field it uses is overwritten before addMarker reads it.
        MarkerOptions markerOptions = new MarkerOptions();

        if (locations != null) {
            // The bounds are taken once per call, from the view as it is when the camera stops.
            LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;

            // Cleared and refilled in JSON order on each call, so allLocations holds the full
            // list, not only the visible part.
            allLocations.clear();

            for (com.mirino.mommily.Model.Location location : locations) {
                allLocations.add(location);
                // A location gets markers only if it lists categories, has no marker yet and lies
                // inside the visible bounds; the others are retried on the next camera stop.
                if (location.categories != null && allMarkers.containsKey(location.id) == false) {
                    if (bounds.contains(new LatLng(location.coordinate.latitude, location.coordinate.longitude))) {
                        // A categories value holding two ids separated by a comma gives two
                        // markers, one in each matching category list. Pieces that match no
                        // CategoryHelper constant make no marker.
                        String[] categories = location.categories.split(",");
                        for (String category : categories) {
                            switch (category) {
                                // Each case picks its category's icon and takes visibility from
                                // that category's indicator, so a marker created while its filter
                                // is off starts hidden.
                                case CategoryHelper.CATEGORY_BABY_NEEDS:
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_contextual_marker_babyneeds));
                                    if (indicatorBabyNeeds.getVisibility() == View.VISIBLE) {
                                        markerOptions.visible(true);
                                    } else {
                                        markerOptions.visible(false);
                                    }
                                    this.markersBNS.add(createLocationMarker(location, markerOptions));
                                    break;
                                case CategoryHelper.CATEGORY_BABY_CHANGING:
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_contextual_marker_babychanging));
                                    if (indicatorBabyChanging.getVisibility() == View.VISIBLE) {
                                        markerOptions.visible(true);
                                    } else {
                                        markerOptions.visible(false);
                                    }
                                    this.markersBCS.add(createLocationMarker(location, markerOptions));
                                    break;
                                case CategoryHelper.CATEGORY_BREASTFEEDING:
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_contextual_marker_breastfeeding));
                                    if (indicatorBreastfeeding.getVisibility() == View.VISIBLE) {
                                        markerOptions.visible(true);
                                    } else {
                                        markerOptions.visible(false);
                                    }
                                    this.markersBS.add(createLocationMarker(location, markerOptions));
                                    break;
                                case CategoryHelper.CATEGORY_EVENTS:
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_contextual_marker_events));
                                    if (indicatorEvents.getVisibility() == View.VISIBLE) {
                                        markerOptions.visible(true);
                                    } else {
                                        markerOptions.visible(false);
                                    }
                                    this.markersE.add(createLocationMarker(location, markerOptions));
                                    break;
                                case CategoryHelper.CATEGORY_EARLY_LEARNING:
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_contextual_marker_earlylearning));
                                    if (indicatorEarlyLearning.getVisibility() == View.VISIBLE) {
                                        markerOptions.visible(true);
                                    } else {
                                        markerOptions.visible(false);
                                    }
                                    this.markersELC.add(createLocationMarker(location, markerOptions));
                                    break;
                                case CategoryHelper.CATEGORY_OTHER_LIFESTYLE:
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_contextual_marker_other));
                                    if (indicatorOtherLifestyle.getVisibility() == View.VISIBLE) {
                                        markerOptions.visible(true);
                                    } else {
                                        markerOptions.visible(false);
                                    }
                                    this.markersOLN.add(createLocationMarker(location, markerOptions));
                                    break;
                                case CategoryHelper.CATEGORY_PLAYGROUNDS:
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_contextual_marker_playground));
                                    if (indicatorPlaygrounds.getVisibility() == View.VISIBLE) {
                                        markerOptions.visible(true);
                                    } else {
                                        markerOptions.visible(false);
                                    }
                                    this.markersP.add(createLocationMarker(location, markerOptions));
                                    break;
                            }
                        }

                    }
                }
            }
        }
    }

    private Marker createLocationMarker(com.mirino.mommily.Model.Location location, MarkerOptions markerOptions) {
        // Completes the caller's options with the position, the name and a snippet of the first
        // category's name plus the address. The center anchor puts the icon's middle on the point.
        markerOptions.position(new LatLng(location.coordinate.latitude, location.coordinate.longitude))
                .title(location.name)
                .snippet(CategoryHelper.getCategoryString(CategoryHelper.getFirstCategory(location.categories)) + "\n\n" + location.address)
                .anchor(0.5f, 0.5f);
        Marker marker = mMap.addMarker(markerOptions);
        // The tag carries the location id that the info-window click reads back; the same id keys
        // allMarkers.
        marker.setTag(location.id);
        allMarkers.put(location.id, marker);

        return marker;
    }

    private void setMarkersVisible(boolean visible, List<Marker> markers) {
        // Changes only markers already in the given list.
        for (Marker marker : markers) {
            marker.setVisible(visible);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches one location by the id passed to execute. A null reply is treated as a failed
     * request and shows a server error; an empty string does nothing.
     */
    private class GetLocationInfoTask extends AsyncTask<Integer, Integer, String> {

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

            if (s != null) {
                System.out.println(s);
                if (!s.isEmpty()) {
                    Gson gson = new Gson();
                    // The JSON becomes a Location passed as a serializable extra under "location"
                    // to DetailsActivity.
                    com.mirino.mommily.Model.Location pin = gson.fromJson(s, new TypeToken<com.mirino.mommily.Model.Location>() {
                    }.getType());
                    Bundle data = new Bundle();
                    data.putSerializable("location", pin);

                    Intent intent = new Intent(mContext, DetailsActivity.class);
                    intent.putExtras(data);
                    mContext.startActivity(intent);
                }
            } else {
                DialogBuilder dialogBuilder = new DialogBuilder(mContext);
                dialogBuilder.showDialog(DialogBuilder.ERROR_SERVER);
                Log.e("ProfilePinsFragment", "Error getting location info");
            }

        }
    }

    /**
     * Shows a spinner that cannot be cancelled while recent pins load, and dismisses it first in
     * onPostExecute. A null reply shows a server error, an empty one does nothing, and otherwise
     * the JSON list of Pin goes to DialogBuilder in RECENT mode.
     */
    private class GetRecentPins extends AsyncTask<String, Integer, String> {
        MaterialDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(mContext)
                    .typeface("Raleway.ttf", "Raleway-Regular.ttf")
                    .title("Loading")
                    .content("Please wait. Loading recent pins...")
                    .cancelable(false)
                    .progress(true, 0)
                    .show();
        }

        @Override
        protected String doInBackground(String... params) {
            return ConnectionHandler.getRecentPins(mContext);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (s != null) {
                System.out.println(s);
                if (!s.isEmpty()) {
                    Gson gson = new Gson();
                    List<Pin> pins = gson.fromJson(s, new TypeToken<List<Pin>>() {
                    }.getType());
                    DialogBuilder dialogBuilder = new DialogBuilder(mContext);
                    dialogBuilder.buildPinDialog(pins, PinListAdapter.RECENT);

                }
            } else {
                DialogBuilder dialogBuilder = new DialogBuilder(mContext);
                dialogBuilder.showDialog(DialogBuilder.ERROR_SERVER);
                Log.e(DEBUG_TAG, "Error getting submitted pins");
            }

        }
    }

    /**
     * Same flow as GetRecentPins, for saved pins, using the SAVED list mode.
     */
    private class GetSavedPins extends AsyncTask<String, Integer, String> {
        MaterialDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(mContext)
                    .typeface("Raleway.ttf", "Raleway-Regular.ttf")
                    .title("Loading")
                    .content("Please wait. Loading saved pins...")
                    .cancelable(false)
                    .progress(true, 0)
                    .show();

        }

        @Override
        protected String doInBackground(String... params) {
            return ConnectionHandler.getSavedPins(mContext);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (s != null) {
                System.out.println(s);
                if (!s.isEmpty()) {
                    Gson gson = new Gson();
                    List<Pin> pins = gson.fromJson(s, new TypeToken<List<Pin>>() {
                    }.getType());
                    DialogBuilder dialogBuilder = new DialogBuilder(mContext);
                    dialogBuilder.buildPinDialog(pins, PinListAdapter.SAVED);

                }
            } else {
                DialogBuilder dialogBuilder = new DialogBuilder(mContext);
                dialogBuilder.showDialog(DialogBuilder.ERROR_SERVER);
                Log.e(DEBUG_TAG, "Error getting submitted pins");
            }

        }
    }

    private class SubmitPinTask extends AsyncTask<String, Integer, String> {
        MaterialDialog progressDialog;

        /**
         * The progress dialog is built here, when the submit click creates the task on the UI
         * thread, and shown in onPreExecute.
         */
        public SubmitPinTask() {
            progressDialog = new MaterialDialog.Builder(mContext)
                    .progress(true, 0)
                    .typeface("Raleway.ttf", "Raleway-Regular.ttf")
                    .title("Submitting Pin")
                    .content("Please wait. Submitting your pin to the server.")
                    .build();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Reads the fields set by the submit click: the coordinates turned into strings by
            // String.valueOf, the typed name, the category ids and the address.
            return ConnectionHandler.submitPin(mContext, String.valueOf(submitPinLatitude), String.valueOf(submitPinLongitude), strSubmitPinLocation, selectedCategories, submitPinAddress);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();

            // Any non-null reply counts as success: a thank-you dialog appears and its OK button
            // closes the activity. A null reply shows a server error and leaves the form open for
            // another try.
            if (s != null) {
                final MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                        .typeface("Raleway.ttf", "Raleway-Regular.ttf")
                        .title("Submitted Pin")
                        .content("Thank you for submitting. We'll be evaluating your submission as soon as possible.")
                        .positiveText("OK")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                finish();
                            }
                        })
                        .show();
            } else {
                DialogBuilder dialogBuilder = new DialogBuilder(mContext);
                dialogBuilder.showDialog(DialogBuilder.ERROR_SERVER);
                Log.e(DEBUG_TAG, "No response from server when submitting pin");
            }
        }
    }

    private class GetLocationsTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Search stays disabled while loading, because its adapter is built only once the list
            // is known.
            tvSearch.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            // A fresh reply replaces the cache. If the request fails, the cached copy is used
            // instead.
            String strLocations = ConnectionHandler.getAllLocations(mContext);
            CacheHelper cacheHelper = new CacheHelper(mContext);
            if (strLocations != null) {
                //save cache
                cacheHelper.saveAllLocations(strLocations);
            } else {
                //get cache
                strLocations = cacheHelper.getAllLocations();
                // CacheHelper answers "" when there is no cache: then there is nothing to show.
                if (strLocations.isEmpty()) {
                    strLocations = null;
                }
            }

            return strLocations;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // On success the JSON is stored and markers are drawn for the current view before the
            // info-window adapter and click handler are set. On failure locationsJson stays null,
            // so no markers appear on later camera moves either.
            if (s != null) {
                locationsJson = s;
                showMarkers();

                mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    // Use default InfoWindow frame
                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }

                    // Defines the contents of the InfoWindow
                    @Override
                    public View getInfoContents(Marker marker) {

                        // Builds the window content as a vertical layout: a bold, centered black
                        // title over the gray snippet.
                        LinearLayout info = new LinearLayout(getApplicationContext());
                        info.setOrientation(LinearLayout.VERTICAL);

                        TextView title = new TextView(getApplicationContext());
                        title.setTextColor(Color.BLACK);
                        title.setGravity(Gravity.CENTER);
                        title.setTypeface(null, Typeface.BOLD);
                        title.setText(marker.getTitle());

                        TextView snippet = new TextView(getApplicationContext());
                        snippet.setTextColor(Color.GRAY);
                        // The snippet holds the first category's name, a blank line from "\n\n", then the
                        // address, as built in createLocationMarker.
                        snippet.setText(marker.getSnippet());

                        info.addView(title);
                        info.addView(snippet);

                        // Returning the view containing InfoWindow contents
                        return info;
                    }
                });

                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Reads the Integer id that createLocationMarker set as the tag. A lookup
                        // still running is cancelled so that only the latest tap opens details.
                        final Integer locationId = (Integer) marker.getTag();
                        if (getLocationInfoTask != null) {
                            getLocationInfoTask.cancel(true);
                        }
                        getLocationInfoTask = (GetLocationInfoTask) new GetLocationInfoTask().execute(locationId);
                    }
                });

            } else {
                DialogBuilder dialogBuilder = new DialogBuilder(mContext);
                dialogBuilder.showDialog(DialogBuilder.ERROR_SERVER);
            }
            // Runs on both paths. The adapter is built over allLocations, which is empty after a
            // failed load; then the field is cleared and re-enabled and the loading overlay
            // hidden.
            locationSearchAdapter = new LocationSearchAdapter(mContext, allLocations);
            tvSearch.setAdapter(locationSearchAdapter);
            tvSearch.setText("");
            tvSearch.setEnabled(true);
            mapLoading.setVisibility(View.GONE);
        }
    }
}
