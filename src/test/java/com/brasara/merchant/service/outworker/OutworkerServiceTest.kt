/*
 * Checks the foreground service for field workers and the periodic job that restarts it.
 * fieldWorker resets the gateway, signs the worker in and caches the server's config under
 * OUTWORKER_CONFIG, so it runs before any service is built. atLocalHour fixes the clock, so the
 * same config counts as within hours at 12 and outside them at 21.
 */
package com.brasara.merchant.service.outworker

import android.app.Notification
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import com.brasara.merchant.R
import com.brasara.merchant.TestGateway
import com.brasara.merchant.atLocalHour
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.network.Api
import com.brasara.merchant.common.network.OutworkerApi
import com.brasara.merchant.common.network.request.OutworkerConfigRequest
import com.brasara.merchant.signIn
import com.syrazo.push.Push
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OutworkerServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Fetched from the application's system services on each read.
     */
    private val jobs get() = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

    /** Signs the field worker in and keeps the server's config for them, as the outworker screen does. */
    private fun fieldWorker(): String {
        TestGateway.server.reset()
        val token = signIn("13800000002")
        val config = Api.get(OutworkerApi::class).outworkerConfig(OutworkerConfigRequest(token.userId)).blockingFirst()
        Config.cache[Config.OUTWORKER_CONFIG.name] = config.data!!.toOutworkerConfig()
        return token.userId
    }

    @Test
    fun withinHoursTheServiceStaysInTheForegroundAndItsGuardJobStartsItAgain() = atLocalHour(12) {
        val userId = fieldWorker()
        // startOutworkerService only queues a start intent. Robolectric does not run it, so the
        // test builds the service from that intent and drives create and startCommand itself.
        app.startOutworkerService(userId)
        val service = Robolectric.buildService(OutworkerService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get()
        assertEquals(OutworkerService.NOTIFICATION_ID, shadowOf(service).lastForegroundNotificationId)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(Push.CHANNEL_SYSTEM, notification.channelId)
        assertEquals(app.getString(R.string.positioning), notification.extras.getString(Notification.EXTRA_TEXT))
        assertFalse(shadowOf(service).isStoppedBySelf)

        // Exactly one pending job must carry the guard's id, and that job must be periodic and
        // persisted.
        val job = jobs.allPendingJobs.single { it.id == OutworkGuardService.JOB_ID }
        assertEquals(OutworkGuardService::class.java.name, job.service.className)
        assertTrue(job.isPeriodic && job.isPersisted)

        val guard = Robolectric.buildService(OutworkGuardService::class.java).create().get()
        // onStartJob returns false, so no work is left running; its effect is the restart intent
        // checked next, tagged "guard" and carrying the user id.
        assertFalse(guard.onStartJob(null))
        val restart = shadowOf(app).nextStartedService
        assertEquals(OutworkerService::class.java.name, restart.component!!.className)
        assertEquals("guard", restart.getStringExtra("from"))
        assertEquals(userId, restart.getStringExtra("userId"))
    }

    @Test
    fun outsideTheHoursTheServiceStopsItselfAndStoppingCancelsTheGuardJob() = atLocalHour(21) {
        val userId = fieldWorker()
        val service = Robolectric.buildService(OutworkerService::class.java,
            Intent(app, OutworkerService::class.java).putExtra("userId", userId)).create().startCommand(0, 1).get()
        assertTrue(shadowOf(service).isStoppedBySelf)
        // A foreground id of 0 means startForeground was never called before the service stopped
        // itself.
        assertEquals(0, shadowOf(service).lastForegroundNotificationId)

        app.stopOutworkerService()
        // After stopOutworkerService, no pending job with the guard's id remains, and a stop
        // request for the service is queued.
        assertTrue(jobs.allPendingJobs.none { it.id == OutworkGuardService.JOB_ID })
        assertEquals(OutworkerService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
