/*
 * Connects a WebView's page callbacks to native Android UI. JavaScript alert, confirm and prompt
 * calls become AlertDialogs that settle the page's JsResult. Geolocation, file-chooser and camera
 * requests first ask for runtime permissions through Permissions, then start activities through
 * router and hand the ActivityResult back to the WebView's callback. Titles are published on
 * onTitleChange; below API 23 they are also checked for error words, and a match shows errorView.
 */
package com.brasara.merchant.common.web

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.TypedValue
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout

import androidx.core.content.FileProvider

import com.brasara.merchant.R
import com.brasara.merchant.common.view.dp2px

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject

import java.io.File
import java.util.Locale

import rx.android.common.optionsDialog
import rx.android.common.show
import rx.android.common.toast
import rx.android.debug.log
import rx.android.debug.loge
import rx.android.permissions.Permissions
import rx.android.result.ActivityResult
import rx.android.router.router

class ChromeClient(private val context: Context) : WebChromeClient() {

    /**
     * A BehaviorSubject replays the latest title to each new subscriber, so a late observer still
     * gets the current page title.
     */
    val onTitleChange = BehaviorSubject.create<String>()

    private val onProgressChange = BehaviorSubject.create<Int>()

    /**
     * Set from outside; while it is null, an error title shows nothing.
     */
    var errorView: View? = null

    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {

        // Starting from just(true) and observing on the main thread makes the permission request
        // run on the main thread whatever thread WebView calls this on.
        Observable.just(true)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    // Location is allowed only if every requested permission is granted;
                    // retain=false means the origin is asked again on its next request.
                    Permissions.with(context).requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
                }
                .subscribe { results ->
                    callback.invoke(origin, results.all { it.result }, false)
                }
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {

        onProgressChange.onNext(newProgress)
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {

        // Returning true below means the page waits on result, so each way out of this dialog must
        // confirm or cancel it.
        AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.confirm) { _, _ -> result?.confirm() }
                .setOnCancelListener { result?.cancel() }
                .show()

        // True tells WebView that this client shows the dialog, so WebView does not show its own.
        return true
    }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {

        // The negative button and a back-press cancel alike, so the page's confirm() gets false
        // either way.
        AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.confirm) { _, _ -> result?.confirm() }
                .setNegativeButton(R.string.cancel) { dialog, which -> result?.cancel() }
                .setOnCancelListener { result?.cancel() }
                .show()

