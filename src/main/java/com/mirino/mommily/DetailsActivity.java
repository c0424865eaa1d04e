/*
 * Shows the details page for one place: its name, address, rating, a static map preview, a
 * rotating advertisement slider and buttons to call, share, rate, and open the gallery, notes and
 * other-services screens. onCreate takes the place from the launching Intent, or restores the last
 * one from this activity's preferences, and starts two background tasks that log a visit and load
 * advertisements. The Google API client connects in parallel, and onConnected stores the device's
 * last known position; the rate button later compares it with the place to decide the check-in
 * flag sent with a rating. GetAdsTask builds the pager adapter, whose timer keeps advancing the
 * slider until onDestroy cancels it with the tasks.
 */
package com.mirino.mommily;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mirino.mommily.Handlers.ConnectionHandler;
import com.mirino.mommily.Handlers.DialogBuilder;
import com.mirino.mommily.Handlers.FontHandler;
import com.mirino.mommily.Handlers.SessionHandler;
import com.mirino.mommily.Helper.CategoryHelper;
import com.mirino.mommily.Helper.VerticalViewPager;
import com.mirino.mommily.Model.Advertisement;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements the map callback so onMapReady receives the fragment's map, and the API client
 * callbacks so onConnected can read the last known position; the LocationListener methods are left
 * empty.
 */
