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

    /**
     * The delegate reads Config.cache when this object is first used, so Config.init must run
     * before that.
     */
    var area by Config.AREA.property()

    fun init() {
        Handler(Looper.getMainLooper()).postDelayed({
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
        disposable?.dispose()
    }
}
