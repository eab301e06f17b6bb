/*
 * Shows a policy document whose request arrives as a Parcelable "policy" extra, rendering the
 * returned HTML in a WebView under a toolbar. onCreate sends the request and registers its
 * subscription through doOnLife, and onDestroy disposes every registered subscription that is
 * still active. A failed request is turned into an empty response, so the page loads blank instead
 * of the stream ending in an error.
 */
package com.brasara.merchant.view.policy

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brasara.merchant.common.network.Api
import com.brasara.merchant.common.network.PolicyApi
import com.brasara.merchant.common.network.request.PolicyRequest
import com.brasara.merchant.common.web.ChromeClient
import com.brasara.merchant.databinding.ActivityPolicyBinding
import com.brasara.merchant.pojo.Policy
import com.brasara.merchant.pojo.Response
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import rx.android.router.annotation.Router

@Router("policy")
class PolicyActivity : AppCompatActivity() {

    private val binding by lazy {
        ActivityPolicyBinding.inflate(layoutInflater)
    }

    private val policyReq: PolicyRequest by lazy {
        // A missing extra throws on first access, and that access happens in onCreate.
        intent.getParcelableExtra("policy")!!
    }

    private val client by lazy {
        ChromeClient(this)
    }

    private val disposables = ArrayList<Disposable>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }
        binding.web.webChromeClient = client
        doOnLife {
            Api.get(PolicyApi::class)
                .getPolicy(policyReq)
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { Response<Policy>(null, null, null, null, false) }
                .subscribe {
                    title = it.data?.module
                    binding.web.loadDataWithBaseURL(
                        null,
                        it.data?.content ?: "",
                        "text/html",
                        "utf-8",
                        null
                    )
                }
        }
    }

    override fun onDestroy() {
        disposables.forEach {
            if (!it.isDisposed)
                it.dispose()
        }
        super.onDestroy()
    }

    /**
     * The block runs immediately; its Disposable is kept so that onDestroy can dispose it.
     */
    private fun doOnLife(block: () -> Disposable) {
        disposables.add(block())
    }

}
