/*
 * Converts nullable millisecond timestamps to Date and back; null maps to null in both directions.
 */
package com.rentaVel.customLauncher.data.model.db;

import java.util.Date;

public class Converters
{
    public static Date fromTimestamp(Long value)
    {
        return value == null ? null : new Date(value);
    }

    public static Long dateToTimestamp(Date date)
    {
        return date == null ? null : date.getTime();
    }
}
