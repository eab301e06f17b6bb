/*
 * Shows a store's name and address, centres an AMap view on the store's coordinates and lets the
 * user move a marker from that point. onCreate inflates the layout, passes the saved state to the
 * MapView, wires the listeners and then subscribes to the lookup. The result is stored in
 * storeAddress and passed to setMapData, which fills the labels, moves the camera, places the
 * marker and enables confirm. A long press on the map moves the marker, and confirming opens a
 * dialog whose result logs the marker's position.
 */
package com.brasara.merchant.view.shop.location.manager

import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.animation.TranslateAnimation
import com.brasara.merchant.R
import com.brasara.merchant.common.view.loading

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import rx.android.common.dialog
import rx.android.debug.log
import rx.android.lifecycle.onDestroy
import rx.android.lifecycle.toObservable
import rx.android.router.annotation.Router
import rx.android.router.goBack

@Router("shop.location.manager")
class LocationManagerActivity : AppCompatActivity() {

    /**
     * Lifecycle events as an observable; the lookup uses it to stop delivering once the activity
     * is destroyed.
     */
    private val life = lifecycle.toObservable()

    private val root by lazy { findViewById<ConstraintLayout>(R.id.root) }
    private val map by lazy { findViewById<MapView>(R.id.map) }
    private val name by lazy { findViewById<TextView>(R.id.name) }
    private val address by lazy { findViewById<TextView>(R.id.address) }
    private val confirm by lazy { findViewById<Button>(R.id.confirm) }
    private val back by lazy { findViewById<ImageView>(R.id.back) }

    /**
     * Falls back to an empty string when the intent has no extras or no "id" entry.
     */
    private val id: String by lazy {
        intent.extras?.getString("id") ?: ""
    }

    private val aMap: AMap by lazy {
        map.map
    }

    /**
     * Built once and used only when the first marker is added; anchor(0.5f, 0.5f) centres the icon
     * on the point.
     */
    private val markerOptions by lazy {
        MarkerOptions().apply {
            draggable(true)
            icon(
                BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(
                        resources,
                        R.drawable.ic_location_marker
                    )
                )
            )
            anchor(0.5f, 0.5f)
        }
    }

    data class StoreAddress(
        val id: String,
        val name: String,
        val address: String,
        val latitude: Double,
        val longitude: Double
    )

    // Fake data source: emits a fixed store address after a short delay
    object Mock {
        fun getStoreAddress(id: String): Observable<StoreAddress> {
            // timer emits a single value after two seconds, so the stream yields one fixed
            // address, whatever id is given.
            return Observable.timer(2, TimeUnit.SECONDS).map {
                StoreAddress(id, "示例店铺", "地址：示例路1号", 30.69076, 104.043478)
            }
        }
    }

    /**
     * Read by the confirm dialog; reading it before the lookup sets it throws, which is why
     * confirm starts disabled.
     */
    lateinit var storeAddress: StoreAddress
    /**
     * Stays null until updateMarker first runs.
     */
    var marker: Marker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_manager)
        supportActionBar?.hide()
        // The MapView must receive onCreate with the saved state before its map is used; the other
        // lifecycle overrides forward in the same way.
        map.onCreate(savedInstanceState)
        confirm.isEnabled = false
        initEvents()
        initMap()
        back.setOnClickListener { onBackPressed() }

        // observeOn moves delivery to the main thread, since timer emits on a background scheduler
        // and the callback touches views.
        Mock.getStoreAddress(id)
            .takeUntil(life.onDestroy())
            .loading(root, true)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                storeAddress = it
                setMapData(it)
            }

    }

    override fun onResume() {
        super.onResume()
        map.onResume()
    }

    override fun onPause() {
        map.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        map.onDestroy()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        map.onSaveInstanceState(outState)
    }

    /**
     * The toolbar back image also ends up here, so both paths leave through goBack.
     */
    override fun onBackPressed() {
        goBack()
    }

    private fun initMap() {
        aMap.uiSettings.apply {
            isZoomControlsEnabled = false
            isRotateGesturesEnabled = false
        }
    }

    private fun initEvents() {
        confirm.setOnClickListener {
            dialog()
                .title(storeAddress.name)
                .message("确定更新店铺坐标")
                .cancellable(true)
                .build()
                .subscribe {
                    // Logs null if no marker has been placed yet.
                    log { marker?.position }
                }
        }
        // A long press moves the marker to the pressed point, so the confirmed position can differ
        // from the loaded one.
        aMap.setOnMapLongClickListener { updateMarker(it) }
    }

    private fun setMapData(info: StoreAddress) {
        name.text = info.name
        address.text = info.address
        confirm.isEnabled = true

        val position = LatLng(info.latitude, info.longitude)
        // Zoom 18 with no tilt and no bearing.
        val cameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition(position, 18f, 0f, 0f))
        aMap.moveCamera(cameraUpdate)
        updateMarker(position)
    }

    /**
     * The first call adds a marker at latLng. Later calls reuse the existing marker and animate it
     * to the new point over 500 ms.
     */
    private fun updateMarker(latLng: LatLng) = if (marker == null) {
        markerOptions.position(latLng)
        marker = aMap.addMarker(markerOptions)
    } else {
        val translate = TranslateAnimation(latLng).apply { setDuration(500L) }
        marker!!.run {
            setAnimation(translate)
            startAnimation()
        }
    }

}
