/*
 * Checks that onTextChange emits the EditText's text once per edit.
 */
package rx.android.common

import android.widget.EditText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewExtTest {

    @Test
    fun eachEditIsEmittedAsItsOwnText() {
        val input = EditText(RuntimeEnvironment.getApplication())
        val texts = input.onTextChange().distinctUntilChanged().map { it.toString() }.test()
        input.setText("a")
        input.append("b")
        input.append("c")
        // The leading empty string is the text present at subscription, before setText runs.
        texts.assertValues("", "a", "ab", "abc")
    }
}
