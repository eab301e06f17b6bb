/*
 * Helpers for posting notifications, creating channels and asking the user to turn notifications
 * on. notificationsEnabledRequest emits true at once when notifications are already enabled.
 * Otherwise it shows a confirm dialog and opens the system settings screen if the user confirms.
 * It then emits the setting as read after the user returns, or false if the user declines.
 */
@file:JvmName("NotificationKt")

package rx.android.common

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import io.reactivex.Observable
import rx.android.router.router

fun Context.notification(channelId: String): NotificationCompat.Builder {
    return NotificationCompat.Builder(this, channelId)
        .setSmallIcon(applicationInfo.icon)
}

/**
 * Any flags set on the builder are replaced by flags, which is auto-cancel by default; posting
 * again with the same id replaces the notification already shown.
 */
fun Context.notification(channelId: String, id: Int, flags: Int = Notification.FLAG_AUTO_CANCEL, setting: NotificationCompat.Builder.() -> Unit) {
    val notification = notification(channelId).apply(setting).build()
    notification.flags = flags
    val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    manager.notify(id, notification)
}

/**
 * Each map key becomes a channel id and its value becomes the channel name, and all channels share
 * one importance.
 */
fun Context.buildChannels(channels: Map<String, String>, importance: Int = NotificationManager.IMPORTANCE_HIGH) {
    val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    manager.createNotificationChannels(channels.map { NotificationChannel(it.key, it.value, importance) })
}

fun Context.notificationsEnabledRequest(): Observable<Boolean> {
    val manager = NotificationManagerCompat.from(this)
    if (manager.areNotificationsEnabled()) {
        return Observable.just(true)
    }
    return RxDialogBuilder(this)
        .message("检测到您未开启通知，是否开启？")
        .cancelable(true)
        .confirm("去开启")
        .build()
        .flatMap {
            if (it) {
                val observable =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        router(this)
                            .action(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .with(Settings.EXTRA_APP_PACKAGE, packageName)
                            .startForResult()
                    }else {
                        router(this)
                            .action(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .category(Intent.CATEGORY_DEFAULT)
                            .data(Uri.parse("package:$packageName"))
                            .startForResult()
                    }
                // Re-check the setting after returning from the settings screen
                observable.map { manager.areNotificationsEnabled() }
            } else Observable.just(false)
        }
}
