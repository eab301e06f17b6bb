package com.brasara.merchant.common.config

import io.reactivex.subjects.PublishSubject
import kotlin.Pair

object Observables {

    /**
     * Subscribers only receive items emitted after they subscribe.
     */
    val navigation = PublishSubject.create<Pair<Int, String?>>()

    fun release() {
        // Completing ends every subscription, and later onNext calls are ignored.
        navigation.onComplete()
    }
}
