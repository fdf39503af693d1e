// Stand-in for Google's Geocoding web API (reverse geocoding, GET /maps/api/geocode/json?latlng=&key=),
// a route of the OA server stand-in: answers in Google's JSON format with the nearest place of
// geocode-places.json (within 2 km), ZERO_RESULTS when none is near, REQUEST_DENIED without a key.
package oa;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class OaGeocodeRoute implements OaServer.Handler {
    public static final String PATH = "/maps/api/geocode/json";
    private static final String[] PARTS = {"country", "administrative_area_level_1", "locality", "sublocality", "route"};

    private final JSONArray places;

    public OaGeocodeRoute() throws Exception {
        places = new JSONArray(new String(Files.readAllBytes(new File("stubs/oa/geocode-places.json").toPath()), StandardCharsets.UTF_8));
    }

    /** Adds the route to the OA server stand-in. */
    public static void register() throws Exception {
        OaServer.route(PATH, new OaGeocodeRoute());
    }

    @Override
    public String handle(OaServer server, OaServer.Request request) throws Exception {
        return answer(request.param("latlng"), request.param("key")).toString();
    }

    private JSONObject answer(String latlng, String key) throws Exception {
        JSONArray results = new JSONArray();
        // Any key other than an empty one or "null" passes here, while Google's service answers
        // REQUEST_DENIED for a key it does not accept.
        if (key.isEmpty() || key.equals("null")) {
            return new JSONObject().put("status", "REQUEST_DENIED").put("error_message", "The provided API key is invalid.").put("results", results);
        }
        // A missing or malformed latlng throws here, so the server answers 500, where Google
        // answers with status INVALID_REQUEST.
        String[] ll = latlng.split(",");
        JSONObject place = nearest(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
        if (place != null) {
            results.put(result(place));
        }
        return new JSONObject().put("status", place == null ? "ZERO_RESULTS" : "OK").put("results", results);
    }

    private JSONObject nearest(double lat, double lng) {
        JSONObject best = null;
        double bestMeters = 2000;
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.optJSONObject(i);
            double dLat = Math.toRadians(place.optDouble("lat") - lat);
            double dLng = Math.toRadians(place.optDouble("lng") - lng) * Math.cos(Math.toRadians(lat));
            double meters = 6371000 * Math.sqrt(dLat * dLat + dLng * dLng);
            if (meters <= bestMeters) {
                best = place;
                bestMeters = meters;
            }
        }
        return best;
    }

    private static JSONObject result(JSONObject place) throws Exception {
        JSONArray components = new JSONArray();
        for (String part : PARTS) {
            if (place.has(part)) {
                // short_name here always repeats long_name, while Google gives abbreviations such
                // as country codes.
                components.put(new JSONObject().put("long_name", place.getString(part)).put("short_name", place.getString(part))
                        .put("types", new JSONArray().put(part).put("political")));
            }
        }
        return new JSONObject().put("formatted_address", place.optString("formatted_address"))
                .put("address_components", components)
                .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", place.optDouble("lat")).put("lng", place.optDouble("lng"))));
    }
}
