/*
 * Exercises the playback service's parts without the main UI. These are a starter activity that
 * only closes, the load* extension functions that fill MyStation's shared lists from Stubs, and
 * DownloadWorker run by a real WorkManager. Loading runs on Dispatchers.IO while the test polls
 * with Stubs.idleUntil, so each check waits on a flag or a count instead of assuming the coroutine
 * has already finished.
 */
package radio.app.cast

import android.app.Application
import android.os.Looper
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.workDataOf
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import radio.app.MyStation
import radio.app.PlayerServiceStarterActivity
import radio.app.Stubs
import radio.app.helpers.DownloadWorker
import radio.app.playback.PlayerService
import radio.app.playback.loadConfig
import radio.app.playback.loadPodcastDetails
import radio.app.playback.loadPodcastSeason
import radio.app.playback.loadPodcasts

@RunWith(RobolectricTestRunner::class)
class PlayerServiceTest {

    @Test
    fun starterActivityClosesAtOnceAndStartsNothing() {
        val activity = Robolectric.buildActivity(PlayerServiceStarterActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        // nextStartedService is null only when no startService call was made, so the starter
        // activity started no service.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)
    }

    @Test
    fun loadersFillStationsPodcastsSeasonsAndEpisodes() {
        Stubs.start()
        // Only create() runs, so the service exists for its loaders but is never started or bound.
        val service = Robolectric.buildService(PlayerService::class.java).create().get()
        var loaded = false
        // The three loaders are called in order, and loadPodcastDetails needs loadPodcasts to have
        // filled MyStation.podcasts first, because first() throws on an empty list. loaded becomes
        // true only after all three have returned.
        CoroutineScope(Dispatchers.IO).launch {
            service.loadConfig(); service.loadPodcasts(); service.loadPodcastDetails(MyStation.podcasts.first()); loaded = true
        }
        assertTrue(Stubs.idleUntil { loaded })
        assertEquals(listOf("Loopback FM", "Loopback Classic", "Loopback TV"), MyStation.stations.map { it.name })
        assertEquals("The Quiet Keys - Blue Hour", MyStation.stations[0].second_name)
        // The service selects stream 1 and holds all three loaded stations in its collection.
        assertEquals(1 to 3, service.stream_id to service.collection.size)
        assertEquals("loopbackkey", MyStation.pusherConfig.app_key)
        val podcast = MyStation.podcasts.first()
        assertEquals(listOf(11, 12), podcast.seasons.map { it.id })
        // loadPodcastSeason returns before its episodes have all been added, hence the wait below.
        service.loadPodcastSeason(podcast, podcast.seasons[0])
        // the season's 14 episodes of stubs/data.json, added one by one on another thread
        assertTrue(Stubs.idleUntil { podcast.seasons[0].episodes.size == 14 })
        assertTrue(podcast.seasons[0].episodes.all { it.audio!!.endsWith(".wav") })
        // the same season opened again holds its episodes once
        var again = false
        // getPodcastSeason calls its callback when it finishes. Loading the same season a second
        // time must leave the count at 14, without appending duplicates.
        service.getPodcastSeason(podcast.id, podcast.seasons[0].id) { again = true }
        assertTrue(Stubs.idleUntil { again })
        assertEquals(14, podcast.seasons[0].episodes.size)
    }

    @Test
    fun workManagerRunsTheDownloadWorkerHousekeeping() {
        val app = RuntimeEnvironment.getApplication()
        // a fresh WorkManager for this application (OneSignal may have made one for an earlier test's)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        // Naming the current process as the default one lets WorkManager run the worker in this
        // process.
        WorkManager.initialize(app, Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build())
        // The request carries one integer input under DOWNLOAD_WORK_REQUEST, and the worker must
        // end in SUCCEEDED.
        val request = OneTimeWorkRequestBuilder<DownloadWorker>().setInputData(workDataOf("DOWNLOAD_WORK_REQUEST" to 2)).build()
        WorkManager.getInstance(app).enqueue(request)
        var info: WorkInfo? = null
        (1..200).any { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50); info = WorkManager.getInstance(app).getWorkInfoById(request.id).get(); info!!.state.isFinished }
        assertEquals(WorkInfo.State.SUCCEEDED, info!!.state)
    }
}
