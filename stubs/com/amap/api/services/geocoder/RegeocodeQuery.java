// Stand-in for AMap's search SDK com.amap.api.services.geocoder.RegeocodeQuery (the
// radius and coordinate type are not used: android.location.Geocoder takes none).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
