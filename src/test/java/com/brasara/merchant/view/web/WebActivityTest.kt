/*
 * Tests WebActivity against Robolectric's shadow WebView. It covers the URL loaded with the
 * signed-in token appended, where the title comes from, the error view and its retry, the page's
 * alert, confirm and prompt dialogs, file choosing, geolocation, and saving a long-pressed image.
 * open builds the activity from a "url" Uri extra and an optional "title" extra, then idles once.
 * Callbacks the page engine would make are called directly on the shadow's WebViewClient and
 * WebChromeClient, and their answers are read back through the result objects and callbacks the
 * test passes in.
 */
package com.brasara.merchant.view.web

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.brasara.merchant.R
import com.brasara.merchant.cameraFolder
import com.brasara.merchant.idle
import com.brasara.merchant.lastToast
import com.brasara.merchant.signIn
import com.brasara.merchant.waitFor
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun open(url: String, title: String? = null): WebActivity {
        val intent = Intent(app, WebActivity::class.java).putExtra("url", Uri.parse(url))
        title?.let { intent.putExtra("title", it) }
        // Idles once after setup, so start-up work has run before the activity is handed to the
        // test.
        return Robolectric.buildActivity(WebActivity::class.java, intent).setup().get().also { idle() }
    }

    private val WebActivity.web get() = findViewById<WebView>(R.id.web)

    /**
     * A plain GET request with no headers; page false makes it a subresource request, such as an
     * image.
     */
    private fun mainFrame(url: String, page: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = page
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun opensTheUrlWithTheTokenShowsTheTitleAndRetriesFromTheErrorView() {
        val token = signIn("13800000001")
        val activity = open("https://h5.shop-portal.example/notice?a=1", "通知中心")
        val url = "https://h5.shop-portal.example/notice?a=1&token=${token.token}"
        // The token is added as one more query parameter after the existing a=1.
        assertEquals(url, shadowOf(activity.web).lastLoadedUrl)
        assertEquals("通知中心", activity.findViewById<TextView>(R.id.tv_title).text)
        // The action bar is showing because a title was given.
        assertTrue(activity.supportActionBar!!.isShowing)

        val error = activity.findViewById<View>(R.id.errorLayout)
        // A failed image keeps the page.
        shadowOf(activity.web).webViewClient.onReceivedError(activity.web, mainFrame("https://h5.shop-portal.example/a.png", false), null)
        idle()
        // No error page was loaded into the WebView, and the error view stays hidden.
        assertNull(shadowOf(activity.web).lastLoadData)
        assertEquals(View.GONE, error.visibility)
        // A main-frame error for the page's own URL shows the error view.
        shadowOf(activity.web).webViewClient.onReceivedError(activity.web, mainFrame(url), null)
        idle()
        assertEquals(View.VISIBLE, error.visibility)
        activity.web.loadUrl("about:blank") // the error page stands in its place
        // Refresh loads the original URL again, not whatever the WebView holds now, and hides the
        // error view.
        activity.findViewById<View>(R.id.refresh).performClick()
        assertEquals(url, shadowOf(activity.web).lastLoadedUrl)
        assertEquals(View.GONE, error.visibility)
    }

    @Test
    fun theTitleComesFromTheUrlOrTheBarHides() {
        signIn("13800000001")
        // A title query parameter is used when no title extra is given; with neither, the action
        // bar is hidden.
        assertEquals("关于我们", open("https://h5.shop-portal.example/about?title=关于我们").findViewById<TextView>(R.id.tv_title).text)
        assertFalse(open("https://h5.shop-portal.example/about").supportActionBar!!.isShowing)
    }

    @Test
    fun pageDialogsAnswerThePage() {
        signIn("13800000001")
        val activity = open("https://h5.shop-portal.example/form")
        val chrome = shadowOf(activity.web).webChromeClient
        val answers = mutableListOf<Any?>()
        // Records each answer in order: the text for a prompt, the boolean result for any other
        // dialog.
        val receiver = JsResult.ResultReceiver { answers += if (it is JsPromptResult) it.stringResult else it.result }

        val confirm = JsResult(receiver)
        chrome.onJsConfirm(activity.web, "", "确定删除？", confirm)
        // The negative button cancels the confirm, and the shadow records the cancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        chrome.onJsAlert(activity.web, "", "已提交", JsResult(receiver))
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        chrome.onJsPrompt(activity.web, "", "备注", "无", JsPromptResult(receiver))
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        ((shadowOf(prompt).view as FrameLayout).getChildAt(0) as EditText).setText("尽快送达")
        // The EditText is the first child of the prompt's custom view; the text typed into it is
        // what OK returns to the page.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(shadowOf(confirm).wasCancelled())
        // The cancelled confirm adds no answer, so the list holds only the alert's true and the
        // prompt's text.
        assertEquals(listOf<Any?>(true, "尽快送达"), answers)
    }

    @Test
    fun fileChooserAndGeolocationAskForPermissionAndAnswerThePage() {
        signIn("13800000001")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = open("https://h5.shop-portal.example/upload")
        val chrome = shadowOf(activity.web).webChromeClient
        val chosen = mutableListOf<List<Uri>?>()
        // FileChooserParams where only the accepted types vary; MODE_OPEN asks for one file.
        fun params(vararg types: String) = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf(*types)
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent()
        }

        // Each callback adds the chosen Uris, or null if the page gets none, so chosen records
        // every answer in order.
        chrome.onShowFileChooser(activity.web, { chosen += it?.toList() }, params("application/pdf"))
        idle()
        val pick = shadowOf(activity).nextStartedActivity
        // A single non-image type goes straight to a chooser around ACTION_GET_CONTENT with that
        // MIME type.
        assertEquals(Intent.ACTION_CHOOSER, pick.action)
        val content = pick.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT to "application/pdf", content.action to content.type)
        val file = Uri.parse("content://docs/contract.pdf")
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(file))
        idle()

        chrome.onShowFileChooser(activity.web, { chosen += it?.toList() }, params("image/*"))
        idle()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        idle()
        val capture = shadowOf(activity).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The capture output Uri is what the page receives when the camera returns RESULT_OK
        // without data.
        val photo = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.brasara.merchant.provider", photo.authority)
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null)
        idle()
        // The picked PDF comes first, then the photo.
        assertEquals(listOf(listOf(file), listOf(photo)), chosen)

        chrome.onShowFileChooser(activity.web, { chosen += it?.toList() }, params("application/pdf", "application/msword"))
        idle()
        val pickAny = shadowOf(activity).nextStartedActivity
        val either = pickAny.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("*/*", either.type)
        assertEquals(listOf("application/pdf", "application/msword"), either.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
        shadowOf(activity).receiveResult(pickAny, Activity.RESULT_CANCELED, null)
        idle()

        var allowed: Boolean? = null
        chrome.onGeolocationPermissionsShowPrompt("https://h5.shop-portal.example",
            GeolocationPermissions.Callback { _, allow, _ -> allowed = allow })
        idle()
        // With the location permissions already granted, the page is told allow.
        assertEquals(true, allowed)
    }

    @Test
    fun longPressOnAnImageSavesIt() {
        signIn("13800000001")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The folder where the saved image is expected to appear.
        val camera = cameraFolder()
        val activity = open("https://h5.shop-portal.example/poster")
        // A 4×4 bitmap encoded as PNG; the saved file is compared with these bytes, so the save
        // must write them unchanged.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // The hit test reports an image whose source is a base64 data URL of those bytes.
        shadowOf(activity.web).setHitTestResult(ShadowWebView.createHitTestResult(
            WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP)))

        // WebView hands performLongClick to its engine, which is not here; the engine calls the view's listener.
        assertTrue(shadowOf(activity.web).onLongClickListener.onLongClick(activity.web))
        // The dialog's positive button starts the save.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The save finishes after the click, so the test waits for its toast.
        waitFor { lastToast() != null }
        assertEquals(app.getString(R.string.save_success), lastToast())
        // Exactly one png of the same size must be there, and its bytes must match.
        assertTrue(camera.listFiles()!!.single { it.name.endsWith(".png") && it.length() == png.size.toLong() }.readBytes().contentEquals(png))
    }
}
