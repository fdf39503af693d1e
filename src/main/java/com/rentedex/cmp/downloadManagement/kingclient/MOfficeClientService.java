/*
 * A Service class that carries the process-wide fileMap.
 */
package com.rentedex.cmp.downloadManagement.kingclient;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The client service WPS binds to for the documents the app hands it: fileMap gives, for the path
 * WPS was given, the document's real path.
 */
public class MOfficeClientService extends Service {
    /**
     * The map is static and concurrent, so every thread of the process shares it and entries stay
     * until they are removed. Null keys or values throw.
     */
    public static final Map<String, String> fileMap = new ConcurrentHashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
