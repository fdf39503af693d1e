/*
 * Gets the device position for script callers and turns it into JSON results, along two separate
 * paths. In the first path, startLocation adds LocationListener objects to callbacks and runs one
 * shared AMapLocationClient. Each fix is either delivered directly, or first completed by a Google
 * reverse geocode (googleLocationService) or an AMap reverse geocode (gaodeLocationApi); that
 * happens when an address listener is waiting and the address is missing. Afterwards,
 * once-listeners that were served are dropped, and the client is torn down when no listener is
 * left. In the second path, getLocationLocal sends Android LocationManager fixes through
 * getAmapLocation, keeps the latest JSON in the companion fields lastPOI and lastPOILocation, and
 * pushes it to a Cordova CallbackContext with keepCallback set. Both paths write cacheLast, and
 * googleLocation also serves coordinate listeners held in callbacks.
 */
package com.rentedex.cmp.plugins.location.utile

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.text.TextUtils
import android.util.Log

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.permission.AndPermission
import com.permission.PermissionListener
import com.permission.RationaleListener
import com.rentedex.cmp.R
import com.rentedex.cmp.SpeechApp
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile
import com.rentedex.cmp.common.extentions.delay
import com.rentedex.cmp.common.utils.GsonUtil
import com.rentedex.cmp.common.utils.LogUtils
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager
import com.rentedex.cmp.m3_base.utils.SettingUtil
import com.rentedex.cmp.ui.main.utile.StaticUtil

import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginResult
import org.apache.cordova.engine.SystemWebViewEngine
import org.json.JSONException
import org.json.JSONObject

/**
 * interval is passed to the AMap client option as the time between repeated fixes. Each instance
 * owns its own listener list, client and cache, while the companion fields are shared by all
 * instances.
 */
