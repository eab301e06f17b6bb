/*
 * Shows one notice fetched by the "id" intent extra, with a countdown button that must run out
 * before the screen can be closed. onCreate makes the button call goBack but disables it, then
 * requests the notice. On success the countdown starts and the title, author line and rich-text
 * content are bound. A null result enables closing at once with no countdown. Back presses do
 * nothing until the button is clickable, and both the request and the countdown stop when the
 * lifecycle reaches destroy.
 */
package com.brasara.merchant.view.notice

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brasara.merchant.R
import com.brasara.merchant.common.network.Api
import com.brasara.merchant.common.network.result
import com.brasara.merchant.databinding.ActivityNoticeBinding
import com.brasara.merchant.pojo.NoticeDetail
import com.zzhoujay.richtext.RichText
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import rx.android.lifecycle.onDestroy
import rx.android.lifecycle.toObservable
import rx.android.router.annotation.Router
import rx.android.router.goBack

@Router("notice")
class NoticeActivity : AppCompatActivity() {

    private val life = lifecycle.toObservable()
    private val noticeId by lazy<String?> {
        intent.getStringExtra("id")
    }
    private val countDownTime by lazy {
        if (intent.hasExtra("countDown"))
            // A "countDown" extra that does not parse as a number falls back to the same 5 seconds
            // as a missing extra.
            intent.getStringExtra("countDown")!!.toLongOrNull() ?: 5L
        else
            5L
    }
    private val binding by lazy {
        ActivityNoticeBinding.inflate(layoutInflater)
    }
    private var countDownDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        supportActionBar?.hide()
        binding.countDown.setOnClickListener {
            goBack()
        }
        initCountDown()
        getData()
    }


    private fun initCountDown() {
        // The button stays disabled while loading, so neither a tap nor the back key can close the
        // screen before the result arrives.
        binding.countDown.isClickable = false
    }

    /**
     * 开始倒计时
     */
    private fun startCountDown() {
        binding.countDown.isClickable = false
        // Emits the values 0 to countDownTime with no initial delay and one second apart, so there
        // are countDownTime + 1 ticks. With 5 the label shows 5s, 4s, 3s, 2s and 1s, then the
        // sixth tick (value 5) gives num 0 and enables closing.
        countDownDisposable = Observable.intervalRange(0, countDownTime + 1, 0, 1, TimeUnit.SECONDS)
            .takeUntil(onDestroy(life))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val num = countDownTime - it
                if (num > 0) {
                    binding.countDown.text = "${num}s"
                } else {
                    binding.countDown.isClickable = true
                    binding.countDown.setText(R.string.close)
                }
            }
    }

    /**
     * 绑定数据
     */
    private fun bindData(notice: NoticeDetail) {
        binding.noticeTitle.text = notice.title
        // The author and the time are separated by two tab characters.
        binding.author.text = "${notice.author}\t\t${notice.time}"
        notice.content?.let {
            RichText.from(it).into(binding.content)
        }
    }

    /**
     * 获取通知
     */
    private fun getData() {
        val id = noticeId ?: return
        val observable = Api.get()
            .getNoticeDetail(id)
            .takeUntil(onDestroy(life))
            .observeOn(AndroidSchedulers.mainThread())
        observable.result(this) {
            // With no notice there is nothing to wait for, so closing is allowed immediately.
            if (it == null) {
                binding.countDown.isClickable = true
                binding.countDown.setText(R.string.close)
            } else {
                startCountDown()
                bindData(it)
            }
        }
    }

    override fun onBackPressed() {
        // This swallows back presses while the countdown runs, so the back key cannot close the
        // screen early.
        if (binding.countDown.isClickable)
            goBack()
    }
}
