/*
 * Logs the given exception under the service's TAG, then resumes the continuation with Unit so its
 * suspended coroutine carries on rather than failing.
 */
package radio.app.playback

import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import radio.app.helpers.LogHelper

class GetConfigErrorCallback (val service: PlayerService, val continuation: Continuation<Unit>) : Function1<Exception, Unit> {
    override fun invoke(e: Exception) {
        LogHelper.d(service.TAG, e)
        continuation.resume(Unit)
    }

}
