/*
 * Holds one past ride: its route points, timings, payment state, an itemised bill, feedback values
 * and driver details. Every field is public and also has a getter and setter, so code that reads a
 * field directly and code that calls its accessor see the same value. All values are Strings and
 * start null. Any sum or comparison must first parse them.
 */
package com.fenvetra.dial4242.owner.model;

public class historyItem {

    /**
     * The reference is text with no format check, and two items holding the same value are neither
     * merged nor rejected here.
     */
    public String crn;
    public String type;
    /**
     * Start and stop times are plain strings with no parsing, so their format is whatever the
     * setter received.
     */
    public String ride_start;
    public String ride_stop;
    public String date_added;
    /**
     * This status is a single string kept apart from payment_status further down, so setting one
     * leaves the other unchanged.
     */
    public String status;
    /**
     * The coordinates are text, not doubles, so callers must parse them before use and must handle
     * null when a point was never set.
     */
    public String source_lat;
    public String source_long;
    public String source_address;
    public String dest_lat;
    public String dest_long;
    public String dest_address;
    /**
     * A second destination point and address, kept alongside the first; nothing here requires both
     * to be set.
     */
    public String dest_lat2;
    public String dest_long2;
    public String dest_address2;
    /**
     * Distance, waiting and duration carry no unit in their type; the unit is whatever the source
     * string used.
     */
    public String journey_distance;
    public String journey_waiting;
    public String journey_duration;
    public String payment_method;
    public String payment_status;
    /**
     * The bill fields are independent strings, and nothing here derives total, gross or discounted
     * amounts from one another, so each must be set on its own.
     */
    public String total_bill;

    public String gross_bill;
    public String discounted_bill;
    /**
     * These amounts are not subtracted from the bills by this class. For example, a gross_bill of
     * "500" and a promotion_discount of "50" leave discounted_bill unchanged unless a caller sets
     * it to "450".
     */
    public String promotion_discount;
    public String referral_amount;

    public String base_fare;
    /**
     * The two fields share one declaration, but each has its own accessor pair further down.
     */
    public String extra_journey_distance, extra_journey_waiting;
    public String free_journey_distance;
    public String free_waiting_minutes;
    public String waiting_charge;
    /**
     * Percentage and charge are stored separately, so changing the percentage does not update the
     * charge.
     */
    public String dial4242_commision_percentage;
    public String dial4242_commision_charge;
    public String service_tax;
    public String night_charge;
    /**
     * The per-role charges are independent strings, and this class never adds them into any total.
     */
    public String doctor_charge;
    public String driver_charge;
    public String ambulance_number;
    public String cleaner_charge;
    public String journey_distance_charge;
    public String journey_duration_charge;

    public String amount_paid;

    /**
     * These fields share one declaration, start null and each have their own accessor pair.
     */
    public String uf_arrival_time, uf_professionalism, uf_driving, uf_trip_route, uf_ambulance_quality, uf_other, uf_message;
    /**
     * The two df_ fields are declared together and, like the rest, start null.
     */
    public String df_rating, df_message;
    public String full_name;
    public String driver_full_name;
    public String driver_mob_number;
    /**
     * This amount is separate from total_bill and amount_paid, and nothing here keeps the three in
     * step.
     */
    public String amounttopay;
    public String journeytype;

    public String getAmounttopay(){ return amounttopay; }

    public void setAmounttopay(String amounttopay){ this.amounttopay = amounttopay;}

    /**
     * journeytype and type are separate fields with separate accessors, so setting one leaves the
     * other as it was.
     */
    public String getJourneytype() { return journeytype; }

    public void setJourneytype(String journeytype){ this.journeytype = journeytype; }

    /**
     * The name Driver_Num does not match its field: both methods read and write driver_mob_number,
     * so a value set here shows up in that public field.
     */
    public String getDriver_Num(){ return driver_mob_number; }

    public void setDriver_Num(String driver_Num){ this.driver_mob_number = driver_Num;}

    public String getDriver_full_name(){ return driver_full_name;}

    public void setDriver_full_name(String driver_full_name){ this.driver_full_name = driver_full_name; }

    public String getAmbulance_number(){ return ambulance_number; }

    public void setAmbulance_number(String ambulance_number){ this.ambulance_number = ambulance_number; }

    /**
     * The accessors do no trimming, null checks or conversion, so a null passed to a setter comes
     * back null from the getter.
     */
    public String getCrn() {
        return crn;
    }

