/*
 * Works as an RxJava source that posts the app list as JSON to checkUrl with only the default
 * headers, blocks for the response, then emits its body and completes. The Set-Cookie header is
 * handled in one of two ways. In auto-login mode with a stored session token, the new session id
 * is saved through CookieManager and headers are cached by HeaderUtile. Otherwise, when
 * isLoginCheck is set, the id and headers go into the shared CMPCheckUpdate fields. Any exception
 * ends the stream through onError.
 */
package com.rentedex.cmp.manager.updateapp

import android.text.TextUtils

import com.rentedex.cmp.common.extentions.toJson
import com.rentedex.cmp.common.utils.LogUtils
import com.rentedex.cmp.common.utils.StringUtils
import com.rentedex.cmp.lib_http.cookie.CookieManager
import com.rentedex.cmp.lib_http.entity.SessionInfo
import com.rentedex.cmp.lib_http.utile.HeaderUtile
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import okhttp3.Response

internal class CheckUpdateZipsM3Subscriber(private val checkUrl:String, private val apps: List<Any>,
                                           private val timeout:Long,private val isLoginCheck:Boolean,private val isAutoLogin:Boolean):ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        try {
            val header = HeaderUtile.getDefHander()
            val response: Response = OkHttpRequestUtil.postSyncResponse(
                true,
                checkUrl,apps.toJson(),timeout,"application/json", header, false, !isLoginCheck)
            // Auto-login takes precedence. With isAutoLogin true and a token present, the
            // login-check branch is skipped even if isLoginCheck is set. With no session or an
            // empty token, control falls to the else branch.
            if (isAutoLogin && null != CookieManager.getSession()
                && !StringUtils.isEmpty(CookieManager.getSession().token)) {
                //自动登录模式
                val setCookie = response.header("Set-Cookie")
                if (null != setCookie) {
                    var sessionId = ""
                    try {
                        // "JSESSIONID=abc; Path=/" and "JSESSIONID=abc" both give "abc".
                        sessionId = setCookie.substringAfter("=").substringBefore(";")
                    } catch (e: Exception) {
                        LogUtils.d(e.message)
                    }
                    val session = CookieManager.getSession()
                    if (null != session) {
                        if (session.jsessionId != sessionId) {
                            session.jsessionId = sessionId
                            CookieManager.setSession(session)
                            //仅存储JSessionID
                        }
                    }
                    // Response headers are cached whenever Set-Cookie is present, whether or not
                    // the id changed.
                    HeaderUtile.setCacheMapHander(
                        response.headers().toMultimap()
                    )
                }
            }else{
                if(isLoginCheck){
                    val setCookie = response.header("Set-Cookie")
                    if (null != setCookie) {
                        var sessionId = ""
                        try {
                            // If the header has no '=', substringAfter returns the whole string,
                            // so "abc" yields "abc".
                            sessionId = setCookie.substringAfter("=").substringBefore(";")
                        } catch (e: Exception) {
                            LogUtils.d(e.message)
                        }
                        if (!TextUtils.isEmpty(sessionId)) {
                            //赋值session
                            CMPCheckUpdate.sessionInfo = CookieManager.getSession()
                            if (null ==  CMPCheckUpdate.sessionInfo) {
                                CMPCheckUpdate.sessionInfo = SessionInfo()
                            }
                            if(null !=  CMPCheckUpdate.sessionInfo){
                                if( CMPCheckUpdate.sessionInfo?.jsessionId != sessionId){
                                    CMPCheckUpdate.sessionInfo?.jsessionId = sessionId
                                }
                            }

                            CMPCheckUpdate.headers = response.headers().toMultimap()
                        }
                    }
                }
            }
            emitter.onNext(response.body()?.string() ?: "")
            emitter.onComplete()
        } catch (e: Exception) {
            emitter.onError(e)
        }

    }

}
