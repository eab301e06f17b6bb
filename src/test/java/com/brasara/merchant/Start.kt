package com.brasara.merchant

import android.widget.TextView
import com.brasara.merchant.view.loading.LoadingActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (see README): Robolectric creates App from the manifest and launches the launcher activity
 * against the running gateway stand-in, then prints what the screen shows. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        println("gateway stand-in: ${TestGateway.server.url}")
        val activity = Robolectric.buildActivity(LoadingActivity::class.java).setup().get()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        println("screen: ${activity.javaClass.simpleName}")
        println(dialog.findViewById<TextView>(R.id.content).text)
        println("[${dialog.findViewById<TextView>(R.id.cancel).text}] [${dialog.findViewById<TextView>(R.id.confirm).text}]")
    }
}
