/*
 * Contract for requesting one or several permissions, optionally with an explanation, where each
 * request delivers its results as an Observable.
 */
package rx.android.permissions

import io.reactivex.Observable

interface PermissionDelegate {
  fun requestPermissions(permission: String): Observable<PermissionResult>
  fun requestPermissions(permission: String, description: String): Observable<PermissionResult>
  fun requestPermissions(permissions: Array<String>): Observable<Array<PermissionResult>>
  fun requestPermissions(permissions: Array<String>, description: String): Observable<Array<PermissionResult>>

}
