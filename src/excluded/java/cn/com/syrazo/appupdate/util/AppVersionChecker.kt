/*
 * Checks a remote version record against the local version and runs the upgrade flow on the main
 * thread. checkVersion signs a payload and fetches the record, and processResult then emits NONE
 * or shows a confirm dialog whose buttons emit UPDATE, EXIT or CANCEL. Choosing to upgrade starts
 * a download with a progress dialog. A finished download goes to installApp, which may first ask
 * for the unknown-sources permission. Any error in the chain becomes FAIL.
 */
package cn.com.syrazo.appupdate.util

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import cn.com.syrazo.appupdate.R
import cn.com.syrazo.appupdate.UpdateStatus
import cn.com.syrazo.appupdate.http.Api
import cn.com.syrazo.appupdate.http.AppVersionResult
import cn.com.syrazo.appupdate.http.Client
import cn.com.syrazo.appupdate.http.GetVersionPayload
import com.daimajia.numberprogressbar.NumberProgressBar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File

internal object AppVersionChecker {

    fun checkVersion(forceExitActivity: AppCompatActivity, key : String, localAppVersion: String): Observable<UpdateStatus> {
        val payload = GetVersionPayload(key)
        Client.sign(payload)
        // Results are observed on the main thread because flatMap goes on to build dialogs.
        return Client.api(Api::class).getVersion(payload).observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // A server error flag is turned into an exception so that it ends up as FAIL, the
                // same as a network failure.
                if (it.isError) {
                    throw IllegalStateException(it.message ?: "检查版本失败")
                }
                processResult(it.appVersion, forceExitActivity, localAppVersion)
            }.onErrorReturn {
                it.printStackTrace()
                UpdateStatus.FAIL
            }
    }

    /**
     * Emits NONE at once when the local version is equal or newer. For example, local 1.2 against
     * remote 1.2.0 compares as equal. Otherwise the status comes only from the button the user
     * presses, and autoUpgrade equal to 1 makes the dialog forced.
     */
    private fun processResult(
        version: AppVersionResult,
        forceExitActivity: AppCompatActivity,
        localAppVersion: String
    ): Observable<UpdateStatus> {
        return Observable.create<UpdateStatus> { emitter ->
            if (VersionCompare.compare(localAppVersion, version.version) < 0) {
                showUpgradeConfirmDialog(
                    forceExitActivity,
                    version.version,
                    version.link,
                    version.versionDescription ?: "",
                    version.autoUpgrade == 1,
                    forceExitActivity,
                    dismissCallback = {
                        emitter.onNext(it)
                    }
                )
            } else {
                emitter.onNext(UpdateStatus.NONE)
            }
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The positive button reports UPDATE and starts the download. When the dialog is forced, the
     * negative button reports EXIT and finishes forceExitActivity; otherwise it reports CANCEL.
     */
    private fun showUpgradeConfirmDialog(
        context: Context,
        version: String,
        url: String,
        versionDescription: String,
        isForce: Boolean,
        forceExitActivity: AppCompatActivity,
        dismissCallback: ((UpdateStatus) -> Unit)? = null
    ) {
        val dialog = ViewUtils.newConfirmDialog(
            context,
            versionDescription,
            R.string.upgrade_wow,
            if (isForce) R.string.exit else R.string.not_upgrade,
            DialogInterface.OnClickListener { di, _ ->
                dismissCallback?.invoke(UpdateStatus.UPDATE)
                showDownloadProgressDialog(context, version, url)
                di.dismiss()
            },
            negativeClickListener = DialogInterface.OnClickListener { di, _ ->
                di.dismiss()
                if (isForce) {
                    dismissCallback?.invoke(UpdateStatus.EXIT)
                    forceExitActivity.finish()
                } else {
                    dismissCallback?.invoke(UpdateStatus.CANCEL)
                }
            }
        )
        // The dialog is not cancelable, so it closes only through a button that reports a status.
        dialog.setCancelable(false)
        dialog.setTitle("新版本：$version")
        dialog.show()
    }

    private fun showDownloadProgressDialog(context: Context, version: String, url: String) {
        val builder = AlertDialog.Builder(context)
        builder.setView(R.layout.number_progressbar)
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        // Adding the current millis gives each download a new file name in the app's external
        // files directory.
        val file = File(context.getExternalFilesDir(null),
            "OCSS-Store${version}_${System.currentTimeMillis()}.apk"
        )

        dialog.show()

        // The bar is looked up after show() inflates the layout, and the safe call covers a
        // missing view.
        val bar = dialog
            .findViewById<NumberProgressBar>(R.id.number_progressbar)
        // Each item is a progress value for the bar. An error closes the dialog and shows a toast,
        // while completion closes it and installs the file.
        Client.download( url, file)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                bar?.progress = it
            }, {
                dialog.dismiss()
                Toasts.show(context, "下载失败")
            }, {
                dialog.dismiss()
                installApp(context, file.absolutePath)
            })
    }

    private fun installApp(context: Context, filename: String) {
        // From Android O, installing requires the install-unknown-apps permission. Without it, the
        // user is sent to its settings page and the process is killed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val canRequestInstalls = context.packageManager.canRequestPackageInstalls()
            if (!canRequestInstalls) {
                ViewUtils.newConfirmDialog(context, R.string.open_permission_unknown_source,
                    DialogInterface.OnClickListener { _, _ ->
                        startInstallPermissionSettingActivity(context)
                        Process.killProcess(Process.myPid())
                    }).show()
            } else {
                doInstall(context, filename)
            }
        } else {
            doInstall(context, filename)
        }
    }

    private fun doInstall(context: Context, filename: String) {
        val intent = Intent()
        intent.setAction(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val file = File(filename)

        // 解决 Android 7.0 以上无法访问 content:// 的问题
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        // getUri picks a file or content URI based on the SDK level, and the MIME type marks the
        // file as an APK.
        intent.setDataAndType(context.getUri(file), "application/vnd.android.package-archive")
        context.startActivity(intent)
    }

    /**
     * The context must be an AppCompatActivity or the cast throws. Here it comes from the activity
     * passed to checkVersion.
     */
    private fun startInstallPermissionSettingActivity(context: Context) {
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
        intent.data = Uri.parse("package:" + context.packageName)
        (context as AppCompatActivity).startActivityForResult(intent, 0x100)
    }
}
