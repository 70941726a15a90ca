/*
 * Plain data holder for one insurance record tied to an ambulance. Its private fields are reached
 * only through getter and setter pairs. These do no validation or conversion, so a getter returns
 * exactly what its setter stored.
 */
package com.fenvetra.dial4242.owner.model;

public class Insurance {

    /**
     * Only the two ids are numeric; every other value, dates and amounts included, is held as
     * text, so any date or money arithmetic has to parse it first.
     */
    private int     insurance_ambulance_id ;
    private int     owner_id               ;
    private String  driver_id              ;
    private String  ambulance_number       ;
    private String  ambulance_type         ;
    private String  vehicles_type          ;
    private String  policy_no              ;
    private String  start_date             ;
    private String  end_date               ;
    private String  policycompanyname      ;
    private String  policy_image           ;
    private String  date_added             ;
    private String  date_modified          ;
    private String  status                 ;
    /**
     * The accessor names keep each field's spelling, so callers use getDriver_Name and
     * getAmountPaid rather than one shared naming style.
     */
    private String  driver_Name            ;
    private String  amountPaid             ;

    public String getAmountPaid() {
        return amountPaid;
    }

    public void setAmountPaid(String amountPaid) {
        this.amountPaid = amountPaid;
    }

    public String getDriver_Name() {
        return driver_Name;
    }

    public void setDriver_Name(String driver_Name) {
        this.driver_Name = driver_Name;
    }

    /**
     * A new instance has both ids at 0 and every string null until its setters are called.
     */
    public Insurance (){
    }

    public int getInsurance_ambulance_id() {
        return insurance_ambulance_id;
    }

    /**
     * Accepts any int, including 0 or a negative value, with no range check.
     */
    public void setInsurance_ambulance_id(int insurance_ambulance_id) {
        this.insurance_ambulance_id = insurance_ambulance_id;
    }

    public int getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }

    public String getDriver_id() {
        return driver_id;
    }

    /**
     * The driver id is a String, unlike the int owner id, so lookups against it must compare
     * strings.
     */
    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getAmbulance_number() {
        return ambulance_number;
    }

    public void setAmbulance_number(String ambulance_number) {
        this.ambulance_number = ambulance_number;
    }

    public String getAmbulance_type() {
        return ambulance_type;
    }

    public void setAmbulance_type(String ambulance_type) {
        this.ambulance_type = ambulance_type;
    }

    public String getVehicles_type() {
        return vehicles_type;
    }

    public void setVehicles_type(String vehicles_type) {
        this.vehicles_type = vehicles_type;
    }

    public String getPolicy_no() {
        return policy_no;
    }

    public void setPolicy_no(String policy_no) {
        this.policy_no = policy_no;
    }

    public String getStart_date() {
        return start_date;
    }

    /**
     * Start and end dates are stored as given, with no check of their format or of the start
     * coming before the end.
     */
    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getPolicycompanyname() {
        return policycompanyname;
    }

    public void setPolicycompanyname(String policycompanyname) {
        this.policycompanyname = policycompanyname;
    }

    public String getPolicy_image() {
        return policy_image;
    }

    public void setPolicy_image(String policy_image) {
        this.policy_image = policy_image;
    }

    public String getDate_added() {
        return date_added;
    }

    public void setDate_added(String date_added) {
        this.date_added = date_added;
    }

    public String getDate_modified() {
        return date_modified;
    }

    public void setDate_modified(String date_modified) {
        this.date_modified = date_modified;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Status is free text, and no set of allowed values is enforced.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
