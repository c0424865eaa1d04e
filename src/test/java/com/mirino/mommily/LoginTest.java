/*
 * Drives LoginActivity through the helpers inherited from AppTestBase. Each test starts the
 * screen, types the credentials and clicks login, then checks what SessionHandler stored and which
 * dialog or activity follows.
 */
package com.mirino.mommily;

import android.app.Activity;

import com.mirino.mommily.Handlers.SessionHandler;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void storedSessionGoesStraightToHome() {
        // With a session stored before start, the activity must finish at once and hand over to
        // MainActivity without any typing.
        logIn();
        LoginActivity login = start(LoginActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(follow(login) instanceof MainActivity);
    }

    @Test
    public void logInStoresTheSessionAndOpensHome() {
        final LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_email, "jane@example.com");
        type(login, R.id.login_password, "mommily123");
        click(login, R.id.login_button);
        // The login result arrives later than the click, so the test polls until the activity
        // finishes before reading the session.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals(1, SessionHandler.getSession(app));
        assertEquals("Jane Doe", SessionHandler.getUserProfileName(app));
        Activity home = follow(login);
        assertTrue(home instanceof MainActivity);
    }

    @Test
    public void wrongPasswordShowsDialog102() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_email, "jane@example.com");
        type(login, R.id.login_password, "wrong");
        click(login, R.id.login_button);
        assertDialog("Login Error", "You're email or password seems to be wrong.");
        // A rejected password must leave the session at 0.
        assertEquals(0, SessionHandler.getSession(app));
    }

    @Test
    public void noAnswerShowsDialog101() {
        // Stopping the test server first leaves the login request unanswered, which must give the
        // generic error rather than the wrong-password text.
        server.stop();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_email, "jane@example.com");
        type(login, R.id.login_password, "mommily123");
        click(login, R.id.login_button);
        assertDialog("Login Error", "Something went wrong during login. Please try again.");
    }
}
