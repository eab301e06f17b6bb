/*
 * Holds the shared HTTP setup for the update library, so init must run before any other member.
 * init builds one OkHttp client and one Retrofit instance and stores the AppKey and secret that
 * the other members read. A request is signed by serializing its payload to JSON, sorting the
 * fields case-insensitively into key=value pairs, and passing that string with the secret to
 * SecurityUtils. Downloads reuse the client's settings with an extra interceptor that turns body
 * reads into percentage progress, emitted on an Observable.
 */
package cn.com.syrazo.appupdate.http

import android.text.TextUtils

import cn.com.syrazo.appupdate.util.SecurityUtils

import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.TreeMap
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import kotlin.reflect.KClass

internal object Client {
    private val gson = Gson()
    /**
     * Set only in init. Reading this field, or retrofit, key or secret, before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var client: OkHttpClient
    private lateinit var retrofit: Retrofit
    private lateinit var key: String
    private lateinit var secret: String

    private fun logger(): HttpLoggingInterceptor {
        val logger = HttpLoggingInterceptor()
        // Level NONE means the interceptor logs nothing.
        logger.level = HttpLoggingInterceptor.Level.NONE
        return logger
    }

    /**
     * 初始化
     * @param url URL
     * @param key AppKey
     * @param secret AppSecret
     */
    fun init(url: String, key: String, secret: String) {
        client = OkHttpClient.Builder()
            .addInterceptor(logger())
            .protocols(arrayListOf(Protocol.HTTP_1_1))
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()
        this.key = key
        this.secret = secret
        retrofit = Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
            .build()
    }

    /**
     * 对参数签名
     * @param params 请求参数
     * @return 签名
     */
    private fun sign(params: TreeMap<String, String>): String {
        val builder = StringBuilder()
        params.forEach { key: String?, value: String? ->
            if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                // Sign is left out so that an earlier signature never feeds into a new one.
                // Entries with an empty key or value are skipped as well.
                if(!key!!.equals("Sign", ignoreCase = true)) {
                    builder.append(key).append("=").append(value).append("&")
                }
            }
        }
        // Format is always JSON, so at least one pair is appended. Dropping the last character
        // removes only the trailing '&', e.g. AppKey=k&Body=b&Format=JSON&Method=m.
        return SecurityUtils.generateSign(builder.toString().substring(0, builder.length-1), secret)
    }

    /**
     * 对负载签名
     * @param payload 负载
     */
    fun <T: Payload> sign(payload: T) {
        // AppKey is set before serializing so that it is one of the signed fields.
        payload.appKey = key
        val params = gson.toJsonTree(payload).asJsonObject
        val data = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
        // Each serialized field must be a JSON primitive for asString to work. Gson omits null
        // fields by default, so Sign is absent on the first signing.
        params.keySet().forEach { key: String -> data[key] = params[key].asString }
        payload.sign = sign(data)
    }

    /**
     * 获取可用Api控制器
     */
    fun <T: Any> api(api: KClass<T>) = retrofit.create(api.java)!!

    /**
     * 下载文件
     * @param url URL
     * @param file 保存文件
     */
    fun download(url: String, file: File) = Observable.create<Int> { emitter ->
        val listener = object: DownloadListener {
            override fun onProgress(progress: Int) {
                emitter.onNext(progress)
            }
        }
        // newBuilder shares the base client's pool and timeouts, and the progress interceptor is
        // added only for this call. execute blocks, which is why the Observable subscribes on the
        // io scheduler. An IOException from it reaches subscribers through onError.
        val resp = client.newBuilder()
            .addInterceptor(DownloadProgressInterceptor(listener))
            .build()
            .newCall(Request.Builder().url(url).get().build())
            .execute()
        // Only status 200 is written to the file. Any other code closes the response and fails.
        if(resp.code == 200) {
            try {
                // copyTo reads through the wrapped body, so progress values are emitted while the
                // file is being written.
                FileOutputStream(file).use { resp.body!!.byteStream().copyTo(it) }
                emitter.onComplete()
            } catch(ex: Exception) {
                emitter.onError(ex)
            }
        } else {
            resp.close()
            emitter.onError(IOException("Download failed: HTTP ${resp.code}"))
        }
    }.subscribeOn(Schedulers.io())
}
