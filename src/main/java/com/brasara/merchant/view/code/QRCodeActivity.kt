/*
 * Scans QR codes with a camera view and returns the decoded text to the caller as an ArrayList
 * extra named result. In SINGLE mode the first accepted code is returned at once; otherwise codes
 * collect in a CodeAdapter list until the complete button sends them all. Each decoded text passes
 * through distinctUntilTimeChanged with a 5-second window, then through the optional start and end
 * rules. Those rules drop codes that lack the prefix or suffix and strip it from codes that have
 * it. The camera is resumed and paused along with the activity.
 */
package com.brasara.merchant.view.code

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.brasara.merchant.R
import com.brasara.merchant.databinding.ActivityQrcodeBinding
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import rx.android.common.distinctUntilTimeChanged
import rx.android.common.hide
import rx.android.common.show
import rx.android.common.toast
import rx.android.router.annotation.Permission
import rx.android.router.extraInt
import rx.android.router.extraString
import rx.android.router.goBack

@Permission(Manifest.permission.CAMERA)
class QRCodeActivity: AppCompatActivity()
{
    companion object
    {
        const val SINGLE = 0
        const val CONTINUOUS = 1
    }
    private val adapter = CodeAdapter()
    private val binding: ActivityQrcodeBinding by lazy { ActivityQrcodeBinding.inflate(layoutInflater) }
    /**
     * The type extra defaults to SINGLE; start and end are optional rules, and an empty rule is
     * treated the same as a missing one.
     */
    private val type: Int? by extraInt("type", SINGLE, true)
    private val codeStartRule: String? by extraString("start")
    private val codeEndRule: String? by extraString("end")

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initViews(binding)
        initData(binding)
    }

    private fun initViews(binding: ActivityQrcodeBinding)
    {
        supportActionBar?.hide()
        binding.finderView.cameraPreview = binding.qrView
        // Only an explicit SINGLE hides the list panel; CONTINUOUS, null or any other value shows
        // it.
        if (type != null && type == SINGLE)
        {
            binding.bottomLayout.hide()
        }
        else
        {
            binding.bottomLayout.show()
            binding.list.layoutManager = LinearLayoutManager(this)
            binding.list.adapter = adapter
            binding.clear.setOnClickListener {
                AlertDialog.Builder(this)
                    .setMessage(R.string.clear_confirm)
                    .setPositiveButton(R.string.confirm) { _, _ -> adapter.clear() }
                    .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.cancel() }
                    .show()
            }
            binding.complete.setOnClickListener {
                // The adapter's own list is passed, so the result holds every code still in the
                // list at that moment.
                sendResult(adapter.data)
            }
        }
        binding.back.setOnClickListener { onBackPressed() }
    }

    private fun initData(binding: ActivityQrcodeBinding)
    {
        binding.qrView.decode().map { it.text }
            .distinctUntilTimeChanged(5, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .codeRule().mapType()
            .subscribe {
                if (type != null && type == SINGLE)
                {
                    sendResult(arrayListOf(it))
                }
                else
                {
                    // A duplicate is reported with a toast; a new code is scrolled into view as
                    // the last row.
                    if (adapter.add(it))
                    {
                        binding.list.scrollToPosition(adapter.itemCount - 1)
                    }
                    else
                    {
                        toast(R.string.existing)
                    }
                }
            }
    }

    override fun onResume()
    {
        super.onResume()
        binding.qrView.resume()
    }

    override fun onPause()
    {
        // The camera is paused before the activity's own pause handling, mirroring onResume, which
        // resumes it afterwards.
        binding.qrView.pause()
        super.onPause()
    }

    private fun sendResult(code: ArrayList<String>)
    {
        goBack(Activity.RESULT_OK, Intent().putExtra("result", code))
    }

    private fun Observable<String>.codeRule(): Observable<String>
    {
        var result = this
        if (!codeStartRule.isNullOrEmpty())
        {
            // Example: with start "AB", "AB123" becomes "123", while "XY123" is dropped and a
            // toast is shown for it.
            result = result.filter { value ->
                value.startsWith(codeStartRule!!)
                    .also {
                        if (!it) toast(R.string.qrcode_error)
                    }
            }.map { value ->
                value.substring(codeStartRule!!.length)
            }
        }
        if (!codeEndRule.isNullOrEmpty())
        {
            // The end rule sees the value after the prefix has been stripped: with end "#", "123#"
            // becomes "123".
            result = result.filter { value ->
                value.endsWith(codeEndRule!!)
                    .also {
                        if (!it)
                        {
                            toast(R.string.qrcode_error)
                        }
                    }
            }.map { value ->
                value.substring(0, value.length - codeEndRule!!.length)
            }
        }
        return result
    }

    private fun Observable<String>.mapType(): Observable<String> = let {
        // In SINGLE mode take(1) ends the stream after the first code, so only one result is sent.
        if (type != null && type == SINGLE) take(1) else it
    }

    /**
     * Leaving by back calls goBack with no result code, unlike sendResult, which passes RESULT_OK
     * and the codes.
     */
    override fun onBackPressed() = goBack()
}
