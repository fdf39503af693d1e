/*
 * Drives LocationProvider with fixes simulated through Robolectric's LocationManager, while a
 * shadow Geocoder answers every lookup from one static address list. setUp grants location
 * permissions, records map SDK privacy consent, enables GPS, installs one known place and clears
 * the provider's static last-result cache, so each test starts alike. fix() delivers one location
 * and advances the main looper 3 seconds, so posted and delayed work runs before the asserts.
 * clientRunning() reports whether any updates are registered with the manager, which is how the
 * tests see the provider's client start or stop.
 */
package com.rentedex.cmp.plugins.location.utile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.services.core.ServiceSettings;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.ui.main.MainActivity;
import com.umeng.analytics.MobclickAgent;

import oa.OaServer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Locations fed through Robolectric's LocationManager; addresses from a Geocoder that knows one place. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationProviderTest.PlacesGeocoder.class, instrumentedPackages = "com.rentedex.cmp.plugins.location")
public class LocationProviderTest {
    /**
     * Coordinates of the known place; the shadow geocoder ignores coordinates, so any fix resolves
     * to whatever the address list holds.
     */
    static final double LAT = 39.9087, LNG = 116.3975;

    /** Geocoder with one shared list of known addresses; remembers the locale it was made with. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * Static because Robolectric makes a new shadow for each Geocoder, and setUp replaces it
         * every test. An empty list means no address is found, and null makes every lookup fail
         * with an IOException.
         */
        static List<Address> places = new ArrayList<>();
        /**
         * Set by each Geocoder construction, so tests can check which locale the provider built
         * its geocoder with.
         */
        static Locale locale;

        @Implementation
        protected void __constructor__(Context context, Locale locale) {
            PlacesGeocoder.locale = locale;
        }

        /**
         * Returns the shared list itself, whatever the coordinates and maxResults, so later edits
         * to that list show up in later lookups.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (places == null) {
                throw new IOException("no network");
            }
            return places;
        }
    }

    /** A listener that records what it is given. */
    static class Got extends LocationProvider.LocationListener {
        /**
         * Results in arrival order: JSON and plain strings as given, errors as strings prefixed
         * with error:, so one list shows both kinds and their order.
         */
        final List<Object> got = new ArrayList<>();

        Got(int type, boolean once) {
            super(type, once);
        }

        @Override public void success(JSONObject resultJson) { got.add(resultJson); }
        @Override public void success(String result) { got.add(result); }
        @Override public void error(JSONObject errorJson) { got.add("error:" + errorJson); }
        @Override public void error(String error) { got.add("error:" + error); }

        /**
         * Casts the newest entry, so it throws ClassCastException when that entry is a plain
         * string or an error.
         */
        JSONObject last() {
            return (JSONObject) got.get(got.size() - 1);
        }
    }

    /** A web page's callback that records the results sent to it. */
    static class Page extends CallbackContext {
        final List<PluginResult> got = new ArrayList<>();

        Page() {
            // No web view is passed and sendPluginResult is overridden, so results are only
            // recorded.
            super("page", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            got.add(pluginResult);
        }

        /**
         * Parses the newest result's message as a JSON object; fails if that result carried
         * anything else.
         */
        JSONObject last() throws Exception {
            return new JSONObject(got.get(got.size() - 1).getMessage());
        }
    }

    Application app;
    LocationManager manager;
    /**
     * Constructed with 2000; the pause test below idles 2100 ms before it expects the paused
     * client to have stopped.
     */
    LocationProvider provider = new LocationProvider(2000);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted here so the provider can start; the permission test revokes both to reach the
        // error path.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MapsInitializer.updatePrivacyShow(app, true, true);
        MapsInitializer.updatePrivacyAgree(app, true);
        ServiceSettings.updatePrivacyShow(app, true, true);
        ServiceSettings.updatePrivacyAgree(app, true);
        manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Every simulated fix names the GPS provider, so GPS is the one enabled here.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address place = new Address(Locale.CHINA);
        place.setAddressLine(0, "北京市东城区长安街");
        place.setCountryName("中国");
        place.setAdminArea("北京市");
        place.setLocality("北京市");
        place.setSubLocality("东城区");
        place.setThoroughfare("长安街");
        // A fresh ArrayList each test, because the list is static and would otherwise carry one
        // test's changes into the next.
        PlacesGeocoder.places = new ArrayList<>(Collections.singletonList(place));
        // The first test expects a geocoder made with Locale.CHINESE under this default and
        // Locale.ENGLISH after switching to Locale.US, so the provider passes on the language
        // only.
        Locale.setDefault(Locale.CHINA);
        // The cached last result and its location are static on the companion; if left set, a
        // start would replay an earlier test's address.
        LocationProvider.Companion.setLastPOI(null);
        LocationProvider.Companion.setLastPOILocation(null);
    }

