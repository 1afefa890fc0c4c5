/*
 * Builds the browse tree for a media library session: for a parentId it assembles MediaItems from
 * the shared MyStation data and completes deferredResult with them. The root request first loads
 * stations, podcasts, podcast items and season items, then returns three category tabs. Ids of the
 * form podcast_<id> and season_<id> step down into seasons and episodes, recording the chosen
 * podcast and season in MyStation. Each result is also stored in PlayerService.lastChildren and
 * lastParams, and any Exception becomes an ERROR_IO result instead of escaping.
 */
package radio.app.playback

import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.SessionError
import com.google.common.collect.ImmutableList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import radio.app.MyStation
import radio.app.R
import radio.app.helpers.LogHelper

/**
 * Function to load all tab menus with data and music
 * */
private suspend fun PlayerService.onGetChildren(parentId: String, callback: PlayerService.CustomMediaLibrarySessionCallback, deferredResult: CompletableDeferred<LibraryResult<ImmutableList<MediaItem>>>) = coroutineScope<Unit> {
    val children = mutableListOf<MediaItem>()
    try {
        when (parentId) {
            "__ROOT__" -> {
                LogHelper.w(TAG, "getChildren ${MyStation.stations}")
                //make api calls if data has not been fetched yet.
                if (MyStation.stations.isEmpty()) {
                    // Awaited at once, so configuration finishes loading before the podcast check.
                    val configDeferred = async { fetchConfiguration() }
                    configDeferred.await()
                }
                if (MyStation.podcasts.isEmpty()) {
                    val podcastsDeferred = async { fetchPodcasts() }
                    podcastsDeferred.await()
                }
                // Fetch podcast items first, wait until all are fetched
                val podcastTasks = MyStation.podcasts.map { podcast ->
                    async { fetchPodcastItems(podcast) }
                }
                // Podcast items load in parallel; the season jobs below read podcast.seasons only
                // after all of them finish.
                podcastTasks.awaitAll()  // Wait for all podcasts to fetch

                // Then fetch the season items of every podcast
                val seasonJobs = mutableListOf<Deferred<*>>()
                MyStation.podcasts.forEach { podcast ->
                    seasonJobs += podcast.seasons.map { season ->
                        async { fetchSeasonItems(podcast, season) }
                    }
                }
                // If any fetch throws, awaitAll rethrows it and the catch below reports ERROR_IO.
                seasonJobs.awaitAll()  // Wait for all seasons to fetch

                // Add all categories to the children list
                children.add(callback.createCategoryItemTab("live_radio", "Live", R.drawable.ic_live))
                children.add(callback.createCategoryItemTab("podcasts", "Podcasts", R.drawable.ic_mic))
                children.add(callback.createCategoryItemTab("playlists", "Playlists", R.drawable.ic_playlist))
            }

            "playlists" -> {
                // A playlist with an empty media list throws here, which turns the whole reply
                // into ERROR_IO.
                MyStation.playlists.forEach { playlist ->
                    children.add(
                        callback.createMediaItem(playlist.id.toString(), playlist.title, playlist.url_stream, playlist.media[0].filename, 0)
                    )
                }
            }

            "podcasts" -> {
                // A null list_cover throws here; the podcast_<id> ids created are parsed back in
                // the else branch.
                MyStation.podcasts.forEach { podcast ->
                    val media = podcast.list_cover!!
                    children.add(
                        callback.createCategoryItem("podcast_${podcast.id}", "${podcast.title} - Seasons", media.filename)
                    )
                    LogHelper.d("dev_AA_podSeason_onGetChildren_pod", podcast)
                }
            }

            "live_radio" -> {
                // Each station needs at least one stream URI, or indexing throws and the reply
                // becomes ERROR_IO.
                MyStation.stations.forEach { station ->
                    children.add(
                        callback.createMediaItem(station.uuid, station.name, station.streamUris[0], station.localImage, 0)
                    )
                }
            }

            else -> {
                // A parentId that matches no prefix leaves children empty and still returns a
                // successful result.
                if (parentId.startsWith("podcast_")) {
                    // A non-numeric suffix yields null, which matches no podcast, so the lookup
                    // below throws.
                    val podcastId = parentId.removePrefix("podcast_").toIntOrNull()
                    val podcast = MyStation.podcasts.find { it.id == podcastId } ?: throw NoSuchElementException(parentId)
                    // Stored so that a later season_<id> request can find its season.
                    MyStation.podcast = podcast
                    podcast.seasons.forEach { season ->
                        LogHelper.d("dev_AA_podSeason_onGetChildren", season)
                        children.add(callback.createCategoryItem("season_${season.id}", season.title.toString(), podcast.list_cover?.filename))
                    }
                }
                if (parentId.startsWith("season_")) {
                    val seasonId = parentId.removePrefix("season_").toIntOrNull() ?: throw NoSuchElementException(parentId)
                    // Looked up only in MyStation.podcast, so a season is found only after a
                    // podcast_<id> request for its podcast.
                    val season = MyStation.podcast.seasons.find { it.id == seasonId } ?: throw NoSuchElementException(parentId)
                    LogHelper.d("dev_AA_podEpisodes_ClickedSes", season)
                    MyStation.season = season
                    MyStation.episodes = season.episodes

                    // Episode ids carry the episode_ prefix.
                    season.episodes.forEach { episode ->
                        children.add(
                            callback.createMediaItem("episode_${episode.id}", episode.title, episode.audio, episode.poza, episode.seconds_length)
                        )
                    }
                }

            }
        }
        val extras = Bundle().apply {
            // Asks the browsing client for artwork of about 512 pixels.
            putInt("android.media.extras.MEDIA_ART_SIZE_HINT_PIXELS", 512) // Adjust size as necessary
        }

        // Shared fields are overwritten on every successful call, so they always hold the latest
        // listing.
        PlayerService.lastChildren = ImmutableList.copyOf(children)
        PlayerService.lastParams = MediaLibraryService.LibraryParams.Builder().setExtras(extras).build()
        val result = LibraryResult.ofItemList(PlayerService.lastChildren, PlayerService.lastParams)
        // The caller waits on deferredResult, so it must be completed on both paths.
        deferredResult.complete(result)
    } catch (e: Exception) {
        LogHelper.e("onGetChildren", "Error fetching data: $e")
        // Every failure type is reported to the client as ERROR_IO.
        val errorResult = LibraryResult.ofError<ImmutableList<MediaItem>>(SessionError.ERROR_IO)
        deferredResult.complete(errorResult)
    }
}
