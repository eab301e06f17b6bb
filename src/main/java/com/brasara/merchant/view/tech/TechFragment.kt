/*
 * Emits once a single query map whose userId is the token's user id, or empty without a token.
 */
package com.brasara.merchant.view.tech

import com.brasara.merchant.view.web.WebFragment

import io.reactivex.Observable

class TechFragment : WebFragment() {
    override fun queries(): Observable<Map<String, String>> {
        val userId = (getToken()?.userId) ?: ""
        return Observable.just(mapOf("userId" to userId))
    }
}
