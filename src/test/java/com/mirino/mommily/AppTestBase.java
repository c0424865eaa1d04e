package com.mirino.mommily;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.internal.FacebookInitProvider;
import com.mirino.mommily.Handlers.ConnectionHandler;
import com.mirino.mommily.Handlers.SessionHandler;
import com.mirino.mommily.stubserver.ApiServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as a device would: the API server replacement on the port the
 * app's setting names, the manifest's FacebookInitProvider, the permissions granted and a device
 * location at the data's reference point.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final double LATITUDE = 14.5547, LONGITUDE = 121.0244;

    protected ApiServer server;
    private HttpServer errorPage;
    protected Application app;

    @Before
    public void startHost() {
        server = ApiServer.start(URI.create(ConnectionHandler.BASE_URL).getPort());
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        app = RuntimeEnvironment.getApplication();
        // INTERNET is granted at install on a device; the Facebook SDK checks it.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LATITUDE);
        here.setLongitude(LONGITUDE);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    @After
    public void stopServer() {
        server.stop();
        if (errorPage != null) {
            errorPage.stop(0);
        }
    }

    /** In the API server's place, a server that answers every request with a 200 error page. */
    void serveErrorPage() throws IOException {
        server.stop();
        errorPage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                URI.create(ConnectionHandler.BASE_URL).getPort()), 0);
        errorPage.createContext("/", exchange -> {
            byte[] page = "<html><body>Service unavailable</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        errorPage.start();
    }

    /** Waits until the AsyncTasks started so far have done their background work; results wait on the main looper. */
    static void finishBackgroundWork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(15, TimeUnit.SECONDS));
    }

    /** Logs in as the data's account, as the login screen does on success. */
    void logIn() {
        SessionHandler.setSession(app, 1, "Jane Doe");
    }

    <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(app, activity));
    }

    /** Starts the activity that the given one started last, with its intent. */
    Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, letting the app's AsyncTasks finish, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a shown MaterialDialog with the given title, and returns it. */
    static MaterialDialog waitForDialog(final String title) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof MaterialDialog && dialog.isShowing()
                        && title.equals(((MaterialDialog) dialog).getTitleView().getText().toString());
            }
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void assertDialog(String title, String content) {
        assertEquals(content, waitForDialog(title).getContentView().getText().toString());
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
