package com.brasara.merchant.common.config

import android.os.Handler
import android.os.Looper
import com.brasara.merchant.common.network.Api
import com.brasara.merchant.pojo.Area
import io.reactivex.disposables.Disposable

/**
 * 进入应用之后延迟加载 [Area] 数据，预先下载好并写入缓存。
 */
object AreaPreload {
    var disposable: Disposable? = null
    private val handler = Handler(Looper.getMainLooper())

    // Read from the current Config.cache: this object outlives an App (and Config.init) that can start again.
    var area: List<Area>?
        get() = Config.cache.get<List<Area>>(Config.AREA.name)
        set(value) { Config.cache[Config.AREA.name] = value }

    fun init() {
        handler.postDelayed({
            // The empty error handler keeps RxJava from raising an unhandled error. On failure or
            // a false status, the cached areas stay as they were.
            disposable = Api.get().getArea().subscribe({ response ->
                if (response.status) {
                    area = response.data
                }
            }, {})
        }, 3_000)
    }

    fun release() {
        // A load still waiting for its delay is dropped too.
        handler.removeCallbacksAndMessages(null)
        disposable?.dispose()
    }
}
