package com.syrazo.push

/**
 * A failed push operation, carrying the push client's error code so Push.execute can choose the wait before retrying.
 */
class RetryException(val code: Int) : Exception("push operation failed: $code")
