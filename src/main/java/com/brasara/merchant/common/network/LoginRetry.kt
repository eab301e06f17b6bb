/*
 * Thrown by authCheck on a "401" code to trigger its login retry.
 */
package com.brasara.merchant.common.network

class LoginRetry : Exception("Login retry")
