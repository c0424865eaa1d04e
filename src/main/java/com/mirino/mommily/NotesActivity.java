/*
 * Shows and edits the note for one location, whose id and name come from the intent. onCreate sets
 * the title to the name, starts GetNoteTask to fill the text field, and keeps the field disabled
 * until Edit is tapped. Save starts a fresh SaveNoteTask with the current text. Both tasks receive
 * the server reply as a JSON string and read its boolean success field; the get task then copies
 * notes into the field, and the save task reports the outcome in a toast.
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
import android.widget.Toast;

import com.mirino.mommily.Handlers.ConnectionHandler;
import com.mirino.mommily.Handlers.FontHandler;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NotesActivity extends AppCompatActivity {

    Context mContext;
    EditText etNote;

    String locationId;
    /**
     * Kept so onDestroy can cancel it. Save tasks are not stored, so they are not cancelled.
     */
    GetNoteTask getNoteTask;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (getNoteTask != null) {
            // A cancelled task skips onPostExecute, so no text is set on a destroyed activity.
            getNoteTask.cancel(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FontHandler fontHandler = new FontHandler();
        fontHandler.setUpFont();

        setContentView(R.layout.activity_notes);

        mContext = this;

        Intent intent = getIntent();
        locationId = intent.getStringExtra("id");
        String locationName = intent.getStringExtra("name");
        setTitle(locationName);

        etNote = (EditText) findViewById(R.id.notes);
        Button edit = (Button) findViewById(R.id.notes_edit);
        Button save = (Button) findViewById(R.id.notes_save);

        getNoteTask = new GetNoteTask();
        getNoteTask.execute();

        // The field is read-only until Edit is tapped. The loaded note still appears, because
        // setText works on a disabled view.
        etNote.setEnabled(false);

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etNote.setEnabled(true);
                etNote.requestFocus();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is created on each click because an AsyncTask instance can run only
                // once. The text is passed as the single parameter and read back as strings[0].
                SaveNoteTask saveNoteTask = new SaveNoteTask();
                saveNoteTask.execute(etNote.getText().toString());
            }
        });
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(context));
    }

    private class SaveNoteTask extends AsyncTask<String, Integer, String> {
        String notes;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            notes = strings[0];
            return ConnectionHandler.saveNotes(mContext, locationId, notes);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A null reply is only logged and an empty one is ignored. A reply without a boolean
            // success field throws JSONException, which is logged. For example, {"success":true}
            // shows "Note saved!" and {"success":false} shows the error toast.
            if (result != null) {
                System.out.println(result);
                if (!result.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean isSuccess = jsonObject.getBoolean("success");

                        if (isSuccess) {
                            Toast.makeText(mContext, "Note saved!", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mContext, "Error while saving notes.", Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        Log.e("NotesActivity", "Error parsing json");
                    }
                }
            } else {
                Log.v("NotesActivity", "Note is empty");
            }
        }
    }

    private class GetNoteTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return ConnectionHandler.getNotes(mContext, locationId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                System.out.println(result);
                if (!result.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean isSuccess = jsonObject.getBoolean("success");

                        if (isSuccess) {
                            // getString throws when notes is missing, and the same catch logs it
                            // while the field keeps its current text.
                            etNote.setText(jsonObject.getString("notes"));
                        } else {
                            Toast.makeText(mContext, "Error while updating notes.", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Log.e("NotesActivity", "Error parsing json");
                    }
                }
            } else {
                Log.v("NotesActivity", "Note is empty");
            }
        }
    }
}
