// Stand-in for com.google.android.gms.location.places.Place (Play services places), which no
// registry serves: a place picked with PlacePicker.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
