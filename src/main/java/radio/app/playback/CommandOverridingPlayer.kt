package radio.app.playback

import androidx.media3.common.C
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer

@UnstableApi
class CommandOverridingPlayer(player: ExoPlayer) : ForwardingPlayer(player) {
    /**
     * Custom Player.Commands.
     *
     * Include the {@link super.getAvailableCommands()} returned by Player base class.
     *
     * You can combine your custom Commands using {@link Player.Commands.Builder},
     * and return a new Commands instance.
     */
    override fun getAvailableCommands(): Player.Commands {
        // Next and previous are advertised whatever the wrapped player reports.
        return super.getAvailableCommands()
            .buildUpon()
            .add(Player.COMMAND_SEEK_TO_NEXT)
            .add(Player.COMMAND_SEEK_TO_PREVIOUS)
            .build();
    }

    /**
     * Replacing the {@link ExoPlayer#isCommandAvailable(int)} implementation to check against
     * the custom available commands.
     */
    override fun isCommandAvailable(command: Int): Boolean {
        // Checks the overridden set, so answers match getAvailableCommands rather than the wrapped
        // player.
        return availableCommands.contains(command)
    }


    /**
     * Replacing the {@link ExoPlayer#getDuration()} implementation to always return an unset time.
     */
    override fun getDuration(): Long {
        // Controllers therefore get no known length for the item.
        return C.TIME_UNSET
    }


}
