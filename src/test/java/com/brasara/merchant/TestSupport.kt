package com.brasara.merchant

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.network.Api
import com.brasara.merchant.common.network.request.Login
import com.brasara.merchant.pojo.UserToken
import com.brasara.merchant.third.ThirdPart
import com.brasara.merchant.view.account.AccountInputView
import io.reactivex.plugins.RxJavaPlugins
import java.io.File
import java.time.Instant
import java.util.SimpleTimeZone
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.gateway.GatewayServer

/**
 * One gateway stand-in for the whole run: the app's Api keeps the first base URL it is built with.
 */
object TestGateway {
    val server: GatewayServer by lazy {
        GatewayServer.start().also { System.setProperty(ThirdPart.GATEWAY_PATH, it.url) }
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Runs the main looper until the condition holds; network replies arrive on other threads meanwhile.
 */
fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/**
 * Signs in as a seed account (password abc12345) through the app's own Api and stores the token as the login
 * screen does; runs ThirdPart.init first, as agreeing does.
 */
fun signIn(mobile: String): UserToken {
    TestGateway.server
    ThirdPart.init(RuntimeEnvironment.getApplication())
    val token = Api.get()
        .login(Login(mobile, "abc12345")).blockingFirst().data!!
    Config.cache[Config.USER_TOKEN.name] = token
    return token
}

/** Text of the last toast shown: the app's toasts carry their own TextView (rx.android.common.toast). */
fun lastToast(): String? =
    (ShadowToast.getLatestToast()?.view as TextView?)?.text?.toString()

/**
 * Runs block with the default time zone set so that the local clock reads hour:30 now (what Calendar.getInstance()
 * gives the app), and puts the zone back after.
 */
fun <T> atLocalHour(hour: Int, block: () -> T): T {
    val saved = TimeZone.getDefault()
    val utcMinute = (Instant.now().epochSecond / 60 % 1440).toInt()
    val offset = Math.floorMod(hour * 60 + 30 - utcMinute + 720, 1440) - 720
    TimeZone.setDefault(SimpleTimeZone(offset * 60_000, "test"))
    return try {
        block()
    } finally {
        TimeZone.setDefault(saved)
    }
}

/**
 * Calls the page's bridge as a page would, `$android.native(method, json)`, and runs the main looper.
 */
fun WebView.callNative(method: String, json: String) {
    val bridge = shadowOf(this).getJavascriptInterface("\$android")
    bridge.javaClass.getMethod("native", String::class.java, String::class.java).invoke(bridge, method, json)
    idle()
}

/**
 * The JSON the app last passed to the page's `window.$mobile.callback(...)`, or null.
 */
fun WebView.lastAnswer(): String? =
    shadowOf(this).lastEvaluatedJavascript?.removePrefix("window.\$mobile.callback(")?.removeSuffix(")")

/**
 * The folder the app saves pictures into (common/MediaExts' DCIM/Camera path, fixed on its first use in the run),
 * made as a phone has it.
 */
fun cameraFolder(): File = File(Class.forName("com.brasara.merchant.common.MediaExtsKt")
    .getDeclaredField("path").apply { isAccessible = true }.get(null) as String).apply { mkdirs() }

/** Types into the AccountInputView with this id, as a user does. */
fun View.type(id: Int, text: String) = findViewById<AccountInputView>(id).getEdit().setText(text)

/** Taps the view with this id and runs the main looper. */
fun View.tap(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

/** Collects the errors that no subscriber takes (each would end the app); the test resets RxJavaPlugins after. */
fun undeliveredErrors(): List<Throwable> = ArrayList<Throwable>().also { list -> RxJavaPlugins.setErrorHandler { list += it } }

/**
 * Runs block with the app's calls handed to executor. One that is shut down fails each call as OkHttp fails a call
 * it cannot run, past the app's ErrorInterceptor; one that waits holds the replies back.
 */
fun <T> callsOn(executor: ExecutorService, block: () -> T): T {
    val dispatcher = (Api::class.java.getDeclaredField("client").apply { isAccessible = true }.get(null) as OkHttpClient).dispatcher
    val field = Dispatcher::class.java.getDeclaredField("executorServiceOrNull").apply { isAccessible = true }
    val saved = dispatcher.executorService
    field.set(dispatcher, executor)
    return try { block() } finally { field.set(dispatcher, saved) }
}

/** Runs block with every call the app makes failing. */
fun <T> callsFailing(block: () -> T): T = callsOn(Executors.newSingleThreadExecutor().apply { shutdown() }, block)
