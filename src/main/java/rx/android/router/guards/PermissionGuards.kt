/*
 * Guards routing on runtime permissions: the target class's Permission annotation lists them, they
 * are requested, and the route passes only if all are granted, with a toast otherwise.
 */
package rx.android.router.guards

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.android.R
import rx.android.common.toast
import rx.android.permissions.Permissions
import rx.android.router.IRouterGuard
import rx.android.router.Postcard
import rx.android.router.annotation.Permission

/**
 * DESC：权限
 */
class PermissionGuards : IRouterGuard {
    override fun process(postcard: Postcard): Observable<Pair<Postcard, Boolean>> {
        val target = postcard.target
        if (target != null) {
            val requiredPermissions = permissions(target)
            if (requiredPermissions != null) {
                return Permissions.with(postcard.context)//权限申请
                    .requestPermissions(requiredPermissions)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        // One denial blocks the route; an empty result list counts as granted.
                        val allGranted = it.all { that -> that.result }
                        if (!allGranted) postcard.context.toast(R.string.access_permission)//权限受限
                        postcard to allGranted
                    }
            }
        }
        return Observable.just(postcard to true)
    }

    private fun permissions(target: Class<*>): Array<String>? {
        val annotation = target.getAnnotation(Permission::class.java) ?: return null
        // The spread copies the annotation's array into a new one.
        return arrayOf(*annotation.value)
    }


}
