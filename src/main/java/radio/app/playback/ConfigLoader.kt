/*
 * Suspending extension on PlayerService that simply forwards to its getConfig call.
 */
package radio.app.playback

suspend fun PlayerService.loadConfig(){
    this.getConfig()
}
