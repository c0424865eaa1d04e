/*
 * Checks that a guest, reached through the login screen's skip or with no session at all, is
 * stopped by the Not Logged In dialog at the details screen's rate and notes controls and at the
 * map's pin buttons; HomeTest reuses assertGated for the drawer. assertGated runs one action,
 * waits for the dialog, dismisses it and asserts no screen was started.
 */
package com.mirino.mommily;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Without a session every login-gated action shows dialog 103 and starts nothing. */
public class GuestGateTest extends AppTestBase {

    private static void assertGated(Activity activity, int id) {
        assertGated(activity, () -> click(activity, id));
    }

    static void assertGated(Activity activity, Runnable action) {
        action.run();
        assertDialog("Not Logged In", "You must be logged in to access this feature.");
        // Dismissing matters because waitForDialog reads the latest dialog, and one left showing
        // would satisfy the next action's check on its own.
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void detailsRateAndNotesNeedALogin() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_skip);
        Activity home = follow(login);
        shadowOf((ListView) home.findViewById(R.id.main_list)).performItemClick(0);
        final Activity category = follow(home);
        waitFor(() -> {
            RecyclerView list = (RecyclerView) category.findViewById(R.id.category_list);
            return list != null && list.getChildCount() > 0;
        });
        ((RecyclerView) category.findViewById(R.id.category_list)).getChildAt(0).performClick();
        Activity details = follow(category);
        assertGated(details, R.id.details_rate_button);
        assertGated(details, R.id.details_notes);
    }

    @Test
    public void mapPinButtonsNeedALogin() {
        final MapActivity map = start(MapActivity.class);
        // The pin buttons are only tried once the map's loading view is gone.
        waitFor(() -> map.findViewById(R.id.map_loading).getVisibility() == View.GONE);
        for (int id : new int[]{R.id.map_btn_recent, R.id.map_btn_saved, R.id.map_btn_submit, R.id.map_categoryfilter_submitpin}) {
            assertGated(map, id);
            assertEquals(View.GONE, map.findViewById(R.id.rl_mapsubmitpin).getVisibility());
        }
    }
}
