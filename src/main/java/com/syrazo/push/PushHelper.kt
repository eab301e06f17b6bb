/*
 * Wraps tag requests for one context in Push.execute. The three setters subscribe at once and only
 * log the tags in the result, while tags() hands the stream back for the caller to subscribe to.
 */
package com.syrazo.push

import android.content.Context

import cn.jpush.android.api.JPushInterface

import io.reactivex.Observable

import rx.android.debug.log

class PushHelper(val context: Context) {

    /**
     * 将标签设置为 [tags]
     *
     * @param tags 标签
     */
    fun subscribe(vararg tags: String) {
        Push.execute { JPushInterface.setTags(context, it, tags.toSet()) }.subscribe { it ->
            log { "subscribe#" + it.tags.joinToString(",") }
        }
    }

    /**
     * 添加 [tags] 标签
     *
     * @param tags 标签
     */
    fun addSubscribe(vararg tags: String) {
        Push.execute { JPushInterface.addTags(context, it, tags.toSet()) }.subscribe { it ->
            log { "addSubscribe#" + it.tags.joinToString(",") }
        }
    }

    /**
     * 清除所有标签
     */
    fun unsubscribe() {
        Push.execute { JPushInterface.cleanTags(context, it) }.subscribe { it ->
            log { "unsubscribe#" + it.tags.joinToString(",") }
        }
    }

    fun tags(): Observable<Array<String>> {
        // The SDK call runs only once the returned Observable is subscribed, but the sequence
        // number is taken as soon as tags() is called.
        return Push.execute { JPushInterface.getAllTags(context, it) }.map { it.tags.toTypedArray() }
    }
}
