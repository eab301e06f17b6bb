/*
 * Retrofit service with one POST call: the request object becomes the body, and the wrapped
 * response arrives as an RxJava Observable.
 */
package com.brasara.merchant.common.network

import com.brasara.merchant.common.network.request.OutworkerConfigRequest
import com.brasara.merchant.pojo.OutworkerConfigResponse
import com.brasara.merchant.pojo.Response
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 外勤人员配置
 */
interface OutworkerApi {

    @POST("qjw.service/api/NativeApp/GetOutworkerConfig")
    fun outworkerConfig(@Body req: OutworkerConfigRequest): Observable<Response<OutworkerConfigResponse>>
}
