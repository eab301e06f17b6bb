/*
 * Stand-in for the JPush client SDK, which no registry serves. It does on this machine what the push client does on
 * a phone for the calls the app makes: it keeps the app's tags and answers every tag operation, with the operation's
 * sequence, through the app's JPushMessageReceiver (the manifest receiver of RECEIVE_MESSAGE).
 */
package cn.jpush.android.api

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

object JPushInterface {
    const val ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE"
    const val ERROR_TIMEOUT = 6002
    const val ERROR_INVALID_TAG = 6005
    const val ERROR_IN_PROGRESS = 6021

    private val handler = Handler(Looper.getMainLooper())
    private val tags = LinkedHashSet<String>()
    private val validTag = Regex("^[\\w\\u4e00-\\u9fa5@!#$&*+=.|]{1,40}$")
    private var initialized = false
    private var pending = false
    private var debug = false

    @JvmStatic
    fun setDebugMode(debug: Boolean) {
        this.debug = debug
    }

    @JvmStatic
    fun init(context: Context) {
        initialized = true
    }

    @JvmStatic
    fun setTags(context: Context, sequence: Int, tags: Set<String>) = operate(context, sequence, tags) {
        this.tags.clear()
        this.tags += tags
    }

    @JvmStatic
    fun addTags(context: Context, sequence: Int, tags: Set<String>) = operate(context, sequence, tags) { this.tags += tags }

    @JvmStatic
    fun cleanTags(context: Context, sequence: Int) = operate(context, sequence, emptySet()) { tags.clear() }

    @JvmStatic
    fun getAllTags(context: Context, sequence: Int) = operate(context, sequence, emptySet()) {}

    /**
     * One operation at a time: another one asked before the answer is out fails with 6021; before init the client
     * cannot reach its server (6002); a tag of other characters or over 40 long is refused (6005).
     */
    private fun operate(context: Context, sequence: Int, given: Set<String>, change: () -> Unit) {
        val error = when {
            !initialized -> ERROR_TIMEOUT
            pending -> ERROR_IN_PROGRESS
            given.any { !validTag.matches(it) } -> ERROR_INVALID_TAG
            else -> 0
        }
        if (error == 0) change()
        val answer = if (error == 0) ArrayList(tags) else arrayListOf()
        if (error != ERROR_IN_PROGRESS) pending = true
        handler.post {
            if (error != ERROR_IN_PROGRESS) pending = false
            context.sendBroadcast(Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.packageName)
                    .putExtra("sequence", sequence)
                    .putExtra("errorCode", error)
                    .putStringArrayListExtra("tags", answer))
        }
    }
}
