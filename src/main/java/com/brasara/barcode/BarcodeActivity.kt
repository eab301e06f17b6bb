package com.brasara.barcode

import android.content.Intent
import android.os.Bundle
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import rx.android.common.transaction
import rx.android.router.goBack

/**
 * 扫码页：extra "config" 为 [ScanConfig]，返回 RESULT_OK 与 String extra "result-code"，返回/关闭为 RESULT_CANCELED
 */
class BarcodeActivity : AppCompatActivity() {
    private val viewModel: BarcodeViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the fragment's view is created, which reads it.
        viewModel.config.value = intent.getSerializableExtra("config") as ScanConfig
        viewModel.result.observe(this) {
            goBack(RESULT_OK, Intent().putExtra("result-code", it))
        }
        // Added first, so BarcodeFragment's bindCancel callbacks take precedence while they live.
        onBackPressedDispatcher.addCallback(this) { goBack(RESULT_CANCELED) }
        if (savedInstanceState == null) {
            supportFragmentManager.transaction { add(android.R.id.content, BarcodeFragment()) }
        }
    }
}
