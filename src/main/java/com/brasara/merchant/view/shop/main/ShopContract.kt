/*
 * Pairs the shop screen's view, which takes store info, labels, amounts, order counts, ads and
 * names, with a presenter that loads data, exposes store info and name visibility as Observables,
 * and handles navigation and copying.
 */
package com.brasara.merchant.view.shop.main

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.brasara.merchant.pojo.Ad
import com.brasara.merchant.pojo.StoreInfo
import com.brasara.merchant.pojo.WorkspaceMenu
import io.reactivex.Observable

interface ShopContract {

    /**
     * Being a LifecycleOwner lets a presenter tie its work to the screen's lifecycle.
     */
    interface View : LifecycleOwner {
        fun getContext(): Context?
        fun updateData(storeInfo: StoreInfo?)
        fun updateLabel(labels: List<String>?)
        fun refreshAmount(earning: String?, cashWithdrawal: String?)
        fun refreshOrderCount(pending: Int?, completed: Int?)
        fun updateRefreshState(isRefreshing: Boolean)
        fun updateAdsBanner(ads: List<Ad>?)
        /**
         * Callers may omit the name, which then defaults to null.
         */
        fun updateUserName(name: String? = null)
        fun updateShopName(name: String?)
    }

    interface Presenter {
        val storeInfoObservable: Observable<StoreInfo>
        val fullNameVisibility: Observable<Boolean>

        fun init()
        fun gotoBusiness()
        fun updateFullNameVisibility(value: Boolean)
        /**
         * The copy result arrives as an Observable of Boolean rather than a direct return value.
         */
        fun copyClipboard(text: String): Observable<Boolean>
        fun refreshData()

        fun gotoMenu(menu: WorkspaceMenu)

        fun gotoMine()
        fun gotoSwitching()
    }

}
