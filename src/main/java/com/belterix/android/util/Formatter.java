/*
 * Static helpers that turn numbers and dates into display strings. formatDecimal drops the
 * fraction entirely when it rounds to zero hundredths.
 */
package com.belterix.android.util;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Formatter {

    public static String formatDecimal(double decimal) {
        return formatDecimal(decimal, 1);
    }

    public static String formatDecimal(double decimal, int decimalPlaces) {
        // p is 100 for one place, otherwise 10^(places-1). For example, 3.004 at one place gives
        // i=300 and i/p=3.0, so modulo is 0 and the result is "3". For 3.4, modulo is nonzero and
        // the result is "3.4".
        double p = Math.pow(10d, decimalPlaces == 1 ? 2 : decimalPlaces - 1);
        final int i = (int) Math.round(decimal * p);
        final int modulo = (int) (100 * ((i / p) % 1));
        if (modulo == 0) {
            return String.format("%.0f", decimal);
        }
        return String.format("%." + decimalPlaces + "f", decimal);
    }

    public static String formatDateTime(Date dateTime) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(dateTime);
    }

    public static String formatDate(Date date) {
        // getMonth is a zero-based index, as getMonthString expects, and getYear counts from 1900,
        // hence the added 1900.
        return String.format("%s %d, %d", DateUtils.getMonthString(date.getMonth(), DateUtils.LENGTH_LONG), date.getDate(), date.getYear()+1900);
    }

    public static String formatTime(Date time) {
        return new SimpleDateFormat("hh:mm a").format(time);
    }

}
