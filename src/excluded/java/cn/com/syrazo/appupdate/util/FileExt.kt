/*
 * Returns a plain file URI before Android N, and from N onward a FileProvider content URI under
 * the packageName.provider authority.
 */
package cn.com.syrazo.appupdate.util

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

internal fun Context.getUri(file: File): Uri =
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        Uri.fromFile(file)
    } else {
        FileProvider.getUriForFile(this, applicationContext.packageName + ".provider", file)
    }
