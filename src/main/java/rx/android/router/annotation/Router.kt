package rx.android.router.annotation

/**
 * Registers an activity, or a fragment given to RouterFactory.addFragment, under a route name.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Router(val value: String)
