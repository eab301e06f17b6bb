/*
 * Extension functions that schedule and cancel the guard job under OutworkGuardService.JOB_ID,
 * using the startJob and stopJob helpers.
 */
package com.brasara.merchant.service.outworker

import android.app.job.JobInfo
import android.content.Context
import android.os.Build

import rx.android.common.startJob
import rx.android.common.stopJob

// KotLin 扩展

fun Context.startOutworkGuardService() =
    startJob(OutworkGuardService.JOB_ID, OutworkGuardService::class.java) {
        setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)

        // 每 5 分钟跑一次
        setPeriodic(5 * 60 * 1000L)
        // A persisted job survives device reboots, which Android allows only with the
        // RECEIVE_BOOT_COMPLETED permission.
        setPersisted(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setTriggerContentMaxDelay(5000)
        }
    }

fun Context.stopOutworkGuardService() = stopJob(OutworkGuardService.JOB_ID)
