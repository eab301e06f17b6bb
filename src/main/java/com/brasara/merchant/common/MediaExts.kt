/*
 * Saves images into the DCIM Camera directory on external storage and then registers each saved
 * file with the media store. A URL, Bitmap, ByteArray or InputStream can be the source. Each
 * saveImage overload emits one Optional<File>, empty when saving fails, then completes.
 * Registration through notifyMedia runs on the io scheduler, and the result is delivered on the
 * main thread.
 */
package com.brasara.merchant.common

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.syrazo.network.downloadImage
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URLConnection
import rx.android.common.Optional
import rx.android.common.optional

/**
 * Ends with a separator, so file names can be appended to it directly.
 */
private val path = Environment.getExternalStorageDirectory().path + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator

private fun Context.buildSavePath(name: String) = "$path${File.separator}$name"

/**
 * Whether the Optional from downloadImage is empty or not, it passes through unchanged; only a
 * present value triggers media registration.
 */
fun Context.saveImage(url: String): Observable<Optional<File>> {
    return downloadImage(url, path)
        .observeOn(Schedulers.io())
        .map {
            if (it.isNotNull()) {
                notifyMedia(it())
            }
            it
        }
        .observeOn(AndroidSchedulers.mainThread())
}

/**
 * Writes the bitmap as PNG. The quality argument 90 has no effect for PNG, because PNG compression
 * is lossless.
 */
fun Context.saveImage(bitmap: Bitmap, name: String): Observable<Optional<File>> {
    return Observable
        .create<Optional<File>> { emitter->
            try {
                // The work inside create runs on the thread that subscribes, because observeOn
                // only moves the map and later steps.
                File(buildSavePath(name)).let {
                                        FileOutputStream(it).use { fos ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)
                    }
                    emitter.onNext(it.optional())
                }
            }catch (e: Exception) {
                // Any exception becomes an empty Optional, so subscribers never get onError from
                // this step and must check for emptiness instead.
                emitter.onNext(Optional(null))
            }
            // Reached on success and on failure, so every subscription sees exactly one onNext
            // followed by onComplete.
            emitter.onComplete()
        }
        .observeOn(Schedulers.io())
        .map {
            if (it.isNotNull()) { notifyMedia(it()) }
            it
        }
        .observeOn(AndroidSchedulers.mainThread())
}

fun Context.saveImage(byteArray: ByteArray, name: String): Observable<Optional<File>> {
    return Observable
        .create<Optional<File>> { emitter ->
            try {
                // Unlike the Bitmap overload, the name is joined straight onto path with ".png"
                // added: a name of "qr" gives ".../DCIM/Camera/qr.png".
                File(path + name + ".png").let {
                    FileOutputStream(it).use { fos ->
                        fos.write(byteArray)
                    }
                    emitter.onNext(it.optional())
                }
            }catch (e: Exception) {
                emitter.onNext(Optional(null))
            }
            emitter.onComplete()
        }
        .observeOn(Schedulers.io())
        .map {
            if (it.isNotNull()) { notifyMedia(it()) }
            it
        }
        .observeOn(AndroidSchedulers.mainThread())
}

fun Context.saveImage(inputStream: InputStream, name: String): Observable<Optional<File>> {
    return Observable
        .create<Optional<File>> { emitter ->
            try {
                // The name is used as given, so the caller must supply any extension.
                File(path + name).let {
                    // The caller's stream is consumed and closed here, also when the copy fails, so
                    // it cannot be reused afterwards.
                    inputStream.use { input ->
                        FileOutputStream(it).use { fos ->
                            input.copyTo(fos)
                        }
                    }
                    emitter.onNext(it.optional())
                }
            }catch (e: Exception) {
                emitter.onNext(Optional(null))
            }
            emitter.onComplete()
        }
        .observeOn(Schedulers.io())
        .map {
            if (it.isNotNull()) { notifyMedia(it()) }
            it
        }
        .observeOn(AndroidSchedulers.mainThread())
}

/**
 * Makes a saved file visible to gallery apps. How it does this depends on the Android version.
 */
fun Context.notifyMedia(file: File) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
        // Falls back to JPEG when the file name map has no type for the extension, for example a
        // name without an extension.
        values.put(MediaStore.Images.Media.MIME_TYPE, file.mimeType ?: "image/jpeg")
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
        // Marks the new entry as pending so other apps don't read it while its bytes are still
        // being copied.
        values.put(MediaStore.Images.Media.IS_PENDING, 1)
        val uri = contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            values
        ) ?: return
        try {
            // Copies the file's bytes into the media store entry, which makes a second copy that
            // the media store manages. It returns early if no stream can be opened.
            contentResolver.openOutputStream(uri)?.use { outputStream ->
                file.inputStream().use { inputStream -> inputStream.copyTo(outputStream) }
            } ?: return
            // Clearing the values first means the update changes only the pending flag.
            values.clear()
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            contentResolver.update(uri, values, null, null)
        }catch (e: IOException) {
            e.printStackTrace()
        }
    }else {
        // On versions before Q, the image is inserted by path and a scan broadcast is sent for the
        // same file.
        MediaStore.Images.Media.insertImage(contentResolver, file.path, file.name, null)
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = Uri.fromFile(file)
        sendBroadcast(intent)
    }
}

/**
 * Null when the platform file name map doesn't know the extension.
 */
val File.mimeType
    get() = URLConnection.getFileNameMap().getContentTypeFor(name)