    void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // An 8 m accuracy with the current wall-clock and elapsed-realtime values gives a fix that
        // looks fresh and precise.
        location.setAccuracy(8f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        // Advancing the clock, not just idling, also runs tasks posted with delays of up to 3
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    boolean clientRunning() {
        // Empty when the provider has removed its client or never started it.
        return !shadowOf(manager).getLocationUpdateListeners().isEmpty();
    }

    @Test
    public void startLocationGivesAddressAndCoordinateJsonThenDropsOnceListeners() throws Exception {
        // Both are once-listeners; TYPE_GETLOCATIONINFO expects the address JSON and
        // TYPE_GETLOCATION the coordinate JSON.
        Got info = new Got(LocationProvider.LocationListener.TYPE_GETLOCATIONINFO, true);
        Got coordinate = new Got(LocationProvider.LocationListener.TYPE_GETLOCATION, true);
        provider.startLocation(app, info);
        provider.startLocation(app, coordinate);
        fix(LAT, LNG);

        JSONObject result = info.last();
        assertEquals("北京市东城区长安街", result.getString("lbsAddr"));
        assertEquals("北京市", result.getString("lbsProvince"));
        assertEquals("东城区", result.getString("lbsTown"));
        assertEquals("长安街", result.getString("lbsStreet"));
        // The latitude is stored as a string, so it is compared with String.valueOf(39.9087).
        assertEquals(String.valueOf(LAT), result.get("lbsLatitude"));
        assertEquals("gaode", result.getString("provider"));
        assertEquals("2", result.getString("category"));
        assertEquals(LNG, coordinate.last().getJSONObject("coordinate").getDouble("longitude"), 1e-9);
        assertEquals(Locale.CHINESE, PlacesGeocoder.locale);
        // both were once-listeners: they are removed and the client is destroyed
        assertFalse(clientRunning());
        // A second fix after the listeners were dropped adds nothing: info still holds its one
        // result.
        fix(LAT, LNG);
        assertEquals(1, info.got.size());

        // With the default switched to Locale.US, a new start builds its geocoder with
        // Locale.ENGLISH.
        Locale.setDefault(Locale.US);
        provider.startLocation(app, new Got(0, true));
        fix(LAT, LNG);
        assertEquals(Locale.ENGLISH, PlacesGeocoder.locale);
    }

    @Test
    public void missingAddressIsReverseGeocodedAndFourMissesGiveTheError() throws Exception {
        // An empty list means each fix arrives without an address.
        PlacesGeocoder.places = new ArrayList<>();
        Got info = new Got(0, false);
        provider.startLocation(app, info);
        // The first three fixes without an address are held back; nothing reaches the repeating
        // listener.
        for (int miss = 1; miss <= 3; miss++) {
            fix(LAT, LNG);
            assertTrue(info.got.isEmpty());
        }
        // Now the lookup throws. This fourth miss in a row yields a single error, with the text
        // asserted below.
        PlacesGeocoder.places = null;
        fix(LAT, LNG);
        assertEquals(Collections.singletonList("error:success"), info.got);

        // the client found no address, the reverse geocode that follows does
        Got second = new Got(0, true);
        // Stopping clears the repeating listener from the first part before a new once-listener
        // starts.
        provider.forceStopLocation();
        provider.startLocation(app, second);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LNG);
        shadowOf(manager).simulateLocation(location);
        // runOneTask delivers only the fix, while the list is still null. The list gets an address
        // before idle runs the remaining work, so the lookup that follows finds it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        PlacesGeocoder.places = new ArrayList<>(Collections.singletonList(new Address(Locale.CHINA)));
        PlacesGeocoder.places.get(0).setAddressLine(0, "天安门");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("天安门", second.last().getString("lbsAddr"));
    }

    @Test
    public void locationErrorsReachTheListener() {
        // Denying both permissions sends the provider down its error path.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Got info = new Got(0, true);
        provider.startLocation(app, info);
        // Idling drains the posted error: the listener gets exactly one error and no client stays
        // registered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("error:缺少定位权限"), info.got);
        assertFalse(clientRunning());
    }

