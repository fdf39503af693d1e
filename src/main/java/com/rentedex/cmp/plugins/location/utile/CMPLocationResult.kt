package com.rentedex.cmp.plugins.location.utile

/**
 * One location as the location providers deliver it: coordinates, accuracy, the address parts and
 * the locale tag ("zh-CN") the address was asked in.
 */
class CMPLocationResult {
    var provider: String? = null
    var country: String? = null
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var addr: String? = null
    var street: String? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var languageTag: String? = null
    var accuracy: Float = 0f

    //地址详情缺失：为空或以 unknow 开头
    fun isDetailMissing(): Boolean {
        return addr.isNullOrEmpty() || addr!!.startsWith("unknow", ignoreCase = true)
    }
}

/** The last delivered location and when it was stored. */
class LocationCache(var location: CMPLocationResult?, var timestamp: Long)

/** Answer of a reverse geocode. */
interface CMPLocationCallback {
    fun onError(msg: String)

    fun onSuccess(result: CMPLocationResult)
}
