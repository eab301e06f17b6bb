/*
 * Context extensions around Android system services: starting activities, reading process,
 * package, service and battery state, wake locks, alarms and a network-state Observable.
 * networkConnected defers, so each subscription builds, registers and later unregisters its own
 * callback, which is cleared on dispose or completion. The settings prompts first show a
 * non-cancellable dialog from dialog(), then open a settings screen through router() and emit once
 * that screen returns.
 */
package rx.android.common

import android.app.Activity
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import rx.android.router.router

/**
 * 无参数启动activity
 */
fun Context.startActivity(clazz: Class<out Activity>) {
    startActivity(Intent(this, clazz))
}

/**
 * 网络状态
 * 监听网络连接状态变化，连接可用时发送true，断开时发送false
 */
fun Context.networkConnected(): Observable<Boolean> = Observable.defer {
    //网络连接接口: one per subscription, so each is unregistered when its subscription ends
    var mNetworkCallBack: ConnectivityManager.NetworkCallback? = null

    Observable.create<Boolean> { emitter: ObservableEmitter<Boolean> ->
        //发送通知
        mNetworkCallBack = object : ConnectivityManager.NetworkCallback() {

            override fun onLost(network: Network) {
                emitter.onNext(false)
            }

            override fun onAvailable(network: Network) {
                emitter.onNext(true)
            }
        }
        // No capabilities are added, so the request keeps the builder's default ones.
        val mRequest = NetworkRequest.Builder().build()
        val mConnectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        //注册网络变化
        mConnectivityManager.registerNetworkCallback(mRequest, mNetworkCallBack!!)
    }.doOnDispose {
        //取消注册
        if (mNetworkCallBack != null) {
            val mConnectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallBack!!)
            mNetworkCallBack = null
        }
    }.doOnComplete {
        if (mNetworkCallBack != null) {
            val mConnectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallBack!!)
            mNetworkCallBack = null
        }
    }
}

/**
 * 进程名
 */
fun Context.processName(): String? {
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // A null process list yields null, as does having no entry with this process's pid.
    val runningAppProcesses = activityManager.runningAppProcesses
            ?: return null
    return runningAppProcesses.firstOrNull { it.pid == Process.myPid() }?.processName
}


fun Context.isIgnoringBatteryOptimizations(): Boolean {
    val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
    // This PowerManager call exists only from API 23, so callers check the version first, as
    // checkIgnoringBatteryOptimizations does.
    return pm.isIgnoringBatteryOptimizations(packageName)
}

/**
 * 检测应用是否安装
 */
fun Context.isInstallApp(pkgs: List<String>): List<android.content.pm.PackageInfo> {
    // Returns the PackageInfo of each listed package that is installed, in the package manager's
    // order; a package repeated in pkgs counts once, and an empty result means none is installed.
    val set = pkgs.toSet()
    return packageManager.getInstalledPackages(0)
            .filter { set.contains(it.packageName) }
}


fun Context.isServiceRunning(clazz: Class<out Service>): Boolean {
    val mManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Only up to 100 running services are checked, matched by fully qualified class name.
    return mManager.getRunningServices(100)
            .any {
                it.service.className == clazz.name
            }
}

/**
 * The lock is acquired with a timeout, 60 * 1000 ms or one minute by default, before block runs;
 * if block returns true the lock is released at once, otherwise it stays held until the timeout or
 * until the caller releases the returned lock.
 */
inline fun Context.wakeLock(tag: String, timeout: Long = 60 * 1000, block: (PowerManager.WakeLock) -> Boolean): PowerManager.WakeLock {
    val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
    return pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag)
            .apply {
                acquire(timeout)
                if (block(this)) {
                    release()
                }
            }
}

fun Context.alarm(triggerTime: Long, pendingIntent: PendingIntent) {
    val mManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // triggerTime is wall-clock time on both branches. From API 23 the alarm is exact and also
    // fires while the device is idle.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // 安卓6.0以上
        mManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
    } else {
        //安卓6.0以下
        mManager.setAlarmClock(AlarmManager.AlarmClockInfo(triggerTime, pendingIntent), pendingIntent)
    }
}

fun Context.checkIgnoringBatteryOptimizations(): Observable<Boolean> {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (!isIgnoringBatteryOptimizations()) {
            dialog()
                    .message("请关闭本应用的电源优化")
                    .cancellable(false)
                    .build()
                    .flatMap {
                        // After the dialog emits, opens the battery optimization settings list and
                        // re-reads the state when that screen returns, so false is emitted if the
                        // app is still optimized.
                        router()
                                .action(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                                .startForResult()
                                .map { isIgnoringBatteryOptimizations() }
                    }
        } else {
            Observable.just(true)
        }
    } else {
        // Below API 23 there is no battery optimization to ignore, so no dialog is shown and true is
        // emitted once.
        Observable.just(true)
    }
}

/**
 * Asks the user to allow auto start and background running in the app's system settings, which
 * differ by phone brand; emits once the settings screen is left.
 */
fun Context.showBrandSettings(): Observable<Boolean> {
    return dialog()
            .message("为保证后台正常运行，请在设置中允许本应用自启动和后台运行")
            .cancellable(false)
            .build()
            .flatMap {
                router()
                        .action(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .data(Uri.parse("package:$packageName"))
                        .startForResult()
                        .map { true }
            }
}
