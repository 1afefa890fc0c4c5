/*
 * Keeps app-wide playback and catalog state in one process-wide singleton: the chosen station,
 * playlist, podcast and season, the lists they come from, player metadata, a media item id and
 * several configs. Every getter and setter just reads or replaces its field, with no checks,
 * copies or change notifications. Fields marked @JvmField are also public Java fields, so direct
 * writes and setters change the same value.
 */
package radio.app

import org.json.JSONObject
import radio.app.core.Station
import radio.app.models.PlayerMetaData
import radio.app.models.Playlist
import radio.app.models.Podcast
import radio.app.models.PodcastSeason
import radio.app.models.PusherConfig

object MyStation {

    /**Booleans*/
    @JvmField var left = false
    @JvmField var right = false

    /**Ints*/
    @JvmField var lastLeftPosition = 0
    @JvmField var lastRightPosition = 0
    /**
     * Stored as given; nothing here keeps it in step with the size of any list below.
     */
    @JvmField var size = 0

    /**Strings*/
    private var currentMediaItemId = ""

    /**Classes*/
    private var station = Station()
    /**
     * Private, like station, seasons, currentMediaItemId and playerMetaData, so it is reachable
     * only through its getter and setter.
     */
    private var playlist = Playlist()
    @JvmField var podcast = Podcast()
    @JvmField var season = PodcastSeason()
    private var playerMetaData = PlayerMetaData()


    /**Config*/
    @JvmField var config = JSONObject()
    @JvmField var pusherConfig = PusherConfig()
    @JvmField var podcastConfig = JSONObject()
    @JvmField var seasonConfig = JSONObject()

    /**Lists*/
    @JvmField var stations = mutableListOf<Station>()
    @JvmField var playlists = mutableListOf<Playlist>()
    @JvmField var podcasts  = mutableListOf<Podcast>()
    @JvmField var episodes  = mutableListOf<PodcastSeason.PodcastEpisode>()
    private var seasons  = mutableListOf<PodcastSeason>()




    fun getStation(): Station {
        return this.station
    }

    fun setStation(station: Station){
        this.station = station
    }

    fun getStations(): MutableList<Station> {
        return this.stations
    }

    /**
     * Swaps the reference without copying: a caller still holding the list from an earlier
     * getStations keeps the old one, and later edits to the list passed in show up here.
     */
    fun setStations(stations: MutableList<Station>){
        this.stations = stations
    }

    fun getPlaylist(): Playlist {
        return this.playlist
    }

    fun setPlaylist(playlist: Playlist){
        this.playlist = playlist
    }

    fun getPlaylists(): MutableList<Playlist> {
        return this.playlists
    }

    fun setPlaylists(playlists: MutableList<Playlist>){
        this.playlists = playlists
    }
    fun getSeasons(): MutableList<PodcastSeason> {
        return this.seasons
    }

    fun setSeasons(seasons: MutableList<PodcastSeason>){
        this.seasons = seasons
    }

    fun getPodcasts(): MutableList<Podcast> {
        return this.podcasts
    }

    fun setPodcasts(podcasts: MutableList<Podcast>){
        this.podcasts = podcasts
    }

    fun getPodcast(): Podcast {
        return this.podcast
    }

    fun setPodcast(podcast: Podcast){
        this.podcast = podcast
    }

    fun getSeason(): PodcastSeason {
        return this.season
    }

    fun setSeason(season: PodcastSeason){
        this.season = season
    }

    fun getEpisodes(): MutableList<PodcastSeason.PodcastEpisode> {
        return this.episodes
    }

    fun setEpisodes(episodes: MutableList<PodcastSeason.PodcastEpisode>){
        this.episodes = episodes
    }

    /**
     * lastLeftPosition is also a public field, so a value written straight to the field is what
     * this returns.
     */
    fun getLastLeftPosition(): Int {
        return this.lastLeftPosition
    }

    fun setLastLeftPosition(lastLeftPosition: Int){
        this.lastLeftPosition = lastLeftPosition
    }

    fun getLastRightPosition(): Int {
        return this.lastRightPosition
    }

    fun setLastRightPosition(lastRightPosition: Int){
        this.lastRightPosition = lastRightPosition
    }

    fun getLeft(): Boolean {
        return this.left
    }

    fun setLeft(left: Boolean){
        this.left = left
    }

    fun getRight(): Boolean {
        return this.right
    }

    fun setRight(right: Boolean){
        this.right = right
    }

    fun getSize(): Int {
        return this.size
    }

    fun setSize(size: Int){
        this.size = size
    }

    /**
     * currentMediaItemId is private, so this pair is the only way to read or change it.
     */
    fun getCurrentMediaItemId(): String {
        return this.currentMediaItemId
    }

    fun setCurrentMediaItemId(currentMediaItemId: String){
        this.currentMediaItemId = currentMediaItemId
    }

    fun getPlayerMetaData(): PlayerMetaData {
        return this.playerMetaData
    }

    fun setPlayerMetaData(playerMetaData: PlayerMetaData){
        this.playerMetaData = playerMetaData
    }
    /**
     * Returns the live JSONObject, so put or remove calls on the result alter the shared config.
     */
    fun getConfig(): JSONObject {
        return this.config
    }

     fun setConfig(config: JSONObject){
         this.config = config
    }

    fun getPusherConfig(): PusherConfig {
        return this.pusherConfig
    }

    fun setPusherConfig(pusherConfig: PusherConfig){
        this.pusherConfig = pusherConfig
    }

    fun getPodcastConfig(): JSONObject {
        return this.podcastConfig
    }
    fun setPodcastConfig(podcastConfig: JSONObject){
        this.podcastConfig = podcastConfig
    }
    fun getSeasonConfig(): JSONObject {
        return this.seasonConfig
    }
    fun setSeasonConfig(seasonConfig: JSONObject){
        this.seasonConfig = seasonConfig
    }

}
