/*
 * Shows the services offered at one location. onCreate reads the location id as a string extra and
 * starts GetLocationTask, which fetches that location on a worker thread. On the UI thread, the
 * JSON is parsed with Gson and the location's name becomes the screen title. Its comma-separated
 * category ids are turned into list rows through CategoryHelper. A failed request shows the server
 * error dialog, and onDestroy cancels a task that is still running.
 */
package com.mirino.mommily;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.mirino.mommily.Adapter.MainListAdapter;
import com.mirino.mommily.Handlers.ConnectionHandler;
import com.mirino.mommily.Handlers.DialogBuilder;
import com.mirino.mommily.Handlers.FontHandler;
import com.mirino.mommily.Helper.CategoryHelper;
import com.mirino.mommily.Model.Location;
import com.mirino.mommily.Model.MainListModel;
import com.google.gson.Gson;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists every service (category) of the location whose id arrives as the "id" extra.
 */
public class OtherServicesActivity extends AppCompatActivity {

    Context mContext;
    ListView servicesList;
    String locationId;

    GetLocationTask getLocationTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FontHandler fontHandler = new FontHandler();
        fontHandler.setUpFont();

        setContentView(R.layout.activity_other_services);

        mContext = this;

        // The id arrives as a string and is parsed to an int only inside the task, for the request
        // path.
        locationId = getIntent().getStringExtra("id");
        servicesList = (ListView) findViewById(R.id.other_services_list);

        getLocationTask = new GetLocationTask();
        getLocationTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (getLocationTask != null) {
            // Cancelling stops onPostExecute from setting a title or adapter on a destroyed
            // activity.
            getLocationTask.cancel(true);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private class GetLocationTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread; null here means the request failed or the status was not
            // 2xx.
            return ConnectionHandler.getLocationById(Integer.parseInt(locationId));
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                // An empty body leaves the title and list as they are, with no error dialog.
                if (!s.isEmpty()) {
                    Location location = new Gson().fromJson(s, Location.class);
                    setTitle(location.name);

                    // One row per id in the comma list, with that category's name, icon and
                    // colour.
                    ArrayList<MainListModel> services = new ArrayList<>();
                    // For example, categories "2,5" gives two rows, built from "2" and then "5",
                    // in that order.
                    for (String category : location.categories.split(",")) {
                        services.add(new MainListModel(CategoryHelper.getCategoryString(category),
                                CategoryHelper.getCategoryIcon(category),
                                CategoryHelper.getCategoryColor(category)));
                    }
                    servicesList.setAdapter(new MainListAdapter(mContext, services));
                }
            } else {
                new DialogBuilder(mContext).showDialog(DialogBuilder.ERROR_SERVER);
            }
        }
    }
}
