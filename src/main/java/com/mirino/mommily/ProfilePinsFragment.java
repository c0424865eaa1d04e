/*
 * Lets the user open three pin lists from the profile: saved, submitted and recently viewed pins.
 * Tapping one of the three text views starts a matching background task. The task shows a blocking
 * loading dialog and fetches a JSON string through ConnectionHandler off the main thread. Back on
 * the main thread, it dismisses the dialog and shows either the parsed pins in a list dialog or a
 * server error. The tasks are kept in fields so onDestroy can cancel them, and each field holds
 * only the most recently started task of its kind.
 */
package com.mirino.mommily;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mirino.mommily.Adapter.PinListAdapter;
import com.mirino.mommily.Handlers.ConnectionHandler;
import com.mirino.mommily.Handlers.DialogBuilder;
import com.mirino.mommily.Model.Pin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProfilePinsFragment extends Fragment {

    /**
     * Argument keys for two optional strings that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    TextView savedPins;
    TextView recentPins;
    TextView submittedPins;

    /**
     * Latest task started by each tap, kept so onDestroy can cancel it; every new tap replaces the
     * reference.
     */
    GetSavedPins getSavedPins;
    GetRecentPins getRecentPins;
    GetSubmittedPins getSubmittedPins;

    /**
     * Android re-creates fragments through this no-argument constructor, so any setup belongs in
     * the newInstance arguments or in lifecycle methods.
     */
    public ProfilePinsFragment() {
        // Required empty public constructor
    }

    public static ProfilePinsFragment newInstance(String param1, String param2) {
        ProfilePinsFragment fragment = new ProfilePinsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) makes AsyncTask skip onPostExecute, so no task builds a dialog on the
        // activity after this fragment has left it.
        if (getSavedPins != null) getSavedPins.cancel(true);
        if (getRecentPins != null) getRecentPins.cancel(true);
        if (getSubmittedPins != null) getSubmittedPins.cancel(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // All three entries come from fragment_profile_pins; each cast assumes the view with that
        // id is a TextView.
        View view = inflater.inflate(R.layout.fragment_profile_pins, container, false);
        recentPins = (TextView)view.findViewById(R.id.profile_pin_recentpinsText);
        savedPins = (TextView)view.findViewById(R.id.profile_pin_savedpinsText);
        submittedPins = (TextView)view.findViewById(R.id.profile_pin_submittedpinsText);
        // Each tap creates a new task because an AsyncTask can be executed only once; execute
        // returns the task itself, hence the cast.
        recentPins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRecentPins = (GetRecentPins) new GetRecentPins().execute();
            }
        });
        savedPins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSavedPins = (GetSavedPins) new GetSavedPins().execute();
            }
        });
        submittedPins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSubmittedPins = (GetSubmittedPins) new GetSubmittedPins().execute();
            }
        });

        return view;
    }

    private class GetSavedPins extends AsyncTask<String, Integer, String> {

        /**
         * Created in onPreExecute on the main thread and dismissed in onPostExecute;
         * cancelable(false) keeps the user from closing it while the request runs.
         */
        MaterialDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(getActivity())
                    .typeface("Raleway.ttf", "Raleway-Regular.ttf")
                    .title("Loading")
                    .content("Please wait. Loading saved pins...")
                    .cancelable(false)
                    .progress(true, 0).show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread; whatever string comes back is passed unchanged to
            // onPostExecute on the main thread.
            return ConnectionHandler.getSavedPins(getActivity());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before any branch, so the loading dialog closes on success, on an empty
            // reply and on a null reply alike.
            progressDialog.dismiss();

            if(s != null)
            {
                System.out.println(s);
                // An empty reply is not treated as an error: the dialog just closes and no list
                // appears.
                if(!s.isEmpty())
                {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass carries the generic List<Pin> type that
                    // Gson needs, since a plain List class would lose the element type at runtime.
                    List<Pin> pins = gson.fromJson(s, new TypeToken<List<Pin>>() {
                    }.getType());
                    // PinListAdapter.SAVED tells the shared pin dialog which kind of list it
                    // shows; the other two tasks differ from this one only in this flag and in the
                    // ConnectionHandler method they call.
                    new DialogBuilder(getActivity()).buildPinDialog(pins, PinListAdapter.SAVED);
                }
            }
            else
            {
                // A null reply opens the shared server-error dialog, and the failure is also
                // written to the log.
                new DialogBuilder(getActivity()).showDialog(DialogBuilder.ERROR_SERVER);
                Log.e("ProfilePinsFragment","Error getting submitted pins");
            }
        }
    }

    /**
     * Same flow as GetSavedPins, but for pins the user submitted. The list is passed as SUBMITTED.
     */
    private class GetSubmittedPins extends AsyncTask<String, Integer, String> {

        MaterialDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(getActivity())
                    .typeface("Raleway.ttf", "Raleway-Regular.ttf")
                    .title("Loading")
                    .content("Please wait. Loading saved pins...")
                    .cancelable(false)
                    .progress(true, 0).show();
        }

        @Override
        protected String doInBackground(String... params) {
            return ConnectionHandler.getSubmittedPins(getActivity());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Dismissed before the reply is checked, for the same reason as in GetSavedPins.
            progressDialog.dismiss();

            if(s != null)
            {
                System.out.println(s);
                if(!s.isEmpty())
                {
                    Gson gson = new Gson();
                    List<Pin> pins = gson.fromJson(s, new TypeToken<List<Pin>>() {
                    }.getType());
                    new DialogBuilder(getActivity()).buildPinDialog(pins, PinListAdapter.SUBMITTED);
                }
            }
            else
            {
                new DialogBuilder(getActivity()).showDialog(DialogBuilder.ERROR_SERVER);
                Log.e("ProfilePinsFragment","Error getting submitted pins");
            }
        }
    }

    /**
     * Same flow as GetSavedPins, but for recently viewed pins. The list is passed as RECENT.
     */
    private class GetRecentPins extends AsyncTask<String, Integer, String> {

        MaterialDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(getActivity())
                    .typeface("Raleway.ttf", "Raleway-Regular.ttf")
                    .title("Loading")
                    .content("Please wait. Loading saved pins...")
                    .cancelable(false)
                    .progress(true, 0).show();
        }

        @Override
        protected String doInBackground(String... params) {
            return ConnectionHandler.getRecentPins(getActivity());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Closing the dialog first keeps it from staying on screen when the reply is empty or
            // null.
            progressDialog.dismiss();

            if(s != null)
            {
                System.out.println(s);
                if(!s.isEmpty())
                {
                    Gson gson = new Gson();
                    List<Pin> pins = gson.fromJson(s, new TypeToken<List<Pin>>() {
                    }.getType());
                    new DialogBuilder(getActivity()).buildPinDialog(pins, PinListAdapter.RECENT);
                }
            }
            else
            {
                new DialogBuilder(getActivity()).showDialog(DialogBuilder.ERROR_SERVER);
                Log.e("ProfilePinsFragment","Error getting submitted pins");
            }
        }
    }
}
