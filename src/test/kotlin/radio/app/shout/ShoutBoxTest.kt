/*
 * Tests the shout box in MainActivity2. It covers a shout taken from the config and hidden by a
 * shout-ended event, a countdown that stops when the activity is destroyed, and the foreground
 * service that keeps the live connection. It also covers a form with required fields and a
 * recorded voice message, and a poll. start() waits for five tabs and for the poll button's text,
 * so every test begins with the box filled. Tests read the box as text through shown() and act
 * through tap(). Events are pushed by posting to the trigger endpoint once the shout channel is
 * subscribed, and server-side results are read from the API's _stub/state JSON.
 */
package radio.app.shout

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.pusher.client.connection.ConnectionState
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import radio.app.Host
import radio.app.MainActivity2
import radio.app.R
import radio.app.ShoutFragment
import radio.app.Stubs
import radio.app.helpers.AudioRecorder
import radio.app.repositories.AudioStreamsRepository
import radio.app.services.PusherForegroundService
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The live shout box as a user meets it: MainActivity2 started against the stand-ins, the box driven by taps. */
@RunWith(RobolectricTestRunner::class)
class ShoutBoxTest {
    /**
     * Set by start(). Every helper that reads box depends on it, so start() must run first.
     */
    private lateinit var a: MainActivity2
    private lateinit var controller: ActivityController<MainActivity2>
    /**
     * A getter, so each use looks the container up again on the current activity.
     */
    private val box get() = a.findViewById<View>(R.id.shout_fragment_container)

    /** Starts the app; the config's active shout fills the box. */
    private fun start() {
        Stubs.start()
        Host.bindServices()
        controller = Robolectric.buildActivity(MainActivity2::class.java).setup()
        a = controller.get()
        // Waits for both the tabs and the poll button's text, so the config's shout is drawn
        // before any test step runs.
        assertTrue(Stubs.idleUntil { a.binding.tabs.tabCount == 5 && "VOTEAZA" in shown() })
    }

    /** Text of the views shown in the box, one a line. */
    private fun shown(v: View = box): String = when {
        // A hidden view adds nothing, and isShown also checks its parents, so a hidden parent
        // drops its whole subtree. Nested text comes out depth-first in child order.
        !v.isShown -> ""
        v is ViewGroup -> (0 until v.childCount).joinToString("") { shown(v.getChildAt(it)) }
        // Blank texts are skipped and the rest are trimmed. A line therefore reads like "Midday
        // Mix\n", and adjacent views read like "00:00\n/\n00:03".
        v is TextView && v.text.isNotBlank() -> v.text.toString().trim() + "\n"
        else -> ""
    }

