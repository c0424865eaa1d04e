/*
 * Holds a badge's title, its category and an integer progress count.
 */
package com.mirino.mommily.Model;

public class Badge {
    public String Title;
    public Category Category;
    public int Progress;
}
