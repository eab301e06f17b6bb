/*
 * Declares the policy endpoint as a Retrofit interface, usable through Api.get(KClass).
 */
package com.brasara.merchant.common.network

import com.brasara.merchant.common.network.request.PolicyRequest
import com.brasara.merchant.pojo.Policy
import com.brasara.merchant.pojo.Response
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface PolicyApi {

    /**
     * The PolicyRequest body is sent as Gson-serialized JSON.
     */
    @POST("qjw.service/api/NativeApp/GetPolicy")
    fun getPolicy(@Body body: PolicyRequest): Observable<Response<Policy>>
}
