package radio.app.helpers

import androidx.appcompat.app.AppCompatDelegate

object AppThemeHelper {
    /**
     * "stateLightMode" and "stateDarkMode" force a mode; anything else ("stateFollowSystem") follows the system.
     */
    fun setTheme(nightModeState: String) {
        AppCompatDelegate.setDefaultNightMode(
            when (nightModeState) {
                "stateLightMode" -> AppCompatDelegate.MODE_NIGHT_NO
                "stateDarkMode" -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
    }
}
