/*
 * Walks the playlists tab as a user would. The test opens the tab, counts the cards, opens one
 * playlist's details and presses play, then follows the player from the preroll to the playlist
 * and reads the bar. Each UI step is followed by 500 ms of main-looper time so that fragment
 * transactions finish before views are looked up.
 */
package radio.app.cast

import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import radio.app.Host
import radio.app.MainActivity2
import radio.app.R
import radio.app.Stubs

@RunWith(RobolectricTestRunner::class)
class PlaylistsTest {

    @Test
    fun playlistsTabShowsCardsThenDetailsAndPlaysThePrerollFirst() {
        Stubs.start()
        Host.bindServices()
        val activity = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        assertTrue(Stubs.idleUntil { activity.binding.tabs.tabCount == 5 && activity.playerBarFragment.isPlayerControllerInitialized() })
        // Tab index 2 is the playlists tab that this test reads.
        activity.binding.tabs.getTabAt(2)!!.view.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val list = activity.playlistFragment.requireView()
        val left = list.findViewById<LinearLayout>(R.id.square_container_left)
        // Cards are split between a left and a right column, so the two counts are added: two
        // playlists in all.
        assertEquals(2, left.childCount + list.findViewById<LinearLayout>(R.id.square_container_right).childCount)
        left.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // The details screen is found by its transaction tag, so a renamed tag makes this lookup
        // fail on the null.
        val details = activity.supportFragmentManager.findFragmentByTag("PLAYLIST_DETAILS_FRAGMENT")!!.requireView()
        assertEquals("Focus Mix", details.findViewById<TextView>(R.id.myImageViewTextPodcastDetails_latest_audios).text)
        assertEquals("Quiet music for work", details.findViewById<TextView>(R.id.myImageViewTextSubtitlePodcastDetails_latest_audios).text)
        details.findViewById<CardView>(R.id.latest_play_button_dashboard).performClick()
        Host.deliverStartedServices()
        val player = Host.audio.player
        // The first item played is the preroll, not the playlist, and its artist field carries the
        // ad label.
        assertEquals("http://localhost:8080/files/preroll.wav", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertEquals("PUBLICITATE", player.currentMediaItem!!.mediaMetadata.artist)
        // the preroll ends, then the playlist itself plays and the bar shows its now-playing
        assertTrue((1..200).any { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(20); player.currentMediaItem?.localConfiguration?.uri.toString().endsWith("playlist-101.wav") })
        val bar = activity.playerBarFragment.binding
        // After the switch, the bar shows the playlist's name and its current track.
        assertEquals("Focus Mix" to "Soft Lines - Paper Boats", bar.playerBarRadio.text.toString() to bar.playerBarTitle.text.toString())
    }
}