    private fun tap(text: String) {
        val found = ArrayList<View>()
        // FIND_VIEWS_WITH_TEXT matches text as a substring, ignoring case, so a label inside a
        // longer text also matches.
        box.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        // the first shown one that takes clicks, itself or through a parent (the box's title can be the show an option names)
        found.filter { it.isShown }.firstNotNullOf { v -> generateSequence(v) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } }.performClick()
        // Waits after the click so its effects are in place before the next check.
        Stubs.idleUntil(300) { false }
    }

    /**
     * Collects the visibility of every shoutbox_icon in the window, at any depth and in tree
     * order. The tests expect five of them, all shown or all hidden together.
     */
    private fun icons(v: View = a.window.decorView): List<Boolean> =
        (if (v.id == R.id.shoutbox_icon) listOf(v.isShown) else listOf()) +
            (if (v is ViewGroup) (0 until v.childCount).flatMap { icons(v.getChildAt(it)) } else listOf())

    /** The user's answer in the system's microphone dialog, handed back as the system does. */
    private fun answerMic(grant: Boolean) {
        // Takes the permission request the activity started, so this must follow the step that
        // asks for the microphone.
        val asked = shadowOf(a).nextStartedActivityForResult
        // The grant is applied before the result is delivered, so the permission already holds
        // when the result arrives.
        if (grant) shadowOf(a.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(Manifest.permission.RECORD_AUDIO))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(if (grant) 0 else -1)))
        Stubs.idleUntil(300) { false }
    }

    /** Sends an event on the shout channel through the live event stand-in's trigger call. */
    private fun trigger(name: String, data: JSONObject) {
        // Events sent before the app subscribes would reach no one, so the trigger first waits for
        // the subscription.
        assertTrue(Stubs.idleUntil { AudioStreamsRepository.pusher?.getChannel("shout_channel")?.isSubscribed == true })
        val c = URL("http://127.0.0.1:8444/apps/1001/events").openConnection() as HttpURLConnection
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        // The event's data is nested as a JSON string, not as an object.
        c.outputStream.use { it.write(JSONObject().put("name", name).put("channel", "shout_channel").put("data", data.toString()).toString().toByteArray()) }
        // The reply must count exactly one delivery.
        assertTrue(c.inputStream.bufferedReader().readText().contains("\"delivered\": 1"))
    }

    /**
     * Each call returns a fresh object read from the config API, so a test can change it without
     * affecting later calls.
     */
    private fun activeShout() = JSONObject(URL(Stubs.API + "api/config").readText()).getJSONObject("data").getJSONObject("active_shout")

    @Test
    fun shoutFromConfigAndEventsShowsIconAndBoxAndShoutEndedHidesThem() {
        start()
        assertTrue(box.isShown)
        assertEquals(listOf(true, true, true, true, true), icons())
        val s = shown()
        // The countdown is matched by a pattern, since its exact minutes and seconds depend on
        // when it is read.
        assertTrue(s, "Tell us what you are listening to today!" in s && "LIVE" in s && Regex("00:5\\d:\\d\\d").containsMatchIn(s))
        assertTrue(Stubs.idleUntil { box.findViewById<ImageView>(R.id.shout_image).drawable != null })
        // Ending shout id 5 hides both the box and all five icons.
        trigger("shout-ended", JSONObject().put("id", 5))
        assertTrue(Stubs.idleUntil(5000) { !box.isShown })
        assertEquals(listOf(false, false, false, false, false), icons())
        // Resending the config's shout as a new-shout event brings everything back.
        trigger("new-shout", JSONObject().put("data", activeShout()))
        assertTrue(Stubs.idleUntil(5000) { box.isShown && icons().all { it } })
        // The rules link hides the box and opens the web view fragment.
        tap("Read the rules")
        assertFalse(box.isShown)
        assertNotNull(a.supportFragmentManager.findFragmentByTag("WEB_VIEW_FRAGMENT"))
    }

    @Test
    fun aClosedBoxStopsItsCountdown() {
        start()
        val clock = box.findViewById<TextView>(R.id.shout_progress_clock)
        // The activity is taken through pause, stop and destroy before the clock is read.
        controller.pause().stop().destroy()
        val left = clock.text.toString()
        // idleFor advances the main looper's clock by two seconds and runs what falls due, so a
        // countdown still running would change the text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(left, clock.text.toString())
    }

    @Test
    fun pusherServiceKeepsTheAppsConnectionWithItsNotification() {
        start()
        // Pulls started services off the shadow until PusherForegroundService appears. The
        // sequence ends at null, so first throws if that service was never started.
        val started = generateSequence { shadowOf(a.application).nextStartedService }.first { it.component?.className == PusherForegroundService::class.java.name }
        assertTrue(Stubs.idleUntil { AudioStreamsRepository.pusher?.connection?.state == ConnectionState.CONNECTED })
        val client = AudioStreamsRepository.pusher
        // The service is built from the same intent the app started, then created and sent one
        // start command.
        val service = Robolectric.buildService(PusherForegroundService::class.java, started).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        // Starting the service must not replace the client the repository already holds.
        assertSame(client, AudioStreamsRepository.pusher)
        // Ending the shout from the server side shows that this client still delivers events.
        Stubs.post("_stub/shout/end")
        assertTrue(Stubs.idleUntil(5000) { !box.isShown })
    }

    @Test
    fun formChecksRequiredFieldsRecordsAVoiceMessageAndIsKeptByTheServer() {
        // Every media file reports a duration of 3000 ms, shown as 00:03.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        start()
        // The first microphone request is denied, so the later Start Recording tap must ask again.
        answerMic(false)
        // the same shout with its voice message required, as the live event service sends it
        val shout = activeShout().put("text", "Send us a voice message")
        // Element 1 of the form is marked required, so the voice field needs an answer too.
        shout.getJSONObject("form").getJSONArray("elements").getJSONObject(1).put("required", 1)
        trigger("new-shout", JSONObject().put("data", shout))
        assertTrue(Stubs.idleUntil { "Send us a voice message" in shown() })
        tap("TRIMITE")
        // Sending an empty form shows one error line for each required field.
        assertTrue("Your message este obligatoriu" in shown() && "Voice message este obligatoriu" in shown())

        // Records one clip. The file path is read from the app's log line after "Recording
        // started: ", and 4000 bytes are written there, the size the server reports later.
        fun record() {
            tap("Start Recording")
            assertTrue("Stop Recording" in shown())
            // the microphone's part: the recorder writes the file the app named
            File(ShadowLog.getLogsForTag("AudioRecordingComponent").last { it.msg.startsWith("Recording started") }.msg.substringAfter(": ")).writeBytes(ByteArray(4000) { 7 })
            tap("Stop Recording")
        }
        tap("Start Recording")
        // The permission is granted after Start Recording, and recording then begins.
        answerMic(true)
        assertTrue("Recording…" in shown())
        // The text field is found by tag 91, which the server later keeps as field-91.
        box.findViewWithTag<EditText>(91).setText("Hello from the kitchen")
        tap("TRIMITE")
        // While recording is still running, the voice message still counts as missing.
        assertTrue("Voice message este obligatoriu" in shown())
        tap("Stop Recording")
        // Once stopped, the clip shows position 00:00 of 00:03.
        assertTrue(shown().contains("00:00\n/\n00:03"))
        box.findViewById<View>(R.id.play_pause_button).performClick()
        // The clip plays for 1050 ms of looper time and is then paused, so the position reads
        // 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1050))
        box.findViewById<View>(R.id.play_pause_button).performClick()
        assertTrue(shown().contains("00:01\n/\n00:03"))
        val seek = box.findViewById<SeekBar>(R.id.audio_seek_bar)
        // A seek to 2500 ms reads 00:02, which shows the seconds are rounded down.
        shadowOf(seek).onSeekBarChangeListener.onProgressChanged(seek, 2500, true)
        assertTrue(shown().contains("00:02\n/\n00:03"))
        // a new recording started over the last one is stopped by the delete
        tap("Start Recording")
        // Deleting while a new recording is running clears the old clip and must also stop the
        // recorder.
        box.findViewById<View>(R.id.delete_recording_button).performClick()
        assertFalse("00:03" in shown())
        val fragment = a.supportFragmentManager.fragments.filterIsInstance<ShoutFragment>().single()
        // Reflection reaches the fragment's private map of recording components, keyed by field id
        // 92, and then that component's recorder.
        val component = (ShoutFragment::class.java.getDeclaredField("audioRecordingComponents").apply { isAccessible = true }.get(fragment) as Map<*, *>)[92]!!
        val recorder = component.javaClass.getDeclaredField("audioRecorder").apply { isAccessible = true }.get(component) as AudioRecorder
        assertFalse(recorder.isRecordingNow())
        record()
        tap("TRIMITE")
        assertTrue(Stubs.idleUntil { "Thank you! Your answer was sent." in shown() })
        // The server keeps the form's text under field-91 and the 4000-byte clip under field-92.
        val kept = JSONObject(URL(Stubs.API + "_stub/state").readText()).getJSONArray("forms").getJSONObject(0)
        assertEquals("Hello from the kitchen", kept.getJSONObject("fields").getString("field-91"))
        assertEquals(4000, kept.getJSONObject("files").getJSONObject("field-92").getInt("size"))
        // a shout already answered shows that state
        trigger("new-shout", JSONObject().put("data", activeShout()))
        assertTrue(Stubs.idleUntil { "Tell us what" in shown() })
        // Resending the shout shows the thank-you state instead of the send button.
        assertTrue("Thank you! Your answer was sent." in shown() && "TRIMITE" !in shown())
    }

    @Test
    fun pollAsksForAChoiceVotesAndShowsTheResult() {
        start()
        tap("VOTEAZA")
        // Voting with no choice shows a prompt instead of sending.
        assertTrue("Please choose an option." in shown())
        tap("Night Jazz")
        tap("Midday Mix")
        // After the two taps, option_412 is checked and option_413 is not.
        assertEquals(View.VISIBLE, box.findViewWithTag<View>("option_412").findViewById<View>(R.id.radio_image_checked).visibility)
        assertEquals(View.GONE, box.findViewWithTag<View>("option_413").findViewById<View>(R.id.radio_image_checked).visibility)
        tap("VOTEAZA")
        // Once the vote returns, the results replace the button, with each option's percentage on
        // the line after its name.
        assertTrue(Stubs.idleUntil { "43 %" in shown() })
        assertTrue(shown().contains("Midday Mix\n29 %") && "VOTEAZA" !in shown())
        // a poll already voted shows its result
        trigger("new-shout", JSONObject().put("data", activeShout().put("text", "Again")))
        assertTrue(Stubs.idleUntil { "Again" in shown() })
        assertTrue(shown().contains("Midday Mix\n29 %") && "VOTEAZA" !in shown())
    }
}
