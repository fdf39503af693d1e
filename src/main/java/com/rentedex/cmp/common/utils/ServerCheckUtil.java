package com.rentedex.cmp.common.utils;

import java.util.regex.Pattern;

/** The forms of a server address. */
public class ServerCheckUtil {
    private static final Pattern IPV4 = Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern IPV6 = Pattern.compile("^\\[?[0-9a-fA-F]{0,4}(:[0-9a-fA-F]{0,4}){2,7}]?$");

    public static boolean isIp(String address) {
        return address != null && IPV4.matcher(address).matches();
    }

    public static boolean isIpV6(String address) {
        return address != null && IPV6.matcher(address).matches();
    }
}
