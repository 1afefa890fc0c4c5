/*
 * Turns a choice of a live stream, a playlist or a podcast episode into playback on an
 * AudioLibraryService. play sends the service a start intent carrying the URL, id and type. It
 * then replaces the service player's queue with a single Media3 item, records what is playing in
 * the instance fields and posts a PlayerMetaData describing it. The metadata and pause LiveData
 * live in the companion object, so every PlaybackViewModel, including the one getInstance returns,
 * feeds the same observers. Local prepare and play are skipped while a Cast session is connected,
 * and pause mirrors the start path with a pause intent.
 */
package radio.app.models

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.gms.cast.framework.CastState
import radio.app.helpers.LogHelper
import radio.app.playback.AudioLibraryService
import radio.app.playback.CastService

class PlaybackViewModel : ViewModel() {
    /**
     * Each play call copies its three arguments here as given. These fields therefore reflect the
     * latest call, even when several items were passed and only the first non-null one was played.
     */
    var currentPlayingStream: Stream? = null
    var currentPlayingPlaylist: Playlist? = null
    var currentPlayingEpisode: PodcastSeason.PodcastEpisode? = null

    /**
     * Stays -1 until the first play call with a non-null item. A call with all three items null
     * leaves the previous id in place.
     */
    var currentPlayingId: Int = -1
    /**
     * Set only in the stream branch. After a playlist or episode starts, it still holds the last
     * stream's bg_color, or empty text if no stream has played yet.
     */
    var currentPlayingColor: String = ""

    companion object {
        /**
         * Companion members are static, so once getInstance creates this object it is held for the
         * life of the process.
         */
        private var instance: PlaybackViewModel? = null
        /**
         * Lives at companion level, so play on any instance posts to this one shared metadata
         * stream.
         */
        private val _mediaMetadataLiveData = MutableLiveData<PlayerMetaData>()
        val mediaMetadataLiveData: LiveData<PlayerMetaData> get() = _mediaMetadataLiveData

        val _pauseLiveData = MutableLiveData<Boolean>()
        val pauseLiveData: LiveData<Boolean> get() = _pauseLiveData

        /**
         * Creates the shared instance on the first call and returns that same object afterwards.
         * The !! holds because the field was just assigned whenever it was null.
         */
        fun getInstance(): PlaybackViewModel {
            if (instance == null) {
                instance = PlaybackViewModel()
            }
            return instance!!
        }
    }

