/*
 * Runs a permission request in its own short-lived activity and routes the outcome back to the
 * caller's delegate. The companion get allocates a request code, registers an
 * ActivityPermissionDelegate under it in a shared map and returns it; the delegate then starts
 * this activity with that code and the permissions. onCreate answers directly, asks first through
 * an explanation dialog, or issues the system request. Every path ends in sendResult, which
 * removes the delegate from the map, delivers the results and finishes the activity.
 */
package rx.android.permissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.HashMap

import rx.android.Config

class PermissionActivity : Activity(), ActivityCompat.OnRequestPermissionsResultCallback,
  ActivityCompat.RequestPermissionsRequestCodeValidator {

  private var code: Int = 0
  // Set once the system request is issued; a recreated activity (e.g. after rotation) then waits for
  // that request's result instead of issuing it again.
  private var requested = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    this.code = intent.getIntExtra(EXTRA_CODE, -1)
    requested = savedInstanceState?.getBoolean(EXTRA_REQUESTED) ?: false
    if (requested) return
    val description = intent.getStringExtra(EXTRA_PERMISSIONS_DESCRIPTION)
    val permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS)!!
    // With an explanation, no dialog appears when every permission is already granted; an empty
    // permission array also counts as granted, because all() over nothing is true.
    if (description != null) {
      if (hasPermission(*permissions)) {
        sendResult(permissions.toResult(true))
      } else descriptionDialog(description).subscribe { ok ->
        if (ok) request(permissions)
        else sendResult(permissions.toResult(false))
      }
    } else request(permissions)
  }

  private fun request(permissions: Array<String>) {
    requested = true
    ActivityCompat.requestPermissions(this, permissions, code)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putBoolean(EXTRA_REQUESTED, requested)
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    // permissions and grantResults are parallel arrays, so ["android.permission.CAMERA"] with
    // [PERMISSION_GRANTED] becomes one PermissionResult marked true.
    val result = permissions.mapIndexed { i, value ->
      PermissionResult(value, grantResults[i] == PackageManager.PERMISSION_GRANTED)
    }
    sendResult(result.toTypedArray())
  }

  private fun sendResult(result: Array<PermissionResult>) {
    delegates.remove(code)!!.onNext(result)
    finish()
  }

  private fun Array<out String>.toResult(allow: Boolean): Array<PermissionResult> {
    return this.map { PermissionResult(it, allow) }.toTypedArray()
  }

  private fun hasPermission(vararg permissions: String): Boolean = permissions.map {
    ActivityCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
  }.all { it }

  /**
   * Confirm emits true and then dismissing completes the stream; cancel or back press fires the
   * cancel listener, which emits false before dismissal completes the stream.
   */
  private fun descriptionDialog(description: String): Observable<Boolean> = Observable.create<Boolean> { emitter ->
    AlertDialog.Builder(this)
      .setMessage(description)
      .setPositiveButton(rx.android.R.string.confirm) { dialog, _ ->
        emitter.onNext(true)
        dialog.dismiss()
      }
      .setNegativeButton(rx.android.R.string.cancel) { dialog, _ -> dialog.cancel() }
      .setOnCancelListener { _ -> emitter.onNext(false) }
      .setOnDismissListener { _ -> emitter.onComplete() }
      .show()
  }.subscribeOn(AndroidSchedulers.mainThread())

  /**
   * The empty body accepts whatever request code get handed out.
   */
  override fun validateRequestPermissionsRequestCode(requestCode: Int) {}

  companion object {
    private const val EXTRA_CODE = "code"
    private const val EXTRA_REQUESTED = "requested"
    const val EXTRA_PERMISSIONS = "permissions"
    const val EXTRA_PERMISSIONS_DESCRIPTION = "permissions-description"

    private val delegates = HashMap<Int, ActivityPermissionDelegate>()

    operator fun get(context: Context): PermissionDelegate {
      val code = Config.requestCode.getAndIncrement()
      val intent = Intent(context, PermissionActivity::class.java)
      intent.putExtra(EXTRA_CODE, code)
      // The context may not be an activity, and starting an activity from a non-activity context
      // requires FLAG_ACTIVITY_NEW_TASK.
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      val delegate = ActivityPermissionDelegate(context, intent)
      delegates[code] = delegate
      return delegate
    }

  }
}
