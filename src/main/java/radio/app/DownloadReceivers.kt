/*
 * Reacts to finished DownloadManager downloads of one podcast episode. The base receiver ignores
 * broadcasts for other download ids, unregisters itself from the ApiRequest's activity, reads the
 * download's status from DownloadManager and hands a success flag to onDownloadFinished. The two
 * audio subclasses hide their progress spinner, show their action icon with the matching image,
 * then call recordEpisode, so only a successful download reaches MainActivity2's download history.
 * The image subclass does nothing when it finishes. Because the receiver unregisters before it
 * does any other work, each registration reacts to its own download once.
 */
package radio.app

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import radio.app.helpers.LogHelper
import radio.app.models.PodcastSeason
import radio.app.ui.components.CardRadioPlayFlat

/**
 * Base of the receivers ApiRequest registers for DownloadManager.ACTION_DOWNLOAD_COMPLETE. Every
 * finished download is broadcast to all of them, so each one reacts only to its own id and then
 * unregisters itself.
 */
abstract class ApiRequestBaseDownloadReceiver(
    private val enqueue: Long,
    val episode: PodcastSeason.PodcastEpisode,
    val apiRequest: ApiRequest
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // When the id extra is missing, the value is -1, so the broadcast is ignored unless
        // enqueue is also -1. A broadcast for another download returns here, and this receiver
        // stays registered for its own download.
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != enqueue) return
        // The receiver must be unregistered through the same activity that registered it, not
        // through the context passed in. Otherwise Android throws IllegalArgumentException.
        apiRequest.activity.unregisterReceiver(this)
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // use closes the cursor. An empty cursor, for a download that no longer exists, makes
        // moveToFirst false, so successful becomes false instead of the read throwing. Any status
        // other than STATUS_SUCCESSFUL, such as STATUS_FAILED, also counts as a failure.
        val successful = downloadManager.query(DownloadManager.Query().setFilterById(enqueue)).use {
            it.moveToFirst() && it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
        }
        LogHelper.d("DOWNLOAD", "download $enqueue of ${episode.uuid} finished, successful = $successful")
        onDownloadFinished(successful)
    }

    abstract fun onDownloadFinished(successful: Boolean)

    // The episode joins the download history only when its audio is on disk
    fun recordEpisode(successful: Boolean) {
        // The cast assumes the activity is a MainActivity2. Because it runs only on success, a
        // different activity would throw ClassCastException only after a successful download.
        if (successful) (apiRequest.activity as MainActivity2).addEpisodeToDownloadHistory(episode)
    }
}

class ApiRequestDownloadReceiver(
    enqueue: Long,
    private val card: CardRadioPlayFlat,
    episode: PodcastSeason.PodcastEpisode,
    apiRequest: ApiRequest
) : ApiRequestBaseDownloadReceiver(enqueue, episode, apiRequest) {

    override fun onDownloadFinished(successful: Boolean) {
        // The spinner is hidden and the icon shown on both outcomes. Success switches the card to
        // its downloaded action, and failure puts it back to the download action.
        card.findViewById<ProgressBar>(R.id.progress_loader).visibility = View.GONE
        card.findViewById<ImageView>(R.id.flat_card_action_icon).visibility = View.VISIBLE
        if (successful) card.prepareDownloadedAction() else card.prepareDownloadAction()
        recordEpisode(successful)
    }
}

class ApiRequestLatestDownloadReceiver(
    enqueue: Long,
    private val latestAudiosFragment: ConstraintLayout,
    episode: PodcastSeason.PodcastEpisode,
    apiRequest: ApiRequest
) : ApiRequestBaseDownloadReceiver(enqueue, episode, apiRequest) {

    override fun onDownloadFinished(successful: Boolean) {
        latestAudiosFragment.findViewById<ProgressBar>(R.id.latest_progress_loader).visibility = View.GONE
        val downloadIcon = latestAudiosFragment.findViewById<ImageView>(R.id.latest_podcast_download)
        downloadIcon.visibility = View.VISIBLE
        // The views are restored as in the card receiver, but in the latest-audios layout, where
        // only the icon's drawable shows the outcome.
        downloadIcon.setImageResource(if (successful) R.drawable.soundis_downloaded_icon else R.drawable.soundis_icon_download)
        recordEpisode(successful)
    }
}

// The cover is kept next to the audio file; the history entry is written by the audio receiver
class ApiRequestImageDownloadReceiver(
    enqueue: Long,
    episode: PodcastSeason.PodcastEpisode,
    apiRequest: ApiRequest
) : ApiRequestBaseDownloadReceiver(enqueue, episode, apiRequest) {

    override fun onDownloadFinished(successful: Boolean) {}
}
