/*
 * Shows a list of stores, received as the intent's "list" extra, in a vertical RecyclerView, and
 * is reached through the router path "shops.location". onCreate sets the bound layout as the
 * content, hides the action bar and then wires the list and the back button. Both the system back
 * action and the on-screen back button end in goBack.
 */
package com.brasara.merchant.view.shop.location.list

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.brasara.merchant.databinding.ActivityLocationShopsBinding
import com.brasara.merchant.pojo.Store
import rx.android.router.annotation.Router
import rx.android.router.goBack

@Router("shops.location")
class LocationShopsActivity : AppCompatActivity() {

    private val binding by lazy { ActivityLocationShopsBinding.inflate(layoutInflater) }
    /**
     * Read lazily, so the intent extra is only fetched when initViews hands it to the adapter.
     */
    private val data by lazy { intent.getParcelableArrayListExtra<Store>("list") }
    private val adapter = LocationShopsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        supportActionBar?.hide()
        initViews()
    }

    private fun initViews() {
        binding.list.layoutManager = LinearLayoutManager(this)
        adapter.data = data
        binding.list.adapter = adapter

        binding.back.setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() = goBack()

}
