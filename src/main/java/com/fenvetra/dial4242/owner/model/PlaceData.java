package com.fenvetra.dial4242.owner.model;

/**
 * Id and name of a state, a city or an ambulance type. The spinners show toString(), the name.
 */
public class PlaceData {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
