// Stand-in for AMap's search SDK com.amap.api.services.core.AMapException: the result codes
// that the reverse-geocode stand-in reports.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** The search failed to reach its service (here: android.location.Geocoder failed). */
    public static final int CODE_AMAP_CLIENT_IO_EXCEPTION = 1806;
    /** The privacy flags of ServiceSettings were not set. */
    public static final int CODE_AMAP_PRIVACY_NOT_AGREED = 555570;
}
