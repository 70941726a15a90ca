/*
 * Holds app-wide lists and strings as static fields, so every class reads and overwrites the same
 * copy; nothing here fills or clears them.
 */
package com.fenvetra.dial4242.owner.common;

import com.fenvetra.dial4242.owner.NearestAmbulance;
import com.fenvetra.dial4242.owner.model.PlaceData;

import java.util.ArrayList;

public class GlobalVariables {

    /**
     * The lists start empty rather than null, so they can be iterated before anything is added.
     */
    public static ArrayList<String> insuranceCompanyName = new ArrayList<>();
    public static ArrayList<NearestAmbulance> driverList = new ArrayList<NearestAmbulance>();
    public static ArrayList<String> amountList = new ArrayList<>();
    public static ArrayList<String> jsonDataList = new ArrayList<>();
    /**
     * The strings start empty rather than null.
     */
    public static String currentPayment = "";
    public static String outstandingAmt = "";
    public static ArrayList<PlaceData> stateList = new ArrayList<>();
    public static ArrayList<PlaceData> cityList = new ArrayList<>();
    public static ArrayList<PlaceData> ambulanceTypeList = new ArrayList<>();

    public static String selectedDriverID = "";
}
