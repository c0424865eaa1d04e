/*
 * Exercises MapActivity on Robolectric: category filters, search, the info window that opens
 * details, the cache used when the server is down, and pin submission. Most tests call openMap,
 * which waits for the activity to hold its LocationManager, sends it a simulated GPS position and
 * waits until markers are loaded. Map gestures go through touch, which sends raw down and up
 * events to the map fragment's view. Addresses come from DeviceGeocoder, whose static result a
 * geocoding test sets before the map asks for one.
 */
package com.mirino.mommily;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirino.mommily.Handlers.ConnectionHandler;
import com.mirino.mommily.Helper.CacheHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers DeviceGeocoder as the shadow of Geocoder for every test in this class.
 */
@Config(shadows = MapTest.DeviceGeocoder.class)
public class MapTest extends AppTestBase {

    /** The device's geocoder: Robolectric's keeps its result per instance, out of the test's reach. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so a list assigned by one test is still returned later until another assignment;
         * tests that depend on the address set it first.
         */
        static List<Address> result = Collections.emptyList();

        /**
         * Ignores the coordinates and the max count and returns the shared list as is.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return result;
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Starts the map and gives it the device's fix once it asked for one. */
    private MapActivity openMap(final MapActivity map) {
        // Waiting first means the simulated location is sent only after the activity has its
        // location manager.
        waitFor(() -> map.mLocationManager != null);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LATITUDE);
        here.setLongitude(LONGITUDE);
        shadowOf(locationManager()).simulateLocation(here);
        // The BCS list must be non-empty here, because allVisible passes trivially on an empty
        // list.
        waitFor(() -> !map.markersBCS.isEmpty() && map.mapLoading.getVisibility() == View.GONE);
        return map;
    }

    private static ViewGroup mapView(MapActivity map) {
        return (ViewGroup) map.getFragmentManager().findFragmentById(R.id.map).getView();
    }

    /**
     * Both events share the down time t, so the pair forms one gesture at (x, y) in view
     * coordinates.
     */
    private static void touch(View view, float x, float y, boolean longPress) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            // Advancing the main looper a second before the up event lets the long-press timeout
            // elapse, so the gesture counts as a long press.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis() + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the work the up event posted, so callers can assert as soon as touch returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True when every marker has the wanted visibility; an empty list gives true.
     */
    private static boolean allVisible(List<Marker> markers, boolean visible) {
        for (Marker marker : markers) {
            if (marker.isVisible() != visible) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void filtersShowMarkersAndSearchedMarkerOpensDetails() {
        final MapActivity map = openMap(start(MapActivity.class));
        assertTrue(map.allMarkers.containsKey(7));
        assertFalse(map.allMarkers.containsKey(8));
        assertTrue(allVisible(map.markersBCS, false) && allVisible(map.markersBNS, false));
        // Each click on this filter toggles the BCS markers only, hidden to shown to hidden, while
        // BNS stays hidden.
        click(map, R.id.map_categoryfilter_babychanging);
        assertTrue(allVisible(map.markersBCS, true) && allVisible(map.markersBNS, false));
        click(map, R.id.map_categoryfilter_babychanging);
        assertTrue(allVisible(map.markersBCS, false));

        final AutoCompleteTextView search = (AutoCompleteTextView) map.findViewById(R.id.map_search);
        // "rockw" must narrow the suggestions to one entry; the item listener for position 0 is
        // then called directly instead of tapping a dropdown row.
        search.setText("rockw");
        waitFor(() -> search.getAdapter().getCount() == 1);
        search.getOnItemClickListener().onItemClick(null, search, 0, 0);
        // Marker 8 is absent before the search, so it is polled for until it is added and visible.
        waitFor(() -> map.allMarkers.containsKey(8) && map.allMarkers.get(8).isVisible());

        ViewGroup view = mapView(map);
        // The tap at the view's centre must hit the searched marker; its info window becomes the
        // view's first child, holding a group with the title text, then the snippet.
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f, false);
        View window = view.getChildAt(0);
        ViewGroup texts = (ViewGroup) ((ViewGroup) window).getChildAt(0);
        assertEquals("Rockwell Family Restroom", ((TextView) texts.getChildAt(0)).getText().toString());
        assertEquals("Baby Changing Stations\n\nEstrella St, Rockwell, Makati",
                ((TextView) texts.getChildAt(1)).getText().toString());
        window.performClick();
        assertEquals(8, ProfileTest.openedLocation(map));
    }

    /**
     * Scans every dialog shown so far, so each of two dialogs open together can be found by title.
     */
    private static boolean dialogShown(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog && dialog.isShowing()
                    && title.equals(((MaterialDialog) dialog).getTitleView().getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void offlineMapFallsBackToCacheElseShowsDialog104() {
        // The locations are fetched while the server still answers, so the cache can be filled
        // from them after the first map has failed.
        String locations = ConnectionHandler.getAllLocations(app);
        server.stop();
        // With GPS off and no server, the first map must show both dialogs and end with no
        // markers.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        final MapActivity first = start(MapActivity.class);
        waitFor(() -> dialogShown("Location Disabled") && dialogShown("Connection Error")
                && first.mapLoading.getVisibility() == View.GONE);
        assertTrue(first.allMarkers.isEmpty());
        first.finish();

        new CacheHelper(app).saveAllLocations(locations);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Clearing the record of shown dialogs makes the final empty check see only the second
        // map's dialogs.
        ShadowDialog.reset();
        MapActivity map = openMap(start(MapActivity.class));
        assertTrue(map.allMarkers.containsKey(7));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void submittedPinIsStoredPendingAndListedInProfile() {
        logIn();
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "1 Main St");
        address.setLocality("Makati");
        address.setAdminArea("Metro Manila");
        DeviceGeocoder.result = Collections.singletonList(address);

        ProfileActivity profile = start(ProfileActivity.class);
        click(profile, R.id.profile_pin_submittedpinsText);
        // Confirming this dialog starts MapActivity, which follow returns.
        waitForDialog("Submitted Pins").getActionButton(DialogAction.POSITIVE).performClick();
        final MapActivity map = openMap((MapActivity) follow(profile));

        click(map, R.id.map_btn_submit);
        ViewGroup view = mapView(map);
        // In submit mode a plain tap places the pin and fills the location text from the geocoder.
        touch(view, 100, 100, false);
        assertEquals("1 Main St, Makati, Metro Manila",
                ((TextView) map.findViewById(R.id.mapsubmitpindetails_location_text)).getText().toString());
        type(map, R.id.mapsubmitpindetails_submit_location, "Cozy Nursing Nook");
        click(map, R.id.mapsubmitpindetails_category);
        MaterialDialog categories = waitForDialog("Choose categories");
        // Row 6 is ticked before row 3, yet the stored categories read "4,7", so the stored order
        // must not follow the click order.
        ProfileTest.row(categories, 6).performClick();
        ProfileTest.row(categories, 3).performClick();
        categories.getActionButton(DialogAction.POSITIVE).performClick();
        click(map, R.id.map_btn_submitpin_submit);
        waitForDialog("Submitted Pin").getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(map.isFinishing());

        // The first entry of the server's submitted-pin list must carry the form's values with
        // status Pending.
        JsonObject pin = JsonParser.parseString(ConnectionHandler.getSubmittedPins(app)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Cozy Nursing Nook", pin.get("Name").getAsString());
        assertEquals("1 Main St, Makati, Metro Manila", pin.get("Address").getAsString());
        assertEquals("4,7", pin.get("Categories").getAsString());
        assertEquals("Pending", pin.get("Status").getAsString());

        profile = start(ProfileActivity.class);
        click(profile, R.id.profile_pin_submittedpinsText);
        View row = ProfileTest.row(waitForDialog("Submitted Pins"), 0);
        assertEquals("Cozy Nursing Nook", ((TextView) row.findViewById(R.id.item_pin_submitted_name)).getText().toString());
        assertEquals("Pending", ((TextView) row.findViewById(R.id.item_pin_submitted_status)).getText().toString());
    }

    @Test
    public void submitNeedsSubmitModeATappedPlaceAndAName() {
        logIn();
        // An empty list means no address applies, so the location text must read "Invalid
        // Location".
        DeviceGeocoder.result = Collections.emptyList();
        MapActivity map = openMap(start(MapActivity.class));
        ViewGroup view = mapView(map);
        View form = map.findViewById(R.id.rl_mapsubmitpin);
        // Before submit mode, a tap places no pin and leaves the form hidden.
        touch(view, 100, 100, false);
        assertNull(map.submitPinMarker);
        assertEquals(View.GONE, form.getVisibility());

        click(map, R.id.map_btn_submit);
        type(map, R.id.mapsubmitpindetails_submit_location, "Somewhere");
        click(map, R.id.map_btn_submitpin_submit);
        assertDialog("Error", "Oops, something went wrong. Error: Make sure to tap on the map to specify a location.");
        click(map, R.id.map_btn_submitpin_cancel);
        assertEquals(View.GONE, form.getVisibility());

        // After cancelling, a long press at the same spot opens the form without the submit
        // button.
        touch(view, 100, 100, true);
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals("Invalid Location",
                ((TextView) map.findViewById(R.id.mapsubmitpindetails_location_text)).getText().toString());
        type(map, R.id.mapsubmitpindetails_submit_location, "");
        click(map, R.id.map_btn_submitpin_submit);
        assertDialog("Error", "Oops, something went wrong. Error: Location Name cannot be empty.");
        // Neither rejected attempt may reach the server, whose list stays "[]".
        assertEquals("[]", ConnectionHandler.getSubmittedPins(app));
    }
}
