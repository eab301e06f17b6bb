/*
 * Bridges page JavaScript to native merchant features: QR scanning, page navigation, token lookup,
 * store ID, logout, closing the page, saving a QR image and showing a map. Calls that touch the UI
 * are posted to a main-thread handler. Longer flows return RxJava Observables that chain a
 * permission prompt, an activity result and a final mapping. The user token and current store are
 * delegated properties backed by the shared config cache, so logout and login are seen by every
 * reader of those keys.
 */
package com.brasara.merchant.common.web

import android.Manifest
import android.app.Activity
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.TextView

import cn.syrazo.location.Navigation
import cn.syrazo.location.NavigationDestination

import com.google.gson.reflect.TypeToken
import com.google.mlkit.vision.barcode.Barcode
import com.brasara.barcode.BarcodeActivity
import com.brasara.barcode.BarcodeFilter
import com.brasara.barcode.ScanConfig
import com.brasara.merchant.R
import com.brasara.merchant.common.QrUtil
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.config.Observables
import com.brasara.merchant.common.saveImage
import com.brasara.merchant.common.view.PrinterLayout
import com.brasara.merchant.pojo.Store
import com.brasara.merchant.pojo.UserToken
import com.brasara.merchant.view.account.AccountActivity
import com.brasara.merchant.view.account.mine.MineActivity
import com.brasara.merchant.view.loading.LoadingActivity
import com.brasara.merchant.view.web.WebActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

import rx.android.cache.Cache
import rx.android.common.optional
import rx.android.common.toUri
import rx.android.permissions.Permissions
import rx.android.result.ActivityResult
import rx.android.router.goBack
import rx.android.router.router

/**
 ********************************************************************
 *
 *      用途：js调用原生的接口
 *
 ********************************************************************
 */
