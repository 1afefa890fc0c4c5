/*
 * Reacts to Media3 player events for the library service. When a finished item was a preroll, it
 * clears that preroll from whichever of the current stream, playlist or episode holds it and asks
 * the playback view model to play the same content again. It then publishes the new playing state
 * to the shared pause LiveData. The player and view model are read through the service it is built
 * with, so both must exist before callbacks arrive.
 */
package radio.app.playback

import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player

import radio.app.helpers.LogHelper
import radio.app.models.PlaybackViewModel

internal class ConnectPlayerListener(private val service: AudioLibraryService) : Player.Listener {
    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {
        super.onPlaylistMetadataChanged(mediaMetadata)
        LogHelper.d("RadioScreenTab1", "inside onPlaylistMetadataChanged ${mediaMetadata.title}")
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)

        // Only acts when playback stopped because the current item ended, not because play()
        // cleared the items for a new source.
        if (service.player.playbackState == Player.STATE_ENDED && service.player.mediaItemCount > 0) {
            // Branches are checked in the order stream, playlist, episode, so each callback
            // handles only the first item that has a preroll.
            if (service.playbackViewModel.currentPlayingStream?.preroll != null) {
                LogHelper.d("RadioScreenTab1", "preroll ended stream")
                // Clearing the preroll before replaying means this branch no longer matches when
                // the replayed content itself ends.
                service.playbackViewModel.currentPlayingStream?.preroll = null
                service.playbackViewModel.play(
                    service,
                    service.playbackViewModel.currentPlayingStream,
                    null,
                    null,
                )
            } else if (service.playbackViewModel.currentPlayingPlaylist?.preroll != null) {
                LogHelper.d("RadioScreenTab1", "preroll ended playlist")
                service.playbackViewModel.currentPlayingPlaylist?.preroll = null
                service.playbackViewModel.play(
                    service,
                    null,
                    service.playbackViewModel.currentPlayingPlaylist,
                    null,
                )
            } else if (service.playbackViewModel.currentPlayingEpisode?.preroll != null) {
                LogHelper.d("RadioScreenTab1", "preroll ended episode")
                service.playbackViewModel.currentPlayingEpisode?.preroll = null
                service.playbackViewModel.play(
                    service,
                    null,
                    null,
                    service.playbackViewModel.currentPlayingEpisode,
                )
            }
        }

        LogHelper.d("RadioScreenTab1", "inside onIsPlayingChanged")
        // This is posted on every change, including the one that started a replay; postValue lets
        // it run off the main thread.
        PlaybackViewModel._pauseLiveData.postValue(isPlaying)

        LogHelper.d("RadioScreenTab1", "service on is playing changed")
    }
}
