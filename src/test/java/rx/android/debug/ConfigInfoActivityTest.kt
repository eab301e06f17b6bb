/*
 * Opens ConfigInfoActivity through MineActivity.showConfigInfo with a planted signing certificate,
 * then checks the listed rows. There must be 13 name/value pairs, with the package name second and
 * the certificate's MD5, SHA-1 and SHA-256 digests last. Tapping a row copies its value under its
 * name and shows a toast.
 */
package rx.android.debug

import android.content.ClipboardManager
import android.content.Context
import android.content.pm.Signature
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.brasara.merchant.TestGateway
import com.brasara.merchant.common.config.showConfigInfo
import com.brasara.merchant.idle
import com.brasara.merchant.lastToast
import com.brasara.merchant.third.ThirdPart
import com.brasara.merchant.view.account.mine.MineActivity
import org.junit.Assert.assertEquals
import java.security.MessageDigest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rx.android.R

/**
 * The tall h1600dp screen lets the RecyclerView lay out all 13 rows. It only creates child views
 * for rows that fit, and children reads only those.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class ConfigInfoActivityTest {

    @Test
    fun theConfigsAndSignatureDigestsAreListedAndCopiedOnTap() {
        TestGateway.server
        val app = RuntimeEnvironment.getApplication()
        ThirdPart.init(app)
        // The signing certificate an installed build carries.
        val certificate = "merchant-release-certificate".toByteArray()
        // The package info the package manager returns now carries this certificate, so the listed
        // digests come from it.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(certificate))
        val caller = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        caller.showConfigInfo()
        idle()
        // Builds the activity from the intent that showConfigInfo started.
        val activity = Robolectric.buildActivity(ConfigInfoActivity::class.java, shadowOf(caller).nextStartedActivity)
            .setup().get()
        val rows = activity.findViewById<RecyclerView>(R.id.list).children.toList()
        val shown = rows.map { it.findViewById<TextView>(R.id.name).text.toString() to it.findViewById<TextView>(R.id.value).text.toString() }
        assertEquals(13, shown.size)
        assertEquals("包名" to "com.brasara.merchant", shown[1])
        assertEquals(listOf("签名 (MD5)", "签名 (SHA1)", "签名 (SHA265)"), shown.takeLast(3).map { it.first })
        // The certificate's digests, as colon-joined upper-case hex pairs.
        val digests = listOf("MD5", "SHA-1", "SHA-256").map { algorithm ->
            MessageDigest.getInstance(algorithm).digest(certificate).joinToString(":") { "%02X".format(it) }
        }
        // Java's Formatter prints a negative Byte with %02X as two digits, so -1 gives FF and
        // every pair stays two characters.
        assertEquals(digests, shown.takeLast(3).map { it.second })

        // Row 12 is the last row, the SHA-256 digest.
        rows[12].performClick()
        // The !! fails the test if the tap put no clip on the clipboard.
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(shown[12].second, clip.getItemAt(0).text)
        assertEquals("签名 (SHA265)", clip.description.label)
        assertEquals("已复制", lastToast())
    }
}