class LocationProvider(//间隔定位时间
        private val interval: Long) {
    /**
     * State for the LocationManager path in getLocationLocal. Because it sits in the companion, it
     * is shared across instances, so a second getLocationLocal call replaces the first call's
     * listener and results.
     */
    companion object {
        /**
         * Latest coordinate-only JSON ({coordinate:{latitude,longitude},provider}) sent to type 2
         * callers; it stays null until getAmapLocation or googleLocation fills it.
         */
        var lastPOILocation: JSONObject? = null
        /**
         * Latest address JSON with lbs* keys, set after a successful AMap or Google reverse
         * geocode and sent again on every later fix.
         */
        var lastPOI: JSONObject? = null
        /**
         * Assigned only after permission is granted, and set back to null by stopLocalLocation.
         */
        var locationManager: LocationManager? = null
        var locationListener: android.location.LocationListener? = null
        /**
         * The fix that the last reverse geocode was based on; null means the next fix is treated
         * as the first and is always geocoded.
         */
        var lastLocation: Location? = null
    }

    /**
     * Copies an address from GoogleMapLocationProvider.gaodeLocationToStr into the given fix and
     * sends it out the same way googleLocationService does. It ends with stopLocation(null), which
     * releases the client only if no listener is left.
     */
    private fun gaodeLocationService(location: CMPLocationResult) {
        //高德 Api 方式 获取经纬度地址详情
        GoogleMapLocationProvider.gaodeLocationToStr(location.latitude, location.longitude, object : CMPLocationCallback {
            override fun onError(msg: String) {
                //高德定位失败时回调

                callbacks.filter {
                    // Only listeners that never had a result hear of the failure. error() does not
                    // set callBacked, so the removal below drops only once-listeners that got a
                    // result earlier.
                    !it.callBacked
                }.forEach {
                    it.error(msg)
                }

                //移除调用方
                callbacks.removeAll(callbacks.filter {
                    it.isOnce && it.callBacked
                })
                stopLocation(null)
            }

            override fun onSuccess(result: CMPLocationResult) {
                // Fields are copied into the original object rather than replacing it, so accuracy
                // and languageTag set at fix time are kept, and the cache check in startLocation
                // can still compare the language tag.
                location.provider = result.provider
                location.country = result.country
                location.addr = result.addr
                location.province = result.province
                location.city = result.city
                location.district = result.district
                location.street = result.street
                location.latitude = result.latitude
                location.longitude = result.longitude

                callbacks.filter {
                    // Every non-coordinate listener gets the address here, with no once check;
                    // coordinate-only listeners are left out.
                    it.type != LocationListener.TYPE_GETLOCATION
                }.forEach {
                    it.result(location)
                }

                //移除调用方
                callbacks.removeAll(callbacks.filter {
                    it.isOnce && it.callBacked
                })

                // Refreshing the cache lets a repeating startLocation call within the next 60 s be
                // answered at once.
                cacheLast.location = location
                cacheLast.timestamp = System.currentTimeMillis()
                stopLocation(null)
            }
        })
    }
    /**
     * Registered callers of the AMap path. Each send first filters this list into a new list, then
     * calls removeAll. CopyOnWriteArrayList keeps that iteration valid if a listener is added or
     * removed from another callback at the same time.
     */
    private val callbacks: CopyOnWriteArrayList<LocationListener> = CopyOnWriteArrayList()
    /**
     * Last delivered fix and the time it was stored, in ms. A null location or a timestamp of 0
     * always fails the cache check in startLocation.
     */
    private var cacheLast : LocationCache = LocationCache(null, 0)
    /**
     * Set to the time of each successful AMap fix.
     */
    private var errorTag:Long = 0
    /**
     * Counts fixes in a row whose AMap reverse geocode gave no address. gaodeLocationApi reports
     * an error on the fourth, and both direct delivery and a geocode success reset it to 0.
     */
    private var index: Int = 0
    /**
     * Created lazily by startLocation and set back to null whenever it is destroyed, so a later
     * start builds and configures a fresh client.
     */
    private var mLocationClient: AMapLocationClient? = null
    /**
     * Registers the callback and starts or restarts the shared AMap client; results arrive
     * asynchronously through the listener attached when the client is first created.
     */
    fun startLocation(context: Context, callback: LocationListener) {
        // A repeating listener is answered straight from cache when the stored fix is under 60 000
        // ms old and was made under the same language-country tag, such as zh-CN. It is still
        // added below, so it also gets the fresh fix. Once-listeners always wait for a fresh fix.
        if (!callback.isOnce && cacheLast.location?.languageTag == Locale.getDefault().language + "-" + Locale.getDefault().country && System.currentTimeMillis() - cacheLast.timestamp < 60 * 1000) {
            cacheLast.location?.let {
                callback.result(it)
            }
        }
        callbacks.add(callback)

        // The AMap listener is attached only when the client is created, so all registered callers
        // share one stream of fixes.
        if (mLocationClient == null) {
            mLocationClient = AMapLocationClient(context)
            initOption(mLocationClient!!)
            mLocationClient!!.setLocationListener(object : AMapLocationListener {
                override fun onLocationChanged(aMapLocation: AMapLocation?) {
                    // errorCode 0 is AMap's success code; any other code, or a null fix, goes to
                    // the error branch.
                    if (aMapLocation != null && aMapLocation.errorCode == 0) {
                        errorTag = System.currentTimeMillis()
                        val location = CMPLocationResult()
                        location.provider = "gaode"
                        location.country = aMapLocation.country
                        location.province = aMapLocation.province
                        location.city = aMapLocation.city
                        location.district = aMapLocation.district
                        location.addr = aMapLocation.address
                        location.street = aMapLocation.street
                        location.latitude = aMapLocation.latitude
                        location.longitude = aMapLocation.longitude
                        // Recorded so that startLocation can reject a cached result made under
                        // another locale, since initOption picks the address language from the
                        // locale.
                        location.languageTag = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().country
                        location.accuracy = aMapLocation.accuracy
                        LogUtils.e("定位返回信息== " + GsonUtil.toJson(location))

                        //遍历调用方结果给定完成一次定位回调结束。
                        if (useGoogleLocationSerivce(location)) {
                            // Google is tried first. AMap's own reverse geocode runs only when
                            // Google is not chosen, and direct delivery happens only when neither
                            // applies.
                            googleLocationService(location)
                        } else if (useGaoLocationSerivce(location.addr)) {
                            // Reached when Google is not chosen, an address listener is waiting,
                            // and addr is null, empty or starts with unknow. errorInfo is passed
                            // on as the message used if geocoding keeps failing.
                            gaodeLocationApi(context, location,aMapLocation.errorInfo)
                        } else {
                            // A direct delivery ends any run of failed reverse geocodes.
                            index = 0
                            callbacks.filter {
                                // Repeating listeners get every fix; once-listeners get only their
                                // first, because result() sets callBacked.
                                !(it.isOnce && it.callBacked)
                            }.forEach {
                                it.result(location)
                            }

                            //移除调用方
                            callbacks.removeAll(callbacks.filter {
                                it.isOnce && it.callBacked
                            })
                            cacheLast.location = location
                            cacheLast.timestamp = System.currentTimeMillis()
                            // Releases the client only when the removal left the list empty. While
                            // repeating listeners stay registered, fixes keep coming every
                            // interval ms.
                            stopLocation(null)
                        }

                    } else {
                        callbacks.filter {
                            !it.callBacked
                        }.forEach {
                            // A null fix gives an empty message to every listener that has not yet
                            // had a result.
                            it.error(aMapLocation?.errorInfo ?: "")
                        }
                        //移除调用方
                        callbacks.removeAll(callbacks.filter {
                            it.isOnce && it.callBacked
                        })
                        stopLocation(null)
                        LogUtils.e("定位高德报错信息==" + aMapLocation?.errorCode + " -- " + aMapLocation?.errorInfo + " --  " + aMapLocation?.locationDetail)
                    }
                }

            })
        }
        // Called on every start, also when the client already existed, so the request is issued
        // again for the new caller.
        mLocationClient?.startLocation()
    }

    /**
     * Passing null only checks whether the list is empty. stopLocation and onDestroy free the
     * client, and setting it to null makes the next startLocation create and configure a new one.
     */
    fun stopLocation(listener: LocationListener?) {
        if (listener != null) {
            callbacks.remove(listener)
        }
        if (callbacks.size == 0) {
            mLocationClient?.apply {
                stopLocation()
                onDestroy()
                mLocationClient = null
            }
        }
    }

    /**
     * Applies the settings used by every client this class creates: high-accuracy mode, repeated
     * fixes every interval ms, and address lookup by the SDK.
     */
    private fun initOption(locationClient: AMapLocationClient) {
        val option = AMapLocationClientOption()
        //可选，设置定位场景，目前支持三种场景（签到、出行、运动，默认无场景）
        option.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.Sport
        option.interval = interval
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        option.isNeedAddress = true
        // Address text is Chinese only when the default language is zh, so zh-TW also gets ZH;
        // every other language gets English.
        option.geoLanguage = if (Locale.getDefault().language.lowercase() == "zh") {
            AMapLocationClientOption.GeoLanguage.ZH
        } else {
            AMapLocationClientOption.GeoLanguage.EN
        }
        locationClient.setLocationOption(option)
    }

    //app切换到后台，定位服务在2s内还未恢复时关闭定位
    fun onPause(locationListener: LocationListener) {
        // Marks this caller as in the background. After 2000 ms the client is stopped but not
        // destroyed, unless some caller has returned to resume in the meantime, so onResume can
        // restart the same client.
        locationListener.status = "pause"
        delay(2000) {
            //判断是否都不在前台
            if (!callbacks.any { it.status.equals("resume") }) {
                mLocationClient?.apply {
                    stopLocation()
                }
            }
        }
    }

    //恢复后前台切换恢复状态
    fun onResume(locationListener: LocationListener) {
        // Restarts the existing client. If it was destroyed because the list emptied, nothing
        // happens here until startLocation builds a new one.
        locationListener.status = "resume"
        mLocationClient?.startLocation()
    }

    //判断是否使用谷歌定位服务
    private fun useGoogleLocationSerivce(location: CMPLocationResult): Boolean {
        //需要使用 Google 服务的类型为获取详细定位。
        val anyIsGetLocationInfo = callbacks.any {
            // Google reverse geocoding is considered only if at least one waiting caller wants an
            // address (type 0 or 1).
            it.type == LocationListener.TYPE_GETLOCATIONINFO || it.type == LocationListener.TYPE_GETLOCATIONINFO_IGNORE_INFO_EMPTY
        }
        var openGoogleMap = SettingUtil.getString("openGoogleMap")
        // When versionCompare against V_8_1_SP1 returns false, the stored setting is ignored and
        // Google is treated as enabled.
        if (!ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_1_SP1)) {
            openGoogleMap = "1"
        }
        // All conditions must hold: an address caller, a non-empty Google key, a setting of 1, and
        // isDetailMissing() true on the fix. For example, a stored 0 on a server where
        // versionCompare is true keeps the AMap path.
        if (anyIsGetLocationInfo && !GoogleMapLocationProvider.googleKey.isNullOrEmpty() && openGoogleMap != null && openGoogleMap.toInt() == 1 && location.isDetailMissing()) {
            //谷歌 key 不为空、开启谷歌地图且地址详情缺失时，使用谷歌定位服务
            return true
        }
        return false
    }

    //判断是否使用高德定位服务
   private fun useGaoLocationSerivce(addr: String?): Boolean {
        //需要使用 高德 服务的类型为获取详细定位。
        val anyIsGetLocationInfo = callbacks.any {
            // Same address-caller check as the Google decision; the only other condition is that
            // AMap's own address text is missing.
            it.type == LocationListener.TYPE_GETLOCATIONINFO || it.type == LocationListener.TYPE_GETLOCATIONINFO_IGNORE_INFO_EMPTY
        }
        //经高德定位后的地址详情为空，通过API进行地址转换获取
        if (anyIsGetLocationInfo&& isAddressDetailMissing(addr)) {
            return true
        }
        return false
    }
    //谷歌定位服务
    private fun googleLocationService(location: CMPLocationResult) {
        // Coordinate-only listeners (type 2) need no address, so they are served the raw fix
        // immediately instead of waiting for Google. Once-listeners get only their first fix.
        callbacks.filter {
            it.type == LocationListener.TYPE_GETLOCATION && !(it.isOnce && it.callBacked)
        }.forEach {
            it.result(location)
        }

        //移除调用方
        callbacks.removeAll(callbacks.filter {
            it.isOnce && it.callBacked
        })

        //google 服务按需开启进行详细定位
        GoogleMapLocationProvider.locationToStr(location.latitude, location.longitude, object : CMPLocationCallback {
            override fun onError(msg: String) {
                //谷歌定位失败时回调
                callbacks.filter {
                    // Coordinate-only listeners served above already have callBacked set, so they
                    // are left out of this error.
                    !it.callBacked
                }.forEach {
                    it.error(msg)
                }

                //移除调用方
                callbacks.removeAll(callbacks.filter {
                    it.isOnce && it.callBacked
                })
                stopLocation(null)

                LogUtils.e("定位Google报错信息==" + msg)
            }

            override fun onSuccess(result: CMPLocationResult) {
                // Provider, latitude and longitude are also overwritten with Google's values, so
                // address listeners see Google's coordinates and provider.
                location.provider = result.provider
                location.country = result.country
                location.addr = result.addr
                location.province = result.province
                location.city = result.city
                location.district = result.district
                location.street = result.street
                location.latitude = result.latitude
                location.longitude = result.longitude

                callbacks.filter {
                    // Type 2 listeners are skipped because they already got the raw fix before the
                    // lookup started.
                    it.type != LocationListener.TYPE_GETLOCATION
                }.forEach {
                    it.result(location)
                }

                //移除调用方
                callbacks.removeAll(callbacks.filter {
                    it.isOnce && it.callBacked
                })

                cacheLast.location = location
                cacheLast.timestamp = System.currentTimeMillis()
                stopLocation(null)

                LogUtils.e("定位Google返回信息==" + GsonUtil.toJson(location))
            }
        })
    }

    //获取地址详情
    private fun gaodeLocationApi(context: Context, location: CMPLocationResult,errorStr:String) {
        //地址编码
        val geocoderSearch = GeocodeSearch(context)
        // A new GeocodeSearch is made for each fix. Only reverse queries are issued, which is why
        // onGeocodeSearched does nothing.
        geocoderSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {

            override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rCode: Int) {
                // rCode is not checked; any result with a non-empty formatAddress counts as
                // success.
                if (regeocodeResult?.regeocodeAddress != null) {
                    var regeocodeAddress = regeocodeResult.regeocodeAddress
                    val formatAddress = regeocodeAddress.formatAddress
                    if (!TextUtils.isEmpty(formatAddress)) {
                        location.country = regeocodeAddress.country
                        location.province = regeocodeAddress.province
                        location.city = regeocodeAddress.city
                        location.district = regeocodeAddress.district
                        location.addr = formatAddress
                        location.street = regeocodeAddress.streetNumber.street
                        Log.e("111111111", "详细地址 === $formatAddress")
                        // A success clears the failure count before the results go out.
                        index = 0
                        //遍历调用方结果给定，完成一次定位回调结束。
                        callbacks.filter {
                            !(it.isOnce && it.callBacked)
                        }.forEach {
                            it.result(location)
                        }

                        //移除调用方
                        callbacks.removeAll(callbacks.filter {
                            it.isOnce && it.callBacked
                        })
                        cacheLast.location = location
                        cacheLast.timestamp = System.currentTimeMillis()
                        stopLocation(null)
                        return
                    }
                }
                 // Reached when the address is missing or empty. Nothing is sent for the first
                 // three misses; the running client produces another fix after interval ms and
                 // tries again. For example, misses 1, 2 and 3 stay silent, while miss 4 sends
                 // errorStr to every listener still eligible and resets the count to 0.
                 index++
                if (index >= 4) {
                    index = 0
                    //遍历调用方结果给定，完成一次定位回调结束。
                    callbacks.filter {
                        !(it.isOnce && it.callBacked)
                    }.forEach {
                        it.error(errorStr)
                    }

                    //移除调用方
                    callbacks.removeAll(callbacks.filter {
                        it.isOnce && it.callBacked
                    })
                    // Only after this error can the client be released; the first three misses
                    // keep it running.
                    stopLocation(null)
                }
            }

            override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {
            }
        })
        val latLonPoint = LatLonPoint(location.latitude, location.longitude)
        // 逆地址解码 (返回值以详细地址为准)
        val query = RegeocodeQuery(latLonPoint, 50f, GeocodeSearch.AMAP)
        geocoderSearch.getFromLocationAsyn(query)
    }

    //判断地址详情是否缺失
    fun isAddressDetailMissing(addr: String?): Boolean {
        // Treats null, empty, or text starting with unknow in any letter case as missing; for
        // example, Unknown Road counts as missing.
        return addr == null || TextUtils.isEmpty(addr) || addr.startsWith("unknow", ignoreCase = true)
    }


    /**
     * Drops every caller, repeating ones included, and destroys the client. Nothing here cancels a
     * reverse geocode that has already started.
     */
    fun forceStopLocation() {
        callbacks.clear()
        mLocationClient?.apply {
            stopLocation()
            onDestroy()
            mLocationClient = null
        }
    }

    /**
     * Starts continuous Android LocationManager updates for one Cordova callback, and sends every
     * result with keepCallback so the script side can receive many. Types 2 and 0 first get any
     * cached JSON; type 1 is answered only once a fix arrives.
     */
    fun getLocationLocal(
        context: Context,
        typeAll: Int,
        callback: CallbackContext
    ) {
        // Clearing it forces the first fix of this session to be reverse geocoded, even if the
        // device has not moved.
        lastLocation = null
        //先回调缓存信息
        LogUtils.d("本地定位返回使用的type" + typeAll)
        if (lastPOILocation != null && typeAll == LocationListener.TYPE_GETLOCATION) {
            var pluginResult = PluginResult(PluginResult.Status.OK, lastPOILocation)
            pluginResult.setKeepCallback(true)
            callback.sendPluginResult(pluginResult)
            LogUtils.d("本地定位缓存中回调执行" + pluginResult.message)
        }
        if (lastPOI != null && typeAll == LocationListener.TYPE_GETLOCATIONINFO) {
            var pluginResult = PluginResult(PluginResult.Status.OK, lastPOI)
            pluginResult.setKeepCallback(true)
            callback.sendPluginResult(pluginResult)
            LogUtils.d("本地定位缓存中回调执行" + pluginResult.message)
        }
        // The one shared listener: an earlier call's stops here, so stopLocalLocation ends all updates.
        locationListener?.let { locationManager?.removeUpdates(it) }
        // Created before permission is known, and registered below only if permission is granted.
        locationListener = object : android.location.LocationListener {
            override fun onLocationChanged(location: Location) {
                //首次回传位置信息
                if (lastLocation == null) {
                    // Stored before geocoding, so even if getAmapLocation throws, later fixes are
                    // compared against this one.
                    lastLocation = location
                    try {
                        LogUtils.d("本地定位初始化进行逆地址")
                        getAmapLocation(context, location, callback, typeAll)
                    } catch (e: Exception) {
                        LogUtils.e(e.message)
                    }
                } else if (notInRange(lastLocation!!, location)) {
                    try {
                        LogUtils.d("本地定位不在范围内进行逆地址")
                        lastLocation = location
                        getAmapLocation(context, location, callback, typeAll)
                    } catch (e: Exception) {
                        LogUtils.e(e.message)
                    }
                }
                LogUtils.d("本地定位经度：" + lastLocation!!.getLatitude() + "纬度：" + lastLocation!!.longitude)
                //每次定位当地址信息和标记信息不改变的时候提交jsb的回调信息

                if (lastPOI != null || lastPOILocation != null) {
                    LogUtils.d("本地定位返回使用的type" + typeAll)
                    if (typeAll == LocationListener.TYPE_GETLOCATION && lastPOILocation != null) {
                        var pluginResult = PluginResult(PluginResult.Status.OK, lastPOILocation)
                        pluginResult.setKeepCallback(true)
                        callback.sendPluginResult(pluginResult)
                        LogUtils.d("本地定位地址改变中回调执行" + pluginResult.message)
                    } else if (lastPOI != null) {
                        var pluginResult = PluginResult(PluginResult.Status.OK, lastPOI)
                        pluginResult.setKeepCallback(true)
                        callback.sendPluginResult(pluginResult)

                        LogUtils.d("本地定位地址改变中回调执行" + pluginResult.message)
                    }

                }
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

            }

            override fun onProviderEnabled(provider: String) {

            }

            override fun onProviderDisabled(provider: String) {

            }
        }

        //检查定位权限
        AndPermission.with(context)
            .requestCode(105)
            .permission(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            .rationale(RationaleListener { requestCode, rationale -> rationale.resume() })
            .callback(object : PermissionListener {


                // Called after the permission request. It returns early only when neither fine nor
                // coarse location is granted, so coarse alone is enough.
                override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                    if (ActivityCompat.checkSelfPermission(
                            context,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                            context,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return
                    }
                    //发起定位
                    locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    // getProviders(true) lists only enabled providers, and the same listener is
                    // registered on each, so fixes from several providers mix in
                    // onLocationChanged. With no provider enabled, no updates start.
                    val names = locationManager!!.getProviders(true)

                    for (name in names) {
                        // Each provider delivers at most one update per 2000 ms, and only after 10
                        // m of movement; notInRange then needs 30 m before a new geocode.
                        locationManager!!.requestLocationUpdates(
                            name,
                            2000,
                            10f, locationListener!!
                        )
                    }
                }

                // A denial is not reported to the callback; the caller sees only the cached JSON
                // sent earlier in getLocationLocal, if any.
                override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {

                }
            }).start()

    }

    /**
     * 转换为高德地图的点
     */
    private fun convertPoint(context: Context, lastLocation: Location): LatLonPoint {
        // Android coordinates are converted by CoordinateTransform.wgs84ToGcj02 before being
        // passed to AMap; element 0 of the returned array is taken as latitude and element 1 as
        // longitude.
        val latlon = CoordinateTransform.wgs84ToGcj02(lastLocation.latitude, lastLocation.longitude)
        return LatLonPoint(latlon[0], latlon[1])

    }

    /**
     * 判断位置信息是否有30m效位数是否有抖动
     */
    private fun notInRange(lastLocation: Location, location: Location): Boolean {
        // distanceTo returns meters, so 29.5 m counts as jitter (false) and 30 m or more counts as
        // a real move (true).
        val distance: Float = lastLocation.distanceTo(location)
        LogUtils.d("本地定位位置距离" + distance + "上次的经纬度" + lastLocation.latitude + "---" +
                lastLocation.longitude + "这次的经纬度" + location.latitude + "----" + location.longitude)


        return distance >= 30
    }

    /**
     * 按先前的Location进行地址逆编码，并且请求成功的话回调入参callback
     */
    @Throws(AMapException::class, JSONException::class)
    private fun getAmapLocation(context: Context, locationPoint: Location, callback: CallbackContext, typeAll: Int) : String {
        // Always returns an empty string; results reach the script only through callback. Type 2
        // callers are answered synchronously with converted coordinates and no geocode, while
        // other types get the address asynchronously.
        val geocoderSearch = GeocodeSearch(context)
        val point = convertPoint(context, locationPoint)
        lateinit var pluginResult: PluginResult
        //类型为2时只返回经纬度
        if (typeAll == LocationListener.TYPE_GETLOCATION) {
            // For type 2, the converted point becomes the new lastPOILocation and is sent at once;
            // returning here skips the query and the statistics call below.
            lastPOILocation = JSONObject()
            lastPOILocation!!.put("coordinate", JSONObject().apply {
                put("latitude", point.latitude)
                put("longitude", point.longitude)

            })
            lastPOILocation!!.put("provider", "gaode")
            pluginResult = PluginResult(PluginResult.Status.OK, lastPOILocation!!)
            pluginResult.keepCallback = true
            callback.sendPluginResult(pluginResult)
            LogUtils.d("本地定位逆地址中回调执行" + pluginResult.message)
            return ""
        }

        geocoderSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {


            override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rCode: Int) {

                // Non-success codes are only logged, so the previous lastPOI stays and keeps being
                // sent on later fixes.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {

                    if ((regeocodeResult?.regeocodeAddress != null)) {
                        val regeocodeAddress = regeocodeResult.regeocodeAddress
                        val formatAddress = regeocodeAddress.formatAddress
                        // Only an empty string takes the Google branch.
                        if ("" != formatAddress) {
                            try {
                                lastPOI = JSONObject()
                                lastPOI!!.put("lbsAddr", formatAddress)
                                lastPOI!!.put("lbsProvince", regeocodeAddress.province)
                                lastPOI!!.put("lbsTown", regeocodeAddress.district)
                                lastPOI!!.put("lbsStreet", regeocodeAddress.streetNumber.street)
                                lastPOI!!.put("lbsLatitude", point.latitude)
                                lastPOI!!.put("lbsCountry", regeocodeAddress.country)
                                lastPOI!!.put("lbsLongitude", point.longitude)
                                lastPOI!!.put("lbsCity", regeocodeAddress.city)
                                lastPOI!!.put("provider", "gaode")
                                // category 2 matches the value LocationListener.result puts for
                                // address callers, and accuracy is the fixed 30. Latitude and
                                // longitude stay numbers and come from the converted point.
                                lastPOI!!.put("category", "2")
                                lastPOI!!.put("accuracy", 30)


                                LogUtils.d("本地定位高德逆地址: " + formatAddress)
                                if (lastPOI != null) {
                                    LogUtils.d("本地定位返回使用的type" + typeAll)
                                    pluginResult = PluginResult(PluginResult.Status.OK, lastPOI)
                                    pluginResult.setKeepCallback(true)
                                    callback.sendPluginResult(pluginResult)
                                    LogUtils.d("本地定位逆地址中回调执行" + pluginResult.message)
                                }
                            } catch (e: JSONException) {
                                LogUtils.e(e.message)
                            }
                        } else {
                            //高德地址转化为空，尝试google定位获取地址
                            val location = CMPLocationResult()
                            location.latitude = locationPoint.latitude
                            location.longitude = locationPoint.longitude
                            // The Google fallback uses the raw Android coordinates from
                            // locationPoint, not the converted point.
                            googleLocation(location, typeAll, callback)
                        }
                    }
                } else {
                    LogUtils.d("本地定位高德逆地址编码失败，错误码: $rCode")
                }
            }

            override fun onGeocodeSearched(geocodeResult: GeocodeResult, rCode: Int) {

            }
        })

        // Uses a 200 m search radius, with the converted point given as AMAP coordinates.
        val query = RegeocodeQuery(point, 200f, GeocodeSearch.AMAP)
        geocoderSearch.getFromLocationAsyn(query)

        //定位结束，记录日志。
        StaticUtil.staticLocation(context, SystemWebViewEngine.currentUrl, "1", "gaode poi 降量")
        return ""
    }

    fun stopLocalLocation() {
        // Stops updates for the one shared listener and drops the manager. locationListener and
        // the cached JSON are kept, so a later getLocationLocal can still answer from cache.
        locationManager?.removeUpdates(locationListener!!)
        locationManager = null
    }

    /**
     * 高德逆地址为空时，使用谷歌进行逆地址，并且请求成功的话回调入参callback
     */
    private fun googleLocation(location: CMPLocationResult, typeAll: Int, callback: CallbackContext) {
        // Serves the AMap path's coordinate-only listeners with the raw fix first, even though
        // this is reached from the LocationManager path.
        callbacks.filter {
            it.type == LocationListener.TYPE_GETLOCATION && !(it.isOnce && it.callBacked)
        }.forEach {
            it.result(location)
        }

        //移除调用方
        callbacks.removeAll(callbacks.filter {
            it.isOnce && it.callBacked
        })

        //google 服务按需开启进行详细定位
        GoogleMapLocationProvider.locationToStr(location.latitude, location.longitude, object : CMPLocationCallback {
            // A failure is only logged; the caller keeps receiving the previous cached JSON on
            // later fixes.
            override fun onError(msg: String) {
                LogUtils.e("定位Google报错信息==" + msg)
            }

            override fun onSuccess(result: CMPLocationResult) {
                lastPOI = JSONObject()
                lastPOI!!.put("lbsAddr", result.addr)
                lastPOI!!.put("lbsProvince", result.province)
                lastPOI!!.put("lbsTown", result.district)
                lastPOI!!.put("lbsStreet", result.street)
                lastPOI!!.put("lbsLatitude", result.latitude)
                lastPOI!!.put("lbsCountry", result.country)
                lastPOI!!.put("lbsLongitude", result.longitude)
                lastPOI!!.put("lbsCity", result.city)
                lastPOI!!.put("provider", "google")
                lastPOI!!.put("category", "2")
                lastPOI!!.put("accuracy", 30)

                // The cached fix holds only the coordinates set by getAmapLocation; the address
                // goes into lastPOI, not into location.
                cacheLast.location = location
                cacheLast.timestamp = System.currentTimeMillis()

                // Both JSON objects are replaced together, so whichever type the caller is, later
                // fixes send Google's data again.
                lastPOILocation = JSONObject()
                lastPOILocation!!.put("coordinate", JSONObject().apply {
                    put("latitude", result.latitude)
                    put("longitude", result.longitude)
                })
                lastPOILocation!!.put("provider", "google")

                LogUtils.d("本地定位谷歌逆地址: " + result.addr)
                if (lastPOI != null || lastPOILocation != null) {
                    LogUtils.d("本地定位返回使用的type$typeAll")
                    // Same choice as in onLocationChanged: type 2 gets lastPOILocation, and every
                    // other case gets lastPOI.
                    if (typeAll == LocationListener.TYPE_GETLOCATION && lastPOILocation != null) {
                        var pluginResult = PluginResult(PluginResult.Status.OK, lastPOILocation)
                        pluginResult.keepCallback = true
                        callback.sendPluginResult(pluginResult)
                        LogUtils.d("本地定位地址改变中回调执行" + pluginResult.message)
                    } else if (lastPOI != null) {
                        var pluginResult = PluginResult(PluginResult.Status.OK, lastPOI)
                        pluginResult.keepCallback = true
                        callback.sendPluginResult(pluginResult)

                        LogUtils.d("本地定位地址改变中回调执行" + pluginResult.message)
                    }

                }
                LogUtils.e("定位Google返回信息==" + GsonUtil.toJson(location))
            }
        })
    }

    /**
     * A caller of the AMap path. type picks the JSON shape (2 for coordinates only, 0 and 1 for an
     * address), and isOnce drops the caller after its first result.
     */
    abstract class LocationListener(public val type: Int, public val isOnce: Boolean) {
        companion object {
            //2
            const val TYPE_GETLOCATION: Int = 2

            //0
            const val TYPE_GETLOCATIONINFO: Int = 0

            //1
            const val TYPE_GETLOCATIONINFO_IGNORE_INFO_EMPTY: Int = 1
        }

        /**
         * Set by onPause and onResume; onPause's delayed check stops the client only if no
         * listener holds resume.
         */
        var status: String = "resume"
        /**
         * Set after result() runs, also when conversion failed and error() was called.
         * LocationProvider's filters use it to keep once-listeners from getting a second result
         * and to spare served listeners an error.
         */
        var callBacked: Boolean = false;

        /**
         * Converts a fix into the JSON the script expects for this type and hands it to success;
         * on JSONException it calls error with code 28001. A type outside 0, 1 and 2 gets no call
         * but is still marked callBacked.
         */
        fun result(locationResult: CMPLocationResult) {
            when (type) {
                //getLocationInfo
                TYPE_GETLOCATIONINFO, TYPE_GETLOCATIONINFO_IGNORE_INFO_EMPTY -> {
                    try {
                        val resultJson = JSONObject()
                        resultJson.put("lbsAddr", locationResult.addr)
                        resultJson.put("category", "2")
                        resultJson.put("lbsProvince", locationResult.province)
                        resultJson.put("lbsTown", locationResult.district)
                        resultJson.put("createDate", null)
                        resultJson.put("lbsComment", null)
                        resultJson.put("lbsStreet", locationResult.street)
                        // Coordinates are strings in this address form, but numbers in the
                        // coordinate form below.
                        resultJson.put("lbsLatitude", locationResult.latitude.toString())
                        resultJson.put("lbsCountry", locationResult.country)
                        resultJson.put("lbsContinent", null)
                        resultJson.put("lbsLongitude", locationResult.longitude.toString())
                        resultJson.put("lbsCity", locationResult.city)
                        resultJson.put("provider", locationResult.provider)
                        resultJson.put("accuracy", locationResult.accuracy)

                        success(resultJson)
                    } catch (e: JSONException) {
                        e.printStackTrace()


                        error(CMPToJsErrorEntityUtile.creatError(28001, SpeechApp.getInstance().getString(R.string.convert_format_error), "位置格式转化失败"))
                    }
                }

                //getLocation
                TYPE_GETLOCATION -> {
                    try {
                        val coordinateJson = JSONObject()
                        coordinateJson.put("latitude", locationResult.latitude)
                        coordinateJson.put("longitude", locationResult.longitude)

                        val resultJson = JSONObject()
                        resultJson.put("coordinate", coordinateJson)

                        success(resultJson)
                    } catch (e: JSONException) {
                        e.printStackTrace()

                        error(CMPToJsErrorEntityUtile.creatError(28001, SpeechApp.getInstance().getString(R.string.convert_format_error), "位置格式转化失败"))
                    }
                }
            }

            //回调成功后标记位
            callBacked = true
        }

        /**
         * result() calls only the JSONObject overloads; LocationProvider calls error(String)
         * directly with AMap or Google error text.
         */
        abstract fun success(resultJson: JSONObject)

        abstract fun success(result: String)

        abstract fun error(errorJson: JSONObject)

        abstract fun error(error: String)



    }
}