    @Test
    public void repeatingListenersGetTheCacheWhilePauseAndStopControlTheClient() throws Exception {
        Got first = new Got(0, false);
        // A repeating listener gets one result per fix, here one.
        provider.startLocation(app, first);
        fix(LAT, LNG);
        assertEquals(1, first.got.size());

        Got second = new Got(0, false);
        // A second repeating listener gets the cached result at once, without a new fix.
        provider.startLocation(app, second);
        assertEquals("北京市东城区长安街", second.last().getString("lbsAddr"));
        Got once = new Got(0, true);
        // A once-listener gets no cached replay and waits for a real fix, so it is stopped by
        // hand.
        provider.startLocation(app, once);
        assertTrue(once.got.isEmpty());
        provider.stopLocation(once);

        // With every listener paused, the client stops after a delay that 2100 ms of idling
        // covers. Resuming one listener restarts the client at once.
        provider.onPause(first);
        provider.onPause(second);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(clientRunning());
        provider.onResume(first);
        assertTrue(clientRunning());

        // The client runs while any listener remains; stopping the last one ends it.
        provider.stopLocation(first);
        assertTrue(clientRunning());
        provider.stopLocation(second);
        assertFalse(clientRunning());

        // the cache is older than 60 s: no replay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // A repeating listener started after the cache expired gets nothing until a new fix.
        Got late = new Got(0, false);
        provider.startLocation(app, late);
        assertTrue(late.got.isEmpty());
        provider.forceStopLocation();
        assertFalse(clientRunning());
    }

    @Test
    public void webPageLocationIsConvertedToGcj02AndReverseGeocoded() throws Exception {
        // A cached result is sent to the page at once, with keepCallback set so the page can
        // receive more.
        LocationProvider.Companion.setLastPOI(new JSONObject().put("lbsAddr", "cached"));
        Page page = new Page();
        provider.getLocationLocal(app, 0, page);
        assertEquals("cached", page.last().getString("lbsAddr"));
        assertTrue(page.got.get(0).getKeepCallback());

        // The fix is converted to GCJ-02 before the result is built, so the latitude matches
        // wgs84ToGcj02 rather than the raw 39.9087.
        fix(LAT, LNG);
        double[] gcj = CoordinateTransform.wgs84ToGcj02(LAT, LNG);
        JSONObject result = page.last();
        assertEquals("北京市东城区长安街", result.getString("lbsAddr"));
        assertEquals(gcj[0], result.getDouble("lbsLatitude"), 1e-9);
        // Inside China the shift exceeds 0.0005 degrees, which shows the conversion ran.
        assertNotEquals(LAT, gcj[0], 0.0005);
        assertEquals("gaode", result.getString("provider"));
        assertTrue(page.got.get(page.got.size() - 1).getKeepCallback());
        // MobclickAgent.events records analytics events. The newest has its event id at index 1
        // and its parameter map at index 2, whose all entry ends with the current page URL.
        Object[] event = MobclickAgent.events.get(MobclickAgent.events.size() - 1);
        assertEquals("amapLocation", event[1]);
        assertEquals("gaode poi 降量----1----" + SystemWebViewEngine.currentUrl, ((Map<?, ?>) event[2]).get("all"));

        // Stopping the page's location ends the client.
        provider.stopLocalLocation();
        assertFalse(clientRunning());

        Page coordinates = new Page();
        // Type 2 asks for the coordinate JSON, whose longitude is the converted one.
        provider.getLocationLocal(app, 2, coordinates);
        fix(LAT, LNG);
        assertEquals(gcj[1], coordinates.last().getJSONObject("coordinate").getDouble("longitude"), 1e-9);
        // asked again while its updates run: one stop still ends them
        provider.getLocationLocal(app, 2, coordinates);
        provider.stopLocalLocation();
        assertFalse(clientRunning());
    }

