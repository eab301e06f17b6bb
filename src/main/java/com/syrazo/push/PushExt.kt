/*
 * Reads the notification id, title and message from a push extras bundle, returning the default
 * when the bundle is null or lacks the key.
 */
package com.syrazo.push

import android.os.Bundle

fun Bundle?.id(default: Int = 99): Int = this?.getInt("cn.jpush.android.NOTIFICATION_ID", default) ?: default

fun Bundle?.title(default: String = ""): String = this?.getString("cn.jpush.android.TITLE", default) ?: default

fun Bundle?.message(default: String = ""): String = this?.getString("cn.jpush.android.MESSAGE", default) ?: default
