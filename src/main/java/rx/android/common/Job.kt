/*
 * Builds and schedules JobScheduler jobs for a given component class, with job() applying the
 * config block to the builder before building. startJob skips scheduling while a pending job has
 * the same id, so a repeated call keeps the first job's settings instead of replacing them, and
 * stopJob cancels by id.
 */
package rx.android.common

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context

fun Context.job(id: Int, clazz: Class<*>, config: JobInfo.Builder.() -> Unit): JobInfo =
        JobInfo.Builder(id, ComponentName(this, clazz))
                .apply(config)
                .build()

inline fun Context.startJob(id: Int, clazz: Class<*>, noinline config: JobInfo.Builder.() -> Unit) {
    val scheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
    // 已有相同id的任务在等待时不重复调度
    if (scheduler.allPendingJobs.find { it.id == id } != null) return
    scheduler.schedule(job(id, clazz, config))
}

fun Context.startJob(job: JobInfo) {
    val scheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
    if (scheduler.allPendingJobs.find { it.id == job.id } != null) return
    scheduler.schedule(job)
}

fun Context.stopJob(id: Int) {
    val scheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
    scheduler.cancel(id)
}
