// Stand-in for AMap's search SDK com.amap.api.services.geocoder.RegeocodeResult.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    /**
     * Stored only; AMap's class exposes getRegeocodeQuery.
     */
    private final RegeocodeQuery query;
    private final RegeocodeAddress regeocodeAddress;

    public RegeocodeResult(RegeocodeQuery query, RegeocodeAddress regeocodeAddress) {
        this.query = query;
        this.regeocodeAddress = regeocodeAddress;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return regeocodeAddress;
    }
}
