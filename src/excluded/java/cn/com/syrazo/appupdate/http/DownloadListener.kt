package cn.com.syrazo.appupdate.http

/**
 * Receives download progress as a percentage of the content length, reported after each read
 * when the length is known.
 */
interface DownloadListener {
    fun onProgress(progress: Int)
}
