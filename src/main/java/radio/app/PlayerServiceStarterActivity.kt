/*
 * Activity that shows nothing and finishes in onCreate; handleStartPlayer forwards a station UUID
 * or stream URI from the launching intent to PlayerService under a START action.
 */
package radio.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import radio.app.helpers.LogHelper
import radio.app.playback.PlayerService

class PlayerServiceStarterActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.action == "com.android.volley.transistor.action.START_PLAYER_SERVICE") {
            // no action is taken for this intent; the activity just closes
        }
        finish()
    }

    private fun handleStartPlayer() {
        val startIntent = Intent(this, PlayerService::class.java)
        startForegroundService(startIntent.putExtra("stops", true))
        // Reads stops from the launching intent, not from startIntent, so the true just put on
        // startIntent has no effect on this check.
        if (intent.getBooleanExtra("stops", false)) {
            LogHelper.d("jdoe_PSSA", startIntent)
            stopService(startIntent)
        }
        startIntent.action = "com.android.volley.transistor.action.START"
        // STATION_UUID wins when both extras exist; STREAM_URI is copied only without it.
        if (intent.hasExtra("STATION_UUID")) {
            startIntent.putExtra(
                "STATION_UUID",
                intent.getStringExtra("STATION_UUID")
            )
        } else if (intent.hasExtra("STREAM_URI")) {
            startIntent.putExtra(
                "STREAM_URI",
                intent.getStringExtra("STREAM_URI")
            )
        }
        LogHelper.d("jdoe_PSSA", startIntent)
        startService(startIntent)
    }
}
