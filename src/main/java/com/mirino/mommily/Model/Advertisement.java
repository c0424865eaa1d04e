package com.mirino.mommily.Model;

/**
 * Plain data holder with public fields and no validation, so ImageUrl may be null and the ints may
 * be zero.
 */
public class Advertisement {
    public String ImageUrl;
    public int Id;
    public int resourceId;
}
