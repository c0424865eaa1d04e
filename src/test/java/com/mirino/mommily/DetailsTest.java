/*
 * Exercises the details screen for one location, opened either through the category screen's rows
 * with CategoryTest.openDetails or directly with detailsOf7's intent. Tests read the screen's
 * views, the intents it starts, the map preview drawn onto a canvas, the ad slider's adapter and
 * timer, and the server's recent pins. Some stop the stub server or put serveErrorPage in its
 * place to reach the bundled ads and the connection error dialog. next pops the last started
 * intent and adsLoaded polls until the ad pager has an adapter.
 */
package com.mirino.mommily;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.mirino.mommily.Handlers.ConnectionHandler;
import com.mirino.mommily.Helper.CacheHelper;
import com.mirino.mommily.Model.Location;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailsTest extends AppTestBase {
    /**
     * The address of location 7, the top row of the baby changing category, shared by the details,
     * dialog and tweet checks.
     */
    static final String ADDRESS = "G/F Makati Square, Ayala Ave, Makati";

    static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next one
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The details screen of location 7, opened with that location as a row tap passes it. */
    Intent detailsOf7() {
        Bundle extras = new Bundle();
        // Location 7 is fetched from the stub server and turned into the model with Gson, the same
        // type a category row passes under "location".
        extras.putSerializable("location", new Gson().fromJson(ConnectionHandler.getLocationById(7), Location.class));
        return new Intent(app, DetailsActivity.class).putExtras(extras);
    }

    static ViewPager adsLoaded(DetailsActivity details) {
        ViewPager ads = details.findViewById(R.id.verticalViewPager);
        // The adapter is set only once the ads are loaded, so its presence marks the slider as
        // ready.
        waitFor(() -> ads.getAdapter() != null);
        return ads;
    }

    @Test
    public void detailsShowTheLocationAndRecordTheVisit() throws Exception {
        logIn();
        // Row 0 of the top tab is location 7, Fresh Start Changing Room.
        DetailsActivity details = CategoryTest.openDetails(this, 0);
        assertEquals("Fresh Start Changing Room", details.getTitle().toString());
        assertEquals(ADDRESS, ((TextView) details.findViewById(R.id.details_address)).getText().toString());
        // The shown rating is rounded up to two decimals, as ratingIsRoundedUpToTwoDecimals
        // checks; 4.6 stays "4.6".
        assertEquals("4.6", ((TextView) details.findViewById(R.id.details_text_rating)).getText().toString());
        click(details, R.id.details_address);
        // The address tap opens a dialog titled with the location's name, its content the address
        // followed by the opening hours line.
        assertDialog("Fresh Start Changing Room", "Address: " + ADDRESS + "\nOpens on weekdays at 08:00 AM");

        click(details, R.id.details_image_phone);
        Intent dial = next(details);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only opens the dialer with the number filled in, so the screen needs no call
        // permission.
        assertEquals("tel:+63 2 8149 1259", dial.getDataString());

        // The preview is centred on the location, with its marker (the default circle) there.
        MapFragment mapFragment = (MapFragment) details.getFragmentManager().findFragmentById(R.id.details_map);
        GoogleMap[] map = new GoogleMap[1];
        // getMapAsync hands the map to a callback, so the one-element array carries it out of the
        // lambda for waitFor to poll.
        mapFragment.getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        LatLngBounds shown = map[0].getProjection().getVisibleRegion().latLngBounds;
        // The midpoint of the visible bounds is the camera's centre, compared within 1e-4 degrees.
        assertEquals(14.5550, (shown.southwest.latitude + shown.northeast.latitude) / 2, 1e-4);
        assertEquals(121.0251, (shown.southwest.longitude + shown.northeast.longitude) / 2, 1e-4);
        View mapView = mapFragment.getView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888));
        mapView.draw(canvas);
        ShadowCanvas drawn = Shadow.extract(canvas);
        // Exactly one circle is drawn on the whole map view, the marker.
        assertEquals(1, drawn.getCirclePaintHistoryCount());
        ShadowCanvas.CirclePaintHistoryEvent marker = drawn.getDrawnCircle(0);
        assertEquals(mapView.getWidth() / 2f, marker.centerX, 1);
        // The circle's bottom edge, centerY plus radius, sits on the view's vertical centre, so
        // the marker stands above the point like a pin's head.
        assertEquals(mapView.getHeight() / 2f, marker.centerY + marker.radius, 1);
        // The expand button toggles the layout height between 165 and 480; a second tap restores
        // the smaller height.
        assertEquals(165, mapView.getLayoutParams().height);
        click(details, R.id.details_map_expand);
        assertEquals(480, mapView.getLayoutParams().height);
        click(details, R.id.details_map_expand);
        assertEquals(165, mapView.getLayoutParams().height);

        // The visit is recorded by a background request, so the server's recent pins are polled
        // until their first entry has Id 7.
        waitFor(() -> new JSONArray(ConnectionHandler.getRecentPins(app)).getJSONObject(0).getInt("Id") == 7);
    }

    @Test
    public void ratingIsRoundedUpToTwoDecimals() {
        // 4.3 as a float is a little above 4.3 as a double; it must not round up to "4.31".
        String[][] shown = {{"3.141", "3.15"}, {"4.3", "4.3"}, {"4.0", "4"}};
        for (String[] rating : shown) {
            Intent intent = detailsOf7();
            ((Location) intent.getSerializableExtra("location")).rating = Float.parseFloat(rating[0]);
            DetailsActivity details = start(DetailsActivity.class, intent);
            assertEquals(rating[1], ((TextView) details.findViewById(R.id.details_text_rating)).getText().toString());
        }
    }

    @Test
    public void adSliderShowsTheServerAdsAndATapOpensTheAdWithItsImage() {
        DetailsActivity details = CategoryTest.openDetails(this, 0);
        ViewPager ads = adsLoaded(details);
        // The stub server lists three ads, one more than the two bundled ones the offline test
        // expects.
        assertEquals(3, ads.getAdapter().getCount());
        for (int i = 0; i < ads.getChildCount(); i++) {
            // The pager keeps neighbouring pages as children; the page whose left edge equals the
            // scroll offset is the one on screen.
            if (ads.getChildAt(i).getLeft() == ads.getScrollX()) {
                ads.getChildAt(i).performClick();
            }
        }
        Activity ad = follow(details);
        assertTrue(ad instanceof AdvertisementActivity);
        // The page on screen is ad 1, and the ad screen also receives the id of the location whose
        // details opened it.
        assertEquals(1, ad.getIntent().getIntExtra("id", -1));
        assertEquals(7, ad.getIntent().getIntExtra("locationId", -1));
        ImageView image = ad.findViewById(R.id.advertisement_image);
        waitFor(() -> image.getDrawable() != null);
        // Ad 1's image is the server's purple.png.
        assertEquals(0xff8e24aa, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(24, 24));
    }

    @Test
    public void leavingTheDetailsStopsTheAdSliderTimer() {
        // The controller is kept so the screen can be driven through pause, stop and destroy.
        ActivityController<DetailsActivity> screen = Robolectric.buildActivity(DetailsActivity.class, detailsOf7()).setup();
        ViewPager ads = adsLoaded(screen.get());
        screen.pause().stop().destroy();
        // swipeTimer is a private field of the slider's adapter, read by reflection.
        Timer timer = ReflectionHelpers.getField(ads.getAdapter(), "swipeTimer");
        // A cancelled Timer takes no more tasks.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void withoutServerOrAnAdListTheSliderShowsTheTwoBundledAds() throws Exception {
        // The intent is built while the server still answers, since detailsOf7 fetches location 7
        // from it.
        Intent intent = detailsOf7();
        // The cache is filled first so the category screen can still list locations after the
        // server stops.
        new CacheHelper(app).saveAllLocations(ConnectionHandler.getAllLocations(app));
        server.stop();
        DetailsActivity details = CategoryTest.openDetails(this, 0);
        // With no server the slider falls back to its two bundled ads.
        assertEquals(2, adsLoaded(details).getAdapter().getCount());
        MaterialDialog error = waitForDialog("Connection Error");
        // The dialog's context is a wrapper, and its base context has to be the details screen.
        assertSame(details, ((ContextWrapper) error.getContext()).getBaseContext()); // not the home screen's

        assertEquals("Uh-oh! Seems there's a problem with your connection. Please check your settings to make sure"
                + " you have an internet connection and try again.", error.getContentView().getText().toString());

        // The error page answers with status 200, so requests succeed but no ad list or image can
        // be read from the answer.
        serveErrorPage();
        assertEquals(2, adsLoaded(start(DetailsActivity.class, intent)).getAdapter().getCount());
        Activity ad = start(AdvertisementActivity.class, new Intent(app, AdvertisementActivity.class).putExtra("id", 1));
        // The image load runs as an AsyncTask; draining the executor and then the looper delivers
        // its result before the check.
        finishBackgroundWork();
        shadowOf(Looper.getMainLooper()).idle();
        // The HTML answer is not an image, so the ad screen sets no drawable.
        assertNull(((ImageView) ad.findViewById(R.id.advertisement_image)).getDrawable());
    }

    @Test
    public void galleryPreviewStepsThroughTheImages() {
        DetailsActivity details = CategoryTest.openDetails(this, 0);
        click(details, R.id.details_gallery);
        Activity gallery = follow(details);
        // The gallery receives the location id as a String extra, not an int.
        assertEquals("7", gallery.getIntent().getStringExtra("id"));
        GridView grid = gallery.findViewById(R.id.gridview_gallery);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        // The stub server's gallery for location 7 holds three images.
        assertEquals(3, grid.getAdapter().getCount());
        // Tapping the first image opens the preview, which disables the grid beneath it and, at
        // index 0, the back button.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        View back = gallery.findViewById(R.id.gallery_preview_back), next = gallery.findViewById(R.id.gallery_preview_next);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_preview).getVisibility());
        assertFalse(grid.isEnabled());
        assertFalse(back.isEnabled());
        next.performClick();
        next.performClick();
        // Two steps reach the third and last image, so next is disabled and back enabled.
        assertFalse(next.isEnabled());
        assertTrue(back.isEnabled());
        click(gallery, R.id.gallery_preview_exit);
        assertEquals(View.GONE, gallery.findViewById(R.id.gallery_preview).getVisibility());
        assertTrue(grid.isEnabled());
    }

    @Test
    public void otherServicesListTheLocationsCategories() {
        // Row 1 of the top tab is Rockwell Family Restroom, a location listed under two
        // categories.
        DetailsActivity details = CategoryTest.openDetails(this, 1);
        click(details, R.id.details_other_services);
        Activity services = follow(details);
        ListView list = services.findViewById(R.id.other_services_list);
        // Exactly two rows are awaited, one for each of the location's categories.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Rockwell Family Restroom", services.getTitle().toString());
        assertEquals("Baby Changing Stations", ((TextView) list.getChildAt(0).findViewById(R.id.list_main_text)).getText().toString());
        assertEquals("Baby Needs Stores", ((TextView) list.getChildAt(1).findViewById(R.id.list_main_text)).getText().toString());
    }

    @Test
    public void facebookAndTwitterShareTheLocation() {
        DetailsActivity details = CategoryTest.openDetails(this, 0);
        click(details, R.id.details_social_facebook);
        Intent facebook = next(details);
        // The share runs through the Facebook SDK's own activity; its arguments bundle carries the
        // feed action and the link in its params.
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        Bundle args = facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals("feed", args.getString("action"));
        assertEquals("http://share.example/", args.getBundle("params").getString("link"));

        click(details, R.id.details_social_twitter);
        Intent tweet = next(details);
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        Uri uri = tweet.getData();
        // Clearing the query compares the tweet endpoint alone; the text parameter is checked
        // separately for the name, category and address.
        assertEquals("https://twitter.com/intent/tweet", uri.buildUpon().clearQuery().build().toString());
        String text = uri.getQueryParameter("text");
        assertTrue(text, text.contains("Fresh Start Changing Room - Baby Changing Stations") && text.contains(ADDRESS));
    }
}
