/*
 * Tests rating and notes on the details screen of location 7, which the @Before step opens after
 * logging in. Each test acts through a dialog or the notes activity, waits for a toast and checks
 * what ConnectionHandler reads back.
 */
package com.mirino.mommily;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mirino.mommily.Handlers.ConnectionHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RateAndNotesTest extends AppTestBase {
    DetailsActivity details;

    @Before
    public void openFreshStartLoggedIn() {
        logIn();
        details = CategoryTest.openDetails(this, 0);
    }

    /**
     * Polls until the newest toast has exactly this text.
     */
    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ratingKeepsOneStarAndIsStoredAsACheckInNearby() throws Exception {
        click(details, R.id.details_rate_button);
        MaterialDialog dialog = waitForDialog("Rate this pin");
        RatingBar stars = dialog.getCustomView().findViewById(R.id.dialog_rating_ratingBar);
        TextView shown = dialog.getCustomView().findViewById(R.id.dialog_rating_text);
        // A zero rating is raised to one star, and the label shows it with one decimal.
        stars.setRating(0f);
        assertEquals(1.0f, stars.getRating(), 0);
        assertEquals("1.0", shown.getText().toString());
        stars.setRating(2.0f);
        // The device is about 80 m from this location, so the rating goes out as a check-in.
        assertTrue(details.isCheckIn);
        // Confirming sends the 2-star rating; the average is then read back from the server.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitForToast("Rating submitted! Thank you for helping us ensure that we always provide you the best information.");
        // The shipped 4.6 counts as one vote: (4.6 + 2) / 2.
        assertEquals(3.3, new JSONObject(ConnectionHandler.getLocationById(7)).getDouble("rating"), 1e-9);
    }

    @Test
    public void noteLoadsReadOnlyAndEditedNoteIsSaved() throws Exception {
        // The note is stored before the screen opens, so it must load into a field that stays
        // disabled until Edit is pressed.
        ConnectionHandler.saveNotes(app, "7", "Bring wipes");
        click(details, R.id.details_notes);
        Activity notes = follow(details);
        assertEquals("Fresh Start Changing Room", notes.getTitle().toString());
        EditText note = notes.findViewById(R.id.notes);
        waitFor(() -> note.getText().toString().equals("Bring wipes"));
        assertFalse(note.isEnabled());
        click(notes, R.id.notes_edit);
        assertTrue(note.isEnabled());
        note.setText("Clean, has a sink");
        // Saving replaces the stored note, read back as the "notes" field for location 7.
        click(notes, R.id.notes_save);
        waitForToast("Note saved!");
        assertEquals("Clean, has a sink", new JSONObject(ConnectionHandler.getNotes(app, "7")).getString("notes"));
    }
}
