/*
 * The RxJava forms of the delay and polling helpers. Each timer or interval ticks on a computation
 * thread and is moved to the main thread with observeOn before the block runs. Each returns its
 * Disposable, so a caller can cancel the work before it runs or stop polling from outside.
 */
package com.rentedex.cmp.common.extentions

import android.app.Activity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/** Runs [block] on the main thread after [ms] milliseconds. */
fun delayThenRunOnUiThread(ms: Long, block: () -> Unit): Disposable =
    Observable.timer(ms, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe { block() }

/** Like delayThenRunOnUiThread(ms, block), skipped when [owner] is finishing by then. */
fun delayThenRunOnUiThread(ms: Long, owner: Activity, block: () -> Unit): Disposable =
    delayThenRunOnUiThread(ms) { if (!owner.isFinishing && !owner.isDestroyed) block() }

/**
 * Calls [judge] with the tick count on the main thread every [periodMs] (the first time at once if [immediately])
 * until it returns true, [owner] finishes, or it throws ([onError] gets the error).
 */
fun intervalUntilSuccess(periodMs: Long, immediately: Boolean, owner: Activity?, onError: ((Throwable) -> Unit)?, judge: (Long) -> Boolean): Disposable {
    var disposable: Disposable? = null
    disposable = Observable.interval(if (immediately) 0 else periodMs, periodMs, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ tick ->
            if (owner != null && owner.isFinishing || judge(tick)) disposable?.dispose()
        }, { onError?.invoke(it) })
    return disposable
}
