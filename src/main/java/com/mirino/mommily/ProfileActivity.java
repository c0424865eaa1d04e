/*
 * Runs the profile screen with two tabs that swap fragments in one container. onCreate shows the
 * stored user's name, wires both tab views to one listener, shows the pins tab and starts
 * GetBadgesTask. The task keeps the badges JSON in badgesJson. isBadgesShown tells it whether the
 * visible tab must be rebuilt to pick up the data. Each tab switch replaces the fragment with a
 * fresh instance and recolours the tabs.
 */
package com.mirino.mommily;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.mirino.mommily.Handlers.ConnectionHandler;
import com.mirino.mommily.Handlers.DialogBuilder;
import com.mirino.mommily.Handlers.FontHandler;
import com.mirino.mommily.Handlers.SessionHandler;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The user's name with a "Pins" tab and a "Badges" tab. Pins shows at start; the badges come from
 * the server while it is showing.
 */
public class ProfileActivity extends AppCompatActivity {

    Context mContext;
    TextView tabPins, tabBadges;

    /**
     * Null until GetBadgesTask succeeds; the badges fragment then shows its defaults.
     */
    String badgesJson;
    /**
     * True while the badges tab is the one on screen; each show method sets it.
     */
    boolean isBadgesShown;

    GetBadgesTask getBadgesTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FontHandler fontHandler = new FontHandler();
        fontHandler.setUpFont();

        setContentView(R.layout.activity_profile);

        mContext = this;

        TextView name = (TextView) findViewById(R.id.profile_name);
        name.setText(SessionHandler.getUserProfileName(mContext));

        tabPins = (TextView) findViewById(R.id.profile_tab_pins);
        tabBadges = (TextView) findViewById(R.id.profile_tab_badges);

        View.OnClickListener tabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single listener serves both tabs and tells them apart by view identity.
                if (v == tabPins) {
                    showPinsFragment();
                } else if (v == tabBadges) {
                    showBadgesFragment();
                }
            }
        };

        tabPins.setOnClickListener(tabListener);
        tabBadges.setOnClickListener(tabListener);

        // Pins is shown before the badges request starts, so the screen has content while it
        // waits.
        showPinsFragment();

        getBadgesTask = new GetBadgesTask();
        getBadgesTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (getBadgesTask != null) {
            getBadgesTask.cancel(true);
        }
    }

    private void showPinsFragment() {
        isBadgesShown = false;
        selectTab(tabPins, tabBadges);
        // A new fragment each time, so tapping the selected tab again reloads it with a fade.
        showFragment(ProfilePinsFragment.newInstance(null, null));
    }

    private void showBadgesFragment() {
        isBadgesShown = true;
        selectTab(tabBadges, tabPins);
        // ProfileBadgesFragment reads "badgesJson" from its arguments without a check, so it is
        // always put, even when null.
        ProfileBadgesFragment fragment = ProfileBadgesFragment.newInstance(null, null);
        // Copies badgesJson as it is now, so a reply that arrives later needs a new fragment to be
        // seen.
        fragment.getArguments().putString("badgesJson", badgesJson);
        showFragment(fragment);
    }

    private void selectTab(TextView selected, TextView other) {
        selected.setBackgroundColor(ContextCompat.getColor(mContext, R.color.mommily_violet));
        other.setBackgroundColor(ContextCompat.getColor(mContext, R.color.mommily_blue));
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // The fade animators run on every replace, including the first one from onCreate.
        fragmentTransaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
        fragmentTransaction.replace(R.id.profile_fragment, fragment);
        // commit is asynchronous; the replace happens on a later pass of the main thread.
        fragmentTransaction.commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private class GetBadgesTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The Context supplies the logged-in user id, 0 when logged out.
            return ConnectionHandler.getBadges(mContext);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                badgesJson = s;
                // A badges tab opened before the reply arrived is rebuilt with the badges.
                if (isBadgesShown) {
                    showBadgesFragment();
                }
            } else {
                // On failure badgesJson stays null, so the badges tab keeps showing its defaults.
                new DialogBuilder(mContext).showDialog(DialogBuilder.ERROR_SERVER);
            }
        }
    }
}
