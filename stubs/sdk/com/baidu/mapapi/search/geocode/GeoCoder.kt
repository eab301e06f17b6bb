/*
 * Stand-in for the Baidu map SDK's geocoding search (see SDKInitializer). The search service can't be had here, so
 * every address is answered, on the main thread, as not found.
 */
package com.baidu.mapapi.search.geocode

import android.os.Handler
import android.os.Looper
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult

class GeoCodeOption {
    var city = ""
        private set
    var address = ""
        private set

    fun city(city: String) = apply { this.city = city }

    fun address(address: String) = apply { this.address = address }
}

class GeoCodeResult(error: ERRORNO, val location: LatLng?) : SearchResult(error)

class ReverseGeoCodeResult(error: ERRORNO) : SearchResult(error)

interface OnGetGeoCoderResultListener {
    fun onGetGeoCodeResult(result: GeoCodeResult?)
    fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?)
}

class GeoCoder private constructor() {
    private var listener: OnGetGeoCoderResultListener? = null

    fun setOnGetGeoCodeResultListener(listener: OnGetGeoCoderResultListener) {
        this.listener = listener
    }

    fun geocode(option: GeoCodeOption): Boolean {
        Handler(Looper.getMainLooper()).post {
            listener?.onGetGeoCodeResult(GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null))
        }
        return true
    }

    fun destroy() {
        listener = null
    }

    companion object {
        @JvmStatic
        fun newInstance() = GeoCoder()
    }
}
