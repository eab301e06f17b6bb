/*
 * Screen that lists the stores returned by Api.get().stores() so one can be picked. When a store
 * is picked, the adapter saves it under the CURRENT_STORE key and the screen closes with
 * RESULT_OK. This activity reads that same key to decide whether back presses may leave.
 */
package com.brasara.merchant.view.shop.switching

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.brasara.merchant.R
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.network.Api
import com.brasara.merchant.common.network.result
import com.brasara.merchant.common.view.loadingView
import com.brasara.merchant.databinding.ActivitySwitchingShopBinding
import com.brasara.merchant.pojo.Store
import rx.android.common.toast
import rx.android.lifecycle.onDestroy
import rx.android.lifecycle.toObservable
import rx.android.router.goBack

class SwitchingShopActivity : AppCompatActivity() {
    private val life = lifecycle.toObservable()
    private val adapter = SwitchingShopAdapter().apply {
        // This runs after the adapter has already written the picked store to the cache.
        onItemSelectListener = {
            goBack(RESULT_OK)
        }
    }
    private val currentStore: Store? by ActivityStoreProperty(Config.cache, Config.CURRENT_STORE.name)
    private val binding: ActivitySwitchingShopBinding by lazy {
        ActivitySwitchingShopBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        supportActionBar?.hide()
        initViews()
        initData()
    }

    private fun initViews() {
        // The toolbar back button goes through onBackPressed so the same store check applies.
        binding.back.setOnClickListener { onBackPressed() }
        binding.list.layoutManager = LinearLayoutManager(this)
        binding.list.adapter = adapter
    }

    private fun initData() {
        getStores()
    }

    private fun getStores() {
        Api.get().stores()
            .loadingView(binding.list)
            .takeUntil(life.onDestroy())
            .result(this) {
                adapter.data = it
                adapter.notifyDataSetChanged()
            }
    }

    override fun onBackPressed() {
        // Leaving is refused only when no store is saved and the list has rows: no saved store
        // with three stores loaded shows a toast, while an empty list lets the user go back.
        if (currentStore == null && adapter.itemCount != 0)
            toast(R.string.please_select_a_shop)
        else
            goBack()
    }
}
