/*
 * Drives the app's media library service through a media3 MediaBrowser connected by a
 * SessionToken, the way an outside controller would. The test first walks the browse tree from the
 * root down to podcast episodes. It then sets items by media id alone and checks what the player
 * held by Host actually loads. Both await and children wrap each asynchronous browser call in
 * Stubs.idleUntil, so the main looper runs until a future completes or a successful result
 * arrives. The last step empties the player's queue and calls play again, and the last episode
 * must come back.
 */
package radio.app.live

import android.content.ComponentName
import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaBrowser
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import radio.app.Host
import radio.app.Stubs
import radio.app.playback.AudioLibraryService

/** The media library service as a controller (a car screen, the system's media controls) browses and plays it. */
@RunWith(RobolectricTestRunner::class)
class MediaLibraryTest {
    /**
     * Asserts on idleUntil's result, so a future that never finishes fails the test here. get() is
     * reached only once isDone holds, so it does not block.
     */
    private fun <T> await(future: ListenableFuture<T>): T { assertTrue(Stubs.idleUntil { future.isDone }); return future.get() }

    /** The folders answer "loading" (an error) until the service's load arrives, then the items. */
    private fun children(browser: MediaBrowser, id: String): List<MediaItem> {
        var items: List<MediaItem>? = null
        // Each poll sends a fresh getChildren request for page 0 with size 100. A non-success code
        // leaves items null and the poll goes on, so the first successful page is the one
        // returned.
        assertTrue(id, Stubs.idleUntil { await(browser.getChildren(id, 0, 100, null)).let { if (it.resultCode == LibraryResult.RESULT_SUCCESS) items = it.value; items != null } })
        // The assertion above passes only once items has been set, so the unwrap follows from it.
        return items!!
    }

    /**
     * Calling toString on a null Uri gives "null", so the endsWith checks simply fail until an
     * item with a URI is loaded.
     */
    private fun uri() = Host.audio.player.currentMediaItem?.localConfiguration?.uri.toString()

    @Test
    fun browsingTheFoldersAndPlayingFromAControllerThenResumingIt() {
        Stubs.start()
        Host.bindServices()
        val app = RuntimeEnvironment.getApplication()
        val browser = await(MediaBrowser.Builder(app, SessionToken(app, ComponentName(app, AudioLibraryService::class.java))).buildAsync())
        assertEquals("__ROOT__", await(browser.getLibraryRoot(null)).value!!.mediaId)
        assertEquals(listOf("Live", "Podcasts", "Playlists"), children(browser, "__ROOT__").map { "${it.mediaMetadata.title}" })
        assertEquals(listOf("stream_1", "stream_2", "stream_3"), children(browser, "live_radio").map { it.mediaId })
        assertTrue(children(browser, "playlists").all { it.mediaId.startsWith("playlist_") && it.mediaMetadata.isPlayable == true })
        val podcast = children(browser, "podcasts").first()
        val season = children(browser, podcast.mediaId).first()
        val episodes = children(browser, season.mediaId)
        assertTrue(episodes.isNotEmpty() && episodes.all { it.mediaId.startsWith("episode_") })

        // Only a media id is sent, so the player ending up with a file URL and the station's title
        // shows the service resolved the id to a full item.
        browser.setMediaItem(MediaItem.Builder().setMediaId("stream_2").build())
        browser.prepare()
        browser.play()
        assertTrue(Stubs.idleUntil { uri().endsWith("/files/live-2.wav") && Host.audio.player.playWhenReady })
        assertEquals("Loopback Classic", "${Host.audio.player.mediaMetadata.title}")

        browser.setMediaItem(MediaItem.Builder().setMediaId(episodes.first().mediaId).build())
        browser.play()
        // The player's item id is the browse id without its prefix, so episode_101 would play as
        // 101.
        assertTrue(Stubs.idleUntil { Host.audio.player.currentMediaItem?.mediaId == episodes.first().mediaId.removePrefix("episode_") })
        Host.deliverStartedServices()

        // With the queue emptied, play from the controller must bring back the last-played
        // episode, checked by the file name built from the same stripped id.
        Host.audio.player.clearMediaItems()
        browser.play()
        assertTrue(Stubs.idleUntil { uri().endsWith("/files/episode-${episodes.first().mediaId.removePrefix("episode_")}.wav") && Host.audio.player.playWhenReady })
        browser.release()
    }
}
