/*
 * Holds a category's name and numeric id as plain public fields.
 */
package com.mirino.mommily.Model;

public class Category {
    public String Name;
    public int Id;
}
