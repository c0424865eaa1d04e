/*
 * Drives the category screen from the home list's first row through its two tabs to the details
 * screen. openCategory and openDetails chain start and follow from AppTestBase; list and names
 * read the rows of whichever tab was added to the fragment frame last; assertTopThenMore checks
 * the top tab's order, taps the more tab, then checks its order. Each test changes what the screen
 * meets before it loads: a stopped server with a filled cache, a stop before the lists arrive, no
 * last known location, or a refused location permission.
 */
package com.mirino.mommily;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirino.mommily.Handlers.ConnectionHandler;
import com.mirino.mommily.Handlers.SessionHandler;
import com.mirino.mommily.Helper.CacheHelper;
import com.mirino.mommily.Model.Location;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 1000dp screen height gives the RecyclerView room to lay out every row, which matters because
 * names reads only laid-out children and the more tab is expected to show six.
 */
@Config(qualifiers = "h1000dp")
public class CategoryTest extends AppTestBase {
    // Category 3 by rounded rating (5, 4, 4, 4, 4; nearest first among equals), without 23 (3.4).
    static final List<String> TOP = Arrays.asList("Fresh Start Changing Room", "Rockwell Family Restroom",
            "Baby Bites Cafe", "Bay Area Parents' Room", "Mama Lounge Breastfeeding Station");
    /**
     * The same rows as TOP plus Parkside Changing Station (location 23), ordered by distance from
     * the simulated device location at LATITUDE, LONGITUDE.
     */
    static final List<String> NEAREST = Arrays.asList("Fresh Start Changing Room", "Rockwell Family Restroom",
            "Parkside Changing Station", "Baby Bites Cafe", "Bay Area Parents' Room", "Mama Lounge Breastfeeding Station");

    /** Taps the home list's first row (Baby Changing Stations) and starts the screen it opens. */
    static CategoryActivity openCategory(AppTestBase test) {
        // A fresh home screen each time; the row's click stores the category and starts
        // CategoryActivity, which follow then builds with that same intent.
        MainActivity home = test.start(MainActivity.class);
        ListView list = home.findViewById(R.id.main_list);
        // performItemClick needs the row's view, so child 0 must already be laid out by setup();
        // the id is taken from the adapter.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        return (CategoryActivity) test.follow(home);
    }

    /** Opens the details of the top tab's row at the given position, as a tap on it does. */
    static DetailsActivity openDetails(AppTestBase test, int row) {
        CategoryActivity category = openCategory(test);
        // Rows arrive asynchronously, so the main looper runs until index row exists; for example
        // row 1 needs at least two children.
        waitFor(() -> list(category).getChildCount() > row);
        list(category).getChildAt(row).performClick();
        return (DetailsActivity) test.follow(category);
    }

    /** The list of the tab shown last (a replaced tab's view may stay while it fades out). */
    static RecyclerView list(Activity category) {
        ViewGroup frame = category.findViewById(R.id.category_fragment);
        int n = frame.getChildCount();
        // With no tab added yet a new, detached, empty RecyclerView is returned, so callers'
        // getChildCount() reads zero instead of failing; otherwise the last child is the newest
        // tab.
        return n == 0 ? new RecyclerView(category) : (RecyclerView) frame.getChildAt(n - 1);
    }

