package radio.app.helpers

import java.io.File
import java.io.IOException
import java.util.Locale
import radio.app.core.Station

object FileHelper {
    private val TAG: String = LogHelper.makeLogTag(FileHelper::class.java)

    /**
     * Puts an empty .nomedia file in the folder, so media scanners leave the downloads out.
     */
    fun createNomediaFile(folder: File?) {
        if (folder == null || !folder.isDirectory) return
        val nomediaFile = File(folder, ".nomedia")
        try {
            if (!nomediaFile.exists()) nomediaFile.createNewFile()
        } catch (e: IOException) {
            LogHelper.w(TAG, "Unable to create .nomedia file in", folder, e)
        }
    }

    /**
     * E.g. 5242880 gives "5.0 MB".
     */
    fun bytesToMb(bytes: Long): String = String.format(Locale.US, "%.1f MB", bytes / 1048576.0)

    /**
     * E.g. 3900 gives "1 h 5 min", 300 gives "5 min", 42 gives "42 sec".
     */
    fun secondsToHumanReadable(seconds: Int): String {
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        return when {
            hours > 0 -> "$hours h $minutes min"
            minutes > 0 -> "$minutes min"
            else -> "$seconds sec"
        }
    }

    /**
     * The collection of the stations read from the server, as a list of its own.
     */
    fun readCollectionRemote(stations: List<Station>): MutableList<Station> = stations.toMutableList()
}
