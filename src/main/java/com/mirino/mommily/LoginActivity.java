/*
 * Entry screen that chooses between the home screen and logging in. onCreate checks the stored
 * session first and, when a user id is present, opens MainActivity without inflating any layout.
 * Otherwise the login button starts LoginTask with the typed email and password. The task shows a
 * blocking progress dialog and posts the credentials through ConnectionHandler on a worker thread.
 * On a success reply it stores the returned id and full name with SessionHandler before moving on.
 * Sign-up goes through a dialog, and skip enters the app with no session.
 */
package com.mirino.mommily;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mirino.mommily.Handlers.ConnectionHandler;
import com.mirino.mommily.Handlers.DialogBuilder;
import com.mirino.mommily.Handlers.FontHandler;
import com.mirino.mommily.Handlers.SessionHandler;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Launcher. A stored session skips straight to the home screen; otherwise the user logs in, signs
 * up or continues without an account.
 */
public class LoginActivity extends AppCompatActivity {

    Context mContext;
    EditText etEmail, etPassword;

    LoginTask loginTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FontHandler fontHandler = new FontHandler();
        fontHandler.setUpFont();

        mContext = this;

        // 0 stands for no session, which is also the user value ConnectionHandler sends when
        // logged out.
        if (SessionHandler.getSession(this) != 0) {
            goToMain();
            // Returning here keeps the layout and listeners from being set up for a screen that is
            // already finishing.
            return;
        }

        setContentView(R.layout.activity_login);

        etEmail = (EditText) findViewById(R.id.login_email);
        etPassword = (EditText) findViewById(R.id.login_password);
        Button login = (Button) findViewById(R.id.login_button);
        Button signUp = (Button) findViewById(R.id.login_signup);
        Button skip = (Button) findViewById(R.id.login_skip);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task per tap, since an AsyncTask runs only once.
                loginTask = new LoginTask();
                loginTask.execute(etEmail.getText().toString(), etPassword.getText().toString());
            }
        });

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogBuilder(mContext).showDialog(DialogBuilder.DIALOG_SIGN_UP);
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToMain();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loginTask != null) {
            // Cancelling keeps onPostExecute from running after the screen is destroyed; that
            // method dismisses the dialog and may start MainActivity.
            loginTask.cancel(true);
        }
    }

    /**
     * finish() drops the login screen so Back from the home screen leaves the app.
     */
    private void goToMain() {
        startActivity(new Intent(mContext, MainActivity.class));
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private class LoginTask extends AsyncTask<String, Integer, String> {

        MaterialDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be dismissed by the user, so it stays up until onPostExecute
            // closes it and no second login can be started meanwhile.
            progressDialog = new MaterialDialog.Builder(mContext)
                    .typeface("Raleway.ttf", "Raleway-Regular.ttf")
                    .title("Log In")
                    .content("Logging you in.")
                    .progress(true, 0)
                    .cancelable(false)
                    .progressIndeterminateStyle(true)
                    .show();
        }

        @Override
        protected String doInBackground(String... params) {
            // params are email, then password.
            return ConnectionHandler.login(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed first, so every outcome below, including the error dialogs, starts with
            // the progress dialog gone.
            progressDialog.dismiss();

            // null means the request failed; success false means wrong credentials. A reply that
            // is not the expected JSON counts as a failed login.
            if (s == null) {
                new DialogBuilder(mContext).showDialog(DialogBuilder.ERROR_LOGIN);
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getBoolean("success")) {
                    // getInt and getString throw JSONException when a success reply lacks id or
                    // fullName, and the catch below reports that as a failed login.
                    SessionHandler.setSession(mContext, jsonObject.getInt("id"), jsonObject.getString("fullName"));
                    // The session is stored before switching screens, so MainActivity and later
                    // requests see the logged-in user.
                    goToMain();
                } else {
                    new DialogBuilder(mContext).showDialog(DialogBuilder.ERROR_LOGIN_CRED);
                }
            } catch (JSONException e) {
                Log.e("LoginActivity", "Error parsing json");
                new DialogBuilder(mContext).showDialog(DialogBuilder.ERROR_LOGIN);
            }
        }
    }
}
