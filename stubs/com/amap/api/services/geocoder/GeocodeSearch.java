// Stand-in for AMap's search SDK com.amap.api.services.geocoder.GeocodeSearch: reverse geocoding
// through Android's android.location.Geocoder, answered on the main thread like the SDK.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.ServiceSettings;

import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        // The Geocoder lookup runs inside this posted task, so here it runs on the main thread;
        // the SDK does the search in the background and only calls the listener on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            RegeocodeAddress address = null;
            int code = AMapException.CODE_AMAP_SUCCESS;
            if (!ServiceSettings.isPrivacyAgreed()) {
                code = AMapException.CODE_AMAP_PRIVACY_NOT_AGREED;
            } else {
                try {
                    address = regeocode(context, query.getPoint().getLatitude(), query.getPoint().getLongitude(), Locale.getDefault());
                } catch (Exception e) {
                    code = AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION;
                }
            }
            if (listener != null) {
                listener.onRegeocodeSearched(new RegeocodeResult(query, address), code);
            }
        });
    }

    /** Stand-in helper shared with the location client: an address with an empty formatAddress when none is known. */
    public static RegeocodeAddress regeocode(Context context, double latitude, double longitude, Locale locale) throws Exception {
        List<Address> list = new Geocoder(context, locale).getFromLocation(latitude, longitude, 1);
        return new RegeocodeAddress(list == null || list.isEmpty() ? null : list.get(0));
    }
}