    public void setCrn(String crn) {
        this.crn = crn;
    }

    public String getRide_start() {
        return ride_start;
    }

    public void setRide_start(String ride_start) {
        this.ride_start = ride_start;
    }

    public String getRide_stop() {
        return ride_stop;
    }

    public void setRide_stop(String ride_stop) {
        this.ride_stop = ride_stop;
    }

    /**
     * The value is kept as the text it was set to and is not turned into a date type.
     */
    public String getDate_added() {
        return date_added;
    }

    public void setDate_added(String date_added) {
        this.date_added = date_added;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSource_lat() {
        return source_lat;
    }

    public void setSource_lat(String source_lat) {
        this.source_lat = source_lat;
    }

    public String getSource_long() {
        return source_long;
    }

    public void setSource_long(String source_long) {
        this.source_long = source_long;
    }

    public String getSource_address() {
        return source_address;
    }

    public void setSource_address(String source_address) {
        this.source_address = source_address;
    }

    /**
     * Each coordinate is kept as the exact text given, so "12.97" and "12.970" remain different
     * strings.
     */
    public String getDest_lat() {
        return dest_lat;
    }

    public void setDest_lat(String dest_lat) {
        this.dest_lat = dest_lat;
    }

    public String getDest_long() {
        return dest_long;
    }

    public void setDest_long(String dest_long) {
        this.dest_long = dest_long;
    }

    public String getDest_address() {
        return dest_address;
    }

    public void setDest_address(String dest_address) {
        this.dest_address = dest_address;
    }

    public String getDest_lat2() {
        return dest_lat2;
    }

    public void setDest_lat2(String dest_lat2) {
        this.dest_lat2 = dest_lat2;
    }

    public String getDest_long2() {
        return dest_long2;
    }

    public void setDest_long2(String dest_long2) {
        this.dest_long2 = dest_long2;
    }

    public String getDest_address2() {
        return dest_address2;
    }

    public void setDest_address2(String dest_address2) {
        this.dest_address2 = dest_address2;
    }

    public String getJourney_distance() {
        return journey_distance;
    }

    public void setJourney_distance(String journey_distance) {
        this.journey_distance = journey_distance;
    }

    public String getJourney_waiting() {
        return journey_waiting;
    }

    public void setJourney_waiting(String journey_waiting) {
        this.journey_waiting = journey_waiting;
    }

    public String getJourney_duration() {
        return journey_duration;
    }

    public void setJourney_duration(String journey_duration) {
        this.journey_duration = journey_duration;
    }

    /**
     * Method and status are free text, and no fixed set of values is enforced.
     */
    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }

    public String getTotal_bill() {
        return total_bill;
    }

    public void setTotal_bill(String total_bill) {
        this.total_bill = total_bill;
    }

    public String getGross_bill() {
        return gross_bill;
    }

    public void setGross_bill(String gross_bill) {
        this.gross_bill = gross_bill;
    }

    public String getPromotion_discount() {
        return promotion_discount;
    }

    public void setPromotion_discount(String promotion_discount) {
        this.promotion_discount = promotion_discount;
    }

    public String getDiscounted_bill() {
        return discounted_bill;
    }

    public void setDiscounted_bill(String discounted_bill) {
        this.discounted_bill = discounted_bill;
    }

    public String getReferral_amount() {
        return referral_amount;
    }

    public void setReferral_amount(String referral_amount) {
        this.referral_amount = referral_amount;
    }

    public String getBase_fare() {
        return base_fare;
    }

    public void setBase_fare(String base_fare) {
        this.base_fare = base_fare;
    }

    public String getExtra_journey_waiting() {
        return extra_journey_waiting;
    }

    public void setExtra_journey_waiting(String extra_journey_waiting) {
        this.extra_journey_waiting = extra_journey_waiting;
    }

    public String getExtra_journey_distance() {
        return extra_journey_distance;
    }

    public void setExtra_journey_distance(String extra_journey_distance) {
        this.extra_journey_distance = extra_journey_distance;
    }

    public String getFree_journey_distance() {
        return free_journey_distance;
    }

    public void setFree_journey_distance(String free_journey_distance) {
        this.free_journey_distance = free_journey_distance;
    }

    public String getFree_waiting_minutes() {
        return free_waiting_minutes;
    }

