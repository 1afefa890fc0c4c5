/*
 * Plays one local audio file at a time through a single MediaPlayer, which preparePlayback must
 * create before startPlayback, pausePlayback or seekTo can act; without it they return false. The
 * isPlaying and isPaused flags are shared by all methods and pick the branch togglePlayback takes.
 * While playing, a main-looper handler reports the position to the listener every 100 ms.
 * stopPlayback and completion stop those reports and reset both flags. Failures are logged and
 * sent to onError instead of being thrown.
 */
package radio.app.helpers

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import java.io.IOException

/**
 * Helper pentru redarea de fișiere audio cu suport pentru play/pause/stop
 */
class AudioPlayer(private val listener: AudioPlayerListener? = null) {

    private var mediaPlayer: MediaPlayer? = null
    private var isPlaying = false
    private var isPaused = false
    private var currentFilePath: String? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reschedules itself only while both the local flag and the player say playing, so pausing,
     * stopping or completion ends the loop.
     */
    private val updateRunnable = object : Runnable {
        override fun run() {
            if (isPlaying && mediaPlayer != null && mediaPlayer?.isPlaying == true) {
                try {
                    listener?.onPositionChanged(
                        mediaPlayer?.currentPosition ?: 0,
                        mediaPlayer?.duration ?: 0
                    )
                } catch (e: Exception) {
                    // The position query can throw if the player is in an invalid state; the error
                    // is logged and the next tick is still scheduled.
                    LogHelper.e(TAG, "Error updating position: ${e.message}")
                }
                handler.postDelayed(this, UPDATE_INTERVAL)
            }
        }
    }

    /**
     * Pregătește fișierul pentru redare
     */
    fun preparePlayback(filePath: String): Boolean {
        return try {
            // A different path, or a player still loaded, stops and releases the current player
            // first, which also fires onPlaybackStopped.
            if (currentFilePath != filePath || mediaPlayer != null) {
                stopPlayback()
            }

            currentFilePath = filePath
            mediaPlayer = MediaPlayer().apply {
                // Held at once, so a file that fails below is still released by the next stop or
                // release.
                mediaPlayer = this
                setDataSource(filePath)
                // Completion clears both flags, so a later togglePlayback falls through to
                // startPlayback.
                setOnCompletionListener {
                    this@AudioPlayer.isPlaying = false
                    isPaused = false
                    handler.removeCallbacks(updateRunnable)
                    listener?.onPlaybackCompleted()
                }
                setOnErrorListener { _, what, extra ->
                    LogHelper.e(TAG, "MediaPlayer error: what=$what extra=$extra")
                    listener?.onError("Eroare la redare: $what")
                    // Returning false makes MediaPlayer call the completion listener too, so an
                    // error also ends with onPlaybackCompleted.
                    false
                }
                // Synchronous prepare blocks the calling thread until the file is ready and throws
                // IOException for an unreadable source.
                prepare()
            }
            true
        } catch (e: IOException) {
            LogHelper.e(TAG, "Error preparing playback: ${e.message}")
            listener?.onError("Eroare la pregătirea fișierului: ${e.message}")
            false
        } catch (e: Exception) {
            LogHelper.e(TAG, "Error preparing playback: ${e.message}")
            listener?.onError("Eroare neașteptată: ${e.message}")
            false
        }
    }

    /**
     * Porește redarea
     */
    fun startPlayback(): Boolean {
        return try {
            // Returns false when preparePlayback has not produced a player.
            mediaPlayer?.let {
                it.start()
                isPlaying = true
                isPaused = false
                // The first position report comes one interval, 100 ms, after start.
                handler.postDelayed(updateRunnable, UPDATE_INTERVAL)
                listener?.onPlaybackStarted()
                true
            } ?: false
        } catch (e: Exception) {
            LogHelper.e(TAG, "Error starting playback: ${e.message}")
            listener?.onError("Eroare la pornire redare: ${e.message}")
            false
        }
    }

    /**
     * Pauză redarea
     */
    fun pausePlayback(): Boolean {
        return try {
            mediaPlayer?.let {
                // Only the local flag is checked, so calling pause while already paused returns
                // false and leaves the player alone.
                if (isPlaying) {
                    it.pause()
                    isPlaying = false
                    isPaused = true
                    handler.removeCallbacks(updateRunnable)
                    listener?.onPlaybackPaused()
                    true
                } else {
                    false
                }
            } ?: false
        } catch (e: Exception) {
            LogHelper.e(TAG, "Error pausing playback: ${e.message}")
            listener?.onError("Eroare la pauză: ${e.message}")
            false
        }
    }

    /**
     * Reia redarea după pauză
     */
    fun resumePlayback(): Boolean {
        // Only a paused player resumes; after stop or completion this returns false.
        return if (isPaused) {
            startPlayback()
        } else {
            false
        }
    }

    /**
     * Toggle între play și pause
     */
    fun togglePlayback(): Boolean {
        // Playing pauses, paused resumes, and any other state starts from the prepared player.
        return when {
            isPlaying -> pausePlayback()
            isPaused -> resumePlayback()
            else -> startPlayback()
        }
    }

    /**
     * Opresc redarea
     */
    fun stopPlayback(): Boolean {
        return try {
            mediaPlayer?.let {
                // stop() throws in the error state; the player is released all the same.
                runCatching { it.stop() }
                it.release()
            }
            mediaPlayer = null
            isPlaying = false
            isPaused = false
            handler.removeCallbacks(updateRunnable)
            // onPlaybackStopped fires even when no player was loaded.
            listener?.onPlaybackStopped()
            true
        } catch (e: Exception) {
            LogHelper.e(TAG, "Error stopping playback: ${e.message}")
            false
        }
    }

    /**
     * Caută o poziție în fișier
     */
    fun seekTo(position: Int): Boolean {
        return try {
            mediaPlayer?.let {
                // The position is in milliseconds and is passed on without range checks.
                it.seekTo(position)
                true
            } ?: false
        } catch (e: Exception) {
            LogHelper.e(TAG, "Error seeking: ${e.message}")
            false
        }
    }

    /**
     * Verifica dacă se redă
     */
    fun isPlayingNow(): Boolean = isPlaying

    /**
     * Verifica dacă este pauză
     */
    fun isPausedNow(): Boolean = isPaused

    /**
     * Returnează poziția curentă
     */
    fun getCurrentPosition(): Int {
        return try {
            // Returns 0 when no player is held or the query throws.
            mediaPlayer?.currentPosition ?: 0
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Returnează durata totală
     */
    fun getDuration(): Int {
        return try {
            mediaPlayer?.duration ?: 0
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Eliberează resursele
     */
    fun release() {
        // Unlike stopPlayback, release sends no listener callback.
        try {
            handler.removeCallbacks(updateRunnable)
            mediaPlayer?.let {
                it.release()
                mediaPlayer = null
            }
            isPlaying = false
            isPaused = false
        } catch (e: Exception) {
            LogHelper.e(TAG, "Error releasing: ${e.message}")
        }
    }

    companion object {
        private const val TAG = "AudioPlayer"
        /**
         * Interval in milliseconds between position reports.
         */
        private const val UPDATE_INTERVAL = 100L
    }
}
