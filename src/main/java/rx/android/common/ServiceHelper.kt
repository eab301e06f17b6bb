/*
 * Starts a service, binds to it and gives callers a typed interface made from its binder. Builder
 * collects the service class, the foreground choice and the bind flag. build then starts and binds
 * the service before it returns the helper. execute runs blocks against the interface now or once
 * it connects, and release unbinds the connection made in bind.
 */
package rx.android.common

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import io.reactivex.subjects.PublishSubject
import kotlin.reflect.KClass

class ServiceHelper<T> {
    companion object {
        fun <T> builder(context: Context) = Builder<T>(context)
    }

    private lateinit var context: Context
    /**
     * Holds the interface only while the service is connected. It is null before the first
     * connection and after a disconnect.
     */
    private var iService: T? = null
    /**
     * Emits each newly connected interface to the blocks that execute queued while iService was
     * null.
     */
    private val loaderObserver = PublishSubject.create<T>()

    private lateinit var connection: ServiceConnection

    private fun bind(
            context: Context,
            clazz: KClass<out Service>,
            foreground: Boolean = false,
            flag: Int = Context.BIND_AUTO_CREATE,
            binder: (IBinder) -> T
    ) {
        this.context = context
        val intent = Intent(context, clazz.java)
        // startForegroundService exists only from API 26 (O). Below that, a foreground request
        // falls back to plain startService.
        if (foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
        connection = ServiceConnection(binder)
        context.bindService(intent, connection, flag)
    }

    fun release() {
        // This only unbinds. The service started in bind is not stopped here.
        context.unbindService(connection)
    }

    // Runs at once when the service is bound, otherwise on the next service bound.
    fun execute(block: T.() -> Unit) {
        val function: (T) -> Unit = { block(it) }
        // PublishSubject replays nothing, so after a disconnect the block waits for the reconnect
        // instead of running on the dead service.
        iService?.let(function) ?: loaderObserver.firstElement().subscribe(function)
    }

    inner class ServiceConnection(
            val binder: (IBinder) -> T
    ) : android.content.ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Turns the raw binder into T with the function passed to build. service is assumed
            // non-null.
            iService = binder(service!!)
            loaderObserver.onNext(iService!!)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            iService = null
        }
    }

    class Builder<T>(private val context: Context) {

        /**
         * This must be set through service before build is called. Otherwise build throws, because
         * the lateinit is still uninitialized.
         */
        private lateinit var serviceClass: KClass<out Service>
        private var foreground = false
        private var flag: Int = Context.BIND_AUTO_CREATE

        fun foreground(foreground: Boolean) = apply { this.foreground = foreground }

        fun service(serviceClass: KClass<out Service>) = apply { this.serviceClass = serviceClass }

        fun flag(flag: Int) = apply { this.flag = flag }

        fun build(binder: (IBinder) -> T): ServiceHelper<T> {
            val helper = ServiceHelper<T>()
            helper.bind(context, serviceClass, foreground, flag, binder)
            return helper
        }
    }
}
