/*
 * Shows the static about layout in the app's Raleway font: onCreate sets Calligraphy's default
 * font before inflating the layout, and attachBaseContext wraps the context so that font reaches
 * the inflated views.
 */
package com.mirino.mommily;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mirino.mommily.Handlers.FontHandler;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Static screen describing the app.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FontHandler fontHandler = new FontHandler();
        fontHandler.setUpFont();

        setContentView(R.layout.activity_about);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
