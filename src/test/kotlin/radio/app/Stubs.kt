package radio.app

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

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
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(50)
        }
        return false
    }
}
