/*
 * Stand-in for the JPush client SDK (see JPushInterface): turns the client's answer broadcasts into callbacks.
 */
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.JPushMessage

open class JPushMessageReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val message = JPushMessage(
                intent.getIntExtra("sequence", 0),
                intent.getIntExtra("errorCode", 0),
                intent.getStringArrayListExtra("tags").orEmpty().toSet())
        // Every broadcast reaches onTagOperatorResult here, while JPush routes each kind of answer
        // to its own callback.
        onTagOperatorResult(context, message)
    }

    open fun onTagOperatorResult(context: Context, message: JPushMessage) {}

    open fun onCheckTagOperatorResult(context: Context, message: JPushMessage) {}

    open fun onAliasOperatorResult(context: Context, message: JPushMessage) {}

    open fun onMobileNumberOperatorResult(context: Context, message: JPushMessage) {}
}
