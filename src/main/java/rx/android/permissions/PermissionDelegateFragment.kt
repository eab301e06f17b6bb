/*
 * Turns Android runtime permission requests into RxJava observables through a headless fragment
 * that receives the system's permission callbacks. Callers get the single instance from the
 * companion get and then call requestPermissions. Each call takes a fresh request code, schedules
 * the system request on the main thread after ON_CREATE, and returns a stream filtered to that
 * code from a shared PublishSubject fed by onRequestPermissionsResult. The description variants
 * skip everything if all permissions are already granted; otherwise a confirm/cancel dialog
 * decides between requesting and reporting a denial. Destroying the view completes the shared
 * subject.
 */
package rx.android.permissions

import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import rx.android.Config
import rx.android.R
import rx.android.lifecycle.ExecuteOnLifecycleAfter

class PermissionDelegateFragment : Fragment(), PermissionDelegate {

    companion object {
        private const val tag = "rx.android.permissions.PermissionDelegateFragment"
        /**
         * Reuses the fragment registered under the tag. commitNowAllowingStateLoss attaches a new
         * one synchronously, even after state is saved, so the next lookup finds it instead of
         * adding a second instance.
         */
        fun get(fragmentManager: FragmentManager): PermissionDelegate {
            var fragment = fragmentManager.findFragmentByTag(tag) as PermissionDelegateFragment?
            if (fragment == null) {
                fragment = PermissionDelegateFragment()
                val transaction = fragmentManager.beginTransaction()
                transaction.add(fragment, tag)
                transaction.commitNowAllowingStateLoss()
            }
            return fragment
        }
    }

    /**
     * Shared by every request; each Triple holds the request code, the requested permissions and
     * the grant codes. A PublishSubject replays nothing, so a result reaches only streams already
     * subscribed when it arrives.
     */
    private val observable = PublishSubject.create<Triple<Int,Array<out String>,IntArray>>()
    private val handler = Handler(Looper.getMainLooper())
    private val onCreateRunner = ExecuteOnLifecycleAfter(lifecycle, Lifecycle.Event.ON_CREATE)

    // Posts the block to the main thread once the lifecycle has reached ON_CREATE.
    private fun executeOnCreateAfter(block: () -> Unit) = onCreateRunner.execute {
        handler.post(block)
    }

    override fun requestPermissions(permission: String): Observable<PermissionResult> {
        // Wraps the permission in a one-element array and unwraps its single result; if the system
        // returns an empty array, first() throws and the subscriber receives an error.
        return requestPermissions(arrayOf(permission)).map { it.first() }
    }

    override fun requestPermissions(permission: String, description: String): Observable<PermissionResult> {
        // Shows no dialog when the permission is already granted, and a declined dialog yields a
        // denied result without asking the system.
        return hasPermission(permission).flatMap { hasPermission ->
            if (hasPermission.not()) {
                descriptionDialog(description).flatMap { userAgree ->
                    if (userAgree) {
                        requestPermissions(permission)
                    } else {
                        Observable.just(PermissionResult(permission, false))
                    }
                }
            } else {
                Observable.just(PermissionResult(permission, true))
            }
        }
    }

    override fun requestPermissions(permissions: Array<String>): Observable<Array<PermissionResult>> {
        val requestCode = Config.requestCode.getAndIncrement()
        // The system request is scheduled when this method is called, not when the returned stream
        // is subscribed.
        executeOnCreateAfter { handler.post { requestPermissions(permissions, requestCode) } }
        // Only the result matching this request code is delivered.
        return observable
            .filter { it.first == requestCode }
            .take(1)
            .map {
                // Pairs names and grant codes by index, so permissions [A, B] with grants
                // [PERMISSION_GRANTED, PERMISSION_DENIED] give A true and B false.
                it.second.mapIndexed { index, permission ->
                    PermissionResult(permission,it.third[index] == PackageManager.PERMISSION_GRANTED)
                }.toTypedArray()
            }
    }

    override fun requestPermissions(permissions: Array<String>, description: String): Observable<Array<PermissionResult>> {
        // Counts as granted only when every permission is granted; declining the dialog marks all
        // of them denied.
        return hasPermission(*permissions).flatMap { hasPermission ->
            if (hasPermission.not()) {
                descriptionDialog(description).flatMap { userAgree ->
                    if (userAgree) {
                        requestPermissions(permissions)
                    } else {
                        Observable.just(permissions.toResult(false))
                    }
                }
            } else {
                Observable.just(permissions.toResult(true))
            }
        }
    }

    private fun Array<out String>.toResult(allow: Boolean): Array<PermissionResult> {
        return map { PermissionResult(it, allow) }.toTypedArray()
    }

    private fun hasPermission(vararg permissions: String): Observable<Boolean> {
        // Checks run when this method is called, not on subscription, and requireContext throws if
        // the fragment is detached. An empty list counts as granted, because all on no elements is
        // true.
        return Observable.just(
            permissions.map {
                ActivityCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED
            }.all { it }
        )
    }

    private fun descriptionDialog(description: String): Observable<Boolean> {
        // Emits one answer and then completes. Confirm emits true and dismisses; cancel or back go
        // through the cancel listener and emit false. Dismissal follows both paths and completes
        // the stream. subscribeOn keeps building and showing the dialog on the main thread.
        return Observable.create<Boolean> { emitter ->
            AlertDialog.Builder(requireContext()).apply {
                setMessage(description)
                setPositiveButton(R.string.confirm) { dialog, _ ->
                    emitter.onNext(true)
                    dialog.dismiss()
                }
                setNegativeButton(R.string.cancel) { dialog, _ ->
                    dialog.cancel()
                }
                setOnCancelListener {
                    emitter.onNext(false)
                }
                setOnDismissListener {
                    emitter.onComplete()
                }
            }.show()
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Forwards every result into the shared subject, whatever its request code; each
        // requestPermissions stream filters out its own.
        observable.onNext(Triple(requestCode, permissions, grantResults))
    }

    override fun onDestroyView() {
        // Completing the subject ends any request still waiting without a result, and streams
        // created afterwards complete at once.
        observable.onComplete()
        super.onDestroyView()
    }
}
