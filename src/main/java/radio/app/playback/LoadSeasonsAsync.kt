/*
 * Fetches podcast details for podcastId with the repository's current streamId, waits 100 ms, then
 * switches to the main dispatcher and hands control to service.loadSeasonsOnMain with the same
 * callback, service and controller.
 */
package radio.app.playback

import androidx.media3.session.MediaSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import radio.app.helpers.LogHelper
import radio.app.repositories.AudioStreamsRepository

suspend fun loadSeasonsAsync(
    podcastId: Int,
    callback: AudioLibraryService.MySessionCallback,
    service: AudioLibraryService,
    controller: MediaSession.ControllerInfo,
) {
    try {
        AudioStreamsRepository.getPodcastDetails(
            podcastId,
            AudioStreamsRepository.streamId
        )
        delay(100)
        withContext(Dispatchers.Main) {
            service.loadSeasonsOnMain(callback,service,controller,podcastId)
        }
    } catch (e: Exception) {
        // This function removes podcastId from the shared loadingSeasons collection only on
        // failure, under its lock, so the entry does not stay behind after an error.
        synchronized(callback.loadingSeasons) { callback.loadingSeasons.remove(podcastId) }
        LogHelper.e("loadSeasons", "Error loading seasons: $e")
    }
}
