/*
 * Shows the Business entries passed in the launching intent as a vertical list. onCreate sets the
 * inflated layout, hides the action bar, wires the back button and fills the list; both back paths
 * end in goBack().
 */
package com.brasara.merchant.view.shop.business

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.brasara.merchant.databinding.ActivityBusinessBinding
import com.brasara.merchant.pojo.Business
import rx.android.router.goBack

class BusinessActivity : AppCompatActivity() {

    private val adapter = BusinessAdapter()
    /**
     * The launching intent must carry a "business" list extra, because a null result fails the
     * cast to non-null List.
     */
    private val business by lazy {
        intent
            .getParcelableArrayListExtra<Business>("business") as List<Business>
    }

    private val binding by lazy {
        ActivityBusinessBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        supportActionBar?.hide()

        // Routed through onBackPressed so the on-screen button and the system back key share the
        // goBack() path.
        binding.back.setOnClickListener { onBackPressed() }

        initList()
    }


    private fun initList() {
        adapter.data = business
        binding.list.layoutManager = LinearLayoutManager(this)
        binding.list.adapter = adapter
    }


    override fun onBackPressed() {
        goBack()
    }
}
