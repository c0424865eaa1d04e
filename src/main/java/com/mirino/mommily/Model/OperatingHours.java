/*
 * Serializable pair of the weekday and weekend opening-hours records.
 */
package com.mirino.mommily.Model;

import java.io.Serializable;

public class OperatingHours implements Serializable {
    public OperatingHoursWeekday weekdays;
    public OperartingHoursWeekend weekends;
}
