/*
 * Forwards each tag, tag-check, alias and mobile-number result from the SDK into the shared
 * subject in Push. There, execute picks out its own answer by sequence number, so no filtering is
 * done here.
 */
package com.syrazo.push

import android.content.Context

import cn.jpush.android.api.JPushMessage
import cn.jpush.android.service.JPushMessageReceiver

class PushMessageReceiver : JPushMessageReceiver() {

    override fun onCheckTagOperatorResult(context: Context, message: JPushMessage) {
        Push.pushResultObservable.onNext(message)
    }

    override fun onTagOperatorResult(context: Context, message: JPushMessage) {
        Push.pushResultObservable.onNext(message)
    }

    override fun onMobileNumberOperatorResult(context: Context, message: JPushMessage) {
        Push.pushResultObservable.onNext(message)
    }


    override fun onAliasOperatorResult(context: Context, message: JPushMessage) {
        Push.pushResultObservable.onNext(message)
    }

}
