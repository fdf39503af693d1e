/*
 * Works as an RxJava source that posts the app list as JSON to checkUrl in one blocking call, then
 * emits the response body once and completes. It adds a device code and a pad-or-phone client type
 * to the default headers. In auto-login mode, a session with a non-empty token may already exist
 * and the response may set a cookie. When both hold, the cookie value replaces the stored
 * JSESSIONID and all response headers are cached through HeaderUtile. Any exception, including a
 * failed request, goes to onError.
 */
package com.rentedex.cmp.manager.updateapp

import com.rentedex.cmp.common.extentions.toJson
import com.rentedex.cmp.common.utils.DeviceUtils
import com.rentedex.cmp.common.utils.LogUtils
import com.rentedex.cmp.common.utils.StringUtils
import com.rentedex.cmp.lib_http.cookie.CookieManager
import com.rentedex.cmp.lib_http.utile.HeaderUtile
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl
import com.rentedex.uc.AppContext

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import okhttp3.Response

internal class BackgroundCheckZipsM3Subscriber(
    private val checkUrl: String,
    private val apps: List<Any>,
    private val timeout: Long,
    private val isAutoLogin: Boolean
) : ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        try {
            val header = HeaderUtile.getDefHander()
            header["deviceCode"] = DeviceUtils.getUuid(AppContext.getInstance())
            header["client"] = if (FeatureSupportControl.isPadLayout(AppContext.getInstance())) "androidpad" else "androidphone"
            val response: Response = OkHttpRequestUtil.postSyncResponse(
                true,
                checkUrl, apps.toJson(), timeout, "application/json", header, false, false)
            if (isAutoLogin) {
                if (CookieManager.getSession() != null) {
                    val sessionToken = CookieManager.getSession().getToken()
                    if (!StringUtils.isEmpty(sessionToken)) {
                        val setCookie = response.header("Set-Cookie")
                        if (setCookie != null) {
                            var sessionId = ""
                            try {
                                // "JSESSIONID=abc; Path=/" and "JSESSIONID=abc" both yield "abc".
                                sessionId =
                                    setCookie.substringAfter("=").substringBefore(";")
                            } catch (e: Exception) {
                                LogUtils.d(e.message)
                            }
                            val session = CookieManager.getSession()
                            // The session is read again and saved back only when the id differs.
                            // An empty id, parsed from a header like "JSESSIONID=;", still
                            // replaces the stored one.
                            if (session != null && session.jsessionId != sessionId) {
                                session.jsessionId = sessionId
                                CookieManager.setSession(session)
                            }
                            // Headers are cached whenever Set-Cookie is present, even if the id
                            // did not change.
                            HeaderUtile.setCacheMapHander(
                                response.headers().toMultimap()
                            )
                        }
                    }
                }
            }
            // A missing body emits an empty string instead of an error.
            emitter.onNext(response.body()?.string() ?: "")
            emitter.onComplete()
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }

}
