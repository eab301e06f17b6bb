/*
 * Configures and initialises the routing table. At construction it lists the activities declared
 * for the package, loads each class, and registers those carrying the Router annotation under its
 * value with kind 0. addFragment registers an annotated Fragment with kind 1. addGuard and
 * defaultTransition only fill the shared Params. build must be called last, since it hands those
 * Params to _Router.init.
 */
package rx.android.router

import android.content.Context
import android.content.pm.PackageManager
import androidx.fragment.app.Fragment

class RouterFactory(context: Context) {
    private val params = _Router.Params()

    init {
        // GET_ACTIVITIES is needed for info.activities to be filled. Class.forName throws if a
        // listed class cannot be loaded.
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
        val clazzs = info.activities.map {
            Class.forName(it.name)
        }
        clazzs.forEach {
            it.getAnnotation(rx.android.router.annotation.Router::class.java)?.let { router ->
                // 0: Activity路由
                params.routers[router.value] = _Router.RouterItem(router.value, 0, it)
            }
        }
    }

    fun addGuard(guard: IRouterGuard): RouterFactory {
        params.service.addGuard(guard)
        return this
    }


    /**
     * 设置默认跳转动画
     */
    fun defaultTransition(startEnter: Int, startExit: Int, finishEnter: Int, finishExit: Int): RouterFactory {
        params.defaultTransition = ActivityTransition(startEnter, startExit,
                finishEnter, finishExit)
        return this
    }

    fun addFragment(clazz: Class<out Fragment>): RouterFactory {
        // A Fragment class without the Router annotation fails here with a NullPointerException.
        clazz.getAnnotation(rx.android.router.annotation.Router::class.java)!!.let {
            params.routers[it.value] = _Router.RouterItem(it.value, 1, clazz)
        }
        return this
    }

    /////////////////////////////////////////////////////////////////////////////
    // 构造路由
    /////////////////////////////////////////////////////////////////////////////
    fun build() {
        _Router.init(params)
    }
}
