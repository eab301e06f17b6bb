/*
 * Supplies shared views paired with transition names for scene transitions.
 */
package rx.android.common

import android.view.View
import androidx.core.util.Pair

interface ISupportSceneTransition {
    fun getSceneView(): Array<Pair<View, String>>
}
