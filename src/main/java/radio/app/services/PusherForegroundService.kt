package radio.app.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.google.gson.Gson
import radio.app.R
import radio.app.helpers.LogHelper
import radio.app.models.PusherConfig
import radio.app.repositories.AudioStreamsRepository

/**
 * Keeps the live Pusher connection of the app in the foreground while MainActivity2 runs. The
 * connection is AudioStreamsRepository's single client, so the shout listeners MainActivity2 sets
 * there fire on it. The client is shared with the playback service, so stopping this service
 * leaves it connected.
 */
class PusherForegroundService : Service() {

    private val TAG = LogHelper.makeLogTag(PusherForegroundService::class.java)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Creating the channel again keeps the settings of the one MainActivity2 made.
        getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel("radio_pusher_channel", "Pusher Foreground Service", NotificationManager.IMPORTANCE_LOW)
        )
        val notification = NotificationCompat.Builder(this, "radio_pusher_channel")
            .setSmallIcon(R.drawable.soundis_ic_live_tab)
            .setContentTitle(applicationInfo.loadLabel(packageManager))
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .build()
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)

        val pusherJson = intent?.getStringExtra("EXTRA_PUSHER_CONFIG_JSON")
        LogHelper.d(TAG, "pusher config $pusherJson")
        if (pusherJson != null) {
            // initPusher keeps a connected client with the same config, so a second start does not reconnect.
            AudioStreamsRepository.initPusher(Gson().fromJson(pusherJson, PusherConfig::class.java), null)
        }
        return START_NOT_STICKY
    }

    companion object {
        const val NOTIFICATION_ID = 4711
    }
}
