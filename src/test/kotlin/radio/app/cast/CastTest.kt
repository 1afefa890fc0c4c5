/*
 * Drives casting end to end under Robolectric. A session is opened with CastContext.startSession,
 * and the tests check what media reached the RemoteMediaClient. They then use the player bar to
 * pause, play and seek the device, and end the session to see playback return to the phone.
 * start() keeps the ActivityController in a field so that a test can later take the activity
 * through pause, stop and destroy. idle and positionUpdates advance the main looper by fixed
 * amounts of time, and positionUpdates counts the bar's seek-bar log lines to measure how often
 * the position loop runs.
 */
package radio.app.cast

import android.os.Handler
import android.os.Looper
import androidx.media3.common.Player
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import radio.app.Host
import radio.app.MainActivity2
import radio.app.MyStation
import radio.app.R
import radio.app.Stubs
import radio.app.models.PlaybackViewModel
import radio.app.models.PodcastSeason
import radio.app.playback.CastService
import radio.app.ui.components.PlayerBarFragment

@RunWith(RobolectricTestRunner::class)
class CastTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Kept so that thePlayerBarsPositionLoopEndsWithTheScreen can take the same activity through
     * pause, stop and destroy.
     */
    private lateinit var controller: ActivityController<MainActivity2>

    private fun start(): MainActivity2 {
        Stubs.start()
        Host.bindServices()
        controller = Robolectric.buildActivity(MainActivity2::class.java).setup()
        val activity = controller.get()
        // Also waits for the bar's player controller, because the tests read mediaController and
        // click bar buttons right after start().
        assertTrue(Stubs.idleUntil { activity.binding.tabs.tabCount == 5 && activity.playerBarFragment.isPlayerControllerInitialized() })
        return activity
    }

    private fun session(resumed: Boolean): RemoteMediaClient {
        val client = CastContext.startSession(app, resumed).remoteMediaClient
        // Gives the app's session listeners 100 ms of main-looper time to react before the
        // client's mediaInfo and state are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return client
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun episode() = PodcastSeason.PodcastEpisode().apply {
        // seconds_length 27 makes the seek arithmetic easy to check. At 10% of 27 s the position
        // is 2.7 s, which the later test expects the controller to report as 2000 ms.
        id = 101; title = "Episode 1"; podcast_title = "Morning Talks"; seconds_length = 27; readable_time_length = "00:27"
        audio = "http://localhost:8080/files/episode-101.wav"; poza = "http://localhost:8080/files/season-11.png"
    }

    private fun positionUpdates(ms: Long): Int {
        // Cleared first so that only lines written during this idle window are counted.
        ShadowLog.clear()
        idle(ms)
        // Each run of the bar's position update logs under this tag, so the result is the number
        // of updates during ms of main-looper time.
        return ShadowLog.getLogsForTag("AA_CRASH_updatePlayerSeekBar").size
    }


    @Test
    fun sessionTakesThePlaylistTheBarDrivesTheDeviceAndTheEndReturnsToThePhone() {
        val activity = start()
        val bar = activity.playerBarFragment.binding
        // The media route button must be enabled before a session is opened from it.
        assertTrue(activity.findViewById<android.view.View>(R.id.media_route_button).isEnabled)
        PlaybackViewModel.getInstance().play(Host.audio, playlist = MyStation.playlists.first { it.id == 102 })
        Host.deliverStartedServices()
        // the phone has loaded it (the silent file may have ended already under Robolectric)
        assertTrue(Stubs.idleUntil { activity.playerBarFragment.mediaController.playbackState >= Player.STATE_READY })
        // A new session, not a resumed one, which should receive the playlist that the phone is
        // playing.
        val device = session(false)
        val sent = device.mediaInfo!!
        assertEquals("http://localhost:8080/files/playlist-102.wav", sent.contentId)
        assertEquals("Weekend Grooves", sent.metadata!!.getString(MediaMetadata.KEY_TITLE))
        // The title is the playlist name, while the subtitle and the image come from the
        // playlist's current track.
        assertEquals("Sunday Club - Open Windows", sent.metadata!!.getString(MediaMetadata.KEY_SUBTITLE))
        assertEquals("http://localhost:8080/files/track-open-windows.png?w=800", sent.metadata!!.images[0].url.toString())
        assertTrue(device.isPlaying)
        // Once the device plays, the phone's own player must have stopped playing.
        assertFalse(Host.audio.player.isPlaying)
        // The same bar button first pauses and then resumes the device. Each click is followed by
        // 100 ms so the remote client's state can change.
        bar.playIcon.performClick()
        idle(100)
        assertFalse(device.isPlaying)
        bar.playIcon.performClick()
        idle(100)
        assertTrue(device.isPlaying)
        CastContext.endSession(app)
        idle(100)
        Host.deliverStartedServices()
        // castState is LiveData, so the 100 ms idle above is what lets NOT_CONNECTED be delivered.
        assertEquals(CastState.NOT_CONNECTED, CastService.castState.value)
        // the phone plays the playlist again (the silent file ends at once under Robolectric, so its start is checked)
        assertTrue(Host.audio.player.playWhenReady)
        // Media id 102 matches the playlist's id, which shows that the phone took up the same
        // playlist again.
        assertEquals("102", Host.audio.player.currentMediaItem!!.mediaId)
        assertFalse(device.isPlaying)
    }

    @Test
    fun episodeShowsTheDeviceProgressAndSeeksItAndVideoGoesAsVideoOnAResumedSession() {
        val activity = start()
        val bar = activity.playerBarFragment.binding
        PlaybackViewModel.getInstance().play(Host.audio, episode = episode())
        Host.deliverStartedServices()
        // paused on the phone and moved to 10% (2 s of 27), the device starts there
        PlaybackViewModel.getInstance().pause(Host.audio)
        val controller = activity.playerBarFragment.mediaController
        assertTrue(Stubs.idleUntil { controller.playbackState == Player.STATE_READY })
        // Calls the seek bar's listener directly with fromUser true, as if dragged to progress 10.
        // On the 27 s episode that is 10%, which the controller must report as 2000 ms.
        shadowOf(bar.playerScreenProgressSeekbar).onSeekBarChangeListener.onProgressChanged(bar.playerScreenProgressSeekbar, 10, true)
        assertTrue(Stubs.idleUntil { controller.currentPosition == 2000L })
        val device = session(false)
        assertEquals("Morning Talks", device.mediaInfo!!.metadata!!.getString(MediaMetadata.KEY_TITLE))
        assertEquals("Episode 1", device.mediaInfo!!.metadata!!.getString(MediaMetadata.KEY_SUBTITLE))
        // 5.1 s of device time from the 2 s start gives about 7.1 s, shown as 00:07 in both the
        // full-screen label and the bar label.
        idle(5100)
        assertEquals("00:07 / 00:27", bar.playerScreenProgressTime.text.toString())
        assertEquals("00:07 / 00:27", bar.playerBarEmisiune.text.toString())
        // however many progress reports came, one 200 ms loop updates the bar (five a second, and one a report)
        assertTrue(positionUpdates(1000) <= 7)
        // From about 7 s, the backward button must bring the device to exactly 0, so the jump
        // stops at the start.
        bar.playerScreenBackwardButton.performClick()
        idle(100)
        assertEquals(0L, device.approximateStreamPosition)
        // The first session is ended before the video case so that the next session(true) starts
        // with nothing connected.
        CastContext.endSession(app)
        idle(100)
        // a video stream goes to a session that outlived an app restart, as video
        PlaybackViewModel.getInstance().play(Host.audio, stream = activity.getStreamById(3))
        Host.deliverStartedServices()
        val video = session(true).mediaInfo!!
        // Comparing a pair reports both the type and the title in a single failure message.
        assertEquals("video/mp4" to "Loopback TV", video.contentType to video.metadata!!.getString(MediaMetadata.KEY_TITLE))
        CastContext.endSession(app)
        idle(100) // CastService's static LiveData must deliver, or it stays CONNECTED for the next test
    }

    @Test
    fun thePlayerBarsPositionLoopEndsWithTheScreen() {
        val activity = start()
        PlaybackViewModel.getInstance().play(Host.audio, episode = episode())
        Host.deliverStartedServices()
        // With an episode playing, at least four updates in one second shows that the loop is
        // running before the screen closes.
        assertTrue(positionUpdates(1000) >= 4)
        // seekBarHandler is a private field, so reflection fetches it to check its queue once the
        // activity is destroyed.
        val loop = PlayerBarFragment::class.java.getDeclaredField("seekBarHandler").apply { isAccessible = true }.get(activity.playerBarFragment) as Handler
        controller.pause().stop().destroy()
        // A full second of idling lets any callback that was still scheduled run and repost itself
        // if the loop had not stopped.
        idle(1000)
        // hasMessagesOrCallbacks is not public on Handler, so it is called through reflection.
        // false means nothing is left queued on the loop's handler.
        assertFalse(Handler::class.java.getMethod("hasMessagesOrCallbacks").invoke(loop) as Boolean)
    }
}
