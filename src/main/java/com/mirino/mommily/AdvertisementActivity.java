/*
 * Displays one advertisement's image. onCreate reads the wanted ad Id, then starts GetAdsTask,
 * which fetches the whole ad list off the main thread. Back on the UI thread, it loads the image
 * of the first ad whose Id matches into the image view with Picasso. A failed request shows the
 * server error dialog instead. The task is kept in a field so onDestroy can cancel it once the
 * screen is gone.
 */
package com.mirino.mommily;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.mirino.mommily.Handlers.ConnectionHandler;
import com.mirino.mommily.Handlers.DialogBuilder;
import com.mirino.mommily.Handlers.FontHandler;
import com.mirino.mommily.Model.Advertisement;
import com.squareup.picasso.Picasso;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the image of the ad whose Id arrives as the "id" extra. The "locationId" extra that
 * DetailsActivity adds is not needed here.
 */
public class AdvertisementActivity extends AppCompatActivity {

    Context mContext;
    ImageView imageView;
    int adId;

    GetAdsTask getAdsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FontHandler fontHandler = new FontHandler();
        fontHandler.setUpFont();

        setContentView(R.layout.activity_advertisement);

        mContext = this;

        // Without an "id" extra, adId is 0.
        adId = getIntent().getIntExtra("id", 0);
        imageView = (ImageView) findViewById(R.id.advertisement_image);

        getAdsTask = new GetAdsTask();
        getAdsTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (getAdsTask != null) {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no image load
            // or dialog runs against a destroyed activity.
            getAdsTask.cancel(true);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private class GetAdsTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs on a worker thread; a null result means the request failed or the server
            // answered with a non-2xx status.
            return ConnectionHandler.getAds();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                List<Advertisement> advertisements = Advertisement.listFrom(s);

                // An Id not in the list (such as the bundled fallback ads' 0), or a reply that is
                // no ad list, leaves the image empty.
                if (advertisements != null) {
                    for (Advertisement ad : advertisements) {
                        if (ad.Id == adId) {
                            Picasso.with(mContext).load(ad.ImageUrl).into(imageView);
                            // Only the first ad with a matching Id is loaded; later matches are
                            // ignored.
                            break;
                        }
                    }
                }
            } else {
                new DialogBuilder(mContext).showDialog(DialogBuilder.ERROR_SERVER);
            }
        }
    }
}
