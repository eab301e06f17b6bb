/*
 * Stand-in for the JPush client SDK (see JPushInterface): the service an app extends and declares for the client.
 */
package cn.jpush.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
