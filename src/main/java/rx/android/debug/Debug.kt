/*
 * Global switch and default tag read by the log helpers and LogFile.
 */
package rx.android.debug

object Debug {
    var enable = false
    var defaultTag = "acme"
}
