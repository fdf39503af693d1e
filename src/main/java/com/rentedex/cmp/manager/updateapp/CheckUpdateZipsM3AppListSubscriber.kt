/*
 * Works as an RxJava source that posts the app list as JSON to checkUrl in one blocking call, with
 * pad-or-phone client and device-code headers. It then emits the response body and completes. When
 * isLoginCheck is set, the request's last flag is passed as false. A non-empty session id taken
 * from Set-Cookie is then written to the shared CMPCheckUpdate.sessionInfo, and all response
 * headers go to CMPCheckUpdate.headers. Failures reach subscribers through onError.
 */
package com.rentedex.cmp.manager.updateapp

import android.text.TextUtils

import com.rentedex.cmp.common.extentions.toJson
import com.rentedex.cmp.common.utils.DeviceUtils
import com.rentedex.cmp.common.utils.LogUtils
import com.rentedex.cmp.lib_http.cookie.CookieManager
import com.rentedex.cmp.lib_http.entity.SessionInfo
import com.rentedex.cmp.lib_http.utile.HeaderUtile
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl
import com.rentedex.uc.AppContext

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import okhttp3.Response

internal class CheckUpdateZipsM3AppListSubscriber(private val checkUrl:String, private val apps: List<Any>,
                                                  private val timeout:Long, private val isLoginCheck:Boolean):ObservableOnSubscribe<String> {

    override fun subscribe(emitter: ObservableEmitter<String>) {
        try {
            val header = HeaderUtile.getDefHander()
            header["client"] = if(FeatureSupportControl.isPadLayout(AppContext.getInstance())) "androidpad" else "androidphone"
            header["deviceCode"] = DeviceUtils.getUuid(AppContext.getInstance())
            val response: Response = OkHttpRequestUtil.postSyncResponse(
                true,
                checkUrl,apps.toJson(),timeout,"application/json", header, false, !isLoginCheck)
                if(isLoginCheck){
                    val setCookie = response.header("Set-Cookie")
                    if (null != setCookie) {
                        var sessionId = ""
                        try {
                            // "JSESSIONID=abc; Path=/" and "JSESSIONID=abc" both give "abc".
                            // An empty id stores nothing below.
                            sessionId = setCookie.substringAfter("=").substringBefore(";")
                        } catch (e: Exception) {
                            LogUtils.d(e.message)
                        }
                        if (!TextUtils.isEmpty(sessionId)) {
                            // The current CookieManager session is used as the base, or a fresh
                            // SessionInfo if none exists. CookieManager.setSession is not called,
                            // so the id is kept only on CMPCheckUpdate.sessionInfo.
                            CMPCheckUpdate.sessionInfo = CookieManager.getSession()
                            if (null ==  CMPCheckUpdate.sessionInfo) {
                                CMPCheckUpdate.sessionInfo = SessionInfo()
                            }
                            if(null !=  CMPCheckUpdate.sessionInfo){
                                if( CMPCheckUpdate.sessionInfo?.jsessionId != sessionId){
                                    CMPCheckUpdate.sessionInfo?.jsessionId = sessionId
                                }
                            }

                            // Headers are stored only when a non-empty id was found; otherwise
                            // CMPCheckUpdate.headers keeps whatever it held before.
                            CMPCheckUpdate.headers = response.headers().toMultimap()
                        }
                    }
                }
            // On success a null body emits "", so subscribers receive one value before completion.
            emitter.onNext(response.body()?.string() ?: "")
            emitter.onComplete()
        } catch (e: Exception) {
            emitter.onError(e)
        }

    }

}
