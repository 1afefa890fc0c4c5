/*
 * Robolectric checks of how MainActivity2 starts. With the local API running it must build all
 * five tabs, with the main stream first in streamList. With no active network it must show
 * Downloads alone. Destroying that offline activity must leave the counts of network callbacks and
 * local broadcast receivers as they were before it started. Each test binds fresh services through
 * Host before it builds the activity.
 */
package radio.app

import android.content.Context
import android.net.ConnectivityManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs on Robolectric's simulated Android, so the activity is created without a device.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivity2StartTest {

    /**
     * Reads every tab title in order; a missing tab shows up as the text "null".
     */
    private fun tabs(activity: MainActivity2) = (0 until activity.binding.tabs.tabCount).map { "${activity.binding.tabs.getTabAt(it)?.text}" }

    @Test
    fun startBuildsTheTabsFromTheConfigWithTheMainStreamFirst() {
        // Runs the start script and resets the API's state, so earlier tests leave nothing behind.
        Stubs.start()
        Host.bindServices()
        val activity = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        // idleUntil returns false after its default 15 s, so a start that never builds five tabs
        // fails here instead of hanging.
        assertTrue(Stubs.idleUntil { activity.binding.tabs.tabCount == 5 })
        assertEquals(listOf("Live", "Podcasts", "Playlists", "Downloads", "Account"), tabs(activity))
        assertEquals(1, activity.streamList.first().main_stream)
    }

    @Test
    fun startWithoutNetworkShowsTheDownloadsTabAlone() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the app see itself offline from the start.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        Host.bindServices()
        // Reads LocalBroadcastManager's private mReceivers map by reflection to count the
        // registered receivers; this depends on that field's name.
        val receivers = LocalBroadcastManager::class.java.getDeclaredField("mReceivers").apply { isAccessible = true }
            .get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())) as Map<*, *>
        // Snapshot taken before the activity exists, to compare against after it is destroyed.
        val before = shadowOf(connectivity).networkCallbacks.size to receivers.size
        val controller = Robolectric.buildActivity(MainActivity2::class.java).setup()
        // The condition is always false, so the looper simply runs for the full 500 ms.
        Stubs.idleUntil(500) { false }
        assertEquals(listOf("Downloads"), tabs(controller.get()))
        // closed, it leaves no network callback or track receiver behind
        controller.pause().stop().destroy()
        assertEquals(before, shadowOf(connectivity).networkCallbacks.size to receivers.size)
    }
}
