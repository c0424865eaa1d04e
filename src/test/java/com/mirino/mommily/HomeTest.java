/*
 * Covers the home screen's ad slider, intro video, category list and navigation drawer, reached
 * the way the app reaches it through home(). Helpers read the slider's real adapter behind the
 * infinite pager, tap drawer rows, pop and check the intents the screen starts, install packages
 * so the social rows open their apps, and read which resource an icon came from. Tests run as a
 * guest unless they call logIn, and some stop the server or put the error page in its place.
 */
package com.mirino.mommily;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.mirino.mommily.Handlers.ConnectionHandler;
import com.mirino.mommily.Handlers.SessionHandler;
import com.mirino.mommily.Helper.CategoryHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /** The home screen as the app reaches it: stored session, else the login screen's skip. */
    private MainActivity home() {
        LoginActivity login = start(LoginActivity.class);
        // With a stored session the login screen goes on to home by itself; only a guest needs the
        // skip button.
        if (SessionHandler.getSession(app) == 0) {
            click(login, R.id.login_skip);
        }
        return (MainActivity) follow(login);
    }

    private static SliderAdapter slides(MainActivity home) {
        ViewPagerEx pager = (ViewPagerEx) home.findViewById(R.id.daimajia_slider_viewpager);
        // The infinite pager wraps the slider's adapter, whose count is the number of distinct
        // slides.
        return ((InfinitePagerAdapter) pager.getAdapter()).getRealAdapter();
    }

    private static void drawer(MainActivity home, int position) {
        // Clicking by position runs the drawer list's item click listener.
        shadowOf((ListView) home.findViewById(R.id.navigation_drawer_list)).performItemClick(position);
    }

    private static Intent started(MainActivity home, Class<?> activity) {
        // Pops the next started intent and fails unless it targets the given activity.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String viewed(MainActivity home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registering the package makes it visible to the package manager, which decides whether
        // the social drawer rows open an app link or a web page.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static int icon(ImageView view) {
        // The volume icon is swapped between two drawables, so its source resource id tells which
        // is showing.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void guestDrawerProfileAndLogOutShowDialog103() {
        MainActivity home = home();
        // Positions 0 and 6 are the profile and log out rows, the drawer's two gated rows.
        for (int position : new int[]{0, 6}) {
            GuestGateTest.assertGated(home, () -> drawer(home, position));
        }
    }

    @Test
    public void sliderAddsTheServersAdsAndATapOpensThatAd() {
        MainActivity home = home();
        final SliderAdapter slides = slides(home);
        // Five slides are the two bundled ones plus the server's three ads; no dialog means the
        // ads load succeeded.
        waitFor(() -> slides.getCount() == 5);
        assertNull(ShadowDialog.getLatestDialog());
        // Slide 3 is the server's second ad, so its image is orange.png and a tap starts the ad
        // screen with id 2.
        assertTrue(slides.getSliderView(3).getUrl().endsWith("images/orange.png"));
        slides.getSliderView(3).getView().performClick();
        assertEquals(2, started(home, AdvertisementActivity.class).getIntExtra("id", 0));
    }

    @Test
    public void noAdsAnswerShowsDialog104AndAnAnswerThatIsNoListKeepsTwoSlides() throws Exception {
        server.stop();
        MainActivity home = home();
        assertDialog("Connection Error", "Uh-oh! Seems there's a problem with your connection. Please check your settings"
                + " to make sure you have an internet connection and try again.");
        // The two bundled slides remain when the ads cannot be fetched.
        assertEquals(2, slides(home).getCount());

        serveErrorPage();
        // A second home screen is built against the error page, whose 200 answer is not a list of
        // ads.
        MainActivity again = home();
        // Draining the executor and then the looper lets the ads request finish and its result
        // reach the slider before counting.
        finishBackgroundWork();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, slides(again).getCount());
    }

    @Test
    public void sliderCyclesAgainWhenTheHomeScreenReturns() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = screen.get();
        waitFor(() -> slides(home).getCount() == 5);
        // A 500 ms duration shortens the wait for the slider to move on.
        home.sliderShow.setDuration(500);
        // The full pause, stop, restart, resume cycle checks that cycling starts again on return.
        screen.pause().stop().restart().resume();
        int shown = home.sliderShow.getCurrentPosition();
        // Polls the looper until the current slide changes, which only a running cycle does.
        waitFor(() -> home.sliderShow.getCurrentPosition() != shown);
    }

    @Test
    public void introVideoPlaysMutedAndVolumeIconToggles() {
        MainActivity home = home();
        VideoView video = (VideoView) home.findViewById(R.id.main_video_view);
        ImageView volume = (ImageView) home.findViewById(R.id.main_video_volume_control);
        // The video plays from the app's raw resource, addressed by its resource URI and
        // R.raw.mommily_vid's id.
        assertEquals("android.resource://com.mirino.mommily/" + R.raw.mommily_vid, shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // A tap before the player is prepared leaves the muted icon showing.
        volume.performClick();
        assertEquals(R.drawable.ic_contextual_no_volume, icon(volume));

        MediaPlayer player = new MediaPlayer();
        player.setVolume(1, 1);
        // onPrepared is called by hand with a real MediaPlayer at full volume, so muting on
        // prepare shows as a left volume of 0.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        assertEquals(R.drawable.ic_contextual_no_volume, icon(volume));
        // Each tap flips the player between volume 1 and 0 and swaps the icon to match.
        volume.performClick();
        assertEquals(1f, shadowOf(player).getRightVolume(), 0);
        assertEquals(R.drawable.ic_contextual_volume, icon(volume));
        volume.performClick();
        assertEquals(0f, shadowOf(player).getRightVolume(), 0);
        assertEquals(R.drawable.ic_contextual_no_volume, icon(volume));

        // Completion hides the video and its volume control; tapping slide 1 shows both again and
        // restarts playback.
        shadowOf(video).getOnCompletionListener().onCompletion(player);
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.GONE, volume.getVisibility());
        slides(home).getSliderView(1).getView().performClick();
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.VISIBLE, volume.getVisibility());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void categoryRowStoresItsCategoryAndOpensCategoryScreen() {
        MainActivity home = home();
        ListView list = (ListView) home.findViewById(R.id.main_list);
        // Seven rows, each tap storing its category in the session and starting the category
        // screen.
        for (int row = 0; row < 7; row++) {
            shadowOf(list).performItemClick(row);
            started(home, CategoryActivity.class);
            // The label is taken from a view the adapter builds for the row, and must equal the
            // name CategoryHelper gives the stored category code.
            TextView label = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.list_main_text);
            assertEquals(label.getText().toString(), CategoryHelper.getCategoryString(SessionHandler.getCategory(app)));
            if (row == 0) {
                // The first row's code is "3", the value CategoryTest sets directly.
                assertEquals("3", SessionHandler.getCategory(app));
            }
        }
    }

    @Test
    public void drawerOpensAboutContactAndSocialPages() {
        MainActivity home = home();
        final DrawerLayout layout = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        final View panel = home.findViewById(R.id.navigation_drawer);
        // Opened without animation, so the drawer is open at once.
        layout.openDrawer(panel, false);
        assertTrue(layout.isDrawerOpen(panel));
        drawer(home, 1);
        // Advancing the looper clock and computing the scroll lets the drawer's close animation
        // run, so waitFor can see the drawer closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout.computeScroll();
        waitFor(() -> !layout.isDrawerOpen(panel));
        // The about screen's text sits in the second child of its content view's first child.
        ViewGroup about = (ViewGroup) ((ViewGroup) follow(home).findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) about.getChildAt(1)).getText().toString().startsWith("Mommily guides parents to what they need"));

        drawer(home, 2);
        MaterialDialog contact = waitForDialog("Contact Mommily");
        contact.getInputEditText().setText("Great app");
        // The positive button sends the feedback and the screen confirms with a toast.
        contact.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Thank you for your feedback. We'll keep in touch!", ShadowToast.getTextOfLatestToast());

        drawer(home, 3);
        // Without the social apps installed the rows open web pages; the Facebook page comes from
        // ConnectionHandler.FACEBOOK_URL.
        assertEquals(ConnectionHandler.FACEBOOK_URL, viewed(home));
        drawer(home, 4);
        assertEquals("https://twitter.com/exampleprofile", viewed(home));
        drawer(home, 5);
        assertEquals("https://www.instagram.com/exampleprofile/", viewed(home));
    }

    @Test
    public void likeAndFollowOpenTheInstalledApps() {
        install("com.facebook.katana");
        install("com.twitter.android");
        MainActivity home = home();
        drawer(home, 3);
        // With the Facebook and Twitter apps installed, the rows open app links instead of web
        // pages.
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/exampleprofile", viewed(home));
        drawer(home, 4);
        assertEquals("twitter://user?user_id=1234567890", viewed(home));
    }

    @Test
    public void loggedInDrawerOpensProfileAndLogsOut() {
        logIn();
        MainActivity home = home();
        drawer(home, 0);
        started(home, ProfileActivity.class);
        drawer(home, 6);
        // Confirming Log out resets the session to 0, starts the login screen and finishes home.
        waitForDialog("Log out").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, SessionHandler.getSession(app));
        started(home, LoginActivity.class);
        assertTrue(home.isFinishing());
    }
}
