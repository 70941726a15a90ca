package com.fenvetra.dial4242.owner;

/**
 * One ambulance of the owner's fleet, as the driver list reports it, with its previous and current
 * position. The policy form lists these in a plain ArrayAdapter, so toString() is the driver name
 * and the ambulance number, the text that form matches a saved policy against.
 */
public class NearestAmbulance {
    private String ambulance_number;
    private String driverName;
    private String vehicleType;
    private String ambulanceType;
    private String driverId;
    private String ambulanceTypeId;
    private double prelatitude;
    private double prelongitude;
    private double latitude;
    private double longitude;

    public String getAmbulance_number() {
        return ambulance_number;
    }

    public void setAmbulance_number(String ambulance_number) {
        this.ambulance_number = ambulance_number;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getAmbulanceType() {
        return ambulanceType;
    }

    public void setAmbulanceType(String ambulanceType) {
        this.ambulanceType = ambulanceType;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getAmbulanceTypeId() {
        return ambulanceTypeId;
    }

    public void setAmbulanceTypeId(String ambulanceTypeId) {
        this.ambulanceTypeId = ambulanceTypeId;
    }

    public double getPrelatitude() {
        return prelatitude;
    }

    public void setPrelatitude(double prelatitude) {
        this.prelatitude = prelatitude;
    }

    public double getPrelongitude() {
        return prelongitude;
    }

    public void setPrelongitude(double prelongitude) {
        this.prelongitude = prelongitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return driverName + " " + ambulance_number;
    }
}
