/*
 * Refreshes the configuration through the repository, then on the main dispatcher empties
 * callback.loadingStreams and tells the given controller that the "live_radio" node changed,
 * passing MyStation.stations.size as the child count.
 */
package radio.app.playback

import androidx.media3.session.MediaSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import radio.app.MyStation
import radio.app.helpers.LogHelper
import radio.app.repositories.AudioStreamsRepository

suspend fun loadingStreamsAsync(
    callback: AudioLibraryService.MySessionCallback,
    service: AudioLibraryService,
    controller: MediaSession.ControllerInfo,
) {

    try {
        LogHelper.d("PusherStart", "AudioLibraryService -> loadingStreamsAsync getConfig() ${MyStation.stations.size}")
        AudioStreamsRepository.getConfig()
        delay(100)
        withContext(Dispatchers.Main) {
            synchronized(callback.loadingStreams) { callback.loadingStreams.clear() }
            val session = service.mediaLibrarySession
            // The size is read after getConfig returns, and a failure in this notify call also
            // lands in the catch below.
            session.notifyChildrenChanged(controller, "live_radio", MyStation.stations.size, null)
        }
    } catch (e: Exception) {
        // Clearing here as well means loadingStreams is emptied whether the refresh succeeds or
        // fails.
        synchronized(callback.loadingStreams) { callback.loadingStreams.clear() }
        LogHelper.e("loadStreams", "Error loading seasons: $e")
    }
}
