/*
 * Activity-scoped state: config carries the scan settings in, and setResult() stores a chosen
 * code's raw text for the activity's observer to return.
 */
package com.brasara.barcode

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.mlkit.vision.barcode.Barcode

/**
 * Activity 范围：扫码配置与选中的条码内容
 */
class BarcodeViewModel : ViewModel() {
    val config = MutableLiveData<ScanConfig>()

    /**
     * 选中条码的原始内容，[BarcodeActivity] 收到后带回给调用方
     */
    val result = MutableLiveData<String>()

    fun setResult(barcode: Barcode) {
        result.value = barcode.rawValue
    }
}
