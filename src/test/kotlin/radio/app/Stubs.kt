package radio.app

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.media3.session.MediaSessionService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import radio.app.playback.AudioLibraryService
import radio.app.playback.CastService

/** Test support: starts the stand-ins of stubs/ (as the start does) and lets the main looper run. */
object Stubs {
    const val API = "http://localhost:8080/"

    fun start() {
        val process = ProcessBuilder("sh", "stubs/start.sh", "start").redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { output }
        post("_stub/reset")
    }

    /** Posts to the API stand-in (its admin calls too) and returns the answer's body. */
    fun post(path: String, body: String = ""): String {
        val connection = URL(API + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.inputStream.bufferedReader().readText()
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    fun idleUntil(timeoutMs: Long = 15000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // the looper's clock moves with the wall clock, so delayed work (and the player's position) goes on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return true
            Thread.sleep(50)
        }
        return false
    }
}

/**
 * The host's part that Robolectric leaves out: it creates no service on bindService or startService.
 * Here the app's services are created and bound as the system would, and started intents delivered.
 */
object Host {
    lateinit var audio: AudioLibraryService
    lateinit var cast: CastService

    private var created = listOf<ServiceController<*>>()

    /** Binds fresh services; those of an earlier test are destroyed first (their session ids are static). */
    fun bindServices() {
        created.forEach { it.destroy() }
        val app = RuntimeEnvironment.getApplication()
        val audioController = Robolectric.buildService(AudioLibraryService::class.java).create()
        val castController = Robolectric.buildService(CastService::class.java).create()
        created = listOf(audioController, castController)
        audio = audioController.get()
        cast = castController.get()
        val audioName = ComponentName(app, AudioLibraryService::class.java)
        val plain = Intent(app, AudioLibraryService::class.java)
        val session = Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(audioName)
        val castIntent = Intent(app, CastService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(plain, audioName, audio.onBind(plain))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(session, audioName, audio.onBind(session))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(castIntent, castIntent.component, cast.onBind(castIntent))
    }

    /** Hands the intents that the app started to the audio service, as the system would. */
    fun deliverStartedServices() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedService ?: return
            if (intent.component?.className == AudioLibraryService::class.java.name) audio.onStartCommand(intent, 0, 1)
        }
    }
}
