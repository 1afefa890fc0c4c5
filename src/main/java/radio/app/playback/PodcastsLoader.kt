/*
 * Suspending PlayerService extension that just forwards to getPodcasts, taking no arguments.
 */
package radio.app.playback

suspend fun PlayerService.loadPodcasts(){
    this.getPodcasts()
}
