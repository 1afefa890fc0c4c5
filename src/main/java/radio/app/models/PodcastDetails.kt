/*
 * Groups a podcast, one episode and its latest audios, where the list starts empty.
 */
package radio.app.models

class PodcastDetails {
    var podcast: Podcast? = null
    var episode: PodcastSeason.PodcastEpisode? = null
    var latest_audios: List<PodcastSeason.PodcastEpisode> = ArrayList()
}
