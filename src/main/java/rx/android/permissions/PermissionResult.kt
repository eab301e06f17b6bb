/*
 * Holds one permission name and whether it was granted.
 */
package rx.android.permissions

data class PermissionResult(val permission:String,
                            val result:Boolean)
