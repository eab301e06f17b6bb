/*
 * Debug screen that lists configuration name and value pairs passed in through the launching
 * intent, plus three signature digest rows, in a RecyclerView. Tapping a row copies its value to
 * the clipboard. Back navigation from both the toolbar arrow and the system back button goes
 * through goBack.
 */
package rx.android.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import rx.android.common.toast
import rx.android.databinding.ActivityConfigInfoBinding
import rx.android.router.goBack

class ConfigInfoActivity : AppCompatActivity() {

    private val clipboard: ClipboardManager by lazy {
        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    private val binding: ActivityConfigInfoBinding by lazy {
        ActivityConfigInfoBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The toolbar arrow goes through onBackPressed so both exits share the goBack path below.
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }

        initList()
    }

    private fun initList() {
        @Suppress("UNCHECKED_CAST")
        val configs = intent.getSerializableExtra("configs") as ArrayList<Pair<String, String>>
        // The signature rows are appended to the same list before it is handed to the adapter, so
        // they appear after the passed-in entries.
        addSignatures(configs)
        binding.configInfo.list.layoutManager = LinearLayoutManager(this)
        binding.configInfo.list.adapter = ConfigInfoAdapter().apply {
            data = configs
            onItemClickListener = { _, item ->
                copyToClipboard(item)
            }
        }
    }

    private fun copyToClipboard(item: Pair<String, String>) {
        // The entry's name becomes the clip label and only its value is copied as the text.
        clipboard.setPrimaryClip(ClipData.newPlainText(item.first, item.second))
        toast("已复制")
    }

    private fun addSignatures(configs: ArrayList<Pair<String, String>>) {
        // A single signatures() result is reused for all three digests.
        val signatureArray = signatures()
        configs.add("签名 (MD5)" to signatureArray.md5())
        configs.add("签名 (SHA1)" to signatureArray.sha1())
        configs.add("签名 (SHA265)" to signatureArray.sha256())
    }

    override fun onBackPressed() {
        goBack()
    }
}
