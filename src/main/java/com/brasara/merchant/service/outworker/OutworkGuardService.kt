/*
 * Runs as a scheduled job that starts OutworkerService when it is not running. It passes the extra
 * "from" set to "guard" and the stored user's id. The token is read through UserTokenProperty on
 * each access.
 */
package com.brasara.merchant.service.outworker

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent

import com.brasara.merchant.common.config.Config
import com.brasara.merchant.pojo.UserToken

import rx.android.common.isServiceRunning

/***
 * 外勤保活服务
 */
class OutworkGuardService : JobService() {

    private var userToken:UserToken? by UserTokenProperty(Config.cache, Config.USER_TOKEN.name)
    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        if (!this.isServiceRunning(OutworkerService::class.java)) {
            //服务未运行,则启动服务
            val intent = Intent(this, OutworkerService::class.java)
            intent.putExtra("from", "guard")
            // userToken!! throws when no token is cached or stored, so this step needs a logged-in
            // user.
            intent.putExtra("userId", userToken!!.userId)
            startService(intent)
        }
        // Returning false tells JobScheduler the work ended within this call, so jobFinished is
        // never called.
        return false
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_STICKY
    }

    override fun onStopJob(params: JobParameters?): Boolean = false

    companion object {
        const val JOB_ID = 9865
    }

}
