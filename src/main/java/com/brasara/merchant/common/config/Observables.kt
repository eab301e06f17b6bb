package com.brasara.merchant.common.config

import io.reactivex.subjects.PublishSubject
import kotlin.Pair

object Observables {

    /**
     * Subscribers only receive items emitted after they subscribe.
     */
    var navigation = PublishSubject.create<Pair<Int, String?>>()
        private set

    fun release() {
        // Completing ends every subscription; a fresh subject serves the App that may start next in this process.
        navigation.onComplete()
        navigation = PublishSubject.create()
    }
}
