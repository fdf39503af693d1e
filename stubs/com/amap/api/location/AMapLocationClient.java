// Stand-in for AMap's location SDK client com.amap.api.location.AMapLocationClient: fixes come
// from Android's LocationManager (the enabled GPS and network providers, at the option's interval) and, when the
// option needs an address, are reverse-geocoded through android.location.Geocoder in the option's
// language. The coordinates stay as the LocationManager gives them (WGS-84, as AMap reports
// outside mainland China). Privacy flags not set, no permission or no provider come back through
// the listener as an AMapLocation with its error code and error info.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationListener fixes = this::deliver;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private LocationManager manager;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopLocation();
        if (!MapsInitializer.isPrivacyAgreed()) {
            fail(AMapLocation.ERROR_CODE_PRIVACY_NOT_AGREED, "隐私合规未同意", "MapsInitializer.updatePrivacyShow/updatePrivacyAgree not called");
            return;
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限", "ACCESS_FINE_LOCATION/ACCESS_COARSE_LOCATION not granted");
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = lm.getProviders(true);
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        if (providers.isEmpty()) {
            fail(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "定位失败，没有可用的定位服务", "no location provider enabled");
            return;
        }
        manager = lm;
        for (String provider : providers) {
            lm.requestLocationUpdates(provider, option.getInterval(), 0f, fixes, Looper.getMainLooper());
        }
    }

    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
        if (manager != null) {
            manager.removeUpdates(fixes);
            manager = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void fail(int code, String info, String detail) {
        AMapLocation location = new AMapLocation("lbs", code, info, detail);
        handler.post(() -> {
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        });
    }

    private void deliver(Location fix) {
        AMapLocation location = new AMapLocation(fix);
        if (option.isNeedAddress()) {
            AMapLocationClientOption.GeoLanguage language = option.getGeoLanguage();
            Locale locale = language == AMapLocationClientOption.GeoLanguage.EN ? Locale.ENGLISH
                    : language == AMapLocationClientOption.GeoLanguage.ZH ? Locale.CHINESE : Locale.getDefault();
            try {
                RegeocodeAddress address = GeocodeSearch.regeocode(context, fix.getLatitude(), fix.getLongitude(), locale);
                location.setAddress(address.getCountry(), address.getProvince(), address.getCity(), address.getDistrict(), address.getFormatAddress(), address.getStreetNumber().getStreet());
            } catch (Exception e) {
                // no address: the fix goes out with empty address fields
            }
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
