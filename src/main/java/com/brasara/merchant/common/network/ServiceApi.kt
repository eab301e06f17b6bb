/*
 * Declares the merchant backend endpoints as a Retrofit interface. Api.get() builds a proxy from
 * it, so each relative path resolves against the base URL ending in "/api/". Each call returns an
 * RxJava Observable of the shared Response wrapper, typed by the data it carries. Calls pass
 * through the session token, error and gateway interceptors, so a non-200 reply or a failed call
 * still arrives as a 200 Response with an error JSON body.
 */
package com.brasara.merchant.common.network

import com.brasara.merchant.common.network.request.CheckRegisterMobile
import com.brasara.merchant.common.network.request.GetStoreInfo
import com.brasara.merchant.common.network.request.HaveNewOrderRequest
import com.brasara.merchant.common.network.request.Login
import com.brasara.merchant.common.network.request.OrderStatisticalRequest
import com.brasara.merchant.common.network.request.Register
import com.brasara.merchant.common.network.request.ResetPassword
import com.brasara.merchant.common.network.request.SmsVerifyCode
import com.brasara.merchant.pojo.Ad
import com.brasara.merchant.pojo.AmountStatistical
import com.brasara.merchant.pojo.Area
import com.brasara.merchant.pojo.ForceNotice
import com.brasara.merchant.pojo.HaveNewOrder
import com.brasara.merchant.pojo.NoticeDetail
import com.brasara.merchant.pojo.OrderStatistical
import com.brasara.merchant.pojo.Response
import com.brasara.merchant.pojo.Store
import com.brasara.merchant.pojo.StoreInfo
import com.brasara.merchant.pojo.UserToken
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ServiceApi {

    /**
     * The Login body is sent as JSON through Gson, and a UserToken comes back in the data field.
     */
    @POST("qjw.service/api/NativeApp/Login")
    fun login(@Body req: Login): Observable<Response<UserToken>>

    @POST("qjw.service/api/NativeApp/Logout")
    fun logout(): Observable<Response<Void>>

    @GET("qjw.service/api/NativeApp/Stores")
    fun stores(): Observable<Response<List<Store>>>

    @POST("qjw.service/api/NativeApp/HaveNewOrder")
    fun haveNewOrder(@Body req: HaveNewOrderRequest): Observable<Response<HaveNewOrder>>

    @POST("qjw.service/api/NativeApp/StoreMainInfo")
    fun storeInfo(@Body req: GetStoreInfo): Observable<Response<StoreInfo>>

    /**
     * Like logout, this is a POST that takes no parameters and sends an empty body.
     */
    @POST("qjw.service/api/NativeApp/GetMerchantAdList")
    fun getBanner(): Observable<Response<List<Ad>>>

    @POST("qjw.service/api/NativeApp/OrderStatistical")
    fun getOrderStatistical(@Body req: OrderStatisticalRequest): Observable<Response<OrderStatistical>>

    @GET("qjw.service/api/NativeApp/GetForceNotice")
    fun getForceNotice(): Observable<Response<ForceNotice>>

    @GET("qjw.service/api/NativeApp/GetMerchantAccount")
    fun getAmountStatistical(): Observable<Response<AmountStatistical>>

    /**
     * The id is appended as the ID query parameter and URL-encoded by Retrofit.
     */
    @GET("qjw.service/api/NativeApp/GetNoticeDetail")
    fun getNoticeDetail(@Query("ID") id: String): Observable<Response<NoticeDetail>>

    @GET("qjw.service/api/NativeApp/GetArea")
    fun getArea(): Observable<Response<List<Area>>>

    /**
     * The mobile goes in the query string, and the data field comes back as a plain String.
     */
    @GET("qjw.service/api/NativeApp/GetImgVerifyCode")
    fun getImageVerifyCode(@Query("mobile") mobile: String): Observable<Response<String>>

    @POST("qjw.service/api/NativeApp/GetSmsVerifyCode")
    fun getSmsVerifyCode(@Body req: SmsVerifyCode): Observable<Response<Boolean>>

    @GET("qjw.service/api/NativeApp/MobileIsRegist")
    fun isRegister(@Query("mobile") mobile: String): Observable<Response<Boolean>>

    @POST("qjw.service/api/NativeApp/CheckRegistMobile")
    fun checkRegisterMobile(@Body req: CheckRegisterMobile): Observable<Response<String>>

    @POST("qjw.service/api/NativeApp/Register")
    fun register(@Body req: Register): Observable<Response<String>>

    @POST("qjw.service/api/NativeApp/ForgetPwd")
    fun resetPassword(@Body req: ResetPassword): Observable<Response<Void>>
}
