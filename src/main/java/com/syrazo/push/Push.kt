/*
 * Starts the push SDK and routes each tag request through one reactive pipeline. init must run
 * first: it sets debug mode, enables the PushService component, starts the SDK and, on Android O
 * and later, creates the two notification channels. execute gives each request a fresh sequence
 * number and runs the request block with it. It then waits on the shared result subject for the
 * message carrying that same number, which PushMessageReceiver feeds in.
 */
package com.syrazo.push

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import rx.android.common.buildChannels as buildNotificationChannels

object Push {

    const val CHANNEL_SYSTEM = "syrazo-system"
    const val CHANNEL_ORDER = "syrazo-order"

    private var sequence = 1

    /**
     * Results of tag, alias and mobile-number operations all arrive here. Nothing is replayed: a
     * retry, which keeps its sequence, must wait for its own answer, not see the failure again.
     */
    internal val pushResultObservable = PublishSubject.create<JPushMessage>()

    /**
     * Increments before returning, so the first sequence handed out is 2, then 3, and so on.
     */
    private fun nextSequence(): Int {
        sequence++
        return sequence
    }

    fun init(context: Context, debug: Boolean = false) {
        JPushInterface.setDebugMode(debug)
        // DONT_KILL_APP keeps the running process alive while the component's enabled state
        // changes.
        context.packageManager.setComponentEnabledSetting(ComponentName(context, "com.syrazo.push.PushService"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
        JPushInterface.init(context)
        buildChannels(context)
    }

    /**
     * 当操作失败时重试至多3次
     */
    internal fun execute(block: (Int) -> Unit): Observable<JPushMessage> {
        val sequence = nextSequence()
        // The sequence is fixed here, so each retry re-runs block with the same number and the
        // filter below still matches its answer.
        return Observable.just(sequence)
                .map { block.invoke(it) }
                .flatMap { pushResultObservable.filter { it.sequence == sequence } }
                .doOnNext { message ->
                    if (message.errorCode != 0) {
                        // A non-zero code becomes an error so retryWhen can resubscribe; code 0
                        // passes through, and take(1) then ends the stream.
                        throw RetryException(message.errorCode)
                    }
                }
                .retryWhen { errors ->
                    val counter = AtomicInteger()
                    // getAndIncrement yields 0, 1 and 2 for the first three failures, allowing
                    // three retries; on the fourth, takeWhile completes, which ends the chain
                    // without a value.
                    errors.ofType(RetryException::class.java).takeWhile { counter.getAndIncrement() != 3 }.flatMap { e ->
                        // 按错误码决定重试前等待的秒数
                        val timer = when (e.code) {
                            6002 -> 3L
                            6013 -> 2L
                            6021 -> 20L
                            else -> 1L
                        }
                        // For example, a 6021 failure waits 20 seconds before block runs again.
                        Observable.timer(timer, TimeUnit.SECONDS)
                    }
                }
                .take(1)
    }

    private fun buildChannels(context: Context) {
        // Notification channels exist only from API 26, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.buildNotificationChannels(mapOf(
                    CHANNEL_SYSTEM to context.getString(R.string.system),
                    CHANNEL_ORDER to context.getString(R.string.order)
            ))
        }
    }

}

fun Context.push(): PushHelper = PushHelper(this)