    static List<String> names(Activity category) {
        List<String> names = new ArrayList<>();
        RecyclerView list = list(category);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are read, so the result is the rows on screen in screen
            // order, not the adapter's whole list.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.list_category_text_name)).getText().toString());
        }
        return names;
    }

    /** Waits for both tabs' data first: the more tab shows what has arrived when it is tapped. */
    static void assertTopThenMore(CategoryActivity category) {
        // The loading view going GONE is not enough on its own: the list can still be empty for a
        // looper pass, so both conditions are polled together.
        waitFor(() -> category.findViewById(R.id.category_list_loading).getVisibility() == View.GONE
                && list(category).getChildCount() > 0);
        assertEquals(TOP, names(category));
        click(category, R.id.category_tabs_more);
        // Waiting for more than five children ensures the more tab's six rows are all laid out
        // before they are compared.
        waitFor(() -> list(category).getChildCount() > 5);
        assertEquals(NEAREST, names(category));
    }

    @Test
    public void homeRowOpensCategoryWithBestRatedOnTopAndNearestInMore() {
        CategoryActivity category = openCategory(this);
        TextView header = category.findViewById(R.id.category_headertext);
        assertEquals("Baby Changing Stations", header.getText().toString());
        // The header text takes the category's colour resource, compared as a resolved ARGB int.
        assertEquals(ContextCompat.getColor(app, R.color.mommily_babychanging), header.getCurrentTextColor());
        // getCreatedFromResId checks which drawable resource the header image came from, not its
        // pixels.
        assertEquals(R.drawable.ic_contextual_babychanging_color, shadowOf(
                ((ImageView) category.findViewById(R.id.category_headerimage)).getDrawable()).getCreatedFromResId());
        assertTopThenMore(category);
    }

    @Test
    public void withoutServerTheCachedLocationsAreSortedByDistanceFromTheDevice() {
        // The cache keeps the data's order (5, 7, 8, 9, 23, 24), so the order shown is the app's own.
        new CacheHelper(app).saveAllLocations(ConnectionHandler.getAllLocations(app));
        server.stop();
        // The expected orders are the same as with a server, so the screen must sort the cached
        // data itself by distance and rating.
        assertTopThenMore(openCategory(this));
    }

    @Test
    public void moreRowOpensDetailsWithItsLocation() {
        CategoryActivity category = openCategory(this);
        assertTopThenMore(category);
        // Index 2 on the more tab is Parkside Changing Station, the one row not shown on the top
        // tab.
        list(category).getChildAt(2).performClick();
        Intent intent = shadowOf(category).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        Location location = (Location) intent.getSerializableExtra("location");
        assertEquals(23, location.id);
        assertEquals("Parkside Changing Station", location.name);
        // On a device the intent is parcelled on its way to the new screen, gallery and all.
        Parcel parcel = Parcel.obtain();
        // Writing the whole Intent and rebuilding it with Intent.CREATOR makes
        // getSerializableExtra deserialize a new Location, so its four gallery entries must
        // serialize too.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(4, ((Location) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("location")).gallery.size());
        parcel.recycle();
    }

    @Test
    public void topListArrivingAfterTheScreenStoppedIsShownOnReturn() throws Exception {
        // Category "3" is what the home list's first row stores; it is set directly because this
        // screen is built without the home screen.
        SessionHandler.setCategory(app, "3");
        // The lists load only once the screen has stopped.
        CountDownLatch stopped = new CountDownLatch(1);
        // This task blocks AsyncTask's serial executor, and every AsyncTask queued after it waits,
        // so the screen's loads cannot run until stopped is counted down.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                stopped.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        ActivityController<CategoryActivity> screen = Robolectric.buildActivity(CategoryActivity.class).setup();
        // Idling lets the work queued during setup reach the executor before the screen is paused.
        shadowOf(Looper.getMainLooper()).idle();
        // saveInstanceState comes before stop, the lifecycle order a screen goes through when it
        // moves to the background.
        screen.pause().saveInstanceState(new Bundle()).stop();
        // Released only now, so the loads run and post their results while the screen is stopped.
        stopped.countDown();
        // finishBackgroundWork queues its own task behind the loads on the serial executor, so it
        // returns only once they have run.
        finishBackgroundWork();
        // Delivers the posted results to the stopped screen.
        shadowOf(Looper.getMainLooper()).idle();
        // restart then resume brings the screen back, where it has to show what arrived while it
        // was stopped.
        screen.restart().resume();
        // Connected again: both lists are loaded again, and the top tab shows them.
        shadowOf(Looper.getMainLooper()).idle();
        finishBackgroundWork();
        assertTopThenMore(screen.get());
    }

    @Test
    public void noLastLocationShowsDialog106() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getAllProviders()) {
            // With no last known location for any provider the screen has no device position to
            // sort by.
            shadowOf(manager).setLastKnownLocation(provider, null);
        }
        CategoryActivity category = openCategory(this);
        assertDialog("Location Disabled", "Mommily needs your location to be enabled.");
        // The loading indicator is hidden although no list was loaded, so no spinner stays behind
        // the dialog.
        assertEquals(View.GONE, category.findViewById(R.id.category_list_loading).getVisibility());
    }

    @Test
    public void locationPermissionRefusedClosesTheScreenAndGrantedLoadsTheLists() {
        String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Revoking the permission granted in startHost makes the screen ask for it at runtime.
        shadowOf(app).denyPermissions(permission);
        CategoryActivity category = openCategory(this);
        waitFor(() -> shadowOf(category).getLastRequestedPermission() != null);
        assertArrayEquals(permission, shadowOf(category).getLastRequestedPermission().requestedPermissions);
        assertFalse(category.isFinishing());
        // The result is delivered by hand with request code 0; Robolectric records the request but
        // does not answer it.
        category.onRequestPermissionsResult(0, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(category.isFinishing());

        CategoryActivity granted = openCategory(this);
        waitFor(() -> shadowOf(granted).getLastRequestedPermission() != null);
        // The grant is recorded before the callback so any later permission check the screen makes
        // sees it granted.
        shadowOf(app).grantPermissions(permission);
        granted.onRequestPermissionsResult(0, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTopThenMore(granted);
    }
}
