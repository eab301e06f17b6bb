package rx.android.router

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import rx.android.common.transaction

/**
 * Hosts a fragment route: the fragment registered under the url's host, with the intent's extras as its arguments.
 */
class FragmentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val host = Uri.parse(intent.getStringExtra("url")).host!!
        val postcard = Postcard(this, _Router.instance.getFragment(host))
        intent.extras?.let(postcard.bundle::putAll)
        val fragment = postcard.loadFragment()
        supportFragmentManager.transaction { add(android.R.id.content, fragment) }
    }
}
