/*
 * Masks names and phone numbers for display unless the full value is requested. Empty strings are
 * returned unchanged.
 */
package com.brasara.merchant.common

/**
 * Keeps the first character and stars the rest: "Alice" becomes "A****".
 */
fun String.namePrivacyDisplay(full: Boolean): String {
    if (full) { return this }
    return if (isNotEmpty()) {
        buildString {
            append(this@namePrivacyDisplay[0])
            if(this@namePrivacyDisplay.length > 1) {
                repeat(this@namePrivacyDisplay.length-1) { append("*") }
            }
        }
    }else this
}

/**
 * Keeps the first three and the eighth character onward and puts four stars in between.
 * "13812345678" becomes "138****5678", and "13812" becomes "138****". Strings of three or fewer
 * characters are unchanged.
 */
fun String.phonePrivacyDisplay(full: Boolean): String {
    if (full || isEmpty()) { return this }
    return buildString {
        if(this@phonePrivacyDisplay.length <= 3) { append(this@phonePrivacyDisplay) }else {
            append(this@phonePrivacyDisplay.substring(0..2))
            append("****")
            if(this@phonePrivacyDisplay.length >= 7) { append(this@phonePrivacyDisplay.substring(7)) }
        }
    }
}
