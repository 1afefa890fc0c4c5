package radio.app.playback

import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import radio.app.MyStation
import radio.app.helpers.LogHelper
import radio.app.repositories.AudioStreamsRepository

@OptIn(UnstableApi::class)
class AudioLibraryService {
	
	private lateinit var mediaLibrarySession: MediaLibraryService.MediaLibrarySession
	/**
	 * SupervisorJob keeps one failed load from cancelling the other loads in this scope, and IO
	 * keeps the repository calls off the main thread.
	 */
	private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

	inner class MySessionCallback {
		// Each set is locked on itself when touched, because the loads run on IO threads while the
		// notify step runs on Main.
		private val loadingSeasons: MutableSet<Int> = mutableSetOf()
		private val loadingEpisodes: MutableSet<Int> = mutableSetOf()
		private val loadingPodcasts: MutableSet<String> = mutableSetOf()
		
		// Track active subscriptions
		private val activeSubscriptions = mutableSetOf<String>()

		fun loadSeasonsAsync(podcastId: Int, controller: MediaSession.ControllerInfo) {
			serviceScope.launch {
				try {
					// The callback is empty, so the lines below read MyStation.podcast once this
					// returns.
					AudioStreamsRepository.getPodcast(podcastId) { }

					LogHelper.d("loadSeasons", "After API - MyStation.podcast.id: ${MyStation.podcast.id}, seasons: ${MyStation.podcast.seasons.size}")
					MyStation.podcast.seasons.forEach { season ->
						LogHelper.d("loadSeasons", "Season: ${season.id} - ${season.title}, ${season.episodes.size} episodes")
					}

					// Notify the browser on the main thread
					withContext(Dispatchers.Main) {
						synchronized(loadingSeasons) {
							loadingSeasons.remove(podcastId)
						}
						// The child count sent is the number of seasons now held in
						// MyStation.podcast.
						mediaLibrarySession.notifyChildrenChanged(controller, "podcast_$podcastId", MyStation.podcast.seasons.size, null)
					}

				} catch (e: Exception) {
					e.printStackTrace()
					loadingSeasons.clear()
					LogHelper.e("loadSeasons", "Error loading seasons: $e")
				}
			}
		}

		fun loadPodcastsAsync(controller: MediaSession.ControllerInfo) {
			serviceScope.launch {
				try {

					AudioStreamsRepository.getPodcasts()

					kotlinx.coroutines.delay(100)

					// Notify the browser on the main thread
					withContext(Dispatchers.Main) {
						// The whole set is cleared, not one key, since only one podcast list
						// exists.
						synchronized(loadingPodcasts) {
							loadingPodcasts.clear()
						}
						mediaLibrarySession.notifyChildrenChanged(controller, "podcasts", MyStation.podcasts.size, null)
					}

				} catch (e: Exception) {
					// Clearing on failure lets a later request start a new load.
					synchronized(loadingPodcasts) {
						loadingPodcasts.clear()
					}
					LogHelper.e("loadPodcasts", "Error loading seasons: $e")
				}
			}
		}

		fun loadEpisodesAsync(
			podcastId: Int,
			seasonId: Int,
			controller: MediaSession.ControllerInfo
		) {
			serviceScope.launch {
				try {

					AudioStreamsRepository.getPodcastSeason(podcastId, seasonId) { }

					// Debug - check what we have now
					val updatedSeason = MyStation.podcast.seasons.firstOrNull { it.id == seasonId }
					LogHelper.d("loadEpisodes", "Season after API: ${updatedSeason?.title}, episodes count: ${updatedSeason?.episodes?.size}")
					updatedSeason?.episodes?.firstOrNull()?.let { episode ->
						LogHelper.d("loadEpisodes", "First episode: ${episode.title}")
					}

					kotlinx.coroutines.delay(100)

					// Notify the browser on the main thread
					withContext(Dispatchers.Main) {
						synchronized(loadingEpisodes) {
							loadingEpisodes.remove(podcastId)
						}

						// Only notify if the browser is still subscribed to this season
						val hasSubscription = synchronized(activeSubscriptions) {
							activeSubscriptions.contains("season_$seasonId")
						}

						// Only a browser still subscribed to "season_<id>" is told about the
						// change.
						if (hasSubscription) {
							mediaLibrarySession.notifyChildrenChanged(controller, "season_${seasonId}", MyStation.season.episodes.size, null)
						}
					}

				} catch (e: Exception) {
					synchronized(loadingEpisodes) {
						loadingEpisodes.remove(podcastId)
					}
					LogHelper.e("loadSeasons", "Error loading seasons: $e")
				}
			}
		}
	}
}
