/*
 * Holds one entry of a category list: id, name, two int display values, address, contact,
 * coordinates, rating and three social links. The constructor sets every field once, and the
 * getters only read them, with no setters. The natural ordering looks only at distanceToMe, so
 * sorting a list of these puts the nearest entry first and ignores every other field.
 */
package com.mirino.mommily.Model;

public class CategoryListModel implements Comparable<Object>{
    private int id;
    private String name;
    private int icon;
    private int background;
    private String address;
    private int distanceToMe;
    private String contact;
    private double latitude;
    private double longitude;
    private float rating;
    private String facebookLink;
    private String twitterLink;
    private String igLink;

    /**
     * Takes all thirteen values by position, with latitude before longitude, so swapping those two
     * arguments at a call site swaps the stored coordinates without any error.
     */
    public CategoryListModel(int id,
                             String name,
                             int icon,
                             int background,
                             String address,
                             int distanceToMe,
                             String contact,
                             double latitude,
                             double longitude,
                             float rating,
                             String facebookLink,
                             String twitterLink,
                             String igLink) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.background = background;
        this.address = address;
        this.distanceToMe = distanceToMe;
        this.contact = contact;
        this.longitude = longitude;
        this.latitude = latitude;
        this.rating = rating;
        this.facebookLink = facebookLink;
        this.twitterLink = twitterLink;
        this.igLink = igLink;
    }

    public String getFacebookLink(){
        return facebookLink;
    }

    public String getTwitterLink(){
        return twitterLink;
    }

    public String getIgLink(){
        return igLink;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getBackground(){
        return background;
    }

    public String getAddress(){
        return address;
    }

    public int getDistanceToMe(){
        return distanceToMe;
    }

    public double getLatitude(){
        return latitude;
    }

    public double getLongitude(){
        return longitude;
    }

    public String getContact(){
        return contact;
    }

    public float getRating(){
        return rating;
    }

    /**
     * Orders by distance alone, ascending, by returning this distance minus the other's: 120
     * against 300 gives -180, so this entry sorts first, and equal distances give 0. The argument
     * must be a CategoryListModel, otherwise the cast throws ClassCastException.
     */
    @Override
    public int compareTo(Object toCompare){
        int compareD=((CategoryListModel) toCompare).getDistanceToMe();
        return this.distanceToMe-compareD;
    }


}
