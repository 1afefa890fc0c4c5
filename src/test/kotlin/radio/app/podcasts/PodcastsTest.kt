/*
 * Exercises the podcast features of MainActivity2 under Robolectric at a fixed screen size. It
 * covers stars after login, opening a podcast from a notification, paging and season switching in
 * the detail, preroll playback, and the download lifecycle from request through offline play to
 * deletion. Every test begins with start(), which waits for five tabs, and most then reach a
 * PodcastDetailFragment through openPodcast and detail. Views are found by tag and id and
 * fragments by their manager tags. State is checked against the player held by Host, the
 * DownloadManager shadow and the server's _stub/state JSON. completeDownloads plays the system's
 * part for pending downloads, so any check on downloaded files must come after it.
 */
package radio.app.podcasts

import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import com.google.android.material.tabs.TabLayout
import com.onesignal.OneSignal
import com.onesignal.notifications.internal.lifecycle.INotificationLifecycleService
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import radio.app.Host
import radio.app.MainActivity2
import radio.app.R
import radio.app.Stubs
import radio.app.helpers.PreferencesHelper
import radio.app.models.PodcastSeason
import radio.app.ui.components.CardRadioPlayFlat
import radio.app.ui.main.PodcastDetailFragment
import radio.app.ui.main.PodcastLatestAudiosFragment
import java.io.File
import java.net.URL

