package radio.app.helpers

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File
import java.io.IOException

/**
 * Helper pentru înregistrarea audio cu suport pentru API 31+ (MediaRecorder(Context)) și API veche.
 */
class AudioRecorder(private val context: Context) {

    private var mediaRecorder: MediaRecorder? = null
    private var isRecording = false
    var currentFilePath: String? = null
        private set

    /**
     * Porește înregistrarea audio (MPEG-4/AAC, în fișier cu extensia .mp3).
     * @return path-ul fișierului înregistrat, sau null dacă eșuează.
     */
    fun startRecording(): String? {
        return try {
            // The path is kept only once the recorder has started, so a failed start leaves none.
            val path = File(
                context.cacheDir,
                "recording_${System.currentTimeMillis()}.mp3"
            ).absolutePath

            val recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                /**
                 * Din API 31 se recomandă MediaRecorder(Context)
                 */
                MediaRecorder(context)
            } else {
                /**
                 * Fallback pentru API <31
                 */
                @Suppress("DEPRECATION")
                MediaRecorder()
            }
            mediaRecorder = recorder
            // MediaRecorder requires source, then format, then encoder, then output file, prepare
            // and start; another order throws IllegalStateException.
            recorder.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                // 128 kbps AAC at 44.1 kHz inside an MPEG-4 container, whatever the file
                // extension.
                setAudioEncodingBitRate(128_000)
                setAudioSamplingRate(44100)
                setOutputFile(path)
                prepare()
                start()
            }

            // Set only after start() returned without throwing.
            currentFilePath = path
            isRecording = true
            path
        } catch (e: IOException) {
            LogHelper.e("AudioRecorder", "Error starting recording: ${e.message}")
            mediaRecorder?.release()
            mediaRecorder = null
            null
        } catch (e: Exception) {
            LogHelper.e("AudioRecorder", "Error starting recording: ${e.message}")
            mediaRecorder?.release()
            mediaRecorder = null
            null
        }
    }

    /**
     * Oprește înregistrarea audio.
     * @return true dacă s-a oprit corect.
     */
    fun stopRecording(): Boolean {
        return try {
            // stop() throws when no valid audio was captured; that case returns false through the
            // catch, after the recorder is released and the unusable file discarded.
            if (isRecording && mediaRecorder != null) {
                mediaRecorder?.apply {
                    stop()
                    release()
                }
                mediaRecorder = null
                isRecording = false
                true
            } else {
                false
            }
        } catch (e: Exception) {
            LogHelper.e("AudioRecorder", "Error stopping recording: ${e.message}")
            cancelRecording()
            false
        }
    }

    /**
     * Anulează înregistrarea și șterge fișierul temporar.
     */
    fun cancelRecording(): Boolean {
        return try {
            // Release without stop discards the recording; the file is deleted next.
            if (mediaRecorder != null) {
                mediaRecorder?.apply {
                    release()
                }
                mediaRecorder = null
                isRecording = false
            }
            // Clearing the path makes a later deleteRecording return false.
            currentFilePath?.let {
                File(it).delete()
                currentFilePath = null
            }
            true
        } catch (e: Exception) {
            LogHelper.e("AudioRecorder", "Error canceling recording: ${e.message}")
            false
        }
    }

    /**
     * @return true dacă se înregistrează.
     */
    fun isRecordingNow(): Boolean = isRecording

    /**
     * Șterge fizic fișierul de pe disk.
     */
    fun deleteRecording(): Boolean {
        return try {
            // Returns true even when the file did not exist.
            currentFilePath?.let {
                val file = File(it)
                if (file.exists()) file.delete()
                currentFilePath = null
                true
            } ?: false
        } catch (e: Exception) {
            LogHelper.e("AudioRecorder", "Error deleting recording: ${e.message}")
            false
        }
    }
}
