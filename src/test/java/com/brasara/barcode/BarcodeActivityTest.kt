/*
 * Drives the scanner from a web page and checks BarcodeFilter. The first test signs in, opens
 * WebActivity and calls the bridge's scanQRCode. It then checks the ScanConfig that
 * BarcodeActivity receives, writes a code into BarcodeViewModel, and hands the scanner's result
 * back to the page, which answers with the code. A back press gets an empty answer instead. The
 * second test detaches the fragment and checks that a later flashlight-button update raises
 * nothing. The third test covers prefix and suffix matching.
 */
package com.brasara.barcode

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.brasara.merchant.R
import com.brasara.merchant.callNative
import com.brasara.merchant.idle
import com.brasara.merchant.lastAnswer
import com.brasara.merchant.signIn
import com.brasara.merchant.view.web.WebActivity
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
class BarcodeActivityTest {

    @Test
    fun scanFromThePageReturnsTheChosenCodeAndBackReturnsNone() {
        val app = RuntimeEnvironment.getApplication()
        signIn("13800000001")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val page = Robolectric.buildActivity(WebActivity::class.java,
            Intent(app, WebActivity::class.java).putExtra("url", Uri.parse("https://h5.shop-portal.example/recycle"))).setup().get()
        val web = page.findViewById<WebView>(R.id.web)

        web.callNative("scanQRCode", """{"callbackId":"s1","params":{"type":1,"start":"RC","end":null}}""")
        val scan = shadowOf(page).nextStartedActivity
        assertEquals(BarcodeActivity::class.java.name, scan.component!!.className)
        // The page's params give type 1, start "RC" and a null end; 256 is not among them, so the
        // app adds it.
        assertEquals(ScanConfig(1, 256, BarcodeFilter("RC", null)), scan.getSerializableExtra("config"))
        val scanner = Robolectric.buildActivity(BarcodeActivity::class.java, scan).setup().get()
        idle()
        // Writing the result LiveData replaces a camera decode; the scanner finishing afterwards
        // shows that this value alone closes it.
        ViewModelProvider(scanner)[BarcodeViewModel::class.java].result.value = "RC0001"
        idle()
        assertTrue(scanner.isFinishing)
        // Robolectric does not pass results between activities by itself. So the scanner's result
        // code and intent are given to the page by hand, matched to the intent that started it.
        shadowOf(page).receiveResult(scan, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        idle()
        // The request's callbackId is echoed back, which lets the page match the answer to its
        // call; params holds the scanned code.
        assertEquals("""{"callbackId":"s1","params":["RC0001"]}""", web.lastAnswer())

        web.callNative("scanQRCode", """{"callbackId":"s2","params":{"type":1}}""")
        val again = shadowOf(page).nextStartedActivity
        val back = Robolectric.buildActivity(BarcodeActivity::class.java, again).setup().get()
        idle()
        // Backing out gives RESULT_CANCELED, and the page still gets an answer, with an empty
        // params array.
        back.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).resultCode)
        shadowOf(page).receiveResult(again, shadowOf(back).resultCode, shadowOf(back).resultIntent)
        idle()
        assertEquals("""{"callbackId":"s2","params":[]}""", web.lastAnswer())
    }

    @Test
    fun theFlashlightButtonFollowsTheViewOnly() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val scan = Intent(app, BarcodeActivity::class.java).putExtra("config", ScanConfig(1, 256, BarcodeFilter(null, null)))
        val scanner = Robolectric.buildActivity(BarcodeActivity::class.java, scan).setup().get()
        idle()
        val fragment = scanner.supportFragmentManager.fragments.single() as BarcodeFragment
        val control = ViewModelProvider(fragment)[BarcodeControlViewModel::class.java]
        // The camera is not here: its answers are given through the screen's LiveData.
        (control.initState as MutableLiveData<Boolean>).value = true
        (control.needShowFlashlightButton as MutableLiveData<Boolean>).value = true
        idle()
        // The view goes while the fragment stays; a later answer must not reach for it (a crash on the main thread).
        scanner.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        val crashes = ArrayList<Throwable>()
        val thread = Thread.currentThread()
        val saved = thread.uncaughtExceptionHandler
        // Anything reaching the thread's uncaught-exception handler while the looper runs is
        // collected for the assertion; finally puts the previous handler back.
        thread.setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            (control.needShowFlashlightButton as MutableLiveData<Boolean>).value = false
            idle()
        } finally {
            thread.uncaughtExceptionHandler = saved
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun filterChecksThePrefixThenTheSuffixOfTheRest() {
        // A filter with no prefix and no suffix accepts any non-null code, but a null code is
        // refused.
        assertTrue(BarcodeFilter(null, null).accept("anything"))
        assertFalse(BarcodeFilter(null, null).accept(null))
        assertTrue(BarcodeFilter("RC", "#").accept("RC12#"))
        assertFalse(BarcodeFilter("RC", "#").accept("XX12#"))
        assertFalse(BarcodeFilter("RC", "#").accept("RC12"))
        // An empty prefix matches every code, so only the suffix decides.
        assertTrue(BarcodeFilter("", "#").accept("12#"))
        // "AB" ends with "B", but nothing is left after the prefix.
        assertFalse(BarcodeFilter("AB", "B").accept("AB"))
    }
}