    @Test
    public void googleAnswersWhenItsSettingIsOnAndTheAddressIsMissing() throws Exception {
        OaServer oa = OaServer.start();
        try {
            PlacesGeocoder.places = new ArrayList<>();
            // The key is static and the settings are persisted. The settings turn the Google path
            // on and point it at the local server, and the finally block resets the key.
            GoogleMapLocationProvider.setGoogleKey("test-key");
            app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("openGoogleMap", "1")
                    .putString("googleMapUrl", oa.url()).commit();
            // An address listener, a once coordinate listener and a repeating coordinate listener
            // share one client.
            Got info = new Got(0, false);
            Got coordinate = new Got(2, true);
            Got moving = new Got(2, false);
            provider.startLocation(app, info);
            provider.startLocation(app, coordinate);
            provider.startLocation(app, moving);
            // A point outside China keeps its coordinates, so the coordinate listener reports
            // longitude 0.5 at once. The address listener waits for Google's answer, here
            // ZERO_RESULTS, which is passed on as an error.
            fix(0.5, 0.5);
            assertEquals(0.5, coordinate.last().getJSONObject("coordinate").getDouble("longitude"), 1e-9);
            awaitOne(info);
            assertTrue(((String) info.got.get(0)).startsWith("error:google geocode: ZERO_RESULTS"));

            // A London point resolves to an address with a city and provider google; the repeating
            // coordinate listener also gets this second fix.
            fix(51.5007, -0.1246);
            awaitOne(info);
            assertEquals("Westminster, London SW1A 0AA, UK", info.last().getString("lbsAddr"));
            assertEquals("London", info.last().getString("lbsCity"));
            assertEquals("google", info.last().getString("provider"));
            assertEquals(51.5007, moving.last().getJSONObject("coordinate").getDouble("latitude"), 1e-9);
        } finally {
            // Reset even on failure, so later tests do not take the Google path.
            GoogleMapLocationProvider.setGoogleKey(null);
            provider.forceStopLocation();
            oa.stop();
        }
    }

    /** Waits for the answer of the Google stand-in to come back on the main thread. */
    static void awaitOne(Got listener) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 seconds. Sleeping lets the HTTP answer arrive,
        // and idling runs the result posted to the main thread. On timeout it returns quietly and
        // leaves the failure to the assertion.
        int before = listener.got.size();
        for (int i = 0; i < 100 && listener.got.size() == before; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void mainScreenUploadsOneLocationWhenTheConfigAllowsIt() throws Exception {
        OaServer oa = OaServer.start();
        try {
            // The server and session registered here are where MainActivity's upload goes.
            ServerInfo server = new ServerInfo();
            server.setServerID("oa");
            server.setServerurl(oa.url());
            server.setContextPath(oa.data.getString("contextPath"));
            ServerInfoManager.setServerInfo(server);
            SessionInfo session = new SessionInfo();
            session.setJsessionId(oa.openSession("1001"));
            CookieManager.setSession(session);
            // canLocation false in the stored config keeps MainActivity from starting the client.
            LocalDataUtile.saveDataForKey("config_key", "{\"data\":{\"canLocation\":\"false\"}}", true, true);
            Robolectric.buildActivity(MainActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(clientRunning());

            LocalDataUtile.saveDataForKey("config_key", "{\"data\":{\"canLocation\":\"true\"}}", true, true);
            Robolectric.buildActivity(MainActivity.class).setup();
            // With canLocation true, the client starts during setup.
            assertTrue(clientRunning());
            fix(LAT, LNG);
            // One fix is enough: the client stops after it, and the upload goes out on another
            // thread, polled for up to 5 seconds.
            assertFalse(clientRunning());
            String path = "/rest/m3/individual/updateOnlineLngLat";
            for (int i = 0; i < 100 && oa.posted(path).isEmpty(); i++) {
                Thread.sleep(50);
            }
            JSONObject body = new JSONObject(oa.posted(path).get(0));
            assertEquals("北京市", body.getString("province"));
            assertEquals("北京市", body.getString("city"));
            // Both rectangle corners are the raw fix written as lng,lat, giving
            // 116.3975,39.9087;116.3975,39.9087.
            assertEquals(LNG + "," + LAT + ";" + LNG + "," + LAT, body.getString("rectangle"));
            Object[] event = MobclickAgent.events.get(MobclickAgent.events.size() - 1);
            assertEquals("main location----0----main_location", ((Map<?, ?>) event[2]).get("all"));
        } finally {
            oa.stop();
        }
    }

    @Test
    public void coordinatesOutsideChinaStayAndAddressDetailRule() {
        // Paris lies outside China, so wgs84ToGcj02 returns its coordinates exactly unchanged.
        double[] paris = CoordinateTransform.wgs84ToGcj02(48.8584, 2.2945);
        assertEquals(48.8584, paris[0], 0);
        assertEquals(2.2945, paris[1], 0);
        // Null, empty and the value Unknown road count as missing detail, while a real street name
        // does not.
        assertTrue(provider.isAddressDetailMissing(null));
        assertTrue(provider.isAddressDetailMissing(""));
        assertTrue(provider.isAddressDetailMissing("Unknown road"));
        assertFalse(provider.isAddressDetailMissing("长安街"));
    }
}
