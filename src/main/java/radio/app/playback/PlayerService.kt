/*
 * An Android service that cannot be bound and hands its work to AudioStreamsRepository. getConfig
 * suspends until one of two callbacks resumes it. The podcast calls either suspend or run on the
 * service's IO scope. setUpPusher stores the config in MyStation before starting the client.
 * notifyMediaChildrenChanged reports the live_radio folder's size as the number of stations, and
 * the inner callback builds the folders and playable items of the media tree.
 */
package radio.app.playback

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.net.toUri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.session.MediaLibraryService
import com.google.common.collect.ImmutableList
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import radio.app.MyStation
import radio.app.core.Station
import radio.app.helpers.ConfigurationFetcherHelper
import radio.app.helpers.LogHelper
import radio.app.models.Podcast
import radio.app.models.PodcastSeason
import radio.app.models.PusherConfig
import radio.app.models.Stream
import radio.app.repositories.AudioStreamsRepository

/**
 * The older player service. The loaders, the config callbacks and the browse tree in OnGetChildren
 * go through it, and it hands their requests on to AudioStreamsRepository.
 */
class PlayerService : Service() {

    val TAG = LogHelper.makeLogTag(PlayerService::class.java)

    var stream_id = 0
    var collection: MutableList<Station> = mutableListOf()
    var mediaLibrarySession: MediaLibraryService.MediaLibrarySession? = null
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope or the other launches, and
     * Dispatchers.IO runs them off the main thread.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    companion object {
        // Companion values are shared by every instance and outlive any one service.
        var lastChildren: ImmutableList<MediaItem> = ImmutableList.of()
        var lastParams: MediaLibraryService.LibraryParams? = null
    }

    override fun onCreate() {
        super.onCreate()
        ConfigurationFetcherHelper.init(applicationContext)
    }

    /**
     * Returning null means clients cannot bind, so the service has to be started instead.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    // Either callback resumes the caller: the success one after applying the config.
    suspend fun getConfig() = suspendCoroutine { c ->
        AudioStreamsRepository.fetchApiData(GetConfigSuccessCallback(this, c), GetConfigErrorCallback(this, c))
    }

    suspend fun getPodcasts() = AudioStreamsRepository.getPodcasts()

    suspend fun getPodcastDetails(podcastId: Int, streamId: Int) = AudioStreamsRepository.getPodcastDetails(podcastId, streamId)

    fun getPodcastSeason(podcastId: Int, seasonId: Int, onLoaded: () -> Unit) {
        // Returns at once without waiting for the season, and onLoaded is handed to the
        // repository.
        serviceScope.launch { AudioStreamsRepository.getPodcastSeason(podcastId, seasonId, onLoaded) }
    }

    fun setUpPusher(config: PusherConfig, streams: ArrayList<Stream>) {
        // The config is stored in MyStation before the client is initialised with it.
        MyStation.pusherConfig = config
        AudioStreamsRepository.initPusher(config, streams)
    }

    fun notifyMediaChildrenChanged() {
        // Nothing happens while no session is set, and the null params means no library params go
        // with the notice.
        mediaLibrarySession?.notifyChildrenChanged("live_radio", MyStation.stations.size, null)
    }

    suspend fun fetchConfiguration() = loadConfig()
    suspend fun fetchPodcasts() = loadPodcasts()
    suspend fun fetchPodcastItems(podcast: Podcast) = loadPodcastDetails(podcast)
    fun fetchSeasonItems(podcast: Podcast, season: PodcastSeason) = loadPodcastSeason(podcast, season)

    inner class CustomMediaLibrarySessionCallback : MediaLibraryService.MediaLibrarySession.Callback {
        fun createCategoryItemTab(id: String, title: String, poza: Int) =
            createCategoryItem(id, title, "android.resource://$packageName/$poza")

        // duration is in seconds, and the Long multiply gives milliseconds without Int overflow,
        // so 90 becomes 90000.
        fun createMediaItem(id: String, title: String, url: String?, poza: String?, duration: Int) =
            item(id, title, poza, false, url, duration * 1000L)

        fun createCategoryItem(id: String, title: String, poza: String?) = item(id, title, poza, true)

        // folder makes an item browsable and not playable, or playable and not browsable, so every
        // item is exactly one of the two. A null poza leaves the item without artwork.
        private fun item(id: String, title: String, poza: String?, folder: Boolean, url: String? = null, durationMs: Long? = null) =
            MediaItem.Builder().setMediaId(id).setUri(url).setMediaMetadata(
                MediaMetadata.Builder().setTitle(title).setIsBrowsable(folder).setIsPlayable(!folder)
                    .setArtworkUri(poza?.toUri()).setDurationMs(durationMs).build()
            ).build()
    }
}
