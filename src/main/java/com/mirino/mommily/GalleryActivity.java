/*
 * Shows a grid of images for the location id passed in the intent and a full-screen preview that
 * steps through them one at a time. onCreate reads the id, stores the screen height in a static
 * field, wires the preview buttons and the grid, then starts FetchGalleryTask. That task shows a
 * progress layout, fetches a JSON string off the main thread, parses it into galleryList and
 * attaches a GalleryAdapter. Grid taps and the back and next buttons set previewPosition, which
 * previewImage reads from galleryList. The grid stays disabled while the preview is open, and exit
 * enables it again.
 */
package com.mirino.mommily;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mirino.mommily.Adapter.GalleryAdapter;
import com.mirino.mommily.Handlers.ConnectionHandler;
import com.mirino.mommily.Handlers.FontHandler;
import com.mirino.mommily.Model.Gallery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GalleryActivity extends AppCompatActivity {

    Context mContext;
    GridView gridView;

    ImageButton back, exit, next;
    RelativeLayout previewLayout;
    ImageView previewImageView;

    List<Gallery> galleryList;

    String locationId;

    /**
     * Index into galleryList of the image in the preview. A grid tap sets it directly, and back
     * and next move it by one.
     */
    int previewPosition;

    FetchGalleryTask fetchGalleryTask;
    /**
     * Screen height in pixels, rewritten on every onCreate. It is static, so other classes can
     * read it without holding this activity.
     */
    public static int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FontHandler fontHandler = new FontHandler();
        fontHandler.setUpFont();

        setContentView(R.layout.activity_gallery);

        mContext = this;

        locationId = getIntent().getStringExtra("id");

        DisplayMetrics dimension = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dimension);
        height = dimension.heightPixels;

        gridView = (GridView) findViewById(R.id.gridview_gallery);
        previewLayout = (RelativeLayout) findViewById(R.id.gallery_preview);
        previewImageView = (ImageView) findViewById(R.id.gallery_preview_image);
        back = (ImageButton) findViewById(R.id.gallery_preview_back);
        next = (ImageButton) findViewById(R.id.gallery_preview_next);
        exit = (ImageButton) findViewById(R.id.gallery_preview_exit);

        View.OnClickListener previewControlListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all three buttons and tells them apart by identity. Exit
                // hides the preview and returns before previewImage, because previewImage would
                // disable the grid again.
                if (v == back) {
                    previewPosition--;
                } else if (v == next) {
                    previewPosition++;
                } else if (v == exit) {
                    previewLayout.setVisibility(View.GONE);
                    gridView.setEnabled(true);
                    return;
                }

                previewImage();
            }
        };

        back.setOnClickListener(previewControlListener);
        next.setOnClickListener(previewControlListener);
        exit.setOnClickListener(previewControlListener);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                previewLayout.setVisibility(View.VISIBLE);
                previewPosition = position;
                previewImage();
            }
        });

        fetchGalleryTask = new FetchGalleryTask();
        fetchGalleryTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (fetchGalleryTask != null) {
            // cancel(true) also keeps onPostExecute from running, so a finished fetch does not
            // touch the views of a destroyed activity.
            fetchGalleryTask.cancel(true);
        }
    }

    /**
     * Disables the grid so taps behind the preview don't reach it. Back is disabled on the first
     * image and next on the last, which keeps button moves inside 0 to size-1. For five images,
     * position 4 disables next; with one image, both buttons are disabled.
     */
    private void previewImage() {
        gridView.setEnabled(false);

        if (previewPosition == 0) {
            back.setEnabled(false);
        } else {
            back.setEnabled(true);
        }

        if (previewPosition == galleryList.size() - 1) {
            next.setEnabled(false);
        } else {
            next.setEnabled(true);
        }

        // Picasso loads the selected item's Url in the background and sets it on the preview view
        // when it arrives.
        Picasso.with(mContext).load(galleryList.get(previewPosition).Url).into(previewImageView);
    }

    private void handleProgress(boolean isShow) {
        // The progress layout is looked up on every call rather than kept in a field.
        LinearLayout progress = (LinearLayout) findViewById(R.id.gallery_progress);
        if (isShow) {
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(context));
    }

    private class FetchGalleryTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            handleProgress(true);
        }

        @Override
        protected String doInBackground(String... strings) {

            // Runs off the main thread and returns the raw reply, or null, for onPostExecute.
            return ConnectionHandler.getGallery(locationId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // On a null reply no adapter is set, so the grid stays empty and only the progress
            // layout is hidden. The TypeToken gives Gson the full List<Gallery> type, which a
            // plain class literal cannot carry.
            if (result != null) {
                Gson gson = new Gson();
                galleryList = gson.fromJson(result, new TypeToken<List<Gallery>>() {
                }.getType());

                gridView.setAdapter(new GalleryAdapter(getApplicationContext(), galleryList));
            }

            handleProgress(false);
        }
    }
}
