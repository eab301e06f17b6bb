/*
 * Runtime class marker read by AuthRouterGuard; SignIn(false) lets a marked class skip the sign-in
 * check.
 */
package com.brasara.merchant.interceptor.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class SignIn(val value: Boolean = true)
