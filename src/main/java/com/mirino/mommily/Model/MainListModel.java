/*
 * Read-only row that holds a title and two int values, icon and background, all fixed by the
 * constructor with no setters.
 */
package com.mirino.mommily.Model;

public class MainListModel {

    private int mIcon;
    private String mTitle;
    private int mBackground;

    public MainListModel(String title, int icon, int background){
        mIcon=icon;
        mTitle=title;
        mBackground=background;
    }

    public int getIcon(){
        return mIcon;
    }

    public String getTitle(){
        return mTitle;
    }

    public int getBackground(){
        return mBackground;
    }



}
