/*
 * Runs as a background WorkManager job that performs one-off housekeeping through
 * PreferencesHelper when its input asks for it, and reports success in every case.
 */
package radio.app.helpers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Worker responsible for performing maintenance work in the background.
 */
class DownloadWorker(context: Context, params: WorkerParameters) :
        Worker(context, params) {

    private val TAG = LogHelper.makeLogTag(DownloadWorker::class.java)

    override fun doWork(): Result {
        val count = inputData.getInt("DOWNLOAD_WORK_REQUEST",0);
        // Work happens only when DOWNLOAD_WORK_REQUEST is 2; a missing key reads as 0 and skips
        // it.
        if (count == 2) {
            doOneTimeHousekeeping()
            updateCollection()
        }
        return Result.success()
    }

    /**
     * One-off cleanup task.
     */
    private fun doOneTimeHousekeeping() {
        PreferencesHelper.isHouseKeepingNecessary(applicationContext)
    }

    private fun updateCollection() {}
}
