package com.brasara.barcode

import java.io.Serializable

/**
 * 扫码配置，作为 intent extra "config" 传给 [BarcodeActivity]
 * @param count 要扫的条码数（JsApi 传 1；页面只做单次扫码，不读它）
 * @param format ML Kit 条码格式，如 Barcode.FORMAT_QR_CODE (256)
 * @param filter 条码内容规则
 */
data class ScanConfig(val count: Int, val format: Int, val filter: BarcodeFilter) : Serializable

/**
 * 与 QRCodeActivity 相同的前后缀规则：以 [start] 开头，去掉开头后以 [end] 结尾；为空则不限
 */
data class BarcodeFilter(val start: String?, val end: String?) : Serializable {
    fun accept(code: String?): Boolean {
        if (code == null) return false
        val rest = when {
            start.isNullOrEmpty() -> code
            code.startsWith(start) -> code.substring(start.length)
            else -> return false
        }
        return end.isNullOrEmpty() || rest.endsWith(end)
    }
}
