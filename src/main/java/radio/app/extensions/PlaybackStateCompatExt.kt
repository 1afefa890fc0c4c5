/*
 * Extension helpers that read a PlaybackStateCompat. The is-functions classify the state code or
 * test single bits of the actions mask. stateName turns the state into a log label, and
 * currentPlaybackPosition estimates where playback is now. Each reads only the receiver, plus the
 * elapsed-realtime clock for the position.
 */
package radio.app.extensions

import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat

/**
 * Paused counts as prepared but not as playing, so this is isPlaying plus STATE_PAUSED.
 */
fun PlaybackStateCompat.isPrepared() =
    state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_PLAYING || (state == PlaybackStateCompat.STATE_PAUSED)

fun PlaybackStateCompat.isPlaying() = state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_PLAYING

/**
 * Unlike isPlaying, fast-forwarding and rewinding count here, while paused does not.
 */
fun PlaybackStateCompat.isActive() =
    state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_FAST_FORWARDING || state == PlaybackStateCompat.STATE_REWINDING


/**
 * Infix and binds tighter than !=, so each test masks one action bit; ACTION_PLAY_PAUSE alone
 * enables play only while paused.
 */
fun PlaybackStateCompat.isPlayEnabled(): Boolean = actions and PlaybackStateCompat.ACTION_PLAY != 0L ||
    (actions and PlaybackStateCompat.ACTION_PLAY_PAUSE != 0L && state == PlaybackStateCompat.STATE_PAUSED)


fun PlaybackStateCompat.isPauseEnabled(): Boolean = actions and PlaybackStateCompat.ACTION_PAUSE != 0L ||
    actions and PlaybackStateCompat.ACTION_PLAY_PAUSE != 0L && (state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_PLAYING)

fun PlaybackStateCompat.isFastForwardEnabled() = actions and PlaybackStateCompat.ACTION_FAST_FORWARD != 0L

fun PlaybackStateCompat.isRewindEnabled() = actions and PlaybackStateCompat.ACTION_REWIND != 0L

fun PlaybackStateCompat.isSkipToNextEnabled() = actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L

fun PlaybackStateCompat.isSkipToPreviousEnabled() = actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS != 0L

val PlaybackStateCompat.stateName
    get() = when (state) {
        PlaybackStateCompat.STATE_NONE -> "STATE_NONE"
        PlaybackStateCompat.STATE_STOPPED -> "STATE_STOPPED"
        PlaybackStateCompat.STATE_PAUSED -> "STATE_PAUSED"
        PlaybackStateCompat.STATE_PLAYING -> "STATE_PLAYING"
        PlaybackStateCompat.STATE_FAST_FORWARDING -> "STATE_FAST_FORWARDING"
        PlaybackStateCompat.STATE_REWINDING -> "STATE_REWINDING"
        PlaybackStateCompat.STATE_BUFFERING -> "STATE_BUFFERING"
        PlaybackStateCompat.STATE_ERROR -> "STATE_ERROR"
        else -> "UNKNOWN_STATE"
    }

/**
 * While playing, the position is extrapolated from the last update: position 10000 ms, updated
 * 2000 ms ago, speed 1.0 gives 12000. In any other state, buffering included, the stored position
 * is returned.
 */
val PlaybackStateCompat.currentPlaybackPosition: Long
    get() = if (state == PlaybackStateCompat.STATE_PLAYING) {
        val timeDelta = SystemClock.elapsedRealtime() - lastPositionUpdateTime
        (position + (timeDelta * playbackSpeed)).toLong()
    } else {
        position
    }
