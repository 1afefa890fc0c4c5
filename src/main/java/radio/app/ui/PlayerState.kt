package radio.app.ui

import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Player state kept in the preferences by PreferencesHelper.loadPlayerState / savePlayerState.
 */
class PlayerState {
    var stationUuid: String = ""
    var playbackState: Boolean = false
    var bottomSheetState: Int = BottomSheetBehavior.STATE_HIDDEN
    var sleepTimerState: Int = 0
}
