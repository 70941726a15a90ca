/*
 * Holds the API endpoint URLs, each built from one base URL, and the string keys used for request
 * headers, request parameters and saved preferences.
 */
package com.fenvetra.dial4242.owner;

public class Constants {

    /**
     * Every API URL below is built from BASE_URL when the class initialises, so reassigning
     * BASE_URL later leaves them unchanged. The system property owner.api.url points it elsewhere.
     */
    public static String BASE_URL = System.getProperty("owner.api.url", "https://api.example/ambulance/api/");
    public static String API_LOGIN = BASE_URL + "owner/login";
    public static String API_TRIP_HISTORY = BASE_URL + "owner/triphistory";
    public static String API_NEARBY_AMBULANCES = BASE_URL + "owner/driverlist";


    /**
     * Serves both as the preference key for the saved token and, in FragmentVehiclesList, as the
     * name of the header that carries "token:tokenid".
     */
    public static String AuthToken = "authtoken";
    public static String AuthTokenID = "authtokenid";
    public static String Mb_No = "mobile";
    public static String Lat = "lat";
    public static String Long = "long";
    public static String PreLat = "prev_lat";
    public static String PreLong = "prev_long";
    public static String AmbulanceType = "type";


    public static String MobileNumber = "mobile_no";
    public static String Password = "password";

    /**
     * Mutable shared state rather than a constant: FragmentVehiclesList sets it to "1" when its
     * view is created.
     */
    public static String CurrentFragment = "";
    public static String PLATFORM = "platform";
    public static String ANDROID = "android";
    public static String FCM_TOKEN = "gcm_id";

    /**
     * Like the URLs above, these are fixed from BASE_URL when the class initialises.
     */
    public static String API_GET_CONFIG = BASE_URL  + "lookupmaster/getConfigurableparams";
    public static String OWNER_SAVE_FCM = BASE_URL + "owner/savegcmid";
    public static String API_INSERT_UPDATE_INSURANCE = BASE_URL + "owner/insurance";
    public static String API_BILL_PAID = BASE_URL + "owner/makepayment";

    public static String API_ADD_DRIVER_DETAILS = BASE_URL + "owner/driverregistration_screenone";
    public static String API_ADD_VEHICLE_DETAILS = BASE_URL + "owner/driverregistration_screentwo";
    public static String API_UPLOAD_DOC= BASE_URL + "owner/driverregistration_screenthree";
}
