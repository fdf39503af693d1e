package com.rentedex.cmp.plugins.location.utile

import android.app.Activity

/** The app's shared AMap location for native callers. */
object AMapLocationUtiles {
    private val locationProvider = LocationProvider(2000)

    @JvmStatic
    fun getLocation(activity: Activity, listener: LocationProvider.LocationListener) {
        locationProvider.startLocation(activity, listener)
    }
}
