/*
 * Keeps one insurance record's values in static fields, so all readers share one copy and each
 * write replaces the last.
 */
package com.fenvetra.dial4242.owner.model;

public class GloblesInsurance {

    public static String policycompanyname;
    public static String policy_no;
    public static String start_date;
    public static String end_date;
    public static String policy_image;
    public static String date_added;

    /**
     * The ids start at 0, while the strings stay null until assigned.
     */
    public static int insurance_id = 0;
    public static int user_id = 0;
    public static String amount_paid;

    public static  String date_modified;
    public static String status;

    public static String insuranceFlag;
    public static String drivernameAndModelNo;
    public static String firstname;
    public static String lastname;
    public static String relation;

}
