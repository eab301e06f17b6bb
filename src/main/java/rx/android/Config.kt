package rx.android

import java.util.concurrent.atomic.AtomicInteger

object Config {
    /**
     * Shared by the permission and activity-result delegates, so every request gets its own code.
     */
    val requestCode = AtomicInteger(1)
}
