/*
 * Turns numeric codes into MaterialDialog popups built on the Context given at construction.
 * showDialog maps a code to a fixed title and message and hands them to buildDialog, except that
 * the no-location and sign-up codes go to their own builders, which add a settings shortcut or a
 * form. The sign-up form checks its fields, then shows a progress dialog while
 * ConnectionHandler.signUp runs on a background thread, and routes the server reply back through
 * showDialog or showErrorDialog. buildPinDialog lists pins through PinListAdapter, with a title
 * and buttons chosen by the list type.
 */
package com.mirino.mommily.Handlers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mirino.mommily.Adapter.PinListAdapter;
import com.mirino.mommily.MapActivity;
import com.mirino.mommily.Model.Pin;
import com.mirino.mommily.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogBuilder{
    /**
     * Button-layout selectors for buildDialog; only posOnly is passed anywhere in this class. They
     * are final and set from constants, so they count as compile-time constants and can be used as
     * case labels.
     */
    private final int posOnly = 0;
    private final int negOnly = 1;
    private final  int bothPosNeg = 2;

    //ERROR SPECIFIC CODES
    public static final int ERROR_LOGIN = 101;
    /**
     * Codes are grouped by their hundreds: 1xx for specific errors, 2xx for dialogs that open a
     * form, 3xx for success messages, and 999 for the generic error.
     */
    public static final int ERROR_LOGIN_CRED = 102;
    public static final int ERROR_LOGIN_MISSING = 103;
    public static final int ERROR_SERVER = 104;
    public static final int ERROR_MISSING_FEATURE = 105;
    public static final int ERROR_NO_LOCATION = 106;
    public static final int ERROR_UNKNOWN_LOCATION = 107;

    //GENERIC ERROR CODE
    public static final int ERROR_GENERIC = 999;

    //SIGN UP DIALOG CODE
    public static final int DIALOG_SIGN_UP = 201;

    //SUCCESS CODES
    public static final int SUCCESS_SUBMIT_PIN = 301;
    public static final int SUCCESS_SIGN_UP = 302;

    /**
     * Used both to build dialogs and to start activities, so it must be able to show a dialog
     * window, such as an Activity.
     */
    private Context mContext;

    public DialogBuilder(Context context){
        mContext = context;
    }

    /**
     * Accepts any code, not only errors. For example, showDialog(302) shows "Sign Up Success" with
     * a single OK button. Unknown codes reach the default branch.
     */
    public void showDialog(int error){
        String title;
        String content;

        switch (error){
            case ERROR_LOGIN:
                title = "Login Error";
                content = "Something went wrong during login. Please try again.";
                buildDialog(content, title, posOnly);
                break;
            case ERROR_LOGIN_CRED:
                title = "Login Error";
                content = "You're email or password seems to be wrong.";
                buildDialog(content, title, posOnly);
                break;
            case ERROR_LOGIN_MISSING:
                title = "Not Logged In";
                content = "You must be logged in to access this feature.";
                buildDialog(content, title, posOnly);
                break;
            case ERROR_SERVER:
                title = "Connection Error";
                content = "Uh-oh! Seems there's a problem with your connection. Please check your settings to make sure" +
                        " you have an internet connection and try again.";
                buildDialog(content, title, posOnly);
                break;
            case ERROR_MISSING_FEATURE:
                title = "Upcoming Feature";
                content = "This feature is currently being developed.";
                buildDialog(content, title, posOnly);
                break;
            case ERROR_UNKNOWN_LOCATION:
                title = "Inaccurate Location";
                content = "We can't show results based on your location. Make sure that your location service is on " +
                        "and you have good GPS connectivity.";
                buildDialog(content, title, posOnly);
                break;
            // Needs its own builder because this dialog carries a button that opens the system
            // location settings.
            case ERROR_NO_LOCATION:
                buildEnableLocationDialog();
                break;
            case SUCCESS_SUBMIT_PIN:
                title = "Submitted Pin";
                content = "Thank you for submitting a pin. We'll be evaluating your submission as soon as possible.";
                buildDialog(content, title, posOnly);
                break;
            case SUCCESS_SIGN_UP:
                title = "Sign Up Success";
                content = "Successfully created your account. You can now login using your credentials.";
                buildDialog(content, title, posOnly);
                break;
            case ERROR_GENERIC:
                title = "Error";
                content = "Oops, something went wrong. We are currently working on it now.";
                buildDialog(content, title, posOnly);
                break;
            // Opens the sign-up form rather than a message; the result of the sign-up later comes
            // back through this same method.
            case DIALOG_SIGN_UP:
                buildSignUpDialog();
                break;
            // Uses the same text as ERROR_GENERIC, so an unlisted code such as 500 still shows a
            // readable dialog instead of nothing.
            default:
                title = "Error";
                content = "Oops, something went wrong. We are currently working on it now.";
                buildDialog(content, title, posOnly);
                break;
        }
    }

    //Displays an error dialog with the given error text appended
    public void showErrorDialog(String error){
        // The raw text is appended as it is; the sign-up flow passes the whole server response
        // string here.
        String title = "Error";
        String content =  "Oops, something went wrong. Error: "+ error;
        buildDialog(content, title, posOnly);
    }

    /**
     * button is a PinListAdapter type, which picks the title and buttons and is also passed to
     * PinListAdapter. SUBMITTED adds a Submit Pin button. Any other value builds the dialog but
     * never shows it.
     */
    public void buildPinDialog(List<Pin> data, int button){
        // The adapter gets the same list type as the dialog, so its rows can differ between saved,
        // recent and submitted pins. No item callback is set.
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(mContext)
                .typeface("Raleway.ttf", "Raleway-Regular.ttf")
                .adapter(new PinListAdapter(mContext, data, button), null);
        switch (button){
            case PinListAdapter.SAVED:
                dialog.title("Saved Pins");
                dialog.negativeText("Close");
                dialog.show();
                break;
            case PinListAdapter.RECENT:
                dialog.title("Recent Pins");
                dialog.negativeText("Close");
                dialog.show();
                break;
            // Only the submitted list adds a positive button, and that button opens MapActivity.
            case PinListAdapter.SUBMITTED:
                dialog.title("Submitted Pins");
                dialog.negativeText("Close");
                dialog.positiveText("Submit Pin");
                dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // No FLAG_ACTIVITY_NEW_TASK is set, which Android requires when mContext
                        // is not an Activity.
                        mContext.startActivity(new Intent(mContext, MapActivity.class));
                    }
                });
                dialog.show();
                break;
        }
    }

    //Builds a simple message dialog; posneg selects which buttons are shown
    private void buildDialog(String content, String title, int posneg){
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(mContext);
        dialog.title(title);
        dialog.content(content);
        dialog.typeface("Raleway.ttf", "Raleway-Regular.ttf");

        // A posneg value outside 0–2 matches no case, so the dialog is still shown but has no
        // buttons.
        switch (posneg){
            case posOnly:
                dialog.positiveText("OK");
                break;
            case negOnly:
                dialog.negativeText("Cancel");
                break;
            case bothPosNeg:
                dialog.positiveText("Ok");
                dialog.negativeText("Cancel");
                break;
        }

        dialog.show();
    }

    /**
     * autoDismiss(false) keeps the form open after Submit, so a failed check can show a warning in
     * place. The dialog closes only through the explicit dismiss once the input passes.
     */
    private void buildSignUpDialog(){
        new MaterialDialog.Builder(mContext)
                .typeface("Raleway.ttf", "Raleway-Regular.ttf")
                .title("Sign Up")
                .customView(R.layout.dialog_signup, false)
                .positiveText("Submit")
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                        // The dialog_signup layout's root view must be a LinearLayout, or this
                        // cast throws ClassCastException.
                        LinearLayout customView = (LinearLayout) dialog.getCustomView();
                        final EditText etFirstName = (EditText)customView.findViewById(R.id.etSignUpFirstName);
                        final EditText etLastName = (EditText)customView.findViewById(R.id.etSignUpLastName);
                        final EditText etEmail = (EditText)customView.findViewById(R.id.etSignUpEmail);
                        final EditText etPassword = (EditText)customView.findViewById(R.id.etSignUpPassword);
                        final EditText etCPassword = (EditText)customView.findViewById(R.id.etSignUpConfirmPassword);
                        final TextView tvWarning = (TextView) customView.findViewById(R.id.tvWarning);

                        final String firstName = etFirstName.getText().toString();
                        final String lastName = etLastName.getText().toString();
                        final String email = etEmail.getText().toString();
                        String password = etPassword.getText().toString();
                        String cPassword = etCPassword.getText().toString();

                        // The empty check comes before the password match. Blank-looking input
                        // such as a single space counts as filled because nothing is trimmed.
                        // Example: all fields filled with passwords "abc" and "abd" skips this
                        // branch and shows the mismatch warning.
                        if(firstName.isEmpty() || lastName.isEmpty() || email.isEmpty() || password.isEmpty() || cPassword.isEmpty()){
                            tvWarning.setText("Missing data. Please fill the form above.");
                            tvWarning.setVisibility(View.VISIBLE);
                        }else if(!password.equals(cPassword)){
                            tvWarning.setText("Passwords does not match. Make sure that your passwords are matching.");
                            tvWarning.setVisibility(View.VISIBLE);
                        }else{
                            // Needed because autoDismiss is off. The form is closed before the
                            // request starts, so its fields can't be submitted twice.
                            dialog.dismiss();

                            // Non-cancelable and indeterminate, this dialog blocks the screen
                            // until onPostExecute dismisses it, whatever the outcome.
                            final MaterialDialog progressDialog =  new MaterialDialog.Builder(mContext)
                                    .title("Sign Up")
                                    .content("Creating your account.")
                                    .progress(true, 0)
                                    .cancelable(false)
                                    .progressIndeterminateStyle(true)
                                    .show();

                            // doInBackground runs off the UI thread for the network call;
                            // onPostExecute runs back on the UI thread, where dialogs may be
                            // shown.
                            AsyncTask<String,Integer,String> cSignUp = new AsyncTask<String, Integer, String>() {
                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                }

                                @Override
                                protected String doInBackground(String... params) {
                                    // The parameter order matches the execute call: first name,
                                    // last name, email, password. The confirmation password is
                                    // never sent.
                                    return ConnectionHandler.signUp(params[0], params[1], params[2], params[3]);
                                }

                                @Override
                                protected void onPostExecute(String s) {
                                    super.onPostExecute(s);
                                    progressDialog.dismiss();
                                    // A null reply gets the generic error dialog, since there is
                                    // no server text to show.
                                    if(s == null){
                                        showDialog(ERROR_GENERIC);
                                    }else{
                                        try {
                                            JSONObject jsonObject = new JSONObject(s);
                                            // getBoolean throws JSONException when "success" is
                                            // missing or not a boolean, so that case shows the raw
                                            // reply just like a non-JSON reply does.
                                            if(jsonObject.getBoolean("success")){
                                                showDialog(SUCCESS_SIGN_UP);
                                            }else{
                                                showErrorDialog(s);
                                            }
                                        } catch (JSONException e) {
                                            Log.e("DialogBuilder.java", e.getMessage());
                                            showErrorDialog(s);
                                        }
                                    }
                                }
                            };

                            // Starts the task with the values read when Submit was pressed; later
                            // edits to the form are not seen.
                            cSignUp.execute(firstName, lastName, email, password);
                        }
                    }
                }).show();
    }

    /**
     * Cancel only closes the dialog, because auto-dismiss is left on. Go To Settings also closes
     * it and opens the system location settings screen.
     */
    private void buildEnableLocationDialog(){
        new MaterialDialog.Builder(mContext)
                .typeface("Raleway.ttf", "Raleway-Regular.ttf")
                .title("Location Disabled")
                .content("Mommily needs your location to be enabled.")
                .positiveText("Go To Settings")
                .negativeText("Cancel")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .show();
    }
}
