/*
 * Builds scene-transition options from views used as shared elements, pairing each view with its
 * transition name. Views without a transition name are dropped.
 */
package rx.android.common

import android.app.Activity
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair

fun View.toSharedElementPair(): Pair<View, String>? =
        transitionName?.let {
            Pair.create(this, it)
        }

fun Array<out View>.makeSceneTransitionAnimation(activity: Activity) =
        map {
            it.toSharedElementPair()
        }.makeSceneTransitionAnimation(activity)

/**
 * When no pairs remain, the result is null rather than options. For example, three views where one
 * has no name give options for two pairs, and zero named views give null.
 */
fun Array<Pair<View, String>?>.makeSceneTransitionAnimation(activity: Activity): ActivityOptionsCompat? =
        filterNotNull().toTypedArray()
                .takeIf {
                    it.isNotEmpty()
                }?.let {
                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity, *it)
                }

fun List<Pair<View, String>?>.makeSceneTransitionAnimation(activity: Activity): ActivityOptionsCompat? =
        toTypedArray().makeSceneTransitionAnimation(activity)


inline fun Activity.makeSceneTransitionAnimation(vararg views: View) =
        views.makeSceneTransitionAnimation(this)
