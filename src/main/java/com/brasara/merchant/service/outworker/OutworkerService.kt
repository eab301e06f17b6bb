package com.brasara.merchant.service.outworker

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.brasara.merchant.R
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.config.property
import com.brasara.merchant.pojo.UserToken
import com.syrazo.push.Push
import rx.android.common.notification

/**
 * 外勤人员保活服务: keeps the app running in the foreground while the signed-in field worker is within the configured
 * hours and days, and schedules OutworkGuardService, whose job starts it again. Outside those times, or for another
 * user than the one it was started for, it stops itself.
 */
class OutworkerService : Service() {

    private val outworkerConfig by Config.OUTWORKER_CONFIG.property()
    private val userToken: UserToken? by UserTokenProperty(Config.cache, Config.USER_TOKEN.name)

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startOutworkGuardService()
        val userId = intent?.getStringExtra("userId")
        if (userId == null || userId != userToken?.userId || outworkerConfig?.isInTime() != true) {
            stopForeground(true)
            stopSelf()
            return START_NOT_STICKY
        }
        startForeground(NOTIFICATION_ID, notification(Push.CHANNEL_SYSTEM)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.positioning))
            .setOngoing(true)
            .build())
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val NOTIFICATION_ID = 3806
    }
}

fun Context.startOutworkerService(userId: String) {
    startService(Intent(this, OutworkerService::class.java).putExtra("userId", userId))
}

fun Context.stopOutworkerService() {
    stopOutworkGuardService()
    stopService(Intent(this, OutworkerService::class.java))
}
