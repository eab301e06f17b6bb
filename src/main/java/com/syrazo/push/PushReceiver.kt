/*
 * Turns JPush custom-message broadcasts into notifications that open the app when tapped.
 * onReceive reads the JSON extra and parses it into Message. For type "order" it builds a router
 * intent to the home screen that carries the type and data, wraps it in a PendingIntent, and posts
 * the notification through load. The companion counter gives each post its own id.
 */
package com.syrazo.push

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import rx.android.common.gson
import rx.android.common.notification
import rx.android.router.router

class PushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "cn.jpush.android.intent.MESSAGE_RECEIVED" -> {
                val json = intent.getStringExtra("cn.jpush.android.EXTRA") ?: return
                // A missing extra or a null parse result drops the broadcast, and types other than
                // "order" are ignored.
                val message = gson.fromJson(json, Message::class.java) ?: return
                when(message.type){
                    "order" -> {
                        // The same id serves as the PendingIntent request code and the
                        // notification id, so FLAG_UPDATE_CURRENT does not overwrite the extras of
                        // earlier notifications.
                        val id = nextId()
                        val notificationIntent = context.router("native://home")
                                .with("from", "notification")
                                .with("type", message.type)
                                .with("data", message.data).toActivityIntent()
                        val notificationPendingIntent =
                                PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                        context.notification(Push.CHANNEL_ORDER, id) {
                            load(intent.extras, notificationPendingIntent)
                        }
                    }
                }
            }
        }
    }

    data class Message(val type: String, val data: String)

    /**
     * Takes the title and text from the broadcast extras, attaches the tap intent, and returns the
     * same builder for chaining.
     */
    private fun NotificationCompat.Builder.load(extras: Bundle?, pendingIntent: PendingIntent): NotificationCompat.Builder {
        return this
                .setContentTitle(extras.title())
                .setContentText(extras.message())
                .setContentIntent(pendingIntent)
    }

    companion object {
        /**
         * The first id handed out is 3808, and the counter restarts with the process.
         */
        private var ids = 3807
        private fun nextId():Int{
            return ++ids
        }
    }
}
