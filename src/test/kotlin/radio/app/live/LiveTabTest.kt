/*
 * Drives MainActivity2's first tab on a fixed 411 by 891 dp screen. The tests read page texts,
 * turn pages by pager, carousel tap and a synthetic swipe, and open the show list, a custom box
 * and the all-streams screen. They also play streams, post now-playing events through Stubs and
 * rotate with a video playing. Helpers read the screen, not internals: texts() joins every shown
 * TextView under a view, each followed by a bar, and find() collects views of one type. page()
 * picks the resumed RadioScreenTab1Fragment, and bar() renders the player bar as radio and title
 * only while its card is shown. Stubs.idleUntil with a predicate that stays false serves as a
 * timed idle.
 */
package radio.app.live

import android.content.res.Configuration
import android.util.DisplayMetrics
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.media3.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import radio.app.Host
import radio.app.MainActivity2
import radio.app.R
import radio.app.Stubs
import radio.app.helpers.PreferencesHelper
import radio.app.models.Stream
import radio.app.ui.main.PodcastDetailFragment
import radio.app.ui.components.BigWebView
import radio.app.ui.components.RadioScreenTab1Fragment
import radio.app.ui.components.ShowMore
import radio.app.ui.components.StreamCard
import java.time.Duration

/** The live tab as a user meets it, against the stand-ins: pages, carousel, sections, playing, now-playing, video. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LiveTabTest {
    /**
     * Kept so that tests can rotate the activity and take it through pause, stop and destroy.
     */
    private lateinit var controller: ActivityController<MainActivity2>

    private fun start(): MainActivity2 {
        Stubs.start()
        // Posted before the activity is built, so the app starts with no shout in progress.
        Stubs.post("_stub/shout/end")
        Host.bindServices()
        controller = Robolectric.buildActivity(MainActivity2::class.java).setup()
        val a = controller.get()
        assertTrue(Stubs.idleUntil { a.binding.tabs.tabCount == 5 && a.playerBarFragment.isPlayerControllerInitialized() })
        return a
    }

    /**
     * The pager can keep neighbouring pages created, so only the resumed fragment counts as the
     * page on screen.
     */
    private fun page(a: MainActivity2) = a.fragmentTab1Fragment.childFragmentManager.fragments.filterIsInstance<RadioScreenTab1Fragment>().first { it.isResumed }

    /**
     * A hidden view and everything under it contribute nothing. A TextView with text gives its
     * trimmed text plus a bar, so a header with one label reads as that label followed by a bar.
     */
    private fun texts(view: View): String = when {
        !view.isShown -> ""
        view is ViewGroup -> (0 until view.childCount).joinToString("") { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> view.text.toString().trim() + "|"
        else -> ""
    }

    /**
     * Depth-first, and the search stops at a match, so a view of the type nested inside another
     * matching view is not listed.
     */
    private fun <T : View> find(v: View, type: Class<T>): List<T> =
        if (type.isInstance(v)) listOf(type.cast(v)!!) else if (v is ViewGroup) (0 until v.childCount).flatMap { find(v.getChildAt(it), type) } else listOf()

    private fun header(a: MainActivity2) = texts(a.fragmentTab1Fragment._binding!!.headerContainer)

    /**
     * The result is empty while the bar card is hidden, so comparing it with a full string also
     * requires the bar to be visible.
     */
    private fun bar(a: MainActivity2) = a.playerBarFragment.binding.let { if (it.playerBarCard.isShown) "${it.playerBarRadio.text}|${it.playerBarTitle.text}|" else "" }

    private fun turnPages(a: MainActivity2, count: Int) {
        val pager = a.fragmentTab1Fragment._binding!!.radioScreenTabViewer
        // Without smooth scrolling the pager jumps straight to the page, and 300 ms of idling lets
        // the new page resume before page() looks for it.
        pager.setCurrentItem(pager.currentItem + count, false)
        Stubs.idleUntil(300) { false }
    }

    /** Sends a now-playing event again until the app's event client has subscribed and [shown] holds. */
    private fun sendNowPlaying(event: String, shown: () -> Boolean) = Stubs.idleUntil {
        Stubs.post("_stub/now-playing", event)
        Stubs.idleUntil(1000, shown)
    }

    private fun tapPlay(a: MainActivity2) {
        // Presses play on the resumed page's live card, then delivers the service starts and idles
        // 500 ms before the caller asserts.
        page(a).liveCard.findViewById<CardView>(R.id.play_button_dashboard).performClick()
        Host.deliverStartedServices()
        Stubs.idleUntil(500) { false }
    }


    @Test
    fun liveTabShowsTheMainStreamWithItsSectionsAndABubbleTapBringsTheNextStream() {
        val a = start()
        // The header holds only the current stream's name.
        assertEquals("Loopback FM|", header(a))
        val shown = texts(page(a).requireView())
        // Each label is its own assertion, with the label as the message, so a failure names the
        // missing text.
        listOf("The Quiet Keys - Blue Hour", "LIVE NOW", "TODAY ON LOOPBACK FM", "Top 20 this week", "Listener club", "Catch-up radio", "SHOW MORE",
            "Focus Mix", "RECOMMENDED PODCASTS", "News", "Tickets", "Let's connect").forEach { assertTrue(it, shown.contains(it)) }
        val pager = a.fragmentTab1Fragment._binding!!.radioScreenTabViewer
        val carousel = a.fragmentTab1Fragment._binding!!.carouselViewPager
        val before = pager.currentItem
        (0 until carousel.childCount).map { carousel.getChildAt(it) }.first { it.findViewById<View>(R.id.card_parent).tag == carousel.currentItem + 3 }.performClick()
        Stubs.idleUntil(1000) { false }
        assertEquals(before + 1, pager.currentItem)
        assertEquals("Loopback Classic|", header(a))
        assertTrue(texts(page(a).requireView()).contains("String Quartet No. 4 - Allegro"))
    }

    @Test
    fun showMoreListsTheStreamsShowsAndAShowOpensItsPodcastDetail() {
        val a = start()
        find(page(a).requireView(), ShowMore::class.java).first().performClick()
        // The lookup runs again on each poll, because the fragment's view exists only once its
        // transaction has run.
        val list = { a.supportFragmentManager.findFragmentByTag("CATCHUP_RADIO_LIST_FRAGMENT")?.view }
        // Elvis binds tighter than >, so a list that is not there yet counts as 0 cards.
        assertTrue(Stubs.idleUntil { list()?.findViewById<ViewGroup>(R.id.square_container_left)?.childCount ?: 0 > 0 })
        val first = list()!!.findViewById<ViewGroup>(R.id.square_container_left).getChildAt(0)
        val title = first.findViewById<TextView>(R.id.myImageViewText).text.toString()
        first.performClick()
        val detail = { a.supportFragmentManager.findFragmentByTag("PODCAST_EMISIUNE_DETAILS_FRAGMENT")?.view }
        assertTrue(Stubs.idleUntil { detail()?.let { texts(it).contains(title) } == true })
        // the show's episodes are the stream's catch-up, on the first page and the next
        val fragment = a.supportFragmentManager.findFragmentByTag("PODCAST_EMISIUNE_DETAILS_FRAGMENT") as PodcastDetailFragment
        // Every card's uuid must be built from its episode id and stream 1, with stream_id 1,
        // which shows the show's episodes are that stream's catch-up.
        val catchUp = { fragment.listOfCards.all { it.episode.uuid == "catch_up_episode_${it.episode.id}stream_1" && it.episode.stream_id == 1 } }
        assertTrue(Stubs.idleUntil { fragment.listOfCards.isNotEmpty() } && catchUp())
        // Scrolling far past the end should load further cards. More than 10 must appear, and they
        // too must be catch-up.
        fragment.requireView().findViewById<ScrollView>(R.id.fragment_podcast_detail_scroll).scrollTo(0, 100000)
        assertTrue(Stubs.idleUntil { fragment.listOfCards.size > 10 } && catchUp())
    }

    @Test
    fun closingTheAppWithinTheSnapBackOfAScroll() {
        val a = start()
        val scroll = page(a).requireView().findViewById<NestedScrollView>(R.id.radio_screen_tab1_scroll)
        // scrollY is left at 120 just before destroy. The 300 ms idle afterwards runs any pending
        // snap-back against a gone screen, and the test passes as long as nothing throws.
        scroll.scrollTo(0, 100)
        scroll.scrollTo(0, 120)
        assertEquals(120, scroll.scrollY)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    @Test
    fun aPageForAStreamNoLongerListedStaysEmpty() {
        val a = start()
        // Id 999 is not among the loaded streams, and the page must still reach resumed without
        // throwing.
        val page = RadioScreenTab1Fragment.newInstance(Stream().apply { id = 999 })
        a.supportFragmentManager.beginTransaction().add(R.id.fragment_tab1, page).commitNow()
        assertTrue(page.isResumed)
    }

    @Test
    fun customBoxOpensItsPageWithTheWebViewTokenForASignedInUser() {
        val a = start()
        // Signing in first gives the app a token to put in the custom box's page URL.
        a.apiRequest.login("listener@example.com", "loopback123")
        assertTrue(Stubs.idleUntil { PreferencesHelper.isLoggedIn(a) })
        // The custom box tapped is the BigWebView whose texts include Listener club.
        find(page(a).requireView(), BigWebView::class.java).first { texts(it).contains("Listener club") }.performClick()
        val web = { a.supportFragmentManager.findFragmentByTag("WEB_VIEW_FRAGMENT")?.view?.let { find(it, WebView::class.java).firstOrNull() } }
        assertTrue(Stubs.idleUntil { web() != null })
        val url = shadowOf(web()).lastLoadedUrl
        assertTrue(url, url.startsWith(Stubs.API + "web/club/"))
        // The path segment after web/club/, up to any query, must be longer than 8 characters, so
        // a token was put there.
        assertTrue(url, url.removePrefix(Stubs.API + "web/club/").substringBefore("?").length > 8)
    }

    @Test
    fun livePlayPlaysTheStreamAfterItsPrerollAndTheBarAndSessionShowItsTrack() {
        val a = start()
        tapPlay(a)
        val player = Host.audio.player
        // the stream comes after its preroll (which a process plays once: an earlier test may have played it)
        assertTrue(player.playWhenReady)
        // The URI must be the stream's own file while playWhenReady still holds, which shows that
        // playback went on past the preroll.
        assertTrue(Stubs.idleUntil { player.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/files/live-1.wav") && player.playWhenReady })
        Stubs.idleUntil(300) { false }
        assertEquals("Loopback FM|The Quiet Keys - Blue Hour|", bar(a))
        // once the preroll is over, a now-playing event (here a new photo) labels the session with the track, not the ad
        val session = Host.audio.mediaLibrarySession.player
        // The event carries only stream_id and photo_url. The artist shown before must therefore
        // survive the metadata update that brings the new artwork.
        assertTrue(sendNowPlaying("""{"stream_id": 1, "photo_url": "/files/new.png"}""") { session.mediaMetadata.artworkUri.toString().endsWith("/files/new.png") })
        assertEquals("The Quiet Keys - Blue Hour", session.mediaMetadata.artist)
    }

    @Test
    fun swipingTheLivePagesBringsTheNextStreamAndTheCarouselFollows() {
        val a = start()
        val pager = a.fragmentTab1Fragment._binding!!.radioScreenTabViewer
        val carousel = a.fragmentTab1Fragment._binding!!.carouselViewPager
        val (page, bubble) = pager.currentItem to carousel.currentItem
        // The start time and a y one third of the way down the pager keep the whole drag inside
        // it.
        val (t, y) = SystemClock.uptimeMillis() to pager.height / 3f
        // The finger goes down at x 400, moves 30 px left ten times 10 ms apart, and lifts at 100.
        // That is a 300 px leftward drag, which must advance exactly one page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400f, y, 0))
        (1..10).forEach { pager.dispatchTouchEvent(MotionEvent.obtain(t, t + it * 10, MotionEvent.ACTION_MOVE, 400f - it * 30, y, 0)) }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100f, y, 0))
        // the settling scroll runs on each drawn frame, as on a device
        assertTrue(Stubs.idleUntil { pager.computeScroll(); carousel.currentItem == bubble + 1 })
        assertEquals(page + 1, pager.currentItem)
        assertEquals("Loopback Classic|", header(a))
    }

    @Test
    fun allStreamsScreenPlaysTheChosenStream() {
        val a = start()
        a.fragmentTab1Fragment.requireView().findViewById<View>(R.id.see_all_streams).performClick()
        Stubs.idleUntil(300) { false }
        val screen = a.supportFragmentManager.findFragmentByTag("SEE_ALL_SCREEN")!!.requireView()
        // Taps the card for stream 2, and afterwards the all-streams screen must close itself.
        find(screen, StreamCard::class.java).first { it.stream.id == 2 }.performClick()
        Host.deliverStartedServices()
        Stubs.idleUntil(500) { false }
        // A null lookup shows that the SEE_ALL_SCREEN fragment was removed.
        assertEquals(null, a.supportFragmentManager.findFragmentByTag("SEE_ALL_SCREEN"))
        assertTrue(Host.audio.player.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/files/live-2.wav"))
        assertTrue(Host.audio.player.playWhenReady)
        assertEquals("Loopback Classic|String Quartet No. 4 - Allegro|", bar(a))
    }

    @Test
    fun nowPlayingEventUpdatesTheLiveCardThePlayerBarAndTheSession() {
        val a = start()
        // One page on is Loopback Classic, stream 2, which is the stream the event below names.
        turnPages(a, 1)
        tapPlay(a)
        assertTrue(sendNowPlaying("""{"stream_id": 2, "artist": "New Artist", "track_name": "New Song", "photo_url": "/files/new.png"}""") { bar(a).contains("New Artist") })
        assertTrue(texts(page(a).liveCard).contains("New Artist - New Song"))
        assertEquals("Loopback Classic|New Artist - New Song|", bar(a))
        // The session's subtitle joins the artist and the track with a dash, the same text the bar
        // shows.
        assertEquals("New Artist - New Song", Host.audio.mediaLibrarySession.player.mediaMetadata.subtitle.toString())
    }

    @Test
    fun videoStreamPlaysInTheLiveCardAndSurvivesLandscapeAndBack() {
        val a = start()
        // Two pages on is the video stream, Loopback TV.
        turnPages(a, 2)
        assertEquals("Loopback TV|", header(a))
        tapPlay(a)
        val card = page(a).liveCard
        val playerView = card.findViewById<PlayerView>(R.id.player_view)
        // The live card's PlayerView must show the same player instance that the service plays.
        assertSame(Host.audio.player, playerView.player)
        assertTrue(playerView.isShown)
        assertTrue(Host.audio.player.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/files/live-3.wav"))
        val container = card.findViewById<CardView>(R.id.playerView_container)
        // The height before rotation, kept to compare with the height after rotating back.
        val portraitHeight = container.layoutParams.height
        RuntimeEnvironment.setQualifiers("+land")
        // The same card and player view are checked afterwards, so the activity has to handle the
        // change itself and not be recreated.
        controller.configurationChange(Configuration(a.resources.configuration))
        Stubs.idleUntil(300) { false }
        // In landscape the video container takes the full display height and the tab strip is
        // hidden.
        assertEquals(DisplayMetrics().also { a.windowManager.defaultDisplay.getMetrics(it) }.heightPixels, container.layoutParams.height)
        assertEquals(View.GONE, a.binding.tabs.visibility)
        RuntimeEnvironment.setQualifiers("+port")
        controller.configurationChange(Configuration(a.resources.configuration))
        Stubs.idleUntil(300) { false }
        assertEquals(portraitHeight, container.layoutParams.height)
        assertTrue(portraitHeight > 0)
        assertEquals(View.VISIBLE, a.binding.tabs.visibility)
        assertTrue(playerView.isShown)
        assertSame(Host.audio.player, playerView.player)
        // closed before the orientation is handed back to the sensor
        controller.pause().stop().destroy()
        // Six seconds of main-looper time run any delayed work the closed activity left, so it
        // finishes inside this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
    }
}
