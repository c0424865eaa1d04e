package com.mirino.mommily.Handlers;

import com.mirino.mommily.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Makes Raleway Calligraphy's default font. Screens call setUpFont before setContentView and wrap
 * their base context with CalligraphyContextWrapper.
 */
public class FontHandler {

    public void setUpFont() {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Raleway-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }
}
