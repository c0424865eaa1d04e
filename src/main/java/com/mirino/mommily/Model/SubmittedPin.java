/*
 * Same four string fields as Pin, Status, Name, Address and Categories, without an Id.
 */
package com.mirino.mommily.Model;

public class SubmittedPin {
    public String Status;
    public String Name;
    public String Address;
    public String Categories;
}
