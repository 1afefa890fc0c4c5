/*
 * Suspending PlayerService extension that fetches details for one podcast by its id.
 */
package radio.app.playback

import radio.app.models.Podcast

suspend fun PlayerService.loadPodcastDetails(podcast: Podcast) {
    // stream_id is passed from this scope unchanged; the podcast contributes only its id.
    this.getPodcastDetails(podcast.id, stream_id)
}
