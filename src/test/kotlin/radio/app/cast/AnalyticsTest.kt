/*
 * Checks that user actions and analytics API calls reach their destinations. A Robolectric shadow
 * takes the place of FirebaseAnalytics.logEvent and adds each logged event name to a shared list.
 * The tests drive MainActivity2's apiRequest and compare that list, or the server state that
 * Stubs.post returns, with the expected values. Each test first starts Stubs, binds Host's
 * services and waits for the five tabs, so the app is running before any call is made.
 */
package radio.app.cast

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import radio.app.Host
import radio.app.MainActivity2
import radio.app.Stubs
import radio.app.helpers.PreferencesHelper
import radio.app.models.PodcastSeason
import radio.app.ui.components.CardRadioPlayFlat

/** Records the events the app logs (Firebase Analytics has no google_app_id here, so it logs nothing itself). */
@Implements(FirebaseAnalytics::class)
class RecordingAnalytics {
    /**
     * Only the event name is kept and params are dropped, so the assertions can check names and
     * their order but never parameters.
     */
    @Implementation fun logEvent(name: String, params: Bundle?) { events += name }
    /**
     * The list lives in the companion, so all shadow instances share it and it outlives a single
     * test in the same process. Any test that counts events must clear it first.
     */
    companion object { val events = mutableListOf<String>() }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingAnalytics::class])
class AnalyticsTest {

    private fun start(): MainActivity2 {
        Stubs.start()
        Host.bindServices()
        val activity = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        // idleUntil's result is asserted, so a tab strip that never reaches five tabs fails the
        // test here rather than later on an empty screen.
        assertTrue(Stubs.idleUntil { activity.binding.tabs.tabCount == 5 })
        return activity
    }

    @Test
    fun loginFollowUnfollowLogoutAndDeleteLogTheirEvents() {
        val activity = start()
        val api = activity.apiRequest
        // Startup can log its own events, so the list is cleared only after start(). The counts
        // below then cover just what this test triggers.
        RecordingAnalytics.events.clear()
        api.login("listener@example.com", "loopback123")
        assertTrue(Stubs.idleUntil { PreferencesHelper.isLoggedIn(activity) })
        api.followPodcast(activity.playerBarFragment, 1)
        // Three entries are login plus the two subscribe_podcast entries that the final list
        // expects. Each later step adds exactly one, which gives 4 and then 5.
        assertTrue(Stubs.idleUntil { RecordingAnalytics.events.size == 3 })
        api.unFollowPodcast(activity.playerBarFragment, 1)
        assertTrue(Stubs.idleUntil { RecordingAnalytics.events.size == 4 })
        api.logout()
        assertTrue(Stubs.idleUntil { RecordingAnalytics.events.size == 5 })
        val episode = PodcastSeason.PodcastEpisode().apply { uuid = "e1"; localPath = "/nowhere.mp3"; publish_date = "2024-01-01 10:00:00" }
        // The episode goes into downloadHistory first so that removeEpisodeFromDownloadHistory has
        // an entry to remove. No wait follows that call, so delete_podcast must already be logged
        // when the next line reads the list.
        activity.downloadHistory.add(episode)
        activity.removeEpisodeFromDownloadHistory(episode, CardRadioPlayFlat(activity, episode, activity, activity))
        assertEquals(listOf("login", "subscribe_podcast", "subscribe_podcast", "unsubscribe_podcast", "logout", "delete_podcast"), RecordingAnalytics.events)
    }

    @Test
    fun analyticsCallsReachTheServerAndKeepTheSessionId() {
        val activity = start()
        activity.apiRequest.analyticsInit(101)
        // The session id is read from preferences, and an empty string means analyticsInit has not
        // yet stored the server's answer.
        assertTrue(Stubs.idleUntil { PreferencesHelper.getAnalyticsSessionID(activity) != "" })
        val session = PreferencesHelper.getAnalyticsSessionID(activity)
        activity.apiRequest.analyticsUpdate(101, 42, session)
        activity.apiRequest.analyticsNewStreamPlay(2)
        lateinit var state: JSONObject
        // Each poll reads the server's state again through Stubs.post and keeps it in state.
        // Polling stops once stream 2 has a play count, and the assertions below use that last
        // snapshot.
        assertTrue(Stubs.idleUntil { state = JSONObject(Stubs.post("_stub/state")); state.getJSONObject("stream_plays").has("2") })
        val kept = state.getJSONObject("sessions").getJSONObject(session)
        // The session stored under analyticsInit's id must hold episode 101, the 42 seconds sent
        // by analyticsUpdate and a count of exactly one update.
        assertEquals(listOf(101, 42, 1), listOf(kept.getInt("episode_id"), kept.getInt("seconds"), kept.getInt("updates")))
        assertEquals(1, state.getJSONObject("stream_plays").getInt("2"))
    }
}
