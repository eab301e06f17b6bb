package rx.android.router.annotation

/**
 * Permissions PermissionGuards requests before the annotated activity starts.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Permission(vararg val value: String)
