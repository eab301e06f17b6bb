/*
 * Shows a camera preview that decodes QR and Code 128 barcodes and publishes each hit through one
 * PublishSubject. decode() sets the mode to START and starts a DecoderThread if the preview is
 * active. Otherwise previewStarted starts it once the camera is ready. The thread posts messages
 * to resultHandler, and its callback forwards successes only while the mode is START. stopDecoding
 * and pause stop the thread, and detaching from the window completes the subject for good.
 */
package com.brasara.merchant.common.view.qr

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CameraPreview
import com.journeyapps.barcodescanner.Decoder
import com.journeyapps.barcodescanner.DecoderFactory
import com.journeyapps.barcodescanner.DecoderResultPointCallback
import com.journeyapps.barcodescanner.DecoderThread
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import com.journeyapps.barcodescanner.Util
import com.brasara.merchant.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class QRCodeView : CameraPreview {

    /**
     * The mode controls both whether a decoder thread may start and whether successful results are
     * delivered.
     */
    private enum class DecodeMode {
        STOP, START
    }

    private lateinit var resultHandler: Handler

    private var decodeMode = DecodeMode.STOP

    private var decoderFactory: DecoderFactory? = null

    /**
     * The same subject is returned by every decode() call. Subscribers see only results emitted
     * after they subscribe.
     */
    private val resultObservable = PublishSubject.create<BarcodeResult>()

    private var decoderThread: DecoderThread? = null

    /**
     * Handles the messages the decoder thread posts to resultHandler. Returning true marks a
     * message as consumed.
     */
    private val resultCallback: Handler.Callback = Handler.Callback { message ->
        when (message.what) {
            R.id.zxing_decode_succeeded -> {
                val result = message.obj as BarcodeResult
                // Drops results that arrive after stopDecoding but before the thread has fully
                // stopped.
                if (decodeMode != DecodeMode.STOP)
                    resultObservable.onNext(result)
                return@Callback true
            }
            // Failures and result-point hints are consumed without any action.
            R.id.zxing_decode_failed, R.id.zxing_possible_result_points -> return@Callback true
        }
        false
    }

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialize()
    }

    private fun initialize() {
        decoderFactory = DefaultDecoderFactory(arrayListOf(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128))
        resultHandler = Handler(resultCallback)
    }

    private fun createDecoder(): Decoder {
        if (decoderFactory == null) {
            decoderFactory = createDefaultDecoderFactory()
        }

        // The callback needs the decoder and the decoder needs the callback in its hints, so the
        // decoder is built first and then linked back.
        val callback = DecoderResultPointCallback()
        val hintMap = HashMap<DecodeHintType, Any>()
        hintMap[DecodeHintType.NEED_RESULT_POINT_CALLBACK] = callback

        val decoder = decoderFactory!!.createDecoder(hintMap)
        callback.setDecoder(decoder)
        return decoder
    }

    /**
     * Calling this again restarts the thread with a fresh decoder but returns the same subject.
     */
    fun decode(): Observable<BarcodeResult> {
        decodeMode = DecodeMode.START
        startDecoderThread()
        return resultObservable
    }

    fun stopDecoding() {
        decodeMode = DecodeMode.STOP
        stopDecoderThread()
    }

    fun getDecoderFactory(): DecoderFactory? {
        return decoderFactory
    }

    /**
     * Must run on the main thread. A running thread switches decoder at once; otherwise the
     * factory is used at the next start.
     */
    fun setDecoderFactory(decoderFactory: DecoderFactory) {
        Util.validateMainThread()
        this.decoderFactory = decoderFactory
        decoderThread?.setDecoder(createDecoder())
    }

    fun createDefaultDecoderFactory(): DecoderFactory {
        return DefaultDecoderFactory()
    }

    private fun startDecoderThread() {
        // Stopping any existing thread first keeps at most one DecoderThread running.
        stopDecoderThread()

        if (decodeMode == DecodeMode.STOP) {
            return
        }

        // If the preview is not active yet, previewStarted starts the thread later.
        if (isPreviewActive()) {
            val cameraInstance = getCameraInstance()!!
            decoderThread = DecoderThread(cameraInstance, createDecoder(), resultHandler)
            // Limits decoding to the preview's framing rectangle.
            decoderThread!!.setCropRect(getPreviewFramingRect())
            decoderThread!!.start()
        }
    }

    override fun previewStarted() {
        super.previewStarted()
        startDecoderThread()
    }

    private fun stopDecoderThread() {
        if (decoderThread != null) {
            decoderThread!!.stop()
            decoderThread = null
        }
    }

    /**
     * The mode stays START, so previewStarted restarts decoding when the preview resumes.
     */
    override fun pause() {
        stopDecoderThread()
        super.pause()
    }

    override fun onDetachedFromWindow() {
        // After completion the subject ignores onNext, so a reattached view delivers no more
        // results.
        resultObservable.onComplete()
        super.onDetachedFromWindow()
    }
}
