/*
 * Renders a text message as a QR code bitmap of the requested size using ZXing, returning null if
 * encoding fails.
 */
package com.brasara.merchant.common

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder

object QrUtil {
    fun encode(msg: String, width: Int, height: Int): Bitmap? {
        return try {
            // Passing null for the hints uses ZXing's default error correction and margin.
            val matrix = MultiFormatWriter().encode(msg, BarcodeFormat.QR_CODE, width, height, null)
            BarcodeEncoder().createBitmap(matrix)
        }catch (e: WriterException) {
            e.printStackTrace()
            null
        }
    }
}
