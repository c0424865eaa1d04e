package com.mirino.mommily.Model;

/**
 * Order is a plain int; nothing here sorts by it or rejects duplicates.
 */
public class Gallery {
    public int Order;
    public int Id;
    public String Url;
}
