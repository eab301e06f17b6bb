/*
 * Starts PermissionActivity with the requested permissions and returns a subject that the activity
 * later fills with the outcome. The activity calls onNext, which emits the result array once and
 * then completes the stream.
 */
package rx.android.permissions

import android.content.Context
import android.content.Intent

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ActivityPermissionDelegate internal constructor(
  private val context: Context,
  private val intent: Intent)
  : PermissionDelegate {

  /**
   * A PublishSubject does not replay, so callers must subscribe before the activity reports;
   * startActivity returns before any result exists, which leaves time to do so.
   */
  private val observable = PublishSubject.create<Array<PermissionResult>>()

  internal fun onNext(item: Array<PermissionResult>) {
    observable.onNext(item)
    observable.onComplete()
  }

  override fun requestPermissions(permission: String): Observable<PermissionResult> {
    // The single-permission forms wrap the permission in a one-element array and unwrap the first
    // result.
    return requestPermissions(arrayOf(permission)).map { it.first() }
  }

  override fun requestPermissions(permission: String, description: String): Observable<PermissionResult> {
    return requestPermissions(arrayOf(permission), description).map { it.first() }
  }

  override fun requestPermissions(permissions: Array<String>): Observable<Array<PermissionResult>> {
    intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissions)
    context.startActivity(intent)
    return observable
  }

  override fun requestPermissions(permissions: Array<String>, description: String): Observable<Array<PermissionResult>> {
    intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissions)
    intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS_DESCRIPTION, description)
    context.startActivity(intent)
    return observable
  }

}
