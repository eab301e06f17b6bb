/*
 * Holds the route table for the whole process and launches routes. init installs a singleton built
 * from Params, and instance throws if init has not run or release has cleared it. startActivity
 * and startActivityForResult launch green-channel postcards directly. Other postcards first go
 * through the guard chain and launch only when it ends with true.
 */
package rx.android.router

import android.app.Activity

import androidx.fragment.app.Fragment

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import rx.android.result.ActivityResult
import rx.android.result.RxResult

internal class _Router private constructor(private val params: Params) {

    val defaultTransition = params.defaultTransition

    internal class Params {
        var defaultTransition: ActivityTransition? = null
        val routers = HashMap<String, RouterItem>()
        val service = RouterGuardService()
    }

    companion object {

        internal fun init(params: Params) {
            ins = _Router(params)
        }

        fun release() {
            ins = null
        }

        private var ins: _Router? = null

        val instance: _Router
            get() = ins!!
    }

    fun getActivity(url: String): Class<*>? {
        val item = params.routers[url] ?: return null
        // Any type other than 0 returns FragmentActivity instead of the registered class.
        return if (item.type == 0) {
            item.clazz
        } else FragmentActivity::class.java
    }

    fun getFragment(url: String): Class<*> {
        // Throws when url is not registered, unlike getActivity, which returns null.
        return params.routers[url]!!.clazz
    }

    fun loadFragment(postcard: Postcard): Fragment {
        // target must be non-null and a Fragment class with an accessible no-argument constructor,
        // or this throws.
        val f = postcard.target!!.newInstance() as Fragment
        f.arguments = postcard.bundle
        return f
    }

    /**
     * 启动Activity
     * @param postcard 页面信息
     * @param isReplace 是否 当前启动的Activity是否取代当前Activity
     * */
    fun startActivity(postcard: Postcard, isReplace: Boolean = false) {
        if (postcard.isGreenChannel) {
            postcard.context.startActivity(postcard.toActivityIntent(), postcard.optionsCompat)
            postcard.overridePendingTransition()
            // isReplace casts the context to Activity, so it needs an Activity context.
            if (isReplace) {
                (postcard.context as Activity).finish()
            }
        } else {
            // take(1) keeps only the first pair the chain emits, and a false pair starts nothing.
            // The intent comes from the guards' postcard, it.first, but the transition and finish
            // use the original postcard.
            params.service.execute(postcard).take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it.second) {
                        postcard.context.startActivity(it.first.toActivityIntent(), it.first.optionsCompat)
                        postcard.overridePendingTransition()
                        if (isReplace) {
                            (postcard.context as Activity).finish()
                        }
                    }
                }
        }
    }

    fun startActivityForResult(postcard: Postcard): Observable<ActivityResult> {
        return if (postcard.isGreenChannel) {
            val ob = RxResult.with(postcard.context).start(postcard)
            postcard.overridePendingTransition()
            ob
        } else {
            // Unlike startActivity there is no take(1), so every pair the chain emits starts a
            // result request.
            params.service.execute(postcard).flatMap {
                if (it.second) {
                    val ob = RxResult.with(postcard.context).start(it.first)
                    postcard.overridePendingTransition()
                    ob
                } else {
                    // A rejected route still emits one value, a fixed ActivityResult(RESULT_CANCELED, null),
                    // so subscribers are not left waiting.
                    Observable.just(ActivityResult(Activity.RESULT_CANCELED, null))
                }
            }
        }
    }

    /**
     * type decides which class getActivity returns for this path.
     */
    internal data class RouterItem(val path: String, val type: Int, val clazz: Class<*>)
}
