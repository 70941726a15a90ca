/*
 * Carries one vehicle's driver and ambulance details as private text fields, with getter and
 * setter pairs that store and return values unchanged.
 */
package com.fenvetra.dial4242.owner.model;

public class Vehicles {
    /**
     * Every field is a String and starts null, including the id, the mobile number and the online
     * status.
     */
    private String driver_id             ;
    private String mobile_no             ;
    private String vehicle_type          ;
    private String ambulance_type        ;
    private String driver_name           ;
    private String driver_device_type    ;
    private String ambulance_number      ;
    private String online_offline_status ;

    /**
     * The accessor pair for driver_id is named DriverID, while the others repeat their field's
     * underscore spelling, so callers must use getDriverID and setDriverID.
     */
    public String getDriverID() {
        return driver_id;
    }

    public void setDriverID(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    /**
     * The number is stored as given, with no format or length check.
     */
    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    public String getVehicle_type() {
        return vehicle_type;
    }

    public void setVehicle_type(String vehicle_type) {
        this.vehicle_type = vehicle_type;
    }

    public String getAmbulance_type() {
        return ambulance_type;
    }

    public void setAmbulance_type(String ambulance_type) {
        this.ambulance_type = ambulance_type;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getDriver_device_type() {
        return driver_device_type;
    }

    public void setDriver_device_type(String driver_device_type) {
        this.driver_device_type = driver_device_type;
    }

    public String getAmbulance_number() {
        return ambulance_number;
    }

    public void setAmbulance_number(String ambulance_number) {
        this.ambulance_number = ambulance_number;
    }

    /**
     * The status is kept as text exactly as set, and no fixed online or offline values are
     * checked.
     */
    public String getOnline_offline_status() {
        return online_offline_status;
    }

    public void setOnline_offline_status(String online_offline_status) {
        this.online_offline_status = online_offline_status;
    }
}
