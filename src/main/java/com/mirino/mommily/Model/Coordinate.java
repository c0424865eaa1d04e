/*
 * Serializable pair of latitude and longitude doubles for one point.
 */
package com.mirino.mommily.Model;

import java.io.Serializable;

public class Coordinate implements Serializable {
    public double latitude;
    public double longitude;
}
