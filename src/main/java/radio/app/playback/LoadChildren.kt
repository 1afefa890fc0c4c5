/*
 * Builds the media browse tree for the library service. Given a parent id, it maps the cached
 * station, playlist, podcast, season and episode data in MyStation to media items and completes
 * the caller's deferred result. When a level's cache is empty, it may start an asynchronous load
 * through the session callback and answers with an error for now. Selecting a podcast or season
 * also stores it in MyStation, and the next level's lookup depends on that stored value.
 */
package radio.app.playback

import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession

import com.google.common.collect.ImmutableList

import kotlinx.coroutines.CompletableDeferred

import radio.app.MyStation
import radio.app.R
import radio.app.helpers.LogHelper

/**
 * Every path completes deferredResult once, with an item list, an early error or the IO error from
 * the catch block; each early return completes it before leaving.
 */
internal fun loadChildren(
    parentId: String,
    service: AudioLibraryService,
    callback: AudioLibraryService.MySessionCallback,
    controller: MediaSession.ControllerInfo,
    deferredResult: CompletableDeferred<LibraryResult<ImmutableList<MediaItem>>>,
    params: MediaLibraryService.LibraryParams?,
) {
    try {
        val mediaItems =
            when {
                // The root is matched exactly and returns three fixed tabs whose ids are the
                // prefixes that the branches below test.
                parentId == "__ROOT__" ->
                    listOf(
                        service.createCategoryItemTab(
                            "live_radio",
                            "Live",
                            R.drawable.ic_live,
                        ),
                        service.createCategoryItemTab(
                            "podcasts",
                            "Podcasts",
                            R.drawable.ic_mic,
                        ),
                        service.createCategoryItemTab(
                            "playlists",
                            "Playlists",
                            R.drawable.ic_playlist,
                        ),
                    )

                parentId.startsWith("live_radio") -> {
                    if (MyStation.stations.isNotEmpty()) {
                        // Only the first stream URI of each station is used, so a station with no
                        // URIs throws and ends in the IO error.
                        MyStation.stations.map { station ->
                            service.createMediaItem(
                                station.uuid,
                                station.name,
                                station.streamUris[0],
                                station.localImage,
                                0,
                                "",
                            )
                        }
                    } else {
                        // The load starts only when isloadingStreams() returns true; either way
                        // the request fails with RESULT_ERROR_NOT_SUPPORTED rather than waiting.
                        if (callback.isloadingStreams()) {
                            callback.loadingStreamsAsync(controller)
                        }

                        deferredResult.complete(LibraryResult.ofError(LibraryResult.RESULT_ERROR_NOT_SUPPORTED))
                        return
                    }
                }

                parentId.startsWith("playlists") -> {
                    if (MyStation.playlists.isNotEmpty()) {
                        // The playlist's image comes from media[0], so an empty media list throws
                        // and is reported as RESULT_ERROR_IO.
                        MyStation.playlists.map { playlist ->
                            service.createMediaItem(
                                "playlist_${playlist.id}",
                                playlist.title,
                                playlist.url_stream,
                                playlist.media[0].filename,
                                0,
                                "",
                            )
                        }
                    } else {
                        if (callback.isLoadingPlaylists()) {
                            callback.loadingPlaylistsAsync(controller)
                        }

                        deferredResult.complete(LibraryResult.ofError(LibraryResult.RESULT_ERROR_NOT_SUPPORTED))
                        return
                    }
                }

                parentId.startsWith("podcasts") -> {
                    if (MyStation.podcasts.isNotEmpty()) {
                        // Podcasts are mapped through createCategoryItem with ids in the podcast_
                        // form that the next branch handles.
                        MyStation.podcasts.map { podcast ->
                            service.createCategoryItem(
                                "podcast_${podcast.id}",
                                podcast.title,
                                podcast.list_cover?.filename,
                            )
                        }
                    } else {
                        if (callback.isLoadingPodcasts()) {
                            callback.loadPodcastsAsync(controller)
                        }

                        deferredResult.complete(LibraryResult.ofError(LibraryResult.RESULT_ERROR_NOT_SUPPORTED))
                        return
                    }
                }

                parentId.startsWith("podcast_") -> {
                    // For example, podcast_42 gives 42; a non-numeric suffix makes toInt throw,
                    // and the catch turns that into RESULT_ERROR_IO.
                    val podcastId = parentId.removePrefix("podcast_").toInt()
                    val podcast = MyStation.podcasts.find { it.id == podcastId }
                    if (podcast != null) {
                        // The selected podcast is kept in MyStation because the season_ branch
                        // looks up seasons only in this stored podcast.
                        MyStation.podcast = podcast
                        if (podcast.seasons.isNotEmpty()) {
                            podcast.seasons.map { season ->
                                service.createCategoryItem(
                                    "season_${season.id}",
                                    season.title,
                                    podcast.list_cover?.filename,
                                )
                            }
                        } else {
                            // Unlike the earlier branches, this starts a load only when no load
                            // for this podcast id is already reported as running.
                            if (!callback.isLoadingSeasons(podcastId)) {
                                callback.loadSeasonsAsync(podcastId, controller)
                            }

                            deferredResult.complete(LibraryResult.ofError(LibraryResult.RESULT_ERROR_NOT_SUPPORTED))
                            return
                        }
                    } else {
                        // An unknown podcast id yields an empty list, which is still returned as a
                        // successful result.
                        emptyList()
                    }
                }

                parentId.startsWith("season_") -> {
                    val seasonId = parentId.removePrefix("season_").toInt()
                    // Season ids are searched only inside the podcast stored by the last podcast_
                    // request, so a season of another podcast is not found and gives an empty
                    // list.
                    val podcast = MyStation.podcast
                    val season =
                        podcast.seasons.find {
                            it.id == seasonId
                        }
                    if (season != null) {
                        MyStation.season = season
                        // The season and its episode list are both stored in MyStation before the
                        // emptiness check, so an empty list is stored too.
                        MyStation.episodes = season.episodes
                        if (season.episodes.isNotEmpty()) {
                            season.episodes.map { episode ->
                                service.createMediaItem(
                                    "episode_${episode.id}",
                                    episode.title,
                                    episode.audio,
                                    episode.poza,
                                    episode.seconds_length,
                                    episode.podcast_title,
                                )
                            }
                        } else {
                            // Loading episodes needs both ids; the podcast id comes from the
                            // stored podcast, not from the parent id.
                            if (!callback.isLoadingEpisodes(seasonId)) {
                                callback.loadEpisodesAsync(
                                    podcast.id,
                                    seasonId,
                                    controller,
                                )
                            }

                            deferredResult.complete(LibraryResult.ofError(LibraryResult.RESULT_ERROR_NOT_SUPPORTED))
                            return
                        }
                    } else {
                        emptyList()
                    }
                }

                else -> emptyList()
            }

        // The browse params from the request are attached to the successful result.
        val result =
            LibraryResult.ofItemList(
                ImmutableList.copyOf(mediaItems),
                params,
            )

        deferredResult.complete(result)
    } catch (e: Exception) {
        LogHelper.e("onGetChildren", "Error fetching data: $e")
        deferredResult.complete(LibraryResult.ofError(LibraryResult.RESULT_ERROR_IO))
    }
}
