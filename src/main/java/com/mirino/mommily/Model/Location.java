/*
 * Serializable place record with contact details, coordinate, operating hours, social links, notes
 * and gallery entries, ordered by distanceToMe.
 */
package com.mirino.mommily.Model;

import java.io.Serializable;
import java.util.List;

public class Location implements Comparable<Location>, Serializable {
    public int id;
    public float rating;
    public String address;
    public String contact;
    public Coordinate coordinate;
    public int distanceToMe;
    public String name;
    public String categories;
    public OperatingHours operatinghours;
    public String facebooklink;
    public String twitterlink;
    public String iglink;
    public String notes;
    public List<Gallery> gallery;

    /**
     * Sorts ascending by distance using comparisons rather than subtraction, so it returns only
     * -1, 0 or 1: 50 against 200 gives -1.
     */
    @Override
    public int compareTo(Location toCompare){
        return this.distanceToMe > toCompare.distanceToMe ? 1 : this.distanceToMe < toCompare.distanceToMe ? -1 : 0;
    }

}
