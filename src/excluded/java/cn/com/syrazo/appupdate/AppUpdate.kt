package cn.com.syrazo.appupdate

import androidx.appcompat.app.AppCompatActivity

import cn.com.syrazo.appupdate.http.Client
import cn.com.syrazo.appupdate.util.AppVersionChecker

import io.reactivex.Observable

/**
 * Entry point. Call init before check, because Client keeps its HTTP client and Retrofit in
 * lateinit fields that throw if read before being set.
 */
object AppUpdate {
    /**
     * 初始化
     * @param serverUrl URL
     * @param appKey AppKey
     * @param appSecret AppSecret
     */
    fun init(serverUrl: String, appKey: String, appSecret: String) {
        Client.init(serverUrl, appKey, appSecret)
    }

    /**
     * 检测版本是否需要升级
     * @param activity Activity
     * @param key AppKey
     * @param version 版本号
     * @return Observable<UpdateStatus>
     */
    fun check(activity: AppCompatActivity, key: String, version: String): Observable<UpdateStatus> {
        return AppVersionChecker.checkVersion(activity, key, version)
    }
}