/**
 * The qualifiers fix a 411 by 891 dp screen, so layout and scroll results do not depend on the
 * default device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PodcastsTest {

    /**
     * Order matters: Stubs.start and Host.bindServices run before the activity is built. The
     * controller is returned only once the tab bar has five tabs, which the tests index into by
     * position.
     */
    private fun start(): ActivityController<MainActivity2> {
        Stubs.start()
        Host.bindServices()
        val controller = Robolectric.buildActivity(MainActivity2::class.java).setup()
        assertTrue(Stubs.idleUntil { controller.get().binding.tabs.tabCount == 5 })
        return controller
    }

    /**
     * Collects cards from both square columns, left first and each in child order. The list is
     * rebuilt on every call, so it reflects the current layout.
     */
    private fun squareCards(activity: MainActivity2) = listOf(R.id.square_container_left, R.id.square_container_right)
        .flatMap { id -> activity.findViewById<ViewGroup>(id).let { g -> (0 until g.childCount).map { g.getChildAt(it) } } }

    /**
     * Returns the tags of the cards whose star is visible, such as square_card_view_2, as a set so
     * column order does not matter.
     */
    private fun starred(activity: MainActivity2) = squareCards(activity)
        .filter { it.findViewById<View>(R.id.podcast_star).visibility == View.VISIBLE }.map { it.tag }.toSet()

    /** Taps the podcast card with this id on the podcasts tab and waits for its first episodes. */
    private fun openPodcast(activity: MainActivity2, id: Int): PodcastDetailFragment {
        // Selecting the tab starts the load. The card is matched by its tag, so first throws if no
        // card carries that id.
        activity.binding.tabs.getTabAt(1)!!.select()
        assertTrue(Stubs.idleUntil { squareCards(activity).isNotEmpty() })
        squareCards(activity).first { it.tag == "square_card_view_$id" }.performClick()
        return detail(activity)
    }

    private fun detail(activity: MainActivity2): PodcastDetailFragment {
        // The fragment is looked up by tag on every poll, since it may not exist yet when polling
        // begins.
        val find = { activity.supportFragmentManager.findFragmentByTag("PODCAST_DETAILS_FRAGMENT_TAB2") as PodcastDetailFragment? }
        // A missing fragment or empty list counts as zero, so the wait lasts until the first page
        // of episodes is in.
        assertTrue(Stubs.idleUntil { (find()?.listOfCards?.size ?: 0) > 0 })
        // This condition never holds and the result is discarded; the call is there for the extra
        // wait, so that work queued after the first page settles before the fragment is returned.
        Stubs.idleUntil(500) { false }
        return find()!!
    }

    private fun titles(cards: List<CardRadioPlayFlat>) = cards.map { it.findViewById<TextView>(R.id.flat_card_text_title).text.toString() }

    /**
     * This is Robolectric's shadow of the application's DownloadManager, which records requests by
     * id instead of fetching anything.
     */
    private fun downloadManager() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

    /** Does what the system's DownloadManager does for each pending request: fetches the file and broadcasts its completion. */
    private fun completeDownloads() {
        val app = RuntimeEnvironment.getApplication()
        // A fixed id range from 0 to 30 is scanned. Ids with no request are skipped and finished
        // ones are left alone, so a second call completes only the newer requests.
        for (id in 0L..30L) {
            val request = shadowOf(downloadManager().getRequest(id) ?: continue)
            if (request.status == DownloadManager.STATUS_SUCCESSFUL) continue
            // The file is fetched from the request's own URI and written to its destination path,
            // so the app later finds real bytes where it asked for them.
            File(request.destination.path!!).writeBytes(URL(request.uri.toString()).readBytes())
            request.status = DownloadManager.STATUS_SUCCESSFUL
            // The broadcast is sent only after the file is written and the status set, so a
            // receiver reacting to it finds both already in place.
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        }
        Stubs.idleUntil(500) { false }
    }

    /**
     * Waits for the dialog, presses its positive button, then waits for the confirmed action. It
     * acts on the latest dialog, so it must follow the tap that opens one.
     */
    private fun confirm() {
        Stubs.idleUntil(200) { false }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Stubs.idleUntil(300) { false }
    }

    /**
     * Gives the resource id the action icon's drawable was created from, read through the shadow,
     * so the icon can be compared with R.drawable ids.
     */
    private fun actionIcon(card: View) = shadowOf(card.findViewById<ImageView>(R.id.flat_card_action_icon).drawable).createdFromResId

    /**
     * Keeps only .wav names in the app's external podcasts directory, so other files there do not
     * affect the set comparisons.
     */
    private fun podcastFiles(activity: MainActivity2) = activity.getExternalFilesDir(Environment.DIRECTORY_PODCASTS)!!.list()!!.filter { it.endsWith(".wav") }.toSet()

    @Test
    fun theStarsFollowTheServersStateAfterLoginAndAFollowFromTheDetail() {
        val activity = start().get()
        activity.apiRequest.login("listener@example.com", "loopback123")
        // The wait ends once a non-empty access token is stored, which is the sign that the login
        // has been answered.
        assertTrue(Stubs.idleUntil { PreferencesHelper.getAccessToken(activity) != "" })
        activity.binding.tabs.getTabAt(1)!!.select()
        // Before any tap only podcast 2 is starred, so the stars reflect what the server reports
        // for this user.
        assertTrue(Stubs.idleUntil { starred(activity) == setOf("square_card_view_2") })
        val detail = openPodcast(activity, 1)
        // Tapping the detail's spinner element follows podcast 1. Afterwards both 1 and 2 must be
        // starred in the list.
        detail.binding.spinnerElement.performClick()
        assertTrue(Stubs.idleUntil { starred(activity) == setOf("square_card_view_1", "square_card_view_2") })
        // The server's own state is read directly to show that the follow was sent, not only
        // drawn.
        assertTrue(URL(Stubs.API + "_stub/state").readText().contains("\"following\": [1, 2]"))
        // Checking the filter narrows the square cards to the two followed podcasts.
        activity.findViewById<android.widget.CompoundButton>(R.id.filter_podcasts).isChecked = true
        assertEquals(2, squareCards(activity).size)
    }

    @Test
    fun aNotificationClickOpensThePodcastsTabAndItsPodcast() {
        val controller = start()
        val activity = controller.get()
        activity.binding.tabs.getTabAt(1)!!.select()
        assertTrue(Stubs.idleUntil { squareCards(activity).isNotEmpty() })
        // The test leaves the podcasts tab after its cards have loaded, then pauses the activity.
        // The notification must therefore bring back both the tab and the detail.
        activity.binding.tabs.getTabAt(0)!!.select()
        controller.pause()
        // podcast_id 2 is the podcast the open must lead to. The custom object is nested in the
        // notification as a string.
        val custom = JSONObject().put("i", "n-1").put("a", JSONObject().put("podcast_id", 2))
        val service = OneSignal.services.getService(INotificationLifecycleService::class.java)
        // The call runs inside runBlocking, so the test waits for it to return before the activity
        // resumes.
        runBlocking { service.notificationOpened(activity, JSONArray().put(JSONObject().put("alert", "New episode").put("custom", custom.toString()))) }
        Stubs.idleUntil(300) { false }
        // The checks come after resume, so they cover an open that arrived while the activity was
        // paused.
        controller.resume()
        assertEquals(1, activity.binding.tabs.selectedTabPosition)
        // Podcast 2's title on the detail confirms that the id from the payload was used.
        assertEquals("Night Jazz Stories", detail(activity).podcast.title)
    }

    @Test
    fun theDetailPagesOnScrollChangesSeasonFromItsFirstPageAndPlaysAnEpisode() {
        val activity = start().get()
        val detail = openPodcast(activity, 1)
        // The first page holds ten episodes, newest first: 14 down to 5.
        assertEquals((14 downTo 5).map { "Episode $it" }, titles(detail.listOfCards))
        // Scrolling far past the end asks for the next page. A size of 14 means the remaining four
        // episodes were appended.
        detail.requireView().findViewById<ScrollView>(R.id.fragment_podcast_detail_scroll).scrollTo(0, 100000)
        assertTrue(Stubs.idleUntil { detail.listOfCards.size == 14 })
        val spinner = detail.binding.podcastsFilterSelectContainer as Spinner
        // The spinner starts on the detail's current season.
        assertEquals(detail.currentSeason!!.title, (spinner.selectedItem as PodcastSeason).title)
        assertEquals("Season 1", (spinner.adapter.getItem(2) as PodcastSeason).title)
        // Index 2 is Season 1, as asserted above. Choosing it replaces the list with that season's
        // four episodes and puts paging back at page 1.
        spinner.setSelection(2)
        assertTrue(Stubs.idleUntil { detail.listOfCards.size == 4 })
        assertEquals((4 downTo 1).map { "Episode $it" }, titles(detail.listOfCards))
        assertEquals(1, detail.currentPage)
        // The player bar's controller must be ready before a play tap can reach the player.
        assertTrue(activity.playerBarFragment.isPlayerControllerInitialized())
        detail.listOfCards[0].findViewById<View>(R.id.flat_card_play_icon).performClick()
        Stubs.idleUntil(300) { false }
        // Card 0 is now Episode 4 of Season 1, which plays as media id 124.
        assertEquals("124", Host.audio.player.currentMediaItem?.mediaId)
    }

    @Test
    fun aDetailOpenedWithoutAColorShowsItsEpisodesAndOneWithoutItsPodcastOpens() {
        val activity = start().get()
        val podcast = openPodcast(activity, 1).podcast
        // Swaps the detail in place under the same tag. The transaction is committed now, so
        // detail() can find the new fragment at once.
        fun open(fragment: PodcastDetailFragment) = activity.supportFragmentManager.beginTransaction()
            .remove(activity.supportFragmentManager.findFragmentByTag("PODCAST_DETAILS_FRAGMENT_TAB2")!!)
            .add(R.id.fragment_tab2, fragment, "PODCAST_DETAILS_FRAGMENT_TAB2").commitNow()
        // The same podcast with every other argument null still loads its episodes, newest first.
        open(PodcastDetailFragment.newInstance(podcast, null, null, null, null, false))
        assertEquals("Episode 14", titles(detail(activity).listOfCards).first())
        // With no podcast at all, the test only requires that the fragment reaches the resumed
        // state.
        val bare = PodcastDetailFragment.newInstance(null, null, null, null, null, false)
        open(bare)
        Stubs.idleUntil(1000) { false }
        assertTrue(bare.isResumed)
    }

    @Test
    fun anEpisodeWithAPrerollTappedWhileAnotherPlaysPlaysItsPrerollThenTheEpisode() {
        val activity = start().get()
        val detail = openPodcast(activity, 1)
        // All 14 cards must load, so that index 13, Episode 1, exists.
        detail.requireView().findViewById<ScrollView>(R.id.fragment_podcast_detail_scroll).scrollTo(0, 100000)
        assertTrue(Stubs.idleUntil { detail.listOfCards.size == 14 })
        // Card 0 is Episode 14, started first.
        detail.listOfCards[0].findViewById<View>(R.id.flat_card_play_icon).performClick()
        val player = Host.audio.player
        val played = mutableListOf<String>()
        // The tapped flag makes the listener act once, on the first start of playback.
        var tapped = false
        // Episode 1 is tapped while Episode 14 plays (a silent stand-in file soon ends under test)
        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (!isPlaying || tapped) return
                tapped = true
                // The tap is posted at the front of the main queue, so it runs ahead of other
                // queued work while Episode 14 still counts as playing.
                Handler(Looper.getMainLooper()).postAtFrontOfQueue { detail.listOfCards[13].findViewById<View>(R.id.flat_card_play_icon).performClick() }
            }

            override fun onMediaItemTransition(item: MediaItem?, reason: Int) {
                // Records each file name once even when the same file is reported again, so the
                // list reads as a play order.
                item?.localConfiguration?.uri?.lastPathSegment?.let { if (it != played.lastOrNull()) played += it }
            }
        })
        // The last two entries must be the preroll and then episode-101, which is Episode 1's
        // file.
        assertTrue(Stubs.idleUntil { played.takeLast(2) == listOf("preroll.wav", "episode-101.wav") })
    }

    @Test
    fun downloadsFromACardAndTheEpisodePageAreRecordedListedPlayedOfflineAndDeleted() {
        val activity = start().get()
        var detail = openPodcast(activity, 1)
        val card = detail.listOfCards[0]
        // A tap on the card's loading area requests a download.
        card.findViewById<View>(R.id.loading_container).performClick()
        // Nothing is recorded while the request is only pending; the history gains the episode
        // after completeDownloads.
        assertFalse(activity.existInDownloadHistory(card.episode))
        completeDownloads()
        assertTrue(activity.existInDownloadHistory(card.episode))
        // The finished card switches to the downloaded icon and keeps it visible.
        assertEquals(R.drawable.soundis_downloaded_icon, actionIcon(card))
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.flat_card_action_icon).visibility)
        // a detail opened once more leaves the tabs with the same listeners for its downloaded cards
        val tabListeners = { (TabLayout::class.java.getDeclaredField("selectedListeners").apply { isAccessible = true }.get(activity.binding.tabs) as List<*>).size }
        val reopen = { activity.onBackPressed(); Stubs.idleUntil(300) { false }; detail = openPodcast(activity, 1); tabListeners() }
        // Two reopenings are compared with each other rather than with a fixed number, so
        // listeners the tabs hold anyway do not matter.
        assertEquals(reopen(), reopen())
        // the episode page: one tap, one audio download
        detail.listOfCards[1].findViewById<View>(R.id.card_radio_play_container).performClick()
        val find = { activity.supportFragmentManager.findFragmentByTag("PODCAST_LATEST_AUDIO_FRAGMENT") as PodcastLatestAudiosFragment? }
        assertTrue(Stubs.idleUntil { (find()?.listOfCards?.size ?: 0) > 0 })
        val page = find()!!
        page.requireView().findViewById<View>(R.id.latest_play_button_dashboard).performClick()
        Stubs.idleUntil(300) { false }
        // The page's play button starts its own episode, media id 113.
        assertEquals("113", Host.audio.player.currentMediaItem?.mediaId)
        val before = downloadManager().requestCount
        page.requireView().findViewById<View>(R.id.latest_podcast_download).performClick()
        // requestCount is compared with its value from before the tap, so earlier requests do not
        // count.
        assertEquals(before + 2, downloadManager().requestCount)
        // Card 4 of this page ends up in the history as episode_109.
        val latest = page.listOfCards[4]
        latest.findViewById<View>(R.id.loading_container).performClick()
        completeDownloads()
        // deleted before the downloads tab was shown, then downloaded again
        latest.findViewById<View>(R.id.loading_container).performClick()
        // Confirming removes the download from the history before the downloads tab has ever been
        // built.
        confirm()
        assertFalse(activity.existInDownloadHistory(latest.episode))
        latest.findViewById<View>(R.id.loading_container).performClick()
        completeDownloads()
        // History ids carry an episode_ prefix and the files add .wav, one per episode: 114 from
        // the card, 113 from the page, and 109, downloaded twice.
        assertEquals(setOf("episode_114", "episode_113", "episode_109"), activity.downloadHistory.map { it.uuid }.toSet())
        assertEquals(setOf("episode_114.wav", "episode_113.wav", "episode_109.wav"), podcastFiles(activity))
        // the downloads tab
        activity.binding.tabs.getTabAt(3)!!.select()
        Stubs.idleUntil(500) { false }
        val list = activity.findViewById<ViewGroup>(R.id.download_screen_container)
        // The downloads tab lists its cards in history order.
        assertEquals(listOf("Episode 14", "Episode 13", "Episode 9"), titles((0 until list.childCount).map { list.getChildAt(it) as CardRadioPlayFlat }))
        // The first card shows only its own size, while the header shows the total size and
        // running time of all three.
        assertEquals("0.4 MB", list.getChildAt(0).findViewById<TextView>(R.id.flat_card_cool_stuff).text.toString())
        assertEquals("1.3 MB, 2 min", activity.findViewById<TextView>(R.id.text_total_size).text.toString())
        list.getChildAt(0).findViewById<View>(R.id.loading_container).performClick()
        // Confirming the delete removes both the card and its file, which leaves 113 and 109.
        confirm()
        assertEquals(2, list.childCount)
        assertEquals(setOf("episode_113.wav", "episode_109.wav"), podcastFiles(activity))
        // offline start: the downloads tab alone, playing from the file
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the next activity starts offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // Services are bound again before the new activity is built, as start() does.
        Host.bindServices()
        val offline = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        Stubs.idleUntil(1000) { false }
        // Offline, the activity builds a single tab, the downloads list.
        assertEquals(1, offline.binding.tabs.tabCount)
        val offlineList = offline.findViewById<ViewGroup>(R.id.download_screen_container)
        assertEquals(2, offlineList.childCount)
        offlineList.getChildAt(0).findViewById<View>(R.id.flat_card_play_icon).performClick()
        Stubs.idleUntil(300) { false }
        // Playback uses the first download's stored local path as its URI.
        assertEquals(offline.downloadHistory[0].localPath, Host.audio.player.currentMediaItem?.localConfiguration?.uri.toString())
        // delete all
        offline.findViewById<View>(R.id.text_action).performClick()
        confirm()
        assertEquals(0, offlineList.childCount)
        assertEquals(0, PreferencesHelper.getDownloadHistory(offline).size)
        assertEquals(emptySet<String>(), podcastFiles(offline))
    }
}
