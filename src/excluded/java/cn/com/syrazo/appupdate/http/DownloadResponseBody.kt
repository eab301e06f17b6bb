/*
 * Response body that delegates type and length to the wrapped body and counts the bytes read
 * through its source. After each successful read it reports a percentage to the listener.
 */
package cn.com.syrazo.appupdate.http

import okhttp3.MediaType
import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

internal class DownloadResponseBody(
    private val responseBody: ResponseBody,
    val downloadListener: DownloadListener
): ResponseBody() {
    /**
     * Created on first call and reused, so the read count stays with a single stream.
     */
    private var bufferedSource: BufferedSource? = null
    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun source(): BufferedSource {
        if(bufferedSource == null) {
            bufferedSource = source(responseBody.source()).buffer()
        }
        return bufferedSource!!
    }

    private fun source(source: Source): Source {
        return object: ForwardingSource(source) {
            /**
             * Running total across all reads of this source.
             */
            var totalBytesRead = 0L
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // -1 marks end of stream and adds nothing to the total.
                totalBytesRead += if(bytesRead != -1L) bytesRead else 0
                // Without a known length (-1 when chunked) no percentage is reported.
                if(bytesRead != -1L && responseBody.contentLength() > 0) {
                    // Multiplied as Long before dividing, then floored: 500 of 2000 bytes gives
                    // 500*100/2000 = 25.
                    downloadListener.onProgress((totalBytesRead*100/responseBody.contentLength()).toInt())
                }
                return bytesRead
            }
        }
    }
}
