/*
 * Drives a record-then-play widget inside an already inflated view: one button toggles recording
 * through AudioRecorder, and once a recording stops its file is handed to AudioPlayer, whose
 * listener callbacks come back into this class to update the seek bar, time labels and play/pause
 * icon. The host fragment must forward permission results to handlePermissionResult so that a
 * granted request actually starts recording, and must call cleanup or release when the view goes
 * away. The isRecording flag decides what the main button, delete and getRecordingFilePath do. The
 * two constructor callbacks report start/stop and the finished file path to the caller.
 */
package radio.app.helpers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import radio.app.R

/**
 * Componenta pentru înregistrarea audio care poate fi reutilizată în alte fragmente
 * - Buton "Start Recording" cu border
 * - Audio player pentru redarea înregistrării
 * - Verificare permisiuni
 */
class AudioRecordingComponent(
    private val view: View,
    private val context: Context,
    private val fieldId: Int,
    private val fragment: Fragment? = null,
    private val onRecordingStateChanged: (isRecording: Boolean) -> Unit = {},
    private val onRecordingCompleted: (filePath: String) -> Unit = {}
) : AudioPlayerListener {

    // Componentele audio
    private val audioRecorder = AudioRecorder(context)
    // The component registers itself as the player's listener, so every playback event lands in
    // the on* overrides further down.
    private val audioPlayer = AudioPlayer(this)
    
    // State
    private var isRecording = false
    // Elapsed recording time in milliseconds, reset to 0 on each start and raised by 1000 on each
    // tick of recordingTimerRunnable.
    private var recordingTimer = 0L
    // Bound to the main looper, so timer ticks run on the UI thread, the same thread on which the
    // click handlers set isRecording.
    private val handler = Handler(Looper.getMainLooper())
    
    // UI Elements pentru acest element
    private val startRecordingButton: LinearLayout = view.findViewById(R.id.start_recording)
    // Every view is looked up once at construction, so the passed view must contain all of these
    // ids or construction fails.
    private val startRecordingText: TextView = view.findViewById(R.id.start_recording_text)
    private val startRecordingIcon: ImageView = view.findViewById(R.id.start_recording_icon)
    private val recordingStatusText: TextView = view.findViewById(R.id.recording_status_text)
    private val audioPlayerContainer: LinearLayout = view.findViewById(R.id.audio_player_container)
    private val playPauseButton: LinearLayout = view.findViewById(R.id.play_pause_button)
    private val playPauseIcon: ImageView = view.findViewById(R.id.play_pause_icon)
    private val audioSeekBar: SeekBar = view.findViewById(R.id.audio_seek_bar)
    private val currentTimeText: TextView = view.findViewById(R.id.current_time)
    private val totalDurationText: TextView = view.findViewById(R.id.total_duration)
    private val deleteRecordingButton: LinearLayout = view.findViewById(R.id.delete_recording_button)
    
    // Timer pentru înregistrare
    private val recordingTimerRunnable = object : Runnable {
        override fun run() {
            // Reschedules itself each second only while isRecording is true, and the chain ends
            // once stopRecording clears the flag or removes the callback; after three ticks
            // recordingTimer is 3000.
            if (isRecording) {
                recordingTimer += 1000
                handler.postDelayed(this, 1000)
            }
        }
    }

    companion object {
        /**
         * The host fragment must pass this same code into handlePermissionResult, which ignores
         * results carrying any other code.
         */
        const val PERMISSION_AUDIO_REQUEST_CODE = 1002
    }

    init {
        setupListeners()
        setupSeekBarListener()
    }

    private fun setupListeners() {
        startRecordingButton.setOnClickListener {
            if (isRecording) {
                stopRecording()
            } else {
                // Without RECORD_AUDIO, recording is not started here; it starts later from
                // handlePermissionResult if the user grants the permission.
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.RECORD_AUDIO
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Cu fragment reference putem cere permisiunea
                    if (fragment != null) {
                        fragment.requestPermissions(
                            arrayOf(Manifest.permission.RECORD_AUDIO),
                            PERMISSION_AUDIO_REQUEST_CODE
                        )
                    } else {
                        // Without a fragment there is no way to ask for the permission, so the
                        // click only logs an error and nothing is recorded.
                        LogHelper.w("AudioRecordingComponent", "Fragment reference is null, cannot request permissions")
                        showError("Nu se poate cere permisiunea de înregistrare")
                    }
                } else {
                    startRecording()
                }
            }
        }

        playPauseButton.setOnClickListener {
            // AudioPlayer decides whether to play, pause or resume, and the icon follows through
            // onPlaybackStarted and onPlaybackPaused.
            audioPlayer.togglePlayback()
        }

        deleteRecordingButton.setOnClickListener {
            deleteRecording()
        }
    }

    private fun setupSeekBarListener() {
        audioSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // User drags reach the player only while it is paused or stopped; during playback
                // onPositionChanged keeps overwriting the progress, so a drag is not sent to the
                // player.
                if (fromUser && !audioPlayer.isPlayingNow()) {
                    audioPlayer.seekTo(progress)
                    currentTimeText.text = formatTime(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Începe înregistrarea
     */
    private fun startRecording() {
        try {
            // A null path means the recorder did not start: state stays untouched and the button
            // keeps offering Start.
            val filePath = audioRecorder.startRecording()
            if (filePath != null) {
                isRecording = true
                recordingTimer = 0L
                updateRecordingUI(true)
                onRecordingStateChanged(true)
                // The first tick waits a full second, matching the 1000 ms that each tick adds.
                handler.postDelayed(recordingTimerRunnable, 1000)
                
                LogHelper.d("AudioRecordingComponent", "Recording started: $filePath")
            } else {
                showError("Eroare la inițierea înregistrării")
            }
        } catch (e: Exception) {
            LogHelper.e("AudioRecordingComponent", "Error starting recording: ${e.message}")
            showError("Eroare la înregistrare: ${e.message}")
        }
    }

    /**
     * Oprește înregistrarea
     */
    private fun stopRecording() {
        try {
            // The callback is removed before the recorder stops, so no tick can run between the
            // recorder stopping and the flag being cleared.
            handler.removeCallbacks(recordingTimerRunnable)
            
            if (audioRecorder.stopRecording()) {
                isRecording = false
                updateRecordingUI(false)
                onRecordingStateChanged(false)
                
                // Obține calea fișierului și pregătește playerul
                val filePath = audioRecorder.currentFilePath
                // The player and the completion callback see the file only when the recorder
                // reports a path; otherwise the button returns to Start but no player appears.
                if (filePath != null) {
                    prepareForPlayback(filePath)
                    onRecordingCompleted(filePath)
                    LogHelper.d("AudioRecordingComponent", "Recording stopped: $filePath")
                }
            } else {
                // The recorder has dropped the failed recording, so the button offers a new one.
                isRecording = false
                updateRecordingUI(false)
                onRecordingStateChanged(false)
                showError("Eroare la oprirea înregistrării")
            }
        } catch (e: Exception) {
            LogHelper.e("AudioRecordingComponent", "Error stopping recording: ${e.message}")
            showError("Eroare la oprire: ${e.message}")
        }
    }

    /**
     * Pregătește înregistrarea pentru redare
     */
    private fun prepareForPlayback(filePath: String) {
        audioPlayer.preparePlayback(filePath)
        // The duration read right after preparing sets the seek bar range in the same millisecond
        // unit that formatTime expects, so a 65000 ms file shows 01:05.
        val duration = audioPlayer.getDuration()
        audioSeekBar.max = duration
        totalDurationText.text = formatTime(duration)
        currentTimeText.text = "00:00"
        // The player panel is revealed only here, so it stays hidden until a recording has
        // finished.
        audioPlayerContainer.visibility = View.VISIBLE
        updatePlayPauseIcon()
    }

    /**
     * Șterge înregistrarea
     */
    private fun deleteRecording() {
        try {
            // Playback is stopped before the file is deleted. A recording still running is
            // cancelled, which releases the recorder and deletes its file.
            audioPlayer.stopPlayback()
            // The inner if picks which recorder call to make; the outer if resets the UI only when
            // that call reports success, and otherwise the panel stays visible and an error is
            // logged.
            if (if (isRecording) audioRecorder.cancelRecording() else audioRecorder.deleteRecording()) {
                isRecording = false
                audioPlayerContainer.visibility = View.GONE
                recordingStatusText.visibility = View.GONE
                
                // Resetează butonul de start
                startRecordingText.text = "Start Recording"
                startRecordingButton.setBackgroundResource(R.drawable.border)
                
                LogHelper.d("AudioRecordingComponent", "Recording deleted")
            } else {
                showError("Eroare la ștergerea înregistrării")
            }
        } catch (e: Exception) {
            LogHelper.e("AudioRecordingComponent", "Error deleting recording: ${e.message}")
            showError("Eroare la ștergere: ${e.message}")
        }
    }

    /**
     * Actualizează UI-ul pentru înregistrare
     */
    private fun updateRecordingUI(isRecording: Boolean) {
        if (isRecording) {
            startRecordingText.text = "Stop Recording"
            startRecordingButton.setBackgroundResource(R.drawable.border_error)
            startRecordingIcon.setImageResource(R.drawable.ic_stop)
            recordingStatusText.visibility = View.VISIBLE
        } else {
            startRecordingText.text = "Start Recording"
            startRecordingButton.setBackgroundResource(R.drawable.border)
            startRecordingIcon.setImageResource(R.drawable.ic_mic)
            recordingStatusText.visibility = View.GONE
        }
    }

    /**
     * Actualizează iconița play/pause
     */
    private fun updatePlayPauseIcon() {
        if (audioPlayer.isPlayingNow()) {
            playPauseIcon.setImageResource(R.drawable.ic_pause)
        } else {
            playPauseIcon.setImageResource(R.drawable.ic_play_arrow)
        }
    }

    /**
     * Formatează timpul în format MM:SS sau HH:MM:SS
     */
    private fun formatTime(milliseconds: Int): String {
        // Integer division truncates: 3725000 ms gives 5 s, 2 min and 1 h, shown as "01:02:05";
        // 65000 ms gives "01:05"; 1999 ms shows "00:01".
        val seconds = (milliseconds / 1000) % 60
        val minutes = (milliseconds / (1000 * 60)) % 60
        val hours = milliseconds / (1000 * 60 * 60)
        
        return if (hours > 0) {
            String.format("%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }

    /**
     * Afișează o eroare
     */
    private fun showError(message: String) {
        // Errors are only logged and never displayed, so every failure path in this class leaves
        // the screen unchanged.
        LogHelper.e("AudioRecordingComponent", message)
    }

    // Implementarea AudioPlayerListener
    override fun onPlaybackStarted() {
        updatePlayPauseIcon()
        LogHelper.d("AudioRecordingComponent", "Playback started")
    }

    override fun onPlaybackPaused() {
        updatePlayPauseIcon()
        LogHelper.d("AudioRecordingComponent", "Playback paused")
    }

    override fun onPlaybackStopped() {
        updatePlayPauseIcon()
        // Stop and completion both rewind the seek bar and the time label to zero, so the widget
        // shows the start of the file again.
        currentTimeText.text = "00:00"
        audioSeekBar.progress = 0
        LogHelper.d("AudioRecordingComponent", "Playback stopped")
    }
    
    override fun onPlaybackCompleted() {
        updatePlayPauseIcon()
        audioSeekBar.progress = 0
        currentTimeText.text = "00:00"
        LogHelper.d("AudioRecordingComponent", "Playback completed")
    }

    // Called repeatedly during playback; the max and total label are rewritten only when the
    // reported duration differs from the one read in prepareForPlayback.
    override fun onPositionChanged(currentPosition: Int, duration: Int) {
        audioSeekBar.progress = currentPosition
        currentTimeText.text = formatTime(currentPosition)
        
        // Actualizează durata totală dacă s-a schimbat
        if (audioSeekBar.max != duration) {
            audioSeekBar.max = duration
            totalDurationText.text = formatTime(duration)
        }
    }

    override fun onError(error: String) {
        showError(error)
    }

    /**
     * Returnează calea către fișierul de înregistrare
     */
    fun getRecordingFilePath(): String? {
        // None while recording: the file is complete only once the recording stops.
        return if (isRecording) null else audioRecorder.currentFilePath
    }

    /**
     * Curăță resursele și oprește înregistrarea/redarea
     */
    fun cleanup() {
        try {
            // Oprește timer-ul de înregistrare
            handler.removeCallbacks(recordingTimerRunnable)
            
            // Oprește înregistrarea dacă este în curs
            if (isRecording) {
                // The active recording is cancelled rather than stopped, so its unfinished file is
                // never passed to onRecordingCompleted.
                audioRecorder.cancelRecording()
            }
            
            // Eliberează resursele playerului
            audioPlayer.release()
            
        } catch (e: Exception) {
            LogHelper.e("AudioRecordingComponent", "Error during cleanup: ${e.message}")
        }
    }

    /**
     * Eliberează resursele (alias pentru cleanup)
     */
    fun release() {
        // Has the same effect as cleanup, so a host needs to call only one of the two.
        cleanup()
    }

    /**
     * Gestionează rezultatul permisiunilor din fragment
     */
    fun handlePermissionResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode == PERMISSION_AUDIO_REQUEST_CODE) {
            // Only the first result is checked because the request asks for RECORD_AUDIO alone; an
            // empty result array counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogHelper.d("AudioRecordingComponent", "Audio permission granted")
                // Recording starts as soon as the permission is granted, so the user's original
                // tap takes effect without a second click.
                startRecording()
            } else {
                LogHelper.w("AudioRecordingComponent", "Audio permission denied")
                showError("Permisiune refuzată pentru înregistrare audio")
            }
        }
    }
}
