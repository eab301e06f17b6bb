/*
 * Drives one scanning screen's camera and recognition. start() hooks the preview's state listener
 * and the lifecycle observer, then suspends until the preview runs or fails. awaitResults() pulls
 * single frames through awaitImage() and runs them through a lazily created ML Kit scanner. It
 * keeps the codes the filter accepts and stores each one's centre, in overlay coordinates, in
 * points. awaitChoose() reads those points to draw marks. The state listener shares previewing and
 * pendingFrame, so a stopped or failed preview releases a waiting frame request with null.
 */
package com.brasara.barcode

import android.content.pm.PackageManager
import android.graphics.PointF
import android.graphics.Rect
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.journeyapps.barcodescanner.CameraPreview
import com.journeyapps.barcodescanner.SourceData
import com.journeyapps.barcodescanner.camera.PreviewCallback
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 扫码界面的控件与参数：相机由 [viewFinder] 随 [lifecycleOwner] 开关，预览帧交给 ML Kit 识别
 */
class BarcodeHolder(
    private val lifecycleOwner: LifecycleOwner,
    private val viewFinder: CameraPreview,
    private val pause: View,
    private val overlay: BarcodeOverlayView,
    private val format: Int,
    private val filter: BarcodeFilter,
) {
    /**
     * Created on first use by scanner() and closed and cleared by release(), so recognition after
     * a release opens a new client.
     */
    private var scanner: BarcodeScanner? = null

    /**
     * true 预览中，false 未开始或已停止，null 相机出错
     */
    private val previewing = MutableStateFlow<Boolean?>(false)

    /**
     * The frame request that awaitImage() is currently waiting on; the state listener completes it
     * with null, so a stop or an error ends that wait.
     */
    private var pendingFrame = CompletableDeferred<SourceData?>()

    /**
     * 最近一帧里各条码中心在 overlay 上的位置
     */
    private val points = HashMap<Barcode, PointF>()

    private val stateListener = object : CameraPreview.StateListener {
        override fun previewSized() {}

        override fun previewStarted() {
            previewing.value = true
        }

        override fun previewStopped() {
            previewing.value = false
            pendingFrame.complete(null)
        }

        override fun cameraError(error: Exception) {
            previewing.value = null
            pendingFrame.complete(null)
        }

        override fun cameraClosed() {}
    }

    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> viewFinder.resume()
            Lifecycle.Event.ON_PAUSE -> viewFinder.pause()
            else -> {}
        }
    }

    /**
     * Checks the device for a camera flash each time it is read, whether or not the preview has
     * started.
     */
    val hasTorch get() = viewFinder.context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)

    /**
     * 随生命周期开关相机，等到预览开始（true）或相机出错（false）
     */
    suspend fun start(): Boolean {
        viewFinder.addStateListener(stateListener)
        // Adding the observer replays lifecycle events up to the owner's current state, so an
        // owner that is already resumed resumes the preview at once.
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        return previewing.first { it != false } == true
    }

    fun release() {
        // Removed first, so that a later ON_RESUME cannot reopen the camera that the next line
        // pauses.
        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
        viewFinder.pause()
        scanner?.close()
        scanner = null
    }

    fun setTorch(on: Boolean) = viewFinder.setTorch(on)

    /**
     * 逐帧识别，直到一帧里有通过 [filter] 的条码
     */
    suspend fun awaitResults(): List<Barcode> {
        while (true) {
            // A null frame means the preview stopped or failed; the next pass waits again for
            // previewing to be true.
            val image = awaitImage() ?: continue
            // The framing rect in view and in preview coordinates maps a code's position onto the overlay.
            val inView = viewFinder.framingRect ?: continue
            val inPreview = viewFinder.previewFramingRect ?: continue
            val results = scanner().process(image).await().filter { filter.accept(it.rawValue) }
            // Example: a framing rect 600 px wide in the view and 1200 px wide in the preview
            // gives scale 0.5. A code centred at x 700, with inPreview.left 100 and inView.left
            // 50, lands at 50 + 600 × 0.5 = 350.
            val scale = inView.width().toFloat() / inPreview.width()
            // Cleared on every pass, so points holds only the codes of the latest recognised
            // frame.
            points.clear()
            results.forEach {
                val box = it.boundingBox ?: Rect()
                points[it] = PointF(
                    inView.left + (box.exactCenterX() - inPreview.left) * scale,
                    inView.top + (box.exactCenterY() - inPreview.top) * scale,
                )
            }
            if (results.isNotEmpty()) return results
        }
    }

    /**
     * 显示暂停层并在 overlay 上标出 [results]，等用户点选一个；点暂停层抛 [UserCancelException]
     */
    suspend fun awaitChoose(results: List<Barcode>): Barcode = try {
        pause.isVisible = true
        // Each result must come from the latest awaitResults() call, because points is rebuilt per
        // frame; otherwise checkNotNull throws.
        overlay.marks = results.map { checkNotNull(points[it]) }
        suspendCancellableCoroutine { cont ->
            overlay.onMarkClick = { if (cont.isActive) cont.resume(results[it]) }
            pause.setOnClickListener { if (cont.isActive) cont.resumeWithException(UserCancelException()) }
        }
    } finally {
        pause.isVisible = false
        pause.setOnClickListener(null)
        overlay.onMarkClick = null
        overlay.marks = emptyList()
    }

    private fun scanner() = scanner
        ?: BarcodeScanning.getClient(BarcodeScannerOptions.Builder().setBarcodeFormats(format).build())
            .also { scanner = it }

    /**
     * 取一帧 NV21 预览；预览在此期间停止则为 null
     */
    private suspend fun awaitImage(): InputImage? {
        previewing.first { it == true }
        val camera = viewFinder.cameraInstance
        val rotation = camera.cameraRotation
        val frame = CompletableDeferred<SourceData?>().also { pendingFrame = it }
        // Called on the camera thread; complete() is thread-safe and only the first value counts.
        camera.requestPreview(object : PreviewCallback {
            override fun onPreview(sourceData: SourceData) {
                frame.complete(sourceData)
            }

            override fun onPreviewError(e: Exception) {
                frame.complete(null)
            }
        })
        val data = frame.await() ?: return null
        return InputImage.fromByteArray(data.data, data.dataWidth, data.dataHeight, rotation, InputImage.IMAGE_FORMAT_NV21)
    }

    /**
     * Suspends until the task's success or failure listener fires, then returns the result or
     * throws the exception.
     */
    private suspend fun <T> Task<T>.await(): T = suspendCancellableCoroutine { cont ->
        addOnSuccessListener { cont.resume(it) }
        addOnFailureListener { cont.resumeWithException(it) }
    }
}
