// Stand-in for Google Maps' Marker, which can't run here: the maps library is part of Google Play
// services, which isn't on this host. Nothing is drawn; a marker is its state plus the list of the
// map that holds it (GoogleMap.addMarker makes it; remove() takes it off that list).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> map;
    private final BitmapDescriptor icon;
    private LatLng position;
    private float rotation;
    private Object tag;

    /** For GoogleMap.addMarker: `map` is that map's marker list. */
    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /** Only affects drawing, so nothing to keep. */
    public void setAnchor(float anchorU, float anchorV) {
    }

    /** Only affects drawing, so nothing to keep. */
    public void setFlat(boolean flat) {
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        map.remove(this);
    }
}
