package com.rentedex.push.utiles;

import java.util.Map;

/** What a tapped push notification carries over to the main screen. */
public class NotifierIntentUtils {
    /** The push's options (appData, serverId, readOnly ...), null when the start was not a push. */
    public static Map mapOptions;
}
