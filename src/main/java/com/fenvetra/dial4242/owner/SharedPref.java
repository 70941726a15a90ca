/*
 * Static helpers keep string values in named, app-private SharedPreferences files, with every
 * value stored as a string. getData returns "" for a missing key, and getIntData parses the stored
 * string and returns 0 when it is missing or empty. containsData tells a stored empty string apart
 * from an absent key.
 */
package com.fenvetra.dial4242.owner;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    public static void putData(String SP_name, String key,String value, Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(SP_name,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getData right after sees the value.
        editor.apply();
    }

    public static String getData(String SP_name, String key,Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(SP_name,Context.MODE_PRIVATE);
        String dataString = preferences.getString(key,"");
        return dataString;
    }

    public static int getIntData(String SP_name, String key, Context context) {
        int dataInt = 0;
        SharedPreferences preferences = context.getSharedPreferences(SP_name, Context.MODE_PRIVATE);
        String dataString = preferences.getString(key, "");
        if (dataString.length() > 0)
            dataInt = Integer.parseInt(dataString);

        return dataInt;
    }

    public static boolean containsData(String SP_name,String key,Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(SP_name,Context.MODE_PRIVATE);
        boolean dataBool = preferences.contains(key);
        return dataBool;
    }
}
