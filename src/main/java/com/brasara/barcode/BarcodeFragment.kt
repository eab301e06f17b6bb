/*
 * Runs one barcode scan screen. It inflates the view binding and hands the preview, pause and
 * overlay views, along with the shared format and filter config, to the control view model. Once
 * that view model reports that init is done, it shows the torch controls and starts a single scan.
 * The scan waits for results, then picks the only one or asks the user to choose among several,
 * and the chosen barcode is written to the activity-scoped view model. The binding exists only
 * between onCreateView and onDestroyView.
 */
package com.brasara.barcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import com.google.mlkit.vision.barcode.Barcode
import com.brasara.barcode.databinding.FragmentBarcodeBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext

class BarcodeFragment : Fragment() {
    /**
     * 每次进入都弹出新的控制层
     */
    internal val controlViewModel by viewModels<BarcodeControlViewModel>()

    /**
     * 共享条码扫描配置
     */
    private val viewModel: BarcodeViewModel by activityViewModels()

    /**
     * Set back to null in onDestroyView, so the fragment keeps no views after its view is gone.
     */
    private var _binding: FragmentBarcodeBinding? = null

    /**
     * Throws IllegalStateException if read before onCreateView or after onDestroyView.
     */
    internal val binding get() = checkNotNull(_binding)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentBarcodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Released before the binding is cleared, while the views given to BarcodeHolder still
        // exist.
        controlViewModel.release()
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.back.setOnClickListener {
            requireActivity().finish()
        }
        initBarCode()

        // A false value is ignored, so the scan and torch setup start only after init reports
        // true.
        controlViewModel.initState.observe(viewLifecycleOwner) {
            if (it) onBarcodeInitDone()
        }
    }

    private fun initBarCode() {
        // 启动扫码
        lifecycleScope.launch {
            // config must already be set on the shared view model, or checkNotNull throws here.
            controlViewModel.init(
                BarcodeHolder(
                    viewLifecycleOwner,
                    binding.viewFinder,
                    binding.pause,
                    binding.overlay,
                    checkNotNull(viewModel.config.value).format,
                    checkNotNull(viewModel.config.value).filter,
                )
            )
        }
    }

    private fun onBarcodeInitDone() {
        initFlashlight()
        lifecycleScope.launch { viewModel.setResult(startSingleScan()) }
    }

    private suspend fun startSingleScan(): Barcode =
        flowOf(true)
            .map {
                val results = controlViewModel.awaitResults()
                // A single result is returned directly; otherwise the user picks one. If a
                // UserCancelException escapes, retryWhen collects flowOf(true) again and reruns
                // this map from awaitResults; any other exception ends the scan.
                launchWithOnBackPressedCancel { if (results.size == 1) results.first() else controlViewModel.awaitChoose(results) }
            }
            /**
             * 用指定 flow 表达以下循环
             * - retry
             *   - 调用 [BarcodeControlViewModel.awaitResults]
             *   - 调用 [BarcodeControlViewModel.awaitChoose]
             */
            .retryWhen { cause, _ -> cause is UserCancelException }
            .first()

    private fun initFlashlight() {
        viewLifecycleOwner.lifecycleScope.launch {
            // distinctUntilChanged skips repeated values, so the two views are updated only when
            // the visibility really flips.
            controlViewModel.needShowFlashlightButton.asFlow().distinctUntilChanged().collectLatest { show ->
                binding.flashlight.isVisible = show
                binding.flashlightHint.isVisible = show
            }
        }

        // One torch value drives both the hint text and the button's activated state, so the two
        // always agree.
        controlViewModel.torch.observe(viewLifecycleOwner) {
            binding.flashlightHint.setText(
                if (it) {
                    R.string.flashlight_close_hint
                } else {
                    R.string.flashlight_open_hint
                }
            )
            binding.flashlight.isActivated = it
        }
        binding.flashlight.setOnClickListenerWithLife(viewLifecycleOwner) {
            lifecycleScope.launch { controlViewModel.toggleTorch() }
        }
    }

    /**
     * 运行 [block]，按返回键时取消
     */
    internal suspend fun <T> Fragment.launchWithOnBackPressedCancel(block: suspend () -> T): T {
        // The block runs as a child of the caller's coroutine context. bindCancel ties it to the
        // back-press dispatcher, and await rethrows whatever the block or its cancellation throws.
        val blockRunner = CoroutineScope(coroutineContext).async { block() }
        requireActivity().onBackPressedDispatcher.bindCancel(blockRunner)
        return blockRunner.await()
    }
}
