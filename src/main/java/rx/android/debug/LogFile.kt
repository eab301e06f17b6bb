/*
 * Appends timestamped debug lines to a named .log file in the external storage root. The file is
 * opened once in append mode when the object is created, and each write is flushed immediately.
 * Call release when finished, because later writes would hit a closed writer.
 */
package rx.android.debug

import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date

class LogFile(name: String) {
    private val filePath = Environment.getExternalStorageDirectory().absolutePath + File.separator + name + ".log"
    private val writer: OutputStreamWriter
    private val timeFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")

    init {
        val file = File(filePath)
        if (!file.exists()) {
            file.createNewFile()
        }
        // true opens the file in append mode, so lines from earlier sessions are kept.
        val outputStream = FileOutputStream(file, true)
        writer = OutputStreamWriter(outputStream, Charsets.UTF_8)
    }

    /**
     * The block is evaluated even when logging is disabled, because the check happens only in
     * write(String).
     */
    fun write(block: () -> Any?) {
        write("${block()}")
    }

    fun write(msg: String) {
        if (!Debug.enable) return
        writer.run {
            append(timeFormatter.format(Date()))
            append("\t")
            append(msg)
            // Each line is terminated with CRLF and flushed, so it reaches the file even if
            // release is never called.
            append("\r\n")
            flush()
        }
    }

    fun release() {
        writer.close()
    }
}
