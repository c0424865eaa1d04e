/*
 * Pin record with an int Id plus Status, Name, Address and Categories strings.
 */
package com.mirino.mommily.Model;

public class Pin {
    public int Id;
    public String Status;
    public String Name;
    public String Address;
    public String Categories;
}
