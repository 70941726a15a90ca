package com.fenvetra.dial4242.owner.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtils {

    /**
     * monthOfYear is 0-based, as DatePicker gives it. Returns the date written in the pattern.
     */
    public static String updateDateformat(int year, int monthOfYear, int dayOfMonth, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, monthOfYear, dayOfMonth);
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }
}
