/*
 * Headless fragment that launches activities for result and turns each reply into a one-shot
 * observable. Each launch takes a fresh request code, and onActivityResult pushes every reply into
 * one shared subject. Each caller's stream filters that subject for its own code and takes the
 * first match. Launches wait for ON_CREATE and then run on the main thread.
 */
package rx.android.result

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import rx.android.Config
import rx.android.common.lifecycleActivity
import rx.android.lifecycle.ExecuteOnLifecycleAfter
import rx.android.router.Postcard

class ResultDelegateFragment : Fragment(), ResultDelegate {

    /**
     * Holds requestCode, resultCode and data for every reply. It is never completed, so each
     * caller's stream ends itself with take(1).
     */
    private val observable = PublishSubject.create<Triple<Int, Int, Intent?>>()
    private val handler = Handler(Looper.getMainLooper())
    private val onCreateRunner = ExecuteOnLifecycleAfter(lifecycle, Lifecycle.Event.ON_CREATE)

    // Runs the block on the main thread once the fragment's lifecycle has reached ON_CREATE.
    private fun executeOnCreateAfter(block: () -> Unit) {
        onCreateRunner.execute {
            handler.post { block() }
        }
    }

    override fun start(intent: Intent, options: Bundle?): Observable<ActivityResult> {
        // The launch below is scheduled at call time, even if the returned observable is never
        // subscribed.
        val requestCode = Config.requestCode.getAndIncrement()
        // A failed launch errors this request alone; the shared subject stays open for the others.
        val failure = PublishSubject.create<ActivityResult>()

        executeOnCreateAfter {
            try {
                startActivityForResult(intent, requestCode, options)
            } catch (e: Exception) {
                failure.onError(e)
            }
        }

        // amb keeps whichever source signals first: the matching result, or the launch error
        // pushed into failure.
        return filterResult(requestCode).ambWith(failure)
    }

    override fun start(clazz: Class<out Activity>, options: Bundle?): Observable<ActivityResult> {
        val requestCode = Config.requestCode.getAndIncrement()
        val failure = PublishSubject.create<ActivityResult>()

        executeOnCreateAfter {
            try {
                val intent = Intent(lifecycleActivity!!, clazz)
                startActivityForResult(intent, requestCode, options)
            } catch (e: Exception) {
                failure.onError(e)
            }
        }

        return filterResult(requestCode).ambWith(failure)
    }

    override fun start(postcard: Postcard): Observable<ActivityResult> = executeStart {
        startActivityForResult(postcard.toActivityIntent(), it, postcard.optionsCompat)
        postcard.overridePendingTransition()
    }

    /**
     * Unlike the deprecated overloads, nothing launches until subscription, and each subscription
     * runs block again with the same request code. Only after block returns does flatMap start
     * filtering the shared subject for that code. An exception from block ends the stream with
     * that error.
     */
    private fun executeStart(block: (Int) -> Unit): Observable<ActivityResult> {
        val requestCode = Config.requestCode.getAndIncrement()

        return Observable.create<Int> { it ->
            executeOnCreateAfter {
                try {
                    block(requestCode)
                    it.onNext(requestCode)
                } catch (e: Exception) {
                    it.onError(e)
                }
            }
        }.flatMap { observable.filter { it.first == requestCode } }
                .take(1)
                .map { ActivityResult(it.second, it.third) }
    }

    private fun filterResult(requestCode: Int): Observable<ActivityResult> {
        return observable.filter { it.first == requestCode }
                .take(1)
                .map { ActivityResult(it.second, it.third) }
    }

    /**
     * Forwards every reply, including codes no caller waits for. Each stream's filter drops
     * replies that do not match its code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        observable.onNext(Triple(requestCode, resultCode, data))
    }

    companion object {
        private const val tag = "rx.android.result.ResultDelegateFragment"
        fun get(fragmentManager: FragmentManager): ResultDelegate {
            val fragment: ResultDelegateFragment

            val findFragmentByTag = fragmentManager.findFragmentByTag(tag) as ResultDelegateFragment?
            if (findFragmentByTag == null) {
                fragment = ResultDelegateFragment()
                fragmentManager.beginTransaction().run {
                    add(fragment, tag)
                    // Commits synchronously, so a later findFragmentByTag on this manager already
                    // sees the fragment and no second one is added. State loss is tolerated if the
                    // host has already saved its state.
                    commitNowAllowingStateLoss()
                }

            } else {
                fragment = findFragmentByTag
            }

            return fragment
        }
    }
}