    public void setFree_waiting_minutes(String free_waiting_minutes) {
        this.free_waiting_minutes = free_waiting_minutes;
    }

    public String getDial4242_commision_percentage() {
        return dial4242_commision_percentage;
    }

    public void setDial4242_commision_percentage(String dial4242_commision_percentage) {
        this.dial4242_commision_percentage = dial4242_commision_percentage;
    }

    public String getDial4242_commision_charge() {
        return dial4242_commision_charge;
    }

    public void setDial4242_commision_charge(String dial4242_commision_charge) {
        this.dial4242_commision_charge = dial4242_commision_charge;
    }

    public String getService_tax() {
        return service_tax;
    }

    public void setService_tax(String service_tax) {
        this.service_tax = service_tax;
    }

    public String getNight_charge() {
        return night_charge;
    }

    public void setNight_charge(String night_charge) {
        this.night_charge = night_charge;
    }

    public String getDoctor_charge() {
        return doctor_charge;
    }

    public void setDoctor_charge(String doctor_charge) {
        this.doctor_charge = doctor_charge;
    }

    public String getDriver_charge() {
        return driver_charge;
    }

    public void setDriver_charge(String driver_charge) {
        this.driver_charge = driver_charge;
    }

    public String getCleaner_charge() {
        return cleaner_charge;
    }

    public void setCleaner_charge(String cleaner_charge) {
        this.cleaner_charge = cleaner_charge;
    }

    public String getJourney_distance_charge() {
        return journey_distance_charge;
    }

    public void setJourney_distance_charge(String journey_distance_charge) {
        this.journey_distance_charge = journey_distance_charge;
    }

    public String getJourney_duration_charge() {
        return journey_duration_charge;
    }

    public void setJourney_duration_charge(String journey_duration_charge) {
        this.journey_duration_charge = journey_duration_charge;
    }

    /**
     * Reading amount_paid says nothing about total_bill, and a caller comparing them must parse
     * both; for example, "450" against "500" gives a difference of 50.
     */
    public String getAmount_paid() {
        return amount_paid;
    }

    public void setAmount_paid(String amount_paid) {
        this.amount_paid = amount_paid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Each feedback accessor stores text as given, with no rating scale or length limit applied.
     */
    public String getUf_arrival_time() {
        return uf_arrival_time;
    }

    public void setUf_arrival_time(String uf_arrival_time) {
        this.uf_arrival_time = uf_arrival_time;
    }

    public String getUf_professionalism() {
        return uf_professionalism;
    }

    public void setUf_professionalism(String uf_professionalism) {
        this.uf_professionalism = uf_professionalism;
    }

    public String getUf_driving() {
        return uf_driving;
    }

    public void setUf_driving(String uf_driving) {
        this.uf_driving = uf_driving;
    }

    public String getUf_trip_route() {
        return uf_trip_route;
    }

    public void setUf_trip_route(String uf_trip_route) {
        this.uf_trip_route = uf_trip_route;
    }

    public String getUf_ambulance_quality() {
        return uf_ambulance_quality;
    }

    public void setUf_ambulance_quality(String uf_ambulance_quality) {
        this.uf_ambulance_quality = uf_ambulance_quality;
    }

    public String getUf_other() {
        return uf_other;
    }

    public void setUf_other(String uf_other) {
        this.uf_other = uf_other;
    }

    public String getUf_message() {
        return uf_message;
    }

    public void setUf_message(String uf_message) {
        this.uf_message = uf_message;
    }

    /**
     * The rating is a string, so a numeric check or an average needs a parse first; the getter
     * returns null when no rating was set.
     */
    public String getDf_rating() {
        return df_rating;
    }

    public void setDf_rating(String df_rating) {
        this.df_rating = df_rating;
    }

    public String getDf_message() {
        return df_message;
    }

    public void setDf_message(String df_message) {
        this.df_message = df_message;
    }

    /**
     * The accessor names use a lower-case f, unlike the capitalised style elsewhere, so a call to
     * getFull_name would not compile.
     */
    public String getfull_name() {
        return full_name;
    }

    public void setfull_name(String full_name) {
        this.full_name = full_name;
    }

    /**
     * This pair comes last although its field is declared among the other charges, and it reads
     * and writes only waiting_charge.
     */
    public String getWaiting_charge() {
        return waiting_charge;
    }

    public void setWaiting_charge(String waiting_charge) {
        this.waiting_charge = waiting_charge;
    }
}
