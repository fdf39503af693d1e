// Stand-in for AMap's search SDK com.amap.api.services.geocoder.RegeocodeAddress (with its
// StreetNumber), filled from an android.location.Address.
package com.amap.api.services.geocoder;

import android.location.Address;

public class RegeocodeAddress {
    public static class StreetNumber {
        private final String street;

        StreetNumber(String street) {
            this.street = street;
        }

        public String getStreet() {
            return street;
        }
    }

    private final String formatAddress;
    private final String country;
    private final String province;
    private final String city;
    private final String district;
    private final StreetNumber streetNumber;

    /**
     * Built from Android's Address, so only these fields exist; AMap's class also reports
     * township, adCode, pois and roads from its own service.
     */
    RegeocodeAddress(Address address) {
        formatAddress = address == null || address.getMaxAddressLineIndex() < 0 ? "" : address.getAddressLine(0);
        country = address == null ? "" : address.getCountryName();
        province = address == null ? "" : address.getAdminArea();
        city = address == null ? "" : address.getLocality();
        district = address == null ? "" : address.getSubLocality();
        streetNumber = new StreetNumber(address == null ? "" : address.getThoroughfare());
    }

    public String getFormatAddress() {
        return formatAddress;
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

    public StreetNumber getStreetNumber() {
        return streetNumber;
    }
}