public class DetailsActivity extends AppCompatActivity implements OnMapReadyCallback, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /*Locations*/
    Location mLastLocation;
    /**
     * Place position built in onCreate before getMapAsync, so it is set by the time onMapReady
     * places the marker.
     */
    private LatLng estLoc;
    /**
     * Set to true by the rate button when the last known position is within 100 metres of the
     * place; sent to the server as the fourth rating parameter.
     */
    boolean isCheckIn = false;
    /**
     * Tracks which of the two map heights is applied, so each tap on the expand icon switches to
     * the other one.
     */
    boolean isExpanded = false;

    /**
     * The activity itself, kept so anonymous listeners and inner tasks can build dialogs, toasts
     * and intents.
     */
    private Context mContext;
    ShareDialog shareDialog;
    /**
     * Built and connected in onCreate; onConnected uses it to query the fused location provider.
     */
    GoogleApiClient mGoogleApiClient;

    /*UI Variables*/
    VerticalViewPager adSlider;
    /**
     * The page's own rating widgets; LocationRateTask overwrites both with the submitted value
     * after a successful rating.
     */
    RatingBar ratingBar;
    TextView ratingText;

    /*Tasks*/
    LocationRateTask locationRateTask;
    /**
     * Task references are kept so onDestroy can cancel any that are still running.
     */
    VisitLocationTask visitLocationTask;
    GetAdsTask getAdsTask;
    /*Map*/
    GoogleMap mMap;
    /**
     * The place being shown, from the Intent extra "location" or from the JSON copy in this
     * activity's preferences.
     */
    com.mirino.mommily.Model.Location mLocation;
    /**
     * Filled by GetAdsTask, or with two built-in fallback ads; the pager adapter and its timer
     * read its size and items.
     */
    List<Advertisement> advertisements;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Cancels the three tasks with interruption so their results are not delivered to a finished
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationRateTask != null) {
            locationRateTask.cancel(true);
        }
        if (visitLocationTask != null) {
            visitLocationTask.cancel(true);
        }
        if (getAdsTask !=null)
        {
            getAdsTask.cancel(true);
        }
        // The ad slider's timer thread would go on posting page changes to the destroyed pager.
        if (adSlider.getAdapter() != null) {
            ((ImagePagerAdapter) adSlider.getAdapter()).swipeTimer.cancel();
        }
    }

    /**
     * Each click listener reads mLocation when it fires, so mLocation must be assigned before any
     * of them can run.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up fonts before setContentView inflates the layout.
        FontHandler fontHandler = new FontHandler();
        fontHandler.setUpFont();
        setContentView(R.layout.activity_details);
        mContext = this;
        shareDialog = new ShareDialog(this);

        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
        }
        mGoogleApiClient.connect();

        Bundle extras = getIntent().getExtras();
        TextView txtAddress = (TextView) findViewById(R.id.details_address);
        ImageView imgContact = (ImageView) findViewById(R.id.details_image_phone);
        LinearLayout gallery = (LinearLayout) findViewById(R.id.details_gallery);
        LinearLayout notes = (LinearLayout) findViewById(R.id.details_notes);
        LinearLayout otherServices = (LinearLayout) findViewById(R.id.details_other_services);
        adSlider = (VerticalViewPager) findViewById(R.id.verticalViewPager);
        Button btnRate = (Button) findViewById(R.id.details_rate_button);
        ratingBar = (RatingBar) findViewById(R.id.details_ratingbar);
        ratingText = (TextView) findViewById(R.id.details_text_rating);
        ImageView imgFacebook = (ImageView) findViewById(R.id.details_social_facebook);
        ImageView imgTwitter = (ImageView) findViewById(R.id.details_social_twitter);
        ImageView imgMapExpand = (ImageView) findViewById(R.id.details_map_expand);

        // A fresh launch carries the place as a Serializable extra, and it is saved as JSON under
        // "PickedLocation". When the activity is started without extras, that saved copy is read
        // back instead.
        if (extras != null) {
            mLocation = (com.mirino.mommily.Model.Location) extras.getSerializable("location");
            SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
            Gson gson = new Gson();
            String json = gson.toJson(mLocation);
            editor.putString("PickedLocation",json);
            editor.apply();
        } else {
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String json = prefs.getString("PickedLocation", "");
            mLocation = gson.fromJson(json, com.mirino.mommily.Model.Location.class);
        }

        // Both tasks start only after mLocation and adSlider are assigned, because
        // VisitLocationTask reads mLocation.id and GetAdsTask sets the adapter on adSlider.
        getAdsTask = (GetAdsTask) new GetAdsTask().execute();
        visitLocationTask = (VisitLocationTask) new VisitLocationTask().execute();

        setTitle(mLocation.name);
        estLoc = new LatLng(mLocation.coordinate.latitude, mLocation.coordinate.longitude);
        txtAddress.setText(mLocation.address);
        ratingBar.setRating(mLocation.rating);
        // Rounds the rating up to at most two decimals: a rating of 3.456 becomes "3.46", and 4.0
        // becomes "4". The float goes through String.valueOf first, so the BigDecimal holds its
        // short decimal form rather than the binary expansion.
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        decimalFormat.setRoundingMode(RoundingMode.CEILING);
        ratingText.setText(decimalFormat.format(new BigDecimal(String.valueOf(mLocation.rating))));


        txtAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the dialog text from the R.string.rating_submitted format, filled with
                // the address and the weekday opening time.
                new MaterialDialog.Builder(mContext).title(mLocation.name).content(R.string.rating_submitted, mLocation.address, mLocation.operatinghours.weekdays.opening)
                        .positiveText("Ok").typeface("Raleway.ttf", "Raleway-Regular.ttf").positiveColor(ContextCompat.getColor(DetailsActivity.this, R.color.mommily_blue)).show();
            }
        });

        imgContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in, so no call permission is
                // needed and the user still places the call.
                Uri number = Uri.parse("tel:" + mLocation.contact);
                Intent dial = new Intent(Intent.ACTION_DIAL, number);
                startActivity(dial);
            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
                intent.putExtra("id", String.valueOf(mLocation.id));
                startActivity(intent);
            }
        });

        notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A session value of 0 means no logged-in user, and notes require a login.
                if (SessionHandler.getSession(mContext) == 0) {
                    new DialogBuilder(mContext).showDialog(DialogBuilder.ERROR_LOGIN_MISSING);
                } else {
                    Intent intent = new Intent(getApplicationContext(), NotesActivity.class);
                    intent.putExtra("id", String.valueOf(mLocation.id));
                    intent.putExtra("name", mLocation.name);
                    startActivity(intent);
                }

            }
        });

        otherServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), OtherServicesActivity.class);
                intent.putExtra("id", String.valueOf(mLocation.id));
                startActivity(intent);
            }
        });

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rating also requires a login; without one, an error dialog is shown instead of
                // the rating dialog.
                if (SessionHandler.getSession(mContext) == 0) {
                    new DialogBuilder(mContext).showDialog(DialogBuilder.ERROR_LOGIN_MISSING);
                } else {
                    Location locationCoordinate = new Location(mLocation.name);
                    locationCoordinate.setLatitude(mLocation.coordinate.latitude);
                    locationCoordinate.setLongitude(mLocation.coordinate.longitude);

                    // The check-in test needs a last known position from onConnected; if there is
                    // none, the flag keeps its current value.
                    if (mLastLocation != null) {
                        if (mLastLocation.distanceTo(locationCoordinate) < 100) {
                            isCheckIn = true;
                        }
                    }
                    MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                            .typeface("Raleway.ttf", "Raleway-Regular.ttf")
                            .title("Rate this pin")
                            .titleColor(ContextCompat.getColor(mContext, R.color.white))
                            .customView(R.layout.dialog_rating, false)
                            .positiveText("Rate")
                            .positiveColor(ContextCompat.getColor(mContext, R.color.white))
                            .backgroundColorRes(R.color.mommily_blue)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    LinearLayout customView = (LinearLayout) dialog.getCustomView();
                                    RatingBar ratingBar = (RatingBar) customView.findViewById(R.id.dialog_rating_ratingBar);
                                    EditText etComment = (EditText) customView.findViewById(R.id.dialog_rating_comment);
                                    // The four strings are ordered as
                                    // LocationRateTask.doInBackground reads them: rating, place
                                    // id, comment, check-in flag.
                                    locationRateTask = (LocationRateTask) new LocationRateTask().execute(String.valueOf(ratingBar.getRating()), String.valueOf(mLocation.id), etComment.getText().toString(), String.valueOf(isCheckIn));
                                }
                            })
                            .build();

                    // The dialog's own views; the activity's ratingBar and ratingText fields stay
                    // on the details page.
                    LinearLayout customView = (LinearLayout) dialog.getCustomView();
                    final RatingBar ratingBar = (RatingBar) customView.findViewById(R.id.dialog_rating_ratingBar);
                    final TextView ratingText = (TextView) customView.findViewById(R.id.dialog_rating_text);
                    ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                            // Keeps the dialog rating at one star or more: dragging it to 0.5
                            // resets it to 1.0, and the label shows "1.0".
                            if (rating < 1.0f) {
                                ratingBar.setRating(1.0f);
                            }
                            ratingText.setText(String.valueOf(ratingBar.getRating()));
                        }
                    });

                    dialog.show();
                }
            }
        });

        imgFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a fixed link titled with the name and the first category's label, using
                // the address as the description.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("http://share.example/"))
                        .setContentTitle(mLocation.name + " - " + CategoryHelper.getCategoryString(CategoryHelper.getFirstCategory(mLocation.categories)))
                        .setContentDescription(mLocation.address)
                        .setQuote("Make motherhood easy with Mommily!")
                        .build();
                shareDialog.show(content);
            }
        });

        imgTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Builds the tweet text from the name, first category label and address, with
                    // the same fixed link; the URL constructor can throw MalformedURLException,
                    // which is only logged.
                    TweetComposer.Builder builder = new TweetComposer.Builder(mContext)
                            .text("Make motherhood easy with Mommily! \n " + mLocation.name + " - " + CategoryHelper.getCategoryString(CategoryHelper.getFirstCategory(mLocation.categories)) + " \n" + mLocation.address)
                            .url(new URL("http://share.example/"));
                    builder.show();
                } catch (MalformedURLException e) {
                    Log.e("DetailsActivity", e.getMessage());
                }
            }
        });

        final MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.details_map);
        mapFragment.getMapAsync(this);

        imgMapExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Heights are raw pixel values in the layout params, 165 collapsed and 480
                // expanded, so the on-screen size depends on screen density.
                if (isExpanded) {
                    ViewGroup.LayoutParams params = mapFragment.getView().getLayoutParams();
                    params.height = 165;
                    mapFragment.getView().setLayoutParams(params);
                    isExpanded = false;
                } else {
                    ViewGroup.LayoutParams params = mapFragment.getView().getLayoutParams();
                    params.height = 480;
                    mapFragment.getView().setLayoutParams(params);
                    isExpanded = true;
                }

            }
        });

    }

    /**
     * Wraps the base context with Calligraphy so inflated views get the custom fonts.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Drops one marker at the place, zooms to street level (15) and disables every gesture, so the
     * map acts as a fixed preview.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.addMarker(new MarkerOptions().position(estLoc));

        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(estLoc, 15.0f));
            mMap.getUiSettings().setAllGesturesEnabled(false);

        }
    }

    /**
     * Returns true without inflating a menu, so this page adds no menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Left empty; in this class mLastLocation is assigned only by the one-time lookup in
     * onConnected.
     */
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
     * With fine location permission, stores the fused provider's last known position and shows an
     * error dialog when none is available. Without the permission it requests it with code 0; the
     * position is then not read during this connection.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (EasyPermissions.hasPermissions(this,Manifest.permission.ACCESS_FINE_LOCATION)) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation == null) {
                new DialogBuilder(mContext).showDialog(DialogBuilder.ERROR_NO_LOCATION);
            }
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "We need to access your location ", 0, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }


    /**
     * Submits a rating in the background and shows a progress dialog while it runs. The dialog is
     * built when the task is constructed, which happens in the rating dialog's button callback on
     * the main thread.
     */
    private class LocationRateTask extends AsyncTask<String, Integer, String> {

        String strRating;
        MaterialDialog submitProgress = new MaterialDialog.Builder(mContext)
                .typeface("Raleway.ttf", "Raleway-Regular.ttf")
                .title("Submitting Rating")
                .content("Please wait while we submit your rating.")
                .progress(true, 0)
                .build();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            submitProgress.show();
        }


        @Override
        protected String doInBackground(String... params) {
            // Keeps the submitted rating string so onPostExecute can show it on the page after the
            // request finishes.
            strRating = params[0];
            return ConnectionHandler.rateLocation(params[0], params[1], params[2], params[3], mContext);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            JSONObject jObject;
            // A null response means the request failed and gets the server error dialog. Otherwise
            // the body must be JSON with a boolean "success", and a missing field or bad JSON
            // lands in the JSONException branch.
            if (s != null) {
                try {
                    jObject = new JSONObject(s);
                    boolean result = jObject.getBoolean("success");

                    submitProgress.dismiss();

                    if (result) {
                        Toast.makeText(mContext, "Rating submitted! Thank you for helping us ensure that we always provide you the best information.", Toast.LENGTH_LONG).show();
                        // The details page's rating shows the submitted value.
                        ratingText.setText(strRating);
                        // The rating string came from String.valueOf(float), so it parses back
                        // exactly; for example "4.0" shows as 4 stars and the text "4.0".
                        ratingBar.setRating(Float.parseFloat(strRating));
                    } else {
                        new DialogBuilder(mContext).showDialog(DialogBuilder.ERROR_GENERIC);
                    }
                } catch (JSONException e) {
                    Log.e("LocationRateTask", e.getMessage());
                    DialogBuilder dialogBuilder = new DialogBuilder(mContext);
                    dialogBuilder.showErrorDialog(e.getMessage());
                }
            } else {
                new DialogBuilder(mContext).showDialog(DialogBuilder.ERROR_SERVER);
            }
            // Runs on every path, so the progress dialog closes whether the request succeeded,
            // failed or returned bad JSON.
            submitProgress.dismiss();

        }
    }

    /**
     * Records a visit to mLocation on the server; the outcome is only logged.
     */
    private class VisitLocationTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return ConnectionHandler.visitLocation(mContext, mLocation.id);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                Log.v("DetailsActivity", "Visit successful");
            } else {
                Log.v("DetailsActivity", "Visit unsuccessful");
            }
        }
    }

    /**
     * Fetches the advertisement list, then builds the slider adapter and starts its timer on the
     * main thread.
     */
    private class GetAdsTask extends AsyncTask<String, Integer, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return ConnectionHandler.getAds();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s != null)
            {
                // Advertisement.listFrom parses the response; if it returns null, the fallback
                // below applies just as it does after a failed request.
                advertisements = Advertisement.listFrom(s);
            }
            else
            {
                new DialogBuilder(mContext).showDialog(DialogBuilder.ERROR_SERVER);
            }

            // With no usable list, two built-in ads with Id 0 and drawable resources are used, so
            // the slider always has pages to show.
            if(advertisements == null)
            {
                Advertisement defaultAd1 = new Advertisement();
                defaultAd1.Id = 0;
                defaultAd1.resourceId = R.drawable.img_login_logo;

                Advertisement defaultAd2 = new Advertisement();
                defaultAd2.Id = 0;
                defaultAd2.resourceId = R.drawable.pickupbaby;

                advertisements = Arrays.asList(defaultAd1,defaultAd2);
            }

            ImagePagerAdapter pagerAdapter = new ImagePagerAdapter();
            adSlider.setAdapter(pagerAdapter);
            // Starts automatic paging every 7 seconds.
            pagerAdapter.setTimer(adSlider, 7);
        }
    }

    /**
     * Serves one ImageView per advertisement and owns the timer that advances the slider.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        Timer swipeTimer;

        @Override
        public int getCount() {
            // Reads the activity's list each time, so the count follows whatever list GetAdsTask
            // assigned.
            return advertisements.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // is enough here.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = getApplicationContext();
            ImageView imageView = new ImageView(context);


            final Advertisement ad = advertisements.get(position);

            // Ads without an ImageUrl are loaded from their drawable resource; the others are
            // downloaded from the URL by Picasso.
            if (ad.ImageUrl == null) {
                Picasso.with(mContext)
                        .load(ad.resourceId)
                        .into(imageView);
            } else {
                Picasso.with(mContext)
                        .load(ad.ImageUrl)
                        .into(imageView);
            }

            container.addView(imageView, 0);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AdvertisementActivity.class);
                    // The click passes the ad id and the place id to AdvertisementActivity.
                    intent.putExtra("id", ad.Id);
                    intent.putExtra("locationId", mLocation.id);
                    startActivity(intent);
                }
            });
            return imageView;
        }

        /**
         * Created with the adapter in GetAdsTask.onPostExecute on the main thread, so the
         * Runnables it runs touch the pager on that thread.
         */
        final Handler handler = new Handler();

        /**
         * The timer fires on its own thread and posts to the main-thread handler, because the
         * ViewPager may only be changed there. The first tick comes after 1 second, then every
         * time × 1000 ms (7000 ms for 7).
         */
        void setTimer(final ViewPager myPager, int time) {
            final int size = advertisements.size();
            final Runnable Update = new Runnable() {
                // The page count is captured once here. With 2 ads, the ticks show page 0, then 1,
                // then currentPage reaches 2 and wraps back to 0.
                int NUM_PAGES = size;
                int currentPage = 0;

                public void run() {
                    if (currentPage == NUM_PAGES) {
                        currentPage = 0;
                    }
                    myPager.setCurrentItem(currentPage++, true);
                }
            };

            // Kept in a field so onDestroy can cancel it; the Timer thread keeps firing until
            // then.
            swipeTimer = new Timer();
            swipeTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    handler.post(Update);
                }
            }, 1000, time * 1000);

        }

    }

}
