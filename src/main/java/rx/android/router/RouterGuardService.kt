/*
 * Chains the registered guards into one Observable that decides whether a postcard may go on, and
 * with what postcard. execute seeds a (postcard, true) pair, and buildObservable wraps it once per
 * guard, in the order they were added, with a flatMap run on the main thread.
 */
package rx.android.router

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import kotlin.Pair

class RouterGuardService {

    private val guards = ArrayList<IRouterGuard>()

    fun addGuard(guard: IRouterGuard) {
        guards += guard
    }

    fun execute(postcard: Postcard): Observable<Pair<Postcard, Boolean>> {
        // With no guards this seed is returned unchanged, so the route is allowed.
        var observable: Observable<Pair<Postcard, Boolean>> = Observable.just(Pair(postcard, true))
        return buildObservable(guards.iterator(), observable)
    }


    private fun buildObservable(
        guardsIterator: Iterator<IRouterGuard>,
        observable: Observable<Pair<Postcard, Boolean>>
    ): Observable<Pair<Postcard, Boolean>> {
        return if (guardsIterator.hasNext()) {
            val guard = guardsIterator.next()
            // Each guard gets the postcard from the pair before it. Once a pair carries false,
            // later guards pass it on unchanged instead of running.
            val next = observable.observeOn(AndroidSchedulers.mainThread()).flatMap {
                if (it.second) {
                    guard.process(it.first)
                } else {
                    Observable.just(it)
                }
            }
            buildObservable(guardsIterator, next)
        } else {
            observable
        }
    }

}
