/*
 * Declares the ways to launch an activity and receive its outcome as an observable. The intent and
 * class overloads are deprecated in favour of the postcard form.
 */
package rx.android.result

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import io.reactivex.Observable
import rx.android.router.Postcard

interface ResultDelegate {

    @Deprecated(message = " use start(postcard: Postcard):Observable<ActivityResult>")
    fun start(intent: Intent, options: Bundle? = null): Observable<ActivityResult>

    @Deprecated(message = " use start(postcard: Postcard):Observable<ActivityResult>")
    fun start(clazz: Class<out Activity>, options: Bundle? = null): Observable<ActivityResult>

    fun start(postcard: Postcard): Observable<ActivityResult>
}
