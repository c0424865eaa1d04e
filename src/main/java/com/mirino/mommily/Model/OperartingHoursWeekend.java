/*
 * Serializable pair of opening and closing time strings for weekends.
 */
package com.mirino.mommily.Model;

import java.io.Serializable;

public class OperartingHoursWeekend implements Serializable
{
    public String opening;
    public String closing;
}
