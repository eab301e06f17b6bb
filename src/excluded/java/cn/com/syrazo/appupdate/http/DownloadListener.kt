package cn.com.syrazo.appupdate.http

/**
 * Receives download progress as a percentage of the content length, reported after each read.
 */
interface DownloadListener {
    fun onProgress(progress: Int)
}
