package com.rentedex.cmp.common.utils;

import java.util.regex.Pattern;

/** The forms of a server address. */
public class ServerCheckUtil {
    private static final Pattern IPV4 = Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern IPV6 = Pattern.compile("^\\[?[0-9a-fA-F]{0,4}(:[0-9a-fA-F]{0,4}){2,7}]?$");
    /** A host name: dot-separated labels, the last one starting with a letter. */
    private static final Pattern HOST = Pattern.compile("^([a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)*[a-zA-Z]([a-zA-Z0-9-]*[a-zA-Z0-9])?$");

    /** An address a user may enter for a server: IPv4, IPv6 or a host name, with or without http(s)://. */
    public static boolean isIp(String address) {
        if (address == null) {
            return false;
        }
        String host = address.replaceFirst("^https?://", "");
        return IPV4.matcher(host).matches() || isIpV6(host) || HOST.matcher(host).matches();
    }

    public static boolean isIpV6(String address) {
        return address != null && IPV6.matcher(address).matches();
    }
}
