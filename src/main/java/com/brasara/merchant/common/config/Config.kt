/*
 * Holds shared configuration: typed cache keys, the status bar height and the Cache that every
 * read goes through. init must run before cache is read, because the lateinit property throws
 * until then. A later init replaces the Cache and measures the height again.
 */
package com.brasara.merchant.common.config

import android.annotation.SuppressLint
import android.content.Context
import com.brasara.merchant.common.view.dp2px
import com.brasara.merchant.pojo.Area
import com.brasara.merchant.pojo.OutworkerConfig
import com.brasara.merchant.pojo.Store
import com.brasara.merchant.pojo.UserToken
import rx.android.cache.Cache

/**
 * 管理所有共享配置
 */
object Config {

    const val CACHE_NAME = "cache"

    /**
     * Only name is stored. The type parameter exists at compile time alone, so keys with the same
     * name share one slot.
     */
    class CacheKeys<T>(
        val name: String
    )

    // 以下添加所有存储缓存的 CacheKeys 对象
    val ACCOUNT = CacheKeys<String>("ACCOUNT")

    val USER_TOKEN = CacheKeys<UserToken>("USER_TOKEN")

    val CURRENT_STORE = CacheKeys<Store>("CURRENT_STORE")

    val LAST_REQUEST_SMS = CacheKeys<Long>("LAST_REQUEST_SMS")

    val AREA = CacheKeys<List<Area>>("AREA")

    val LAST_READ_ORDER_TIME = CacheKeys<Long>("LAST_READ_ORDER_TIME")

    val IS_ADMIN = CacheKeys<Boolean>("IS_ADMIN")

    val LAST_AGREEMENT_DIALOG_SHOW_VERSION = CacheKeys<String>("LAST_AGREEMENT_DIALOG_SHOW_VERSION")

    val OUTWORKER_CONFIG = CacheKeys<OutworkerConfig>("OUTWORKER_CONFIG")

    var STATUS_BAR_HEIGHT: Int = 0
        private set

    lateinit var cache: Cache
        private set

    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    fun init(context: Context) {
        // If the dimen is missing, getIdentifier returns 0 and getDimensionPixelSize throws, so
        // the catch supplies the 24dp fallback.
        STATUS_BAR_HEIGHT = try {
            val resourceId = context.resources.getIdentifier(
                "status_bar_height",
                "dimen",
                "android"
            )
            context.resources.getDimensionPixelSize(resourceId)
        } catch (e: Exception) {
            // 默认 24dp
            context.dp2px(24f)
        }
        cache = Cache(context, CACHE_NAME)
    }
}
