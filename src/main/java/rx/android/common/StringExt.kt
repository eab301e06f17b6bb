package rx.android.common

import android.net.Uri

private val phoneNumber = Regex("^1[3-9]\\d{9}$")

/**
 * A mainland mobile number: 11 digits starting with 13 to 19. Null is not one.
 */
fun CharSequence?.isPhoneNumber(): Boolean = this != null && phoneNumber.matches(this)

fun String.toUri(): Uri = Uri.parse(this)
