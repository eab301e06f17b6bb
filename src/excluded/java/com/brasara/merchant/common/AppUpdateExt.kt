/*
 * Adds an update check to any AppCompatActivity, returning the AppUpdate library's stream of
 * update statuses.
 */
package com.brasara.merchant.common

import androidx.appcompat.app.AppCompatActivity
import cn.com.syrazo.appupdate.AppUpdate
import cn.com.syrazo.appupdate.UpdateStatus
import io.reactivex.Observable

fun AppCompatActivity.checkUpdate(): Observable<UpdateStatus> {
    return AppUpdate.check(this, "YOUR_APP_ID", "9.2.0")
}