    /**
     * Plays exactly one source, chosen in the order stream, then playlist, then episode.
     * internetConnection matters only for episodes. With all three items null, the service still
     * gets an intent without extras and no media item is set. The player is still prepared and
     * played unless casting.
     */
    fun play(
        service: AudioLibraryService,
        stream: Stream? = null,
        playlist: Playlist? = null,
        episode: PodcastSeason.PodcastEpisode? = null,
        internetConnection: Boolean? = null
    ) {
        LogHelper.d("RadioScreenTab1", "enter play method")


        LogHelper.d(
            "Cast",
            "PbViewModel \nstream $stream \nplaylist $playlist \nepisode $episode"
        )
        // The intent reaches the service before the player is configured below. Its extras follow
        // the same branch order used later, and playlists are reported as playing_type "stream"
        // just like live streams.
        val playIntent = Intent(service, AudioLibraryService::class.java).apply {
            action = "androidx.media3.ui.notification.play"
        }

        if (stream != null) {
            playIntent.apply {
                putExtra("stream_url", stream.url_stream)
                putExtra("stream_id", stream.id.toString())
                putExtra("playing_type", "stream")
            }
        } else if (playlist != null) {
            playIntent.apply {
                putExtra("stream_url", playlist.url_stream)
                putExtra("stream_id", playlist.id.toString())
                putExtra("playing_type", "stream")
            }
        } else if (episode != null) {
            playIntent.apply {
                putExtra("stream_url", episode.audio)
                putExtra("stream_id", episode.id.toString())
                putExtra("playing_type", "podcast")
            }
        }

        service.applicationContext.startService(playIntent)


        LogHelper.d("RadioScreenTab1", "start service \n$stream \n $playlist \n $episode")


        currentPlayingStream = stream
        currentPlayingPlaylist = playlist
        currentPlayingEpisode = episode

        // When the stream has a preroll, the queued URI is the preroll audio rather than
        // url_stream. Both artist and subtitle then show the fixed "PUBLICITATE" label.
        if (stream != null) {
            currentPlayingId = stream.id
            currentPlayingColor = stream.bg_color
            val mediaItem = if (currentPlayingStream?.preroll != null) {
                androidx.media3.common.MediaItem.Builder()
                    .setMediaId(stream.id.toString())
                    .setUri(currentPlayingStream?.preroll?.audio)
                    .setMediaMetadata(
                        androidx.media3.common.MediaMetadata.Builder()
                            .setTitle(stream.title)
                            .setArtist("PUBLICITATE")
                            .setArtworkUri(Uri.parse(stream.playing_now.photo_url))
                            .setSubtitle("PUBLICITATE")
                            .build()
                    )
                    .build()
            } else {
                // Label rule shared by artist, subtitle and nume. Artist "A" with track_name "T"
                // gives "A - T". Artist "A" with an empty or null track gives "A". An empty or
                // null artist falls back to track_name.toString(), which Kotlin renders as "null"
                // when track_name is null.
                androidx.media3.common.MediaItem.Builder()
                    .setMediaId(stream.id.toString())
                    .setUri(stream?.url_stream)
                    .setMediaMetadata(
                        androidx.media3.common.MediaMetadata.Builder()
                            .setTitle(stream.title)
                            .setArtist(
                                if (stream.playing_now.artist != null && stream.playing_now.artist != "") {
                                    if (stream.playing_now.track_name != null && stream.playing_now.track_name != "") {
                                        stream.playing_now.artist + " - " + stream.playing_now.track_name
                                    } else {
                                        stream.playing_now.artist.toString()
                                    }
                                } else {
                                    stream.playing_now.track_name.toString()
                                }
                            )
                            .setArtworkUri(Uri.parse(stream.playing_now.photo_url))
                            .setSubtitle(
                                if (stream.playing_now.artist != null && stream.playing_now.artist != "") {
                                    if (stream.playing_now.track_name != null && stream.playing_now.track_name != "") {
                                        stream.playing_now.artist + " - " + stream.playing_now.track_name
                                    } else {
                                        stream.playing_now.artist.toString()
                                    }
                                } else {
                                    stream.playing_now.track_name.toString()
                                }
                            )
                            .build()
                    )
                    .build()
            }



            // Clearing first and then setting one item leaves the queue holding only this source,
            // whatever was queued before.
            service.player.clearMediaItems()
            service.player.setMediaItem(mediaItem)
            LogHelper.d("RadioScreenTab1", "set Media Item")

            // nume follows the same label rule as the media item, with the preroll label taking
            // priority. artist and piesa fall back to empty text when null.
            val metaData = PlayerMetaData().apply {
                nume =
                    if (stream.preroll != null) "PUBLICITATE" else if (stream.playing_now.artist != null && stream.playing_now.artist != "") {
                        if (stream.playing_now.track_name != null && stream.playing_now.track_name != "") {
                            stream.playing_now.artist + " - " + stream.playing_now.track_name
                        } else {
                            stream.playing_now.artist.toString()
                        }
                    } else {
                        stream.playing_now.track_name.toString()
                    }
                sursa = stream.title
                artist = stream.playing_now.artist ?: ""
                piesa = stream.playing_now.track_name ?: ""

                // play_uuid comes straight from the stream, whereas playlists and episodes build
                // theirs from a prefix plus the id.
                play_uuid = stream.uuid
                resource_id = stream.id

                // emisiune carries the active show's details. With no active_show, the title and
                // both times become empty text.
                emisiune.poza = stream.playing_now.photo_url
                emisiune.titlu = stream.active_show?.title ?: ""
                emisiune.start_time = stream.active_show?.start_time ?: ""
                emisiune.end_time = stream.active_show?.end_time ?: ""

                poza = stream.photo_url
            }

            LogHelper.d("PlayBackViewModel stream", metaData)

            // postValue may be called off the main thread. If several posts arrive before
            // dispatch, observers see only the last one.
            _mediaMetadataLiveData.postValue(metaData)
            LogHelper.d("RadioScreenTab1", "Metadata post value")

        } else if (playlist != null) {
            // Playlist branch: currentPlayingColor is left untouched here.
            currentPlayingId = playlist.id

            // Mirrors the stream branch's preroll choice. A null playing_now.photo_url is passed
            // through Uri.parse on empty text instead of being left out.
            val mediaItem = if (currentPlayingPlaylist?.preroll != null) {
                androidx.media3.common.MediaItem.Builder()
                    .setMediaId(playlist.id.toString())
                    .setUri(currentPlayingPlaylist?.preroll?.audio)
                    .setMediaMetadata(
                        androidx.media3.common.MediaMetadata.Builder()
                            .setTitle(playlist.title)
                            .setArtworkUri(
                                if (playlist.playing_now.photo_url != null) {
                                    Uri.parse(playlist.playing_now.photo_url)
                                } else {
                                    Uri.parse("")
                                }
                            )
                            .setArtist("PUBLICITATE")
                            .setSubtitle("PUBLICITATE")
                            .build()
                    )
                    .build()
            } else {
                androidx.media3.common.MediaItem.Builder()
                    .setMediaId(playlist.id.toString())
                    .setUri(playlist.url_stream)
                    .setMediaMetadata(
                        androidx.media3.common.MediaMetadata.Builder()
                            .setTitle(playlist.title)
                            .setArtworkUri(
                                if (playlist.playing_now.photo_url != null) {
                                    Uri.parse(playlist.playing_now.photo_url)
                                } else {
                                    Uri.parse("")
                                }
                            )
                            .setArtist(
                                if (playlist.preroll != null) "PUBLICITATE" else if (playlist.playing_now.artist != null && playlist.playing_now.artist != "") {
                                    if (playlist.playing_now.track_name != null && playlist.playing_now.track_name != "") {
                                        playlist.playing_now.artist + " - " + playlist.playing_now.track_name
                                    } else {
                                        playlist.playing_now.artist.toString()
                                    }
                                } else {
                                    playlist.playing_now.track_name.toString()
                                }
                            )
                            .setSubtitle(
                                if (playlist.preroll != null) "PUBLICITATE" else if (playlist.playing_now.artist != null && playlist.playing_now.artist != "") {
                                    if (playlist.playing_now.track_name != null && playlist.playing_now.track_name != "") {
                                        playlist.playing_now.artist + " - " + playlist.playing_now.track_name
                                    } else {
                                        playlist.playing_now.artist.toString()
                                    }
                                } else {
                                    playlist.playing_now.track_name.toString()
                                }
                            )
                            .build()
                    )
                    .build()
            }
            service.player.clearMediaItems()
            // Same queue replacement as for streams: the player ends up holding only this playlist
            // item.
            service.player.setMediaItem(mediaItem)

            val metaData = PlayerMetaData()
            metaData.nume =
                if (playlist.preroll != null) "PUBLICITATE" else if (playlist.playing_now.artist != null && playlist.playing_now.artist != "") {
                    if (playlist.playing_now.track_name != null && playlist.playing_now.track_name != "") {
                        playlist.playing_now.artist + " - " + playlist.playing_now.track_name
                    } else {
                        playlist.playing_now.artist.toString()
                    }
                } else {
                    playlist.playing_now.track_name.toString()
                }

            metaData.sursa = playlist.title
            // Unlike the stream branch, artist and piesa are copied here without an empty-text
            // fallback.
            metaData.artist = playlist.playing_now.artist
            metaData.piesa = playlist.playing_now.track_name
            // Example: playlist id 12 gives play_uuid "playlist_12".
            metaData.play_uuid = "playlist_${playlist.id}"
            metaData.resource_id = playlist.id
            // emisiune.poza takes the currently playing photo, while poza below takes the
            // playlist's own photo. No show title or times are filled in for playlists.
            metaData.emisiune.poza = if (playlist.playing_now.photo_url != null) {
                playlist.playing_now.photo_url
            } else {
                ""
            }
            metaData.poza = playlist.photo

            LogHelper.d("PlayBackViewModel", metaData)

            _mediaMetadataLiveData.postValue(metaData)

        } else if (episode != null) {
            // Episode branch: as with playlists, currentPlayingColor keeps its earlier value.
            currentPlayingId = episode.id

            // Only an explicit false picks the downloaded file at localPath; null and true both
            // stream online. The offline item ignores any preroll for its URI but still shows the
            // "PUBLICITATE" label when a preroll exists.
            val mediaItem = if (internetConnection == false) {
                androidx.media3.common.MediaItem.Builder()
                    .setMediaId(episode.id.toString())
                    .setUri(episode.localPath)
                    .setMediaMetadata(
                        androidx.media3.common.MediaMetadata.Builder()
                            .setTitle(episode.podcast_title)
                            .setArtworkUri(
                                if (episode.poza != null) {
                                    Uri.parse(episode.poza)
                                } else {
                                    null
                                }
                            )
                            .setArtist(if (episode.preroll != null) "PUBLICITATE" else episode.title)
                            .setSubtitle(if (episode.preroll != null) "PUBLICITATE" else episode.title)
                            .build()
                    )
                    .build()
            } else {
                // Online, a preroll on the episode replaces the episode audio as the URI.
                // currentPlayingEpisode was set to episode above, so these checks read the same
                // object.
                androidx.media3.common.MediaItem.Builder()
                    .setMediaId(episode.id.toString())
                    .setUri(if (currentPlayingEpisode?.preroll != null) currentPlayingEpisode?.preroll?.audio else episode?.audio)
                    .setMediaMetadata(
                        androidx.media3.common.MediaMetadata.Builder()
                            .setTitle(episode.podcast_title)
                            .setArtist(if (episode.preroll != null) "PUBLICITATE" else episode.title)
                            .setArtworkUri(
                                if (episode.poza != null) {
                                    Uri.parse(episode.poza)
                                } else {
                                    null
                                }
                            )
                            .setSubtitle(if (episode.preroll != null) "PUBLICITATE" else episode.title)
                            .build()
                    )
                    .build()
            }

            service.player.clearMediaItems()
            // The player queue is again reduced to this one item before the metadata is posted.
            service.player.setMediaItem(mediaItem)

            val metaData = PlayerMetaData()
            metaData.nume = if (episode.preroll != null) "PUBLICITATE" else episode.title
            metaData.sursa = episode.podcast_title
            metaData.artist = "episode artist"
            metaData.piesa = "episode piesa"
            // Example: episode id 42 gives play_uuid "episode_42".
            metaData.play_uuid = "episode_${episode.id}"
            // resource_id takes the episode's stream_id, not its own id, while currentPlayingId
            // above keeps episode.id.
            metaData.resource_id = episode.stream_id
            // A null poza becomes an empty text here, as elsewhere.
            metaData.poza = episode.poza ?: ""
            // The episode length goes into emisiune: seconds_length as given, and its readable
            // form in end_time.
            metaData.emisiune.seconds_length = episode.seconds_length
            metaData.emisiune.end_time = episode.readable_time_length


            LogHelper.d("PlayBackViewModel episod", metaData)
            _mediaMetadataLiveData.postValue(metaData)
        }

        // While a Cast session is CONNECTED, the local player receives its item but is neither
        // prepared nor started. Any other state, including a null value, plays locally.
        if (CastService.castState.value != CastState.CONNECTED) {
            service.player.prepare()
            LogHelper.d("RadioScreenTab1", "service prepare");
            service.player.play()
            LogHelper.d("RadioScreenTab1", "service play");
        }
    }

    /**
     * Sends the pause intent to the service and also pauses its player directly, so playback halts
     * at once while the intent is delivered asynchronously. The current* fields and pauseLiveData
     * are left unchanged.
     */
    fun pause(service: AudioLibraryService) {
        val pauseIntent = Intent(service, AudioLibraryService::class.java).apply {
            action = "androidx.media3.ui.notification.pause"
        }
        // The pause intent is sent through the application context, as in play.
        service.applicationContext.startService(pauseIntent)
        service.player.pause()
    }
}
