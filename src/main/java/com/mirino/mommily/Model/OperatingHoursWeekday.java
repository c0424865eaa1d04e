/*
 * Serializable pair of opening and closing time strings for weekdays.
 */
package com.mirino.mommily.Model;

import java.io.Serializable;

public class OperatingHoursWeekday implements Serializable{
    public String opening;
    public String closing;
}
