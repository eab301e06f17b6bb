/*
 * Holds a BarcodeHolder between init() and release() and forwards recognition, choice and torch
 * calls to it, so every call other than init() and release() needs a live holder or checkNotNull
 * throws. init() publishes whether the preview started and whether a flashlight button fits, and
 * torch mirrors the last state that toggleTorch() set.
 */
package com.brasara.barcode

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.mlkit.vision.barcode.Barcode

/**
 * 一次扫码界面的控制层：相机、识别、多结果选择与手电筒
 */
class BarcodeControlViewModel : ViewModel() {
    private var holder: BarcodeHolder? = null

    private val _initState = MutableLiveData<Boolean>()

    /**
     * 预览开始为 true，相机出错为 false
     */
    val initState: LiveData<Boolean> get() = _initState

    private val _needShowFlashlightButton = MutableLiveData<Boolean>()
    val needShowFlashlightButton: LiveData<Boolean> get() = _needShowFlashlightButton

    private val _torch = MutableLiveData(false)
    val torch: LiveData<Boolean> get() = _torch

    suspend fun init(holder: BarcodeHolder) {
        this.holder = holder
        val started = holder.start()
        // False whenever the preview failed, even on a device that has a flash.
        _needShowFlashlightButton.value = started && holder.hasTorch
        _initState.value = started
    }

    fun release() {
        holder?.release()
        holder = null
    }

    suspend fun awaitResults(): List<Barcode> = checkNotNull(holder).awaitResults()

    suspend fun awaitChoose(results: List<Barcode>): Barcode = checkNotNull(holder).awaitChoose(results)

    suspend fun toggleTorch() {
        val on = _torch.value != true
        checkNotNull(holder).setTorch(on)
        _torch.value = on
    }
}