        return true
    }

    override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {

        // The FrameLayout holds the padding, so the EditText is inset from the dialog edges.
        val container = FrameLayout(context)

        val input = EditText(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setText(defaultValue)
        }

        container.addView(input)

        // At a density of 2, 16dp is 32px, which gives 32px at the sides and 16px at the top and
        // bottom.
        val margin = context.dp2px(16f)

        container.setPadding(margin, margin / 2, margin, margin / 2)

        // The dialog cannot be cancelled and has only a confirm button, so the prompt always
        // resolves with the typed text and never with null.
        AlertDialog.Builder(context)
                .setMessage(message).setView(container).setCancelable(false)
                .setPositiveButton(R.string.confirm) { dialog, which -> result?.confirm(input.text.toString()) }
                .show()

        return true
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {

        // A null title is sent as "" because RxJava 2 subjects reject null values.
        onTitleChange.onNext(title ?: "")

        // Below API 23 error pages are recognised by their title
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && title != null) {

            if (title.contains("404")
                    || title.contains("500")
                    || title.contains("Error")
                    || title.contains("找不到网页")
                    || title.contains("网页无法打开")) {

                errorView?.show()
            }
        }
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {

        // A null message is reported as handled, so nothing is logged.
        consoleMessage ?: return true

        // Only ERROR and DEBUG messages reach the log; the other levels are dropped, and returning
        // true stops WebView's default console logging.
        when (consoleMessage.messageLevel()) {
            ConsoleMessage.MessageLevel.ERROR -> loge("WEB-CONSOLE") { consoleMessage.message() }
            ConsoleMessage.MessageLevel.DEBUG -> log("WEB-CONSOLE") { consoleMessage.message() }
            else -> {}
        }

        return true
    }

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {

        val acceptTypes = fileChooserParams?.acceptTypes?.run {
            filter { it.isNotEmpty() }.toTypedArray()
        } ?: emptyArray()

        // Only image requests (by the first type) offer the camera. Locale.ROOT keeps the
        // lowercasing independent of the device language.
        val observable = if (acceptTypes.firstOrNull()?.lowercase(Locale.ROOT)?.startsWith("image/") == true) {

            chooseFromDialog().flatMap {
                // Option 1 opens the file manager; any other choice opens the camera.
                if (it == 1) {
                    chooseFileFromFileManager(acceptTypes)
                } else {
                    chooseFromCamera()
                }
            }

        } else {

            chooseFileFromFileManager(acceptTypes)
        }

        // A failed result sends null to filePathCallback; a successful one sends a single-element
        // array holding the result intent's data URI.
        observable.subscribe { result ->

            filePathCallback?.run {
                if (result.code == Activity.RESULT_OK) {
                    onReceiveValue(arrayOf((result.data)?.data!!))
                } else {
                    onReceiveValue(null)
                }
            }
        }

        // Returning true takes ownership of filePathCallback; the subscription above is what
        // answers it.
        return true
    }

    private fun chooseFileFromFileManager(types: Array<String>): Observable<ActivityResult> {

        return Observable.just(true)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {

                    Permissions.with(context).requestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, context.getString(R.string.storage_permission_description))
                }.flatMap { permission ->

                    if (!permission.result) {

                        context.toast(R.string.access_permission)
                        // RESULT_CANCELED makes a denied permission reach the callback as
                        // null.
                        Observable.just(ActivityResult(Activity.RESULT_CANCELED, null))

                    } else {

                        // take(1) ends the stream after the first activity result.
                        router(context)
                                .action(Intent.ACTION_GET_CONTENT)
                                .category(Intent.CATEGORY_OPENABLE)
                                // One type is the picker's type. Several are no single MIME type, so the
                                // picker gets "*/*" and the list in EXTRA_MIME_TYPES.
                                .type(types.singleOrNull() ?: "*/*")
                                .apply { if (types.size > 1) with(Intent.EXTRA_MIME_TYPES, types) }
                                .chooser("File Chooser")
                                .startForResult()
                                .take(1)
                    }
                }
    }

    /**
     * Yields the value of the chosen option, 1 or 2, which onShowFileChooser branches on.
     */
    private fun chooseFromDialog() = context.optionsDialog<Int>().title(R.string.please_select)
            .option("相册中选择", 1)
            .option("拍照", 2)
            .build()

    private fun chooseFromCamera(): Observable<ActivityResult> {

        return Permissions.with(context).requestPermissions(arrayOf(Manifest.permission.CAMERA), context.getString(R.string.camera_permission_description))
                .flatMap { permission ->

                    val result = permission.all { it.result }

                    if (!result) {
                        context.toast(R.string.access_permission)
                        Observable.just(ActivityResult(Activity.RESULT_CANCELED, null))
                    } else {

                        // The current time in milliseconds gives each capture its own file name.
                        val key = System.currentTimeMillis().toString()

                        var photoFile = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

                        photoFile = File(photoFile, "my_pictures")

                        // mkdir creates only this last folder level.
                        if (!photoFile.exists()) {
                            photoFile.mkdir()
                        }

                        photoFile = File(photoFile, "$key.jpg")

                        val uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) Uri.fromFile(photoFile) else FileProvider.getUriForFile(context, context.packageName + ".provider", photoFile)

                        // The flags let the camera app write the photo to uri and read it.
                        router(context).action(MediaStore.ACTION_IMAGE_CAPTURE)
                                .flags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                .with(MediaStore.EXTRA_OUTPUT, uri)
                                .startForResult()
                                .take(1)
                                .map { it.copy(it.code, Intent().setData(uri)) }
                    }
                }
    }
}
