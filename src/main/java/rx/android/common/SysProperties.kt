/*
 * Reads an Android system property by running the getprop command and taking the first line it
 * prints. The caller's default is returned when the command throws or prints nothing.
 */
package rx.android.common

import java.io.BufferedReader
import java.io.InputStreamReader

object SysProperties {
    // Reads a system property through the getprop command, falling back to the default.
    private val getProp: (String, String) -> String by lazy {
        { key: String, default: String ->
            var result = default

            try {
                val p = Runtime.getRuntime().exec(arrayOf("getprop", key))
                val input = BufferedReader(
                        InputStreamReader(p.inputStream),
                        1024
                )
                // The finally block closes the reader and destroys the process even when readLine
                // throws. The outer catch then turns that failure into the default.
                val line = try {
                    input.readLine()
                } finally {
                    input.close()
                    p.destroy()
                }

                // Only a null line, meaning no output at all, keeps the default. An empty first
                // line is returned as it is.
                if (line != null) {
                    result = line
                }

            } catch (ex: Exception) {
            }

            result
        }
    }

    fun get(key: String, default: String = ""): String {
        return getProp(key, default)
    }
}
