// Stand-in for AMap's search SDK com.amap.api.services.geocoder.GeocodeResult (forward geocoding
// is never asked for, so it carries nothing).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
