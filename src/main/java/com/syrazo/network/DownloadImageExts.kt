/*
 * Saves an image reference to a file under toPath and emits it wrapped in an Optional.
 * downloadImage picks the path by prefix: HTTP URLs are fetched with a shared OkHttpClient on the
 * IO scheduler, and data URIs are decoded from Base64. An unmatched input, a non-200 status or a
 * malformed data URI emits an Optional wrapping null instead of an error.
 */
package com.syrazo.network

import android.util.Base64

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import rx.android.common.Optional

private val client: OkHttpClient = OkHttpClient.Builder()
    .build()

fun downloadImage(url: String, toPath: String): Observable<Optional<File>> {
    // The "http" prefix also matches "https" URLs.
    return if (url.startsWith("http")) {
        downloadNetworkImage(url, toPath)
    } else if (url.startsWith("data:image/")) {
        downloadBase64Image(url, toPath)
    } else Observable.just(Optional.of<File>(null))
}

fun downloadNetworkImage(url: String, toPath: String): Observable<Optional<File>> {
    // The blocking execute runs inside create, so a network exception thrown here reaches
    // subscribers as onError.
    return Observable.create<Response> {
        it.onNext(
            client.newCall(
                Request.Builder()
                    .get()
                    .url(url)
                    .build()
            )
                .execute()
        )
        it.onComplete()
    }
        .subscribeOn(Schedulers.io())
        .map {
            // Any status other than 200 closes the response and emits an empty Optional.
            if (it.code != 200) {
                it.close()
                return@map Optional<File>(null)
            }
            val body = it.body!!
            // The name is the current millis plus the MIME subtype, so image/png gives
            // "<millis>.png"; a missing content type makes the extension the text "null".
            val file = File("$toPath/${System.currentTimeMillis()}.${body.contentType()?.subtype}")
            // Both use blocks close their streams, and closing the body stream releases the
            // response.
            FileOutputStream(file).use { out ->
                it.body!!.byteStream().use { input ->
                    input.copyTo(out)
                }
            }
            Optional.of(file)
        }
        .subscribeOn(Schedulers.io())
}

/**
 * This path has no subscribeOn, so the decode and the file write run on the subscribing thread.
 */
fun downloadBase64Image(data: String, toPath: String): Observable<Optional<File>> {
    return Observable.create<Optional<File>> {
        // Group 1 is the subtype before ";base64,", and group 2 is the payload after it;
        // "data:image/png;base64,AAAA" gives "png" and "AAAA".
        val matchResult = Regex("data:image/([^/\\\\]*);base64,(.*)").find(data)
        matchResult ?: run {
            it.onNext(Optional.of(null))
            it.onComplete()
            return@create
        }
        val base64Data = matchResult.groups[2]!!.value
        // Base64.decode throws IllegalArgumentException on bad input, which create turns into
        // onError.
        val imageBytes = Base64.decode(base64Data, Base64.DEFAULT)
        val file = File("$toPath/${System.currentTimeMillis()}.${matchResult.groups[1]!!.value}")
        FileOutputStream(file).use { out ->
            out.write(imageBytes)
        }
        it.onNext(Optional.of(file))
        it.onComplete()
    }
}