@Suppress("unused")
class JsApi(
    val context: Context,
    private val canChangeNavigation: Boolean = false,
    private val canClose: Boolean = false
) {
    /**
     * WebView calls JavascriptInterface methods on a background thread, so UI work and subject
     * emissions are posted through this main-looper handler.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Every read goes through TokenProperty, so a token written elsewhere, for example by the
     * login screen, is seen on the next access.
     */
    var token: UserToken? by TokenProperty(Config.cache, Config.USER_TOKEN.name)
    private var currentStore: Store? by StoreProperty(Config.cache, Config.CURRENT_STORE.name)

    /**
     * Emits an empty list when the camera permission is denied or the scan is cancelled, otherwise
     * a one-element list holding the scanned text.
     */
    @JavascriptInterface
    fun scanQRCode(req: ScanQRCodeRequest): Observable<List<String>> =
        Observable.just(true)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // The permission request needs the main thread, which is why the chain switches
                // with observeOn before this step.
                Permissions.with(context)
                    .requestPermissions(Manifest.permission.CAMERA, context.getString(R.string.camera_permission_description))
            }
            .flatMap {
                if (it.result) {
                    with(router(context, BarcodeActivity::class)) {
                        // The start and end fields of the request are passed through to the
                        // scanner as its BarcodeFilter; the scan is limited to the QR format.
                        with("config", ScanConfig(1, Barcode.FORMAT_QR_CODE, BarcodeFilter(req.start, req.end)))
                        startForResult()
                    }
                } else {
                    // A denied permission is turned into a cancelled result, so the mapping below
                    // handles both cases on one path.
                    Observable.just(ActivityResult(RESULT_CANCELED, null))
                }
            }
            .map {
                if (it.code == RESULT_OK) {
                    // A successful result with no result-code extra also gives an empty list
                    // rather than a null entry.
                    it.data!!.getStringExtra("result-code")?.let { listOf(it) } ?: emptyList()
                } else {
                    ArrayList()
                }
            }

    @JavascriptInterface
    fun open(data: OpenPageRequest) {
        val postcard = router(context, WebActivity::class)
            .with("url", data.url.toUri())
        // The title extra is only added when JavaScript provides one, so the web screen is left to
        // its own default otherwise.
        if (data.title != null) postcard.with("title", data.title)
        postcard.start()
    }

    @JavascriptInterface
    fun token(): Observable<String> = if (token != null && token!!.isValid) {
        Observable.just(token!!.token)
    } else {
        router(context, AccountActivity::class)
            .startForResult()
            .map { token?.token ?: "" }
    }

    @JavascriptInterface
    fun getCurrentStoreID(): Observable<String> = Observable.just(currentStore?.id ?: "")

    @JavascriptInterface
    fun navigationTo(req: NavigationToRequest) {
        // Pushes the index and optional script into the shared navigation stream, where the
        // hosting screen can react to it.
        handler.post { Observables.navigation.onNext(req.index to req.js) }
    }

    @JavascriptInterface
    fun showMine() {
        handler.post {
            router(context, MineActivity::class).start()
        }
    }

    @JavascriptInterface
    fun navigationShow(isShow: Boolean) {
        // Checked before posting so the smart cast to SupportNavigationDelegate holds inside the
        // lambda.
        if (context !is SupportNavigationDelegate) return
        handler.post {
            context.navigationShow(isShow)
        }
    }

    @JavascriptInterface
    fun logout() {
        handler.post {
            // Assigning null goes through TokenProperty.setValue, which writes null for the token
            // key in the shared cache.
            token = null
            // The nested post runs after the token is cleared, and the new-task and clear-task
            // flags drop the whole back stack before the loading screen starts.
            if (context is Activity) handler.post {
                router(context, LoadingActivity::class)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .start()
            }
        }
    }

    @JavascriptInterface
    fun close() {
        // A page may only close itself when the bridge was built with canClose and is hosted by an
        // Activity.
        if (canClose && context is Activity) {
            handler.post {
                context.goBack()
            }
        }
    }

    /**
     * Emits true only when a bitmap was drawn and saveImage gave back a file; a drawing failure or
     * a missing file gives false.
     */
    @JavascriptInterface
    fun saveRecycleQrCode(req: SaveRecycleQrCodeRequest): Observable<Boolean> =
        Observable.just(true)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                Permissions.with(context)
                    .requestPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        context.getString(R.string.storage_permission_description)
                    )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                try {
                    // Any exception while inflating or drawing becomes an empty optional, so the
                    // stream goes on and ends with false instead of an error.
                    createQrCodeBitmap(req.code, req.name).optional()
                } catch (e: Exception) {
                    (null as Bitmap?).optional()
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                if (it.isNotNull()) {
                    // The current time in milliseconds is used as the image name, so repeated
                    // saves get different names.
                    context.saveImage(it.value!!, System.currentTimeMillis().toString())
                } else {
                    Observable.just((null as java.io.File?).optional())
                }
            }
            .map { it.isNotNull() }

    @JavascriptInterface
    fun openCustomerService(req: OpenService) {
        router(context, WebActivity::class)
            .with("url", "https://visitor.ntalker.com/visitor/chat.html?siteid=YOUR_SITE_ID&settingid=YOUR_SETTING_ID".toUri())
            .with("title", context.getString(R.string.customer_service))
            .start()
    }

    @JavascriptInterface
    fun showMap(req: NavigationDestination) {
        // Hands the destination to the location library, which shows the navigation choices.
        Navigation(context).showNavigation(req)
    }

    private fun createQrCodeBitmap(code: String, name: String): Bitmap {
        // The layout is inflated with no parent, so it is never attached to a window and is drawn
        // only through PrinterLayout.contentBitmap.
        val view = LayoutInflater.from(context).inflate(R.layout.recycle_qrcode, null, false) as PrinterLayout
        // The QR code is encoded at 580 by 580 pixels before being placed in the layout.
        view.findViewById<ImageView>(R.id.qrcode).setImageBitmap(QrUtil.encode(code, 580, 580))
        view.findViewById<TextView>(R.id.storeName).text = name
        return view.contentBitmap
    }

    data class ScanQRCodeRequest(val type: Int, val start: String?, val end: String?)

    data class OpenPageRequest(val url: String, val title: String?)

    data class NavigationToRequest(val index: Int, val js: String?)

    data class SaveRecycleQrCodeRequest(val code: String, val name: String)

    data class OpenService(val agent: String, val message: String?)

    data class LaunchMiniProgram(val appId: String, val path: String?)

    // Reads from the in-memory config cache first, then falls back to the JSON kept in shared storage.
    private class TokenProperty(
        private val cache: Cache,
        private val key: String
    ) : ReadWriteProperty<Any, UserToken?> {
        override fun getValue(thisRef: Any, property: KProperty<*>): UserToken? {
            return if (cache.configCache.containsKey(key)) {
                // A key that is present but holds null returns null here and does not fall back to
                // shared storage.
                cache.configCache.get(key) as UserToken?
            } else {
                val s = cache.share.get(key) ?: return null
                (cache.gson.fromJson<UserToken>(s, object : TypeToken<UserToken>() {}.type) as UserToken)
                    .also { cache.configCache[key] = it }
            }
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: UserToken?) {
            // Writes go through Cache.set for both null and non-null values; clearing on logout
            // depends on this path.
            cache.set(key, value)
        }
    }

    // Reads from the in-memory config cache first, then falls back to the JSON kept in shared storage.
    private class StoreProperty(
        private val cache: Cache,
        private val key: String
    ) : ReadWriteProperty<Any, Store?> {
        override fun getValue(thisRef: Any, property: KProperty<*>): Store? {
            return if (cache.configCache.containsKey(key)) {
                // As with the token, a cached null is returned directly rather than triggering a
                // reload from storage.
                cache.configCache.get(key) as Store?
            } else {
                val s = cache.share.get(key) ?: return null
                (cache.gson.fromJson<Store>(s, object : TypeToken<Store>() {}.type) as Store)
                    .also { cache.configCache[key] = it }
            }
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Store?) {
            // Writes use the same Cache.set path as the token, keyed by the current-store config
            // name.
            cache.set(key, value)
        }
    }
}
