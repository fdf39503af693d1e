/*
 * Kotlin helpers used from both Java and Kotlin. One lazily made main-looper Handler backs delay,
 * intervalUntilSuccess and both delayThenRunOnUiThread overloads, so their blocks run on the main
 * thread whichever thread posts them. The other helpers wrap small view, dialog, toast, Gson and
 * preference tasks so that null or bad input does not throw. AndroidUtil's @JvmStatic members let
 * Java call them as static methods.
 */
package com.rentedex.cmp.common.extentions

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.JsonParser

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** Runs [block] on the main thread after [ms] milliseconds. */
fun delay(ms: Long, block: () -> Unit) {
    mainHandler.postDelayed(block, ms)
}

/** The file path of a file:// (or scheme-less) Uri; "" for null. */
fun Uri?.getFileTruePath(): String = this?.path ?: ""

fun String.removeFileScheme(): String = removePrefix("file://")

/** Dismisses the dialog if it is showing, never throwing (its window may be gone). */
fun Dialog?.safetyDismiss() {
    try {
        if (this != null && isShowing) dismiss()
    } catch (e: Exception) {
    }
}

/** Click listener that ignores further clicks for [windowMs] after one is handled. */
@JvmOverloads
fun View.throttleFirstClick(windowMs: Long = 1000, listener: View.OnClickListener) {
    // last belongs to this one call, so each view keeps its own window, and 0 means no click yet.
    // With windowMs 1000, clicks at 5000, 5400 and 6200 ms fire the first and third, because 400 <
    // 1000 and 1200 ≥ 1000.
    var last = 0L
    setOnClickListener { v ->
        val now = SystemClock.elapsedRealtime()
        if (last == 0L || now - last >= windowMs) {
            last = now
            listener.onClick(v)
        }
    }
}

fun Fragment.toast(resId: Int) {
    // activity is null once the fragment is detached, and then no toast is shown.
    activity?.let { Toast.makeText(it, resId, Toast.LENGTH_SHORT).show() }
}

fun Fragment.toast(msg: CharSequence?) {
    activity?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
}

/**
 * A new Gson on each call, whose default leaves null fields out.
 */
fun Any.toJson(): String = Gson().toJson(this)

/** A value stored with AndroidDesUtil.encode, decoded; a value that is not encoded comes back as stored, a missing one as "". */
fun android.content.SharedPreferences.getDecodedString(key: String): String {
    // A missing key returns "" without trying to decode.
    val value = getString(key, null) ?: return ""
    return try {
        com.rentedex.cmp.common.utils.safe.AndroidDesUtil.decode(value)
    } catch (e: Exception) {
        value
    }
}

object AndroidUtil {

    interface JudgeCallback {
        /** true stops the polling. */
        fun onJudge(): Boolean
    }

    /** Calls [callback] on the main thread every [periodMs] (the first time at once if [immediately]) until it returns true. */
    @JvmStatic
    fun intervalUntilSuccess(periodMs: Long, immediately: Boolean, callback: JudgeCallback) {
        val task = object : Runnable {
            override fun run() {
                // Reposts itself while onJudge returns false, so only a true result ends the
                // chain.
                if (!callback.onJudge()) mainHandler.postDelayed(this, periodMs)
            }
        }
        // A delay of 0 still posts, so the first check runs on a later main-loop turn rather than
        // inside this call.
        mainHandler.postDelayed(task, if (immediately) 0 else periodMs)
    }

    @JvmStatic
    fun delayThenRunOnUiThread(ms: Long, runnable: Runnable) {
        mainHandler.postDelayed(runnable, ms)
    }

    /** Like delayThenRunOnUiThread(ms, runnable), skipped when [owner] is finishing by then. */
    @JvmStatic
    fun delayThenRunOnUiThread(ms: Long, owner: Activity, runnable: Runnable) {
        // Finishing and destroyed state are checked when the delay ends, not when the task is
        // posted.
        mainHandler.postDelayed({ if (!owner.isFinishing && !owner.isDestroyed) runnable.run() }, ms)
    }

    @JvmStatic
    fun throttleFirstClick(view: View, listener: View.OnClickListener) = view.throttleFirstClick(listener = listener)

    /** A short toast from any thread. */
    @JvmStatic
    fun toastShort(text: String?) {
        com.rentedex.cmp.common.utils.ToastCommonUtil.showToast(text)
    }

    @JvmStatic
    fun isStringEqual(a: String?, b: String?): Boolean = a == b

    /** A JSON array parsed into a list of [clazz]; empty for null or bad JSON. */
    @JvmStatic
    fun <T> mapToObjArray(json: String?, clazz: Class<T>): ArrayList<T> {
        val list = ArrayList<T>()
        try {
            val gson = Gson()
            // A null json returns the empty list at once. Malformed or non-array text throws
            // inside the try and gives an empty list, but elements converted before a failing one
            // stay in it.
            JsonParser().parse(json ?: return list).asJsonArray.forEach { list.add(gson.fromJson(it, clazz)) }
        } catch (e: Exception) {
        }
        return list
    }
}
