/*
 * Non-suspending PlayerService extension requesting one season by podcast and season id.
 */
package radio.app.playback

import radio.app.models.Podcast
import radio.app.models.PodcastSeason

fun PlayerService.loadPodcastSeason(podcast: Podcast, season: PodcastSeason) {
    // The trailing lambda is empty, so whatever getPodcastSeason passes it is ignored.
    this.getPodcastSeason(podcast.id, season.id){}
}
