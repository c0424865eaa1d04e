/*
 * Home screen with a navigation drawer, an image slider, a category list and a bundled intro video
 * that starts muted. Tapping a list row stores a category in the session and opens
 * CategoryActivity. Drawer items open the profile, the about page, a contact dialog, social pages
 * or a logout dialog, and profile and logout require a session. GetAdsTask fetches ads in the
 * background and appends one slide per ad, and each slide opens AdvertisementActivity with that
 * ad's id. The video's MediaPlayer is captured once it is prepared, and muteControl, mute and
 * unMute share it with the isMuted flag and the volume icon.
 */
package com.mirino.mommily;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mirino.mommily.Adapter.MainListAdapter;
import com.mirino.mommily.Handlers.ConnectionHandler;
import com.mirino.mommily.Handlers.DialogBuilder;
import com.mirino.mommily.Handlers.FontHandler;
import com.mirino.mommily.Handlers.SessionHandler;
import com.mirino.mommily.Helper.CategoryHelper;
import com.mirino.mommily.Model.Advertisement;
import com.mirino.mommily.Model.MainListModel;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private Context mContext;

    /**
     * Drawer fragment taken from the layout; its item selections come back through
     * onNavigationDrawerItemSelected.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    private CharSequence mTitle;

    SliderLayout sliderShow;
    VideoView videoView;

    ImageView volumeControl;

    /**
     * True while the volume is zero. Only mute and unMute change it, so it always agrees with the
     * icon they set.
     */
    boolean isMuted;
    /**
     * Stays null until the video is prepared. muteControl checks it, so taps before that point do
     * nothing.
     */
    MediaPlayer mediaPlayer;

    GetAdsTask getAdsTask;

    @Override
    protected void onStop() {
        // The slider stops cycling before the activity stops; onStart starts it again.
        sliderShow.stopAutoCycle();
        super.onStop();
    }

    @Override
    protected void onStart() {
        sliderShow.startAutoCycle();
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FontHandler fontHandler = new FontHandler();
        fontHandler.setUpFont();

        setContentView(R.layout.activity_main);

        // The action bar is hidden here, yet restoreActionBar still sets its icons in
        // onPostCreate.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        mContext = this;

        // Starts true to match the mute() call that follows preparation.
        isMuted = true;

        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        sliderShow = (SliderLayout) findViewById(R.id.homeSlider);

        // The rows come from generateData, and the click switch below depends on their order.
        MainListAdapter mainListAdapter = new MainListAdapter(this, generateData());
        ListView mainList = (ListView) findViewById(R.id.main_list);
        mainList.setAdapter(mainListAdapter);

        mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Maps list positions to category ids, following the row order in generateData,
                // for example row 0 to baby changing. Reordering generateData needs this
                // switch changed with it. Any other position leaves category null and does
                // nothing.
                String category = null;

                switch (position) {
                    case 0:
                        category = CategoryHelper.CATEGORY_BABY_CHANGING;
                        break;
                    case 1:
                        category = CategoryHelper.CATEGORY_BABY_NEEDS;
                        break;
                    case 2:
                        category = CategoryHelper.CATEGORY_BREASTFEEDING;
                        break;
                    case 3:
                        category = CategoryHelper.CATEGORY_EARLY_LEARNING;
                        break;
                    case 4:
                        category = CategoryHelper.CATEGORY_EVENTS;
                        break;
                    case 5:
                        category = CategoryHelper.CATEGORY_PLAYGROUNDS;
                        break;
                    case 6:
                        category = CategoryHelper.CATEGORY_OTHER_LIFESTYLE;
                        break;
                }

                if (category != null) {
                    SessionHandler.setCategory(mContext, category);
                    Intent intent = new Intent(getApplicationContext(), CategoryActivity.class);
                    startActivity(intent);
                }
            }
        });

        final DefaultSliderView pickUpBaby = new DefaultSliderView(mContext);

        pickUpBaby
                .image(R.drawable.pickupbaby)
                .setScaleType(BaseSliderView.ScaleType.CenterInside);

        DefaultSliderView mommilySlider = new DefaultSliderView(mContext);

        mommilySlider
                .image(R.drawable.img_main_logo)
                .setScaleType(BaseSliderView.ScaleType.CenterInside);

        // Tapping this slide shows the video and its volume control and starts playback. The
        // completion listener hides both again.
        pickUpBaby.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
            @Override
            public void onSliderClick(BaseSliderView baseSliderView) {
                videoView.setVisibility(View.VISIBLE);
                volumeControl.setVisibility(View.VISIBLE);
                videoView.start();
            }
        });

        // The logo slide is added first and the video slide second. Ad slides from GetAdsTask are
        // appended after them, and the task then jumps back to position 0.
        sliderShow.addSlider(mommilySlider);
        sliderShow.addSlider(pickUpBaby);
        // Each slide shows for 7000 ms before the slider moves on.
        sliderShow.setDuration(7000);
        sliderShow.setCustomIndicator((PagerIndicator) findViewById(R.id.custom_indicator));

        // The task starts before videoView and volumeControl are looked up. This is harmless
        // because its results arrive on the main thread after onCreate returns, and the slide
        // listeners read those fields only when tapped.
        getAdsTask = new GetAdsTask();
        getAdsTask.execute();

        videoView = (VideoView) findViewById(R.id.main_video_view);
        // An android.resource URI built from the package name and the raw resource id points the
        // VideoView at the video bundled in the app.
        String path = "android.resource://" + getPackageName() + "/" + R.raw.mommily_vid;

        videoView.setVideoURI(Uri.parse(path));
        videoView.start();

        volumeControl = (ImageView) findViewById(R.id.main_video_volume_control);

        // The MediaPlayer is reachable only through this callback. It is kept for later volume
        // changes and muted at once, so playback starts silent.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                mute();
            }
        });

        volumeControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                muteControl((ImageView) view);
            }
        });

        // When the video ends it is stopped and hidden together with its volume control; tapping
        // the video slide shows them again.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.stopPlayback();
                videoView.setVisibility(View.GONE);
                volumeControl.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Switches to the other state according to isMuted. It does nothing before the player is
     * prepared, which also keeps mute and unMute from seeing a null player.
     */
    private void muteControl(ImageView volumeControl) {
        if (mediaPlayer != null) {
            if (isMuted) {
                unMute();
            } else {
                mute();
            }
        }
    }

    private void unMute() {
        final int maxVolume = 100;
        // log(1) is 0, so the volume ends up at full
        float log1 = (float) (Math.log(1) / Math.log(maxVolume));
        // setVolume takes a scale from 0 to 1 for the left and right channels, so 1 - 0 gives full
        // volume on both.
        mediaPlayer.setVolume(1 - log1, 1 - log1);

        // The icon and the flag change together with the volume, so the next tap mutes again.
        volumeControl.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_contextual_volume));
        isMuted = false;
    }

    private void mute() {
        final int maxVolume = 100;
        // log(max) / log(max) is 1, so the volume ends up at zero
        float log1 = (float) (Math.log(maxVolume) / Math.log(maxVolume));

        // 1 - 1 gives a scale of 0 on both channels.
        mediaPlayer.setVolume(1 - log1, 1 - log1);

        volumeControl.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_contextual_no_volume));
        isMuted = true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        restoreActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes each time the activity comes back to the foreground, matching the pause
        // in onPause.
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling keeps onPostExecute from adding slides or showing a dialog after the activity
        // is gone.
        if (getAdsTask != null) {
            getAdsTask.cancel(true);
        }
    }

    /**
     * Each row holds a title, an icon drawable and a colour resource. Row i must match case i of
     * the list click switch: for example, row 4, Events, maps to CATEGORY_EVENTS.
     */
    private ArrayList<MainListModel> generateData() {
        ArrayList<MainListModel> mainListModels = new ArrayList<>();
        mainListModels.add(new MainListModel("Baby Changing Stations", R.drawable.ic_contextual_babychanging_color, R.color.mommily_babychanging));
        mainListModels.add(new MainListModel("Baby Needs Stores", R.drawable.ic_contextual_babyneeds_color, R.color.mommily_babyneeds));
        mainListModels.add(new MainListModel("Breastfeeding Stations", R.drawable.ic_contextual_breastfeeding_color, R.color.mommily_breastfeeding));
        mainListModels.add(new MainListModel("Early Learning Centers", R.drawable.ic_contextual_earlylearning_color, R.color.mommily_earlylearning));
        mainListModels.add(new MainListModel("Events", R.drawable.ic_contextual_events_color, R.color.mommily_events));
        mainListModels.add(new MainListModel("Playgrounds", R.drawable.ic_contextual_playgrounds_color, R.color.mommily_playgrounds));
        mainListModels.add(new MainListModel("Other Lifestyle Needs", R.drawable.ic_contextual_other_color, R.color.mommily_otherlifestyle));

        return mainListModels;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(context));

        // MultiDex is installed as soon as the base context is attached, so classes in secondary
        // dex files can be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Positions other than 0 to 6 match no case and do nothing. A session value of 0 is
        // treated as not logged in, and it blocks the profile and logout items.
        DialogBuilder dialogBuilder = new DialogBuilder(mContext);

        Intent intent;
        switch (position) {
            case 0:
                if (SessionHandler.getSession(mContext) == 0) {
                    dialogBuilder.showDialog(DialogBuilder.ERROR_LOGIN_MISSING);

                    return;
                }

                intent = new Intent(mContext, ProfileActivity.class);
                startActivity(intent);
                break;
            case 1:
                intent = new Intent(mContext, AboutActivity.class);
                startActivity(intent);
                break;
            case 2:
                // Submitting the contact dialog calls the input callback, which shows a thank-you
                // toast.
                new MaterialDialog.Builder(this)
                        .typeface("Raleway.ttf", "Raleway-Regular.ttf")
                        .title("Contact Mommily")
                        .content("We'd love to hear from you and answer any questions you have.")
                        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                        .positiveText("Submit")
                        .input("Your message", null, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                Toast.makeText(MainActivity.this, "Thank you for your feedback. We'll keep in touch!", Toast.LENGTH_LONG).show();
                            }
                        })
                        .show();
                break;
            case 3:
                intent = new Intent(Intent.ACTION_VIEW);
                // The page address comes from ConnectionHandler; the intent opens it with whatever
                // app handles that URI.
                String facebookUrl = ConnectionHandler.getFacebookPageURL(mContext);
                intent.setData(Uri.parse(facebookUrl));
                startActivity(intent);
                break;
            case 4:
                try {
                    // getPackageInfo throws when the Twitter app is not installed. The catch then
                    // falls back to the web profile address, so the intent is always set before
                    // startActivity.
                    getPackageManager().getPackageInfo("com.twitter.android", 0);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=1234567890"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleprofile"));
                }

                startActivity(intent);
                break;
            case 5:
                String url = "https://www.instagram.com/exampleprofile/";
                Uri uri = Uri.parse(url);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                // setPackage limits the intent to the Instagram app. If that app is missing,
                // startActivity throws ActivityNotFoundException and the same URL is opened
                // without a package, by any handler such as a browser.
                intent.setPackage("com.instagram.android");

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                break;
            case 6:
                if (SessionHandler.getSession(mContext) == 0) {
                    dialogBuilder.showDialog(DialogBuilder.ERROR_LOGIN_MISSING);

                    return;
                }

                new MaterialDialog.Builder(mContext)
                        .typeface("Raleway.ttf", "Raleway-Regular.ttf")
                        .title("Log out")
                        .content("Do you want to log out?")
                        .positiveText("Yes")
                        .negativeText("No")
                        .typeface("Raleway.ttf", "Raleway-Regular.ttf")
                        .positiveColor(ContextCompat.getColor(mContext, R.color.mommily_blue))
                        .negativeColor(ContextCompat.getColor(mContext, R.color.mommily_violet))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // On Yes, this logs out of the Facebook login and deletes the
                                // stored session. It then opens LoginActivity and finishes, so
                                // pressing back does not return to the home screen.
                                LoginManager.getInstance().logOut();

                                SessionHandler.deleteSession(mContext);

                                startActivity(new Intent(mContext, LoginActivity.class));
                                finish();

                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * Called from onPostCreate. It replaces the title with the app icon and sets the drawer image
     * as the home indicator.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setIcon(R.drawable.ic_action_mommily);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer_mommily);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private class GetAdsTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return ConnectionHandler.getAds();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                // Advertisement.listFrom turns the JSON reply into ads, each giving an ImageUrl
                // for its slide and an Id for the detail screen.
                List<Advertisement> advertisements = Advertisement.listFrom(s);
                // A reply that is no ad list, such as an error page, adds no slides.
                if (advertisements == null) {
                    advertisements = new ArrayList<>();
                }

                for (final Advertisement advertisement : advertisements) {
                    DefaultSliderView defaultSliderView = new DefaultSliderView(mContext);
                    defaultSliderView.image(advertisement.ImageUrl).setScaleType(BaseSliderView.ScaleType.CenterInside);
                    // Each listener captures its own final ad, so every slide opens its own id.
                    defaultSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView baseSliderView) {
                            Intent intent = new Intent(mContext, AdvertisementActivity.class);
                            intent.putExtra("id", advertisement.Id);
                            startActivity(intent);
                        }
                    });

                    sliderShow.addSlider(defaultSliderView);
                }

                // Returns the slider to the first slide once the ad slides have been appended.
                sliderShow.setCurrentPosition(0);
            } else {
                // A null reply means the server could not be reached, so a server error dialog is
                // shown instead of adding slides.
                DialogBuilder dialogBuilder = new DialogBuilder(mContext);
                dialogBuilder.showDialog(DialogBuilder.ERROR_SERVER);
            }
        }
    }
}
