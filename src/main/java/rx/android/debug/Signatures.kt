/*
 * Reads the app's own signing certificates through the package manager and turns them into
 * colon-separated uppercase hex fingerprints using MD5, SHA-1 or SHA-256. Context.signatures
 * supplies the array, each digest extension hashes the whole array, and toHexString formats the
 * resulting bytes.
 */
package rx.android.debug

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature

import java.security.MessageDigest

private val HEX_DIGITS = charArrayOf('0', '1', '2', '3', '4', '5', '6',
    '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F')

/**
 * Each byte becomes two hex digits followed by a colon, and the final colon is then dropped, so
 * bytes 0x0A and 0xFF give "0A:FF".
 */
fun ByteArray.toHexString(): String {
    val sb = StringBuilder()
    for (b in this) {
        // The expression parses as (b and 0xf0) shr 4, which takes the high nibble; for byte -1
        // that is 0xF0 shifted to 15, giving 'F'.
        sb.append(HEX_DIGITS[b.toInt() and 0xf0 shr 4]).append(
            HEX_DIGITS[b.toInt() and 0x0f]).append(":")
    }
    sb.deleteCharAt(sb.length - 1)
    return sb.toString()
}

fun Array<Signature>.md5(): String {
    var signatureDigest = ""
    try {
        // All signatures feed one digest, so several signers yield one combined fingerprint rather
        // than one per signer; any exception leaves the empty string as the result.
        val streamThumbprint = MessageDigest.getInstance("MD5")
        for (signature in this) {
            streamThumbprint.update(signature.toByteArray())
        }
        signatureDigest = streamThumbprint.digest().toHexString()
    } catch (e: Exception) {

    }

    return signatureDigest
}

fun Array<Signature>.sha1(): String {
    var signatureDigest = ""
    try {
        val streamThumbprint = MessageDigest.getInstance("SHA-1")
        for (signature in this) {
            streamThumbprint.update(signature.toByteArray())
        }
        signatureDigest = streamThumbprint.digest().toHexString()
    } catch (e: Exception) {

    }

    return signatureDigest
}

fun Array<Signature>.sha256(): String {
    var signatureDigest = ""
    try {
        val streamThumbprint = MessageDigest.getInstance("SHA-256")
        for (signature in this) {
            streamThumbprint.update(signature.toByteArray())
        }
        signatureDigest = streamThumbprint.digest().toHexString()
    } catch (e: Exception) {

    }
    return signatureDigest
}

fun Context.signatures(): Array<Signature> {
    val info = packageManager.getPackageInfo(applicationContext.packageName, PackageManager.GET_SIGNATURES)
    return info.signatures
}
