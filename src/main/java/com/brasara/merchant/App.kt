/*
 * Calls ThirdPart.preInit at application startup and ThirdPart.release on termination, ignoring
 * any exception release throws.
 */
package com.brasara.merchant

import android.app.Application
import com.brasara.merchant.third.ThirdPart

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        ThirdPart.preInit(this)
    }

    override fun onTerminate() {
        try {
            ThirdPart.release()
        } catch (e: Exception) {
        }
        super.onTerminate()
    }

}
