package rx.android.common

/**
 * Carries a possibly null value through RxJava, which does not allow null items.
 */
class Optional<T>(val value: T?) {
    fun isNull() = value == null

    fun isNotNull() = value != null

    operator fun invoke(): T = value!!

    companion object {
        fun <T> of(value: T?) = Optional(value)
    }
}

fun <T> T?.optional() = Optional(this)
