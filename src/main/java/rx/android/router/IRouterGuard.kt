package rx.android.router

import io.reactivex.Observable

/**
 * A check run before a route starts; emitting false for the second value stops the route.
 */
interface IRouterGuard {
    fun process(postcard: Postcard): Observable<Pair<Postcard, Boolean>>
}
