/*
 * Property delegates for an Activity that read an intent extra by key on the first access, for
 * example val id by extraInt("id"). The Activity's intent is read at that first access, not when
 * the delegate is created.
 */
package rx.android.router

import android.app.Activity
import kotlin.properties.ReadOnlyProperty

fun Activity.extraString(key: String, isRequired: Boolean = false): ReadOnlyProperty<Activity, String?> =
        ExtrasProperty(key, getExtraStringGetter(this), isRequired)

fun Activity.extraInt(key: String, defaultValue: Int = 0, isRequired: Boolean = false): ReadOnlyProperty<Activity, Int> =
        ExtrasProperty(key, getExtraIntGetter(this, defaultValue), isRequired)

/**
 * The lambda captures the Activity and returns null when the extra is absent.
 */
private fun getExtraStringGetter(activity: Activity): (String) -> String? = { key -> activity.intent.getStringExtra(key) }

private fun getExtraIntGetter(activity: Activity, defaultValue: Int): (String) -> Int =
        { key -> activity.intent.getIntExtra(key, defaultValue) }
