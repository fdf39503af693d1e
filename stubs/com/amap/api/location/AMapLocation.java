// Stand-in for AMap's location SDK result com.amap.api.location.AMapLocation: an Android fix with
// the address fields and the error code/info that AMapLocationClient fills in.
package com.amap.api.location;

import android.location.Location;

/**
 * Unlike this stub, AMap's class also offers a public AMapLocation(String provider) constructor
 * and public setters such as setErrorCode and setCity. Here only this package's client can set the
 * error or the address, through the package-private constructor and setAddress.
 */
public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    /** No location permission. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /** No enabled location provider. */
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;
    /** The privacy flags of MapsInitializer were not set. */
    public static final int ERROR_CODE_PRIVACY_NOT_AGREED = 555570;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private String locationDetail = "";
    private String country = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String address = "";
    private String street = "";

    public AMapLocation(Location location) {
        super(location);
    }

    AMapLocation(String provider, int errorCode, String errorInfo, String locationDetail) {
        super(provider);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.locationDetail = locationDetail;
    }

    void setAddress(String country, String province, String city, String district, String address, String street) {
        this.country = country;
        this.province = province;
        this.city = city;
        this.district = district;
        this.address = address;
        this.street = street;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public String getStreet() {
        return street;
    }
}
