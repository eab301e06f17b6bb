/*
 * Checks QRCodeActivity's two modes by feeding decoded strings straight into its QRCodeView, with
 * no camera involved. start builds the launch intent with a mode and optional start and end
 * markers. scan posts a decode-success message to the view's private result handler, and result
 * reads the string list the activity returns. Single mode rejects codes that lack the markers and
 * returns the first one that has them, with the markers stripped. Continuous mode keeps each
 * distinct code once and returns them all when complete is tapped.
 */
package com.brasara.merchant.view.code

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brasara.merchant.R
import com.brasara.merchant.common.view.qr.QRCodeView
import com.brasara.merchant.idle
import com.brasara.merchant.lastToast
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QRCodeActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun start(type: Int, start: String? = null, end: String? = null): QRCodeActivity {
        val intent = Intent(app, QRCodeActivity::class.java).putExtra("type", type)
        start?.let { intent.putExtra("start", it) }
        end?.let { intent.putExtra("end", it) }
        // Only non-null markers are put, so a missing marker is absent from the intent rather than
        // present as null.
        return Robolectric.buildActivity(QRCodeActivity::class.java, intent).setup().get().also { idle() }
    }

    /** Hands a decoded code to the view as its decoder thread does. */
    private fun QRCodeActivity.scan(code: String) {
        val view = findViewById<QRCodeView>(R.id.qrView)
        // resultHandler is private, so reflection reaches it. The message carries a BarcodeResult
        // that wraps a ZXing QR Result, just as a real decode would, and idle lets the handler
        // process it.
        val handler = QRCodeView::class.java.getDeclaredField("resultHandler").apply { isAccessible = true }.get(view) as Handler
        Message.obtain(handler, R.id.zxing_decode_succeeded, BarcodeResult(Result(code, null, null, BarcodeFormat.QR_CODE), null))
            .sendToTarget()
        idle()
    }

    @Suppress("UNCHECKED_CAST")
    private fun QRCodeActivity.result() = shadowOf(this).resultIntent.getSerializableExtra("result") as ArrayList<String>

    @Test
    fun singleModeReturnsTheFirstCodeThatKeepsTheRules() {
        // With start RC and end #, the code RC42# passes and yields 42, because the markers are
        // removed from both ends.
        val activity = start(QRCodeActivity.SINGLE, "RC", "#")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottomLayout).visibility)
        // The end marker is right but the prefix is wrong, so the code is refused with the
        // qrcode_error toast.
        activity.scan("XX42#")
        assertEquals(app.getString(R.string.qrcode_error), lastToast())
        // The end marker is missing, so this code is refused too and the screen stays open.
        activity.scan("RC42")
        assertFalse(activity.isFinishing)
        activity.scan("RC42#")
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(arrayListOf("42"), activity.result())
    }

    @Test
    fun continuousModeCollectsCodesOnceEach() {
        val activity = start(QRCodeActivity.CONTINUOUS)
        val list = activity.findViewById<RecyclerView>(R.id.list)
        activity.scan("A")
        // A repeat straight after the same code raises no toast, as the null check below shows.
        // Only A scanned again after B brings the existing toast.
        activity.scan("A")
        activity.scan("B")
        assertEquals(null, lastToast())
        activity.scan("A")
        assertEquals(app.getString(R.string.existing), lastToast())
        // Four scans hold two distinct codes, so the list has two rows, in scan order.
        assertEquals(2, list.adapter!!.itemCount)
        assertFalse(activity.isFinishing)
        activity.findViewById<View>(R.id.complete).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(arrayListOf("A", "B"), activity.result())
    }
}
