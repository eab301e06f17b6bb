/*
 * Geocodes a free-text address, optionally narrowed to a city, into a LongitudeLatitude through
 * Baidu's GeoCoder, wrapped in an RxJava Observable. Each subscription makes its own coder, sends
 * one geocode request and, when the listener fires, emits one Optional and then completes. A
 * failed lookup, or a result with no location, emits an Optional built from null instead of an
 * error. Only an exception thrown while sending the request reaches onError.
 */
package cn.syrazo.location

import android.content.Context
import android.util.Log
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeOption
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import io.reactivex.Observable
import rx.android.common.Optional

class GeocodeSearchHelper (
        val context: Context
){
    /**
     * A null city is sent as an empty string, so the search is not limited to a city.
     */
    fun geocodeSearch(city: String? = null, address: String): Observable<Optional<LongitudeLatitude>> {
        return Observable.create { emitter ->
            val coder = GeoCoder.newInstance()
            // Destroyed once the result, an error or a dispose ends the subscription.
            emitter.setCancellable { coder.destroy() }
            coder.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
                override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
                }

                override fun onGetGeoCodeResult(result: GeoCodeResult?) {
                    // A null result fails this comparison and takes the failure branch.
                    if (result?.error == SearchResult.ERRORNO.NO_ERROR) {
                        emitter.onNext(Optional.of<LongitudeLatitude>(result.toLongitudeLatitude()))
                    } else {
                        Log.e("----", result?.error?.toString() ?: "unknown")
                        emitter.onNext(Optional.of<LongitudeLatitude>(null))
                    }
                    emitter.onComplete()
                }

            })
            try {
                coder.geocode(GeoCodeOption().city(city ?: "").address(address))
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }

    /**
     * The return inside the elvis leaves the function early, so a null result or a null location
     * gives null.
     */
    internal fun GeoCodeResult?.toLongitudeLatitude(): LongitudeLatitude? {
        return (this?.location ?: return null).run {
            LongitudeLatitude(longitude, latitude)
        }
    }
}
