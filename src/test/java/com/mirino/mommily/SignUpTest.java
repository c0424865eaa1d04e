/*
 * Tests the sign-up dialog opened from LoginActivity: a valid form creates an account that can log
 * in, a repeated email is refused, an incomplete or mismatched form warns inside the dialog, and
 * an unanswered request shows a generic error. submit fills the five fields in order and presses
 * the positive button; logsIn checks an account directly through ConnectionHandler.login.
 */
package com.mirino.mommily;

import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mirino.mommily.Handlers.ConnectionHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SignUpTest extends AppTestBase {

    private MaterialDialog openForm() {
        click(start(LoginActivity.class), R.id.login_signup);
        return waitForDialog("Sign Up");
    }

    /**
     * fields needs one value per id in order: first name, last name, email, password,
     * confirmation; fewer than five throws ArrayIndexOutOfBoundsException and extras are ignored.
     */
    private static void submit(MaterialDialog form, String... fields) {
        int[] ids = {R.id.etSignUpFirstName, R.id.etSignUpLastName, R.id.etSignUpEmail,
                R.id.etSignUpPassword, R.id.etSignUpConfirmPassword};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) form.getCustomView().findViewById(ids[i])).setText(fields[i]);
        }
        form.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static boolean logsIn(String email, String password) throws Exception {
        return new JSONObject(ConnectionHandler.login(email, password)).getBoolean("success");
    }

    @Test
    public void signUpCreatesAnAccountOnceAndItLogsIn() throws Exception {
        MaterialDialog form = openForm();
        submit(form, "Ann", "Lee", "ann@example.com", "secret1", "secret1");
        assertFalse(form.isShowing());
        assertDialog("Sign Up Success", "Successfully created your account. You can now login using your credentials.");
        JSONObject reply = new JSONObject(ConnectionHandler.login("ann@example.com", "secret1"));
        assertTrue(reply.getBoolean("success"));
        assertEquals("Ann Lee", reply.getString("fullName"));

        submit(openForm(), "Ann", "Other", "ann@example.com", "other22", "other22");
        // The refusal embeds the server's raw JSON reply, and the first password must keep working
        // while the second never logs in.
        assertDialog("Error", "Oops, something went wrong. Error: "
                + "{\"success\":false,\"message\":\"An account with this email already exists.\"}");
        assertTrue(logsIn("ann@example.com", "secret1"));
        assertFalse(logsIn("ann@example.com", "other22"));
    }

    @Test
    public void incompleteOrMismatchedFormWarnsAndSendsNothing() throws Exception {
        MaterialDialog form = openForm();
        TextView warning = (TextView) form.getCustomView().findViewById(R.id.tvWarning);
        submit(form, "Ann", "", "ann@example.com", "secret1", "secret1");
        assertEquals("Missing data. Please fill the form above.", warning.getText().toString());
        assertTrue(warning.isShown());
        submit(form, "Ann", "Lee", "ann@example.com", "secret1", "secret2");
        assertEquals("Passwords does not match. Make sure that your passwords are matching.", warning.getText().toString());
        // The form stays open with no dialog shown after it, and neither password logs in, so no
        // account was created.
        assertTrue(form.isShowing());
        assertSame(form, ShadowDialog.getLatestDialog());
        assertFalse(logsIn("ann@example.com", "secret1"));
        assertFalse(logsIn("ann@example.com", "secret2"));
    }

    @Test
    public void noAnswerShowsGenericError() {
        MaterialDialog form = openForm();
        // The server stops only after the form is open, so just the sign-up request goes
        // unanswered.
        server.stop();
        submit(form, "Ann", "Lee", "ann@example.com", "secret1", "secret1");
        assertDialog("Error", "Oops, something went wrong. We are currently working on it now.");
    }
}
