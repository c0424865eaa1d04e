/*
 * Checks the pin lists reached from the map and the profile, deleting a saved pin, leaving during
 * loading and the badge progress bars. The static helpers row and openedLocation are shared with
 * MapTest: row lays out a MaterialDialog's list so any row can be fetched, and openedLocation
 * reads which location DetailsActivity was started for. pinNames combines waitForDialog and row to
 * read every name a dialog shows.
 */
package com.mirino.mommily;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mirino.mommily.Handlers.ConnectionHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    /** The dialog list's row at the position, after laying the list out tall enough for every row. */
    static View row(MaterialDialog dialog, int position) {
        RecyclerView rows = dialog.getRecyclerView();
        // findViewHolderForAdapterPosition returns null for rows that are not laid out; measuring
        // and laying out at 320 by 4000 pixels puts each position on screen.
        rows.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 320, 4000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> pinNames(String title) {
        MaterialDialog dialog = waitForDialog(title);
        List<String> names = new ArrayList<>();
        // Both the recent and the saved dialogs are read through the saved-pin name view, one row
        // per adapter item.
        for (int i = 0; i < dialog.getRecyclerView().getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(dialog, i).findViewById(R.id.item_pin_saved_text_name)).getText().toString());
        }
        return names;
    }

    /** The id of the location whose DetailsActivity the activity started. */
    static int openedLocation(final Activity from) {
        // Polls until the activity has started something, then requires that intent to target
        // DetailsActivity before reading its serialized "location" extra.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        return ((com.mirino.mommily.Model.Location) intent.getSerializableExtra("location")).id;
    }

    @Test
    public void mapListsRecentAndSavedPins() {
        logIn();
        MapActivity map = start(MapActivity.class);
        click(map, R.id.map_btn_recent);
        assertEquals(Arrays.asList("Sunny Side Playground", "Weekend Baby Fair"), pinNames("Recent Pins"));
        // Row 1, Weekend Baby Fair, must open location 19.
        row(waitForDialog("Recent Pins"), 1).performClick();
        assertEquals(19, openedLocation(map));
        waitForDialog("Recent Pins").dismiss();
        click(map, R.id.map_btn_saved);
        assertEquals(Arrays.asList("Fresh Start Changing Room", "Little Steps Baby Store", "Bright Minds Learning Center"),
                pinNames("Saved Pins"));
    }

    @Test
    public void profilePinsOpenDetailsAndTrashDeletesSavedPin() {
        logIn();
        ProfileActivity profile = start(ProfileActivity.class);
        click(profile, R.id.profile_pin_recentpinsText);
        assertEquals(Arrays.asList("Sunny Side Playground", "Weekend Baby Fair"), pinNames("Recent Pins"));
        waitForDialog("Recent Pins").dismiss();

        click(profile, R.id.profile_pin_savedpinsText);
        assertEquals(Arrays.asList("Fresh Start Changing Room", "Little Steps Baby Store", "Bright Minds Learning Center"),
                pinNames("Saved Pins"));
        MaterialDialog saved = waitForDialog("Saved Pins");
        row(saved, 0).performClick();
        assertEquals(7, openedLocation(profile));

        // Trashing row 1 must collapse that row to height 0, show the toast and leave the other
        // two names.
        final View second = row(saved, 1);
        second.findViewById(R.id.item_pin_saved_trash).performClick();
        waitFor(() -> "Successfully deleted pin".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, second.getLayoutParams().height);
        assertEquals(Arrays.asList("Fresh Start Changing Room", "Bright Minds Learning Center"), pinNames("Saved Pins"));
        // Rows shown on scrolling take their holders from the pool; none there is collapsed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView.ViewHolder spare = saved.getRecyclerView().getRecycledViewPool().getRecycledView(0);
        assertTrue(spare == null || spare.itemView.getLayoutParams().height != 0);
        String pins = ConnectionHandler.getSavedPins(app);
        // The trailing comma keeps the check from matching ids such as 10 or 19 that begin with 1.
        assertFalse(pins, pins.contains("\"Id\":1,"));
        // Counts "Id" keys: two entries split on the key give three pieces, so length minus one is
        // 2.
        assertEquals(2, pins.split("\"Id\"").length - 1);
    }

    @Test
    public void leavingTheProfileWhilePinsLoadShowsNoPinDialog() throws Exception {
        logIn();
        // The activity is resumed by setup, the saved pins are requested and background work
        // finished, then the activity is destroyed before the main looper is idled.
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class).setup();
        click(screen.get(), R.id.profile_pin_savedpinsText);
        finishBackgroundWork();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still Loading, so no pin dialog appeared after the screen went
        // away.
        assertEquals("Loading", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    private static int progress(Activity activity, int id) {
        return ((ProgressBar) activity.findViewById(id)).getProgress();
    }

    @Test
    public void profileShowsNameAndBadgeProgress() {
        logIn();
        final ProfileActivity profile = start(ProfileActivity.class);
        assertEquals("Jane Doe", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
        click(profile, R.id.profile_tab_badges);
        // Badge views are looked up only once they exist after the tab click; events, baby needs
        // and playgrounds reach 20 while the other four stay at 0.
        waitFor(() -> profile.findViewById(R.id.badge_events_progress) != null
                && progress(profile, R.id.badge_events_progress) == 20);
        assertEquals(20, progress(profile, R.id.badge_babyneeds_progress));
        assertEquals(20, progress(profile, R.id.badge_playgrounds_progress));
        assertEquals("Baby Needs Explorer", ((TextView) profile.findViewById(R.id.badge_babyneeds_text)).getText().toString());
        for (int id : new int[]{R.id.badge_babychanger_progress, R.id.badge_breastfeeding_progress,
                R.id.badge_earlylearning_progress, R.id.badge_other_progress}) {
            assertEquals(0, progress(profile, id));
        }

        // After a visit to location 7 is recorded, a newly started profile must show the baby
        // changer bar at 20.
        ConnectionHandler.visitLocation(app, 7);
        final ProfileActivity again = start(ProfileActivity.class);
        click(again, R.id.profile_tab_badges);
        waitFor(() -> again.findViewById(R.id.badge_babychanger_progress) != null
                && progress(again, R.id.badge_babychanger_progress) == 20);
    }
}
