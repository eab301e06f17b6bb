package com.brasara.merchant

import android.os.Looper
import com.brasara.merchant.third.ThirdPart
import org.robolectric.Shadows.shadowOf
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
