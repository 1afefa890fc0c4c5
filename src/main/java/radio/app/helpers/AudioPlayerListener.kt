/*
 * Callbacks through which AudioPlayer reports playback changes, position ticks and error messages.
 */
package radio.app.helpers

interface AudioPlayerListener {
    fun onPlaybackStarted()
    fun onPlaybackPaused()
    fun onPlaybackStopped()
    fun onPlaybackCompleted()
    fun onPositionChanged(currentPosition: Int, duration: Int)
    fun onError(error: String)
}
