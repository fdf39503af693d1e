/*
 * Stand-in for the SangFor VPN gateway behind the SDK (com.sangfor.sdk): no gateway can be had
 * here, so this in-process one authenticates against the gateways and accounts of a data file,
 * vpn-gateway.json beside this file (the system property "sangfor.gateway.data" may name another).
 * A text message the gateway "sends" is kept in its outbox (lastSmsCode) instead of a phone.
 */
package com.sangfor.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class SFGateway {
    final String address;
    final String spaSecret;
    final String policy;
    final int minLength;
    final int sessionSeconds;
    final Map<String, Account> accounts = new HashMap<>();

    private static Map<String, SFGateway> gateways;
    private static String lastSmsCode;

    static final class Account {
        final String user;
        String password;
        boolean expired;
        final String phone;
        /** What the administrator answers to a device-bind application: approve, pending or reject; null when no binding is asked. */
        final String bindDevice;
        boolean applied;
        boolean bound;

        Account(JSONObject o) {
            user = o.optString("user");
            password = o.optString("password");
            expired = o.optBoolean("expired");
            phone = o.optString("sms", null);
            bindDevice = o.optString("bindDevice", null);
        }
    }

    private SFGateway(JSONObject o) {
        address = key(o.optString("address"));
        spaSecret = o.optString("spaSecret");
        policy = o.optString("passwordPolicy");
        minLength = o.optInt("minLength", 8);
        sessionSeconds = o.optInt("sessionSeconds");
        JSONArray list = o.optJSONArray("accounts");
        for (int i = 0; list != null && i < list.length(); i++) {
            Account a = new Account(list.optJSONObject(i));
            accounts.put(a.user, a);
        }
    }

    /** The gateway listening at url, or null when none does. */
    static synchronized SFGateway find(String url) {
        if (gateways == null) {
            gateways = new HashMap<>();
            String path = System.getProperty("sangfor.gateway.data", "stubs/com/sangfor/sdk/vpn-gateway.json");
            try {
                JSONArray list = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)).getJSONArray("gateways");
                for (int i = 0; i < list.length(); i++) {
                    SFGateway g = new SFGateway(list.getJSONObject(i));
                    gateways.put(g.address, g);
                }
            } catch (Exception e) {
                throw new IllegalStateException("VPN gateway data " + path, e);
            }
        }
        String k = key(url);
        return k == null ? null : gateways.get(k);
    }

    /** scheme://host:port in lower case, with the scheme's default port; null when url is not one. */
    static String key(String url) {
        try {
            URI u = new URI(url.trim());
            String scheme = u.getScheme().toLowerCase(Locale.ROOT);
            int port = u.getPort() != -1 ? u.getPort() : "https".equals(scheme) ? 443 : 80;
            return u.getHost() == null ? null : scheme + "://" + u.getHost().toLowerCase(Locale.ROOT) + ":" + port;
        } catch (Exception e) {
            return null;
        }
    }

    boolean meetsPolicy(String pw) {
        return pw != null && pw.length() >= minLength && pw.matches(".*[0-9].*") && pw.matches(".*[A-Za-z].*");
    }

    static synchronized String sendSms() {
        lastSmsCode = String.format(Locale.ROOT, "%06d", new SecureRandom().nextInt(1000000));
        return lastSmsCode;
    }

    /** The code in the gateway's text-message outbox (the user's phone in real life). */
    public static synchronized String lastSmsCode() {
        return lastSmsCode;
    }
}
