package com.brasara.merchant.third

import android.content.Context
import com.facebook.drawee.backends.pipeline.Fresco
import com.syrazo.network.Network
import com.syrazo.push.Push
import com.brasara.merchant.R
import com.brasara.merchant.common.config.AreaPreload
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.config.Observables
import com.brasara.merchant.interceptor.AuthRouterGuard
import com.brasara.merchant.view.outworker.OutworkerFragment
import com.zzhoujay.richtext.RichText
import rx.android.common.processName
import rx.android.router.Router
import rx.android.router.guards.PermissionGuards

object ThirdPart {

    /**
     * The setting that points the app at its gateway: a system property of this name, read in init.
     */
    const val GATEWAY_PATH = "merchant.gateway.path"

    /**
     * Sets up config and the router; init does the rest.
     */
    fun preInit(context: Context) {
        Config.init(context)
        initRouter(context)
    }

    fun init(context: Context) {
        initNetwork(context)
        // The network is set up in every process. Image loading, area preload, the rich text
        // cache and push are set up only in the main process, whose name equals the package name.
        if (context.processName() == context.packageName) {
            Fresco.initialize(context)
            AreaPreload.init()
            RichText.initCacheDir(context)
            Push.init(context)
        }
    }

    /**
     * Releases the router, area preload and observables.
     */
    fun release() {
        Router.release()
        AreaPreload.release()
        Observables.release()
    }

    private fun initNetwork(context: Context) {
        Network.init(context).config {
            debug(false)
            path(System.getProperty(GATEWAY_PATH) ?: "https://gateway.example")
            id("YOUR_APP_ID")
            secret("YOUR_APP_SECRET")
        }
    }

    private fun initRouter(context: Context) {
        Router.builder(context)
                .addGuard(PermissionGuards())
                .addGuard(AuthRouterGuard())
                .addFragment(OutworkerFragment::class.java)
                .defaultTransition(R.anim.act_right_in, R.anim.act_sink_out, R.anim.act_sink_in, R.anim.act_right_out)
                .build()
    }
}
