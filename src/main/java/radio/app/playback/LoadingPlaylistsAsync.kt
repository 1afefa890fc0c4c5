/*
 * Refreshes the configuration through the repository, then on the main dispatcher empties
 * callback.loadingPlaylists and tells the given controller that the "playlists" node changed,
 * passing MyStation.playlists.size as the child count.
 */
package radio.app.playback

import androidx.media3.session.MediaSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import radio.app.MyStation
import radio.app.helpers.LogHelper
import radio.app.repositories.AudioStreamsRepository

suspend fun loadingPlaylistsAsync(
    callback: AudioLibraryService.MySessionCallback,
    service: AudioLibraryService,
    controller: MediaSession.ControllerInfo,
) {

    try {
        // The logged size is read before getConfig runs.
        LogHelper.d("PusherStart", "AudioLibraryService -> loadingPlaylistsAsync getConfig() ${MyStation.playlists.size}")
        AudioStreamsRepository.getConfig()
        delay(100)
        withContext(Dispatchers.Main) {
            synchronized(callback.loadingPlaylists) { callback.loadingPlaylists.clear() }
            val session = service.mediaLibrarySession
            session.notifyChildrenChanged(controller, "playlists", MyStation.playlists.size, null)
        }
    } catch (e: Exception) {
        // Clearing here as well means loadingPlaylists is emptied whether the refresh succeeds or
        // fails.
        synchronized(callback.loadingPlaylists) { callback.loadingPlaylists.clear() }
        LogHelper.e("loadPlaylists", "Error loading seasons: $e")
    }
}
