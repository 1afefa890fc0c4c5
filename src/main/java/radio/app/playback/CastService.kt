/*
 * A bound lifecycle service that connects the app to a Google Cast receiver and mirrors the
 * receiver's playback state into observable data. On creation it obtains the shared CastContext
 * asynchronously and registers a session listener. When a session starts or resumes, that listener
 * stores the session's RemoteMediaClient and attaches a media callback and a one-second progress
 * listener; when the session ends, it detaches them and clears the client. Connection state, play
 * state, metadata, duration and position are published through companion LiveData, so observers
 * can read them without binding. Bound clients call the load, play, pause and seek methods, and
 * each of these does nothing while no session is active.
 */
package radio.app.playback

import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.images.WebImage
import java.util.concurrent.Executors
import org.json.JSONObject
import radio.app.helpers.LogHelper
import radio.app.models.PlaybackViewModel

class CastService : LifecycleService() {
    /**
     * The LiveData lives in the companion, so it outlives any single service instance and can be
     * observed without a binding. Every write uses postValue, which is allowed from any thread and
     * delivers on the main thread.
     */
    companion object{
    private var instanceModel: PlaybackViewModel? = null

    /**
     * Creates the view model on the first read and returns that same object on every later read.
     */
    val instance: PlaybackViewModel
        get() {
            if (instanceModel == null) {
                instanceModel = PlaybackViewModel()
            }
            return instanceModel!!
        }
        /**
         * Holds CastState constants, but only CONNECTED and NOT_CONNECTED are ever posted here. It
         * stays unset until the first session start, resume or end.
         */
        private val _castState = MutableLiveData<Int>()
        val castState: LiveData<Int> = _castState


        val _isPlaying = MutableLiveData<Boolean>()
        val isPlaying: LiveData<Boolean> = _isPlaying

        private val _mediaMetadata = MutableLiveData<MediaMetadata?>()
        val mediaMetadata: LiveData<MediaMetadata?> = _mediaMetadata

        /**
         * Both values are in milliseconds, fed only by progressListener while a session is active.
         */
        private val _episodeDuration = MutableLiveData<Long?>()
        val streamDuration: LiveData<Long?> = _episodeDuration

        private val _episodePosition = MutableLiveData<Long?>()
        val streamPosition: LiveData<Long?> = _episodePosition

    }
    /**
     * Non-null only between a session start or resume and its end. Every control method reads it
     * and skips its work when it is null.
     */
    private var remoteClient: RemoteMediaClient? = null
    /**
     * Assigned only inside the CastContext success listener, so disconnectCast must not run before
     * that listener has fired.
     */
    private lateinit var sessionManager: SessionManager



    private val binder = LocalBinder()

    /**
     * Passed to CastContext.getSharedInstance for its background initialisation and shut down in
     * onDestroy.
     */
    private val castExecutor = Executors.newSingleThreadExecutor()

    private val playbackViewModel: PlaybackViewModel by lazy { PlaybackViewModel.getInstance() }
    private val progressListener = RemoteMediaClient.ProgressListener { progress, duration ->
        _episodePosition.postValue(progress)
        _episodeDuration.postValue(duration)
    }

    override fun onCreate() {
        super.onCreate()
        // Property initializers run during construction, before onCreate, so sessionListener and
        // mediaCallback already exist when they are registered here.
        CastContext.getSharedInstance(this, castExecutor)
            .addOnSuccessListener { castContext ->
                // inițializăm sessionManager
                sessionManager = castContext.sessionManager
                sessionManager.addSessionManagerListener(sessionListener, CastSession::class.java)
                LogHelper.d("Cast", "cast context ${castContext.sessionManager}")
            }
            .addOnFailureListener { e ->
                LogHelper.e("Cast", "Nu am putut inițializa CastContext", e)
            }
    }

    override fun onDestroy() {
        castExecutor.shutdown()
        super.onDestroy()
    }


    private val sessionListener = object : SessionManagerListener<CastSession> {

        override fun onSessionStartFailed(session: CastSession, error: Int) {}
        // The callbacks are detached before the reference is dropped so they stop writing to
        // LiveData. The last posted play state, metadata and position stay as they were.
        override fun onSessionEnded(session: CastSession, s: Int) {
            remoteClient?.unregisterCallback(mediaCallback)
            remoteClient?.removeProgressListener(progressListener)
            remoteClient = null
            _castState.postValue(CastState.NOT_CONNECTED)
        }

        // A resumed session follows the same path as a new one. A null session id becomes an empty
        // string, which is only logged.
        override fun onSessionResumed(session: CastSession, s: Boolean) = onSessionStarted(session, session.sessionId ?: "")
        override fun onSessionStarting(session: CastSession) {}
        override fun onSessionSuspended(session: CastSession, s: Int) {}
        override fun onSessionEnding(session: CastSession) {}
        override fun onSessionResuming(session: CastSession, s: String) {}
        override fun onSessionResumeFailed(session: CastSession, s: Int) {}

        override fun onSessionStarted(session: CastSession,sessionId: String) {
                LogHelper.d("Cast", "📺 onSessionStarted! sessionId=$sessionId")

            remoteClient = session.remoteMediaClient
            remoteClient?.registerCallback(mediaCallback)
            // The interval is 1000 ms, so position and duration update about once per second
            // during playback.
            remoteClient?.addProgressListener(progressListener, 1000)
            _castState.postValue(CastState.CONNECTED)

        }



    }

    /**
     * LifecycleService needs super.onBind to dispatch its lifecycle event before the binder is
     * returned.
     */
    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        return binder
    }

    fun loadMedia(streamTitle: String,
                  url: String,
                  title: String,
                  artist: String,
                  cover: String,
                  streamId :Int?,
                  type: String = "",
                  duration: Int? = null,
                  position: Long = 0) {

        LogHelper.d("Cast", "→ loadMedia called, url=$url")
        LogHelper.d("Cast", "→ stream type $type")
        LogHelper.d("Cast", "currentPlaying streamId ${ playbackViewModel.currentPlayingId} \nid primit $streamId")

        // The client is copied to a local value so the null check stays valid for the rest of the
        // method, even if a session end clears the field.
        val remoteMediaClient = remoteClient
        if (remoteMediaClient == null) {
            return
        }

        val customData = JSONObject().apply {
               // When streamId is null, JSONObject.put removes the key, so the custom data is sent
               // without it.
               put("stream_id", streamId)
        }

        val mediaInfo = MediaInfo.Builder(url)
            .setContentType("audio/mp3")
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setMetadata(MediaMetadata().apply {
                // With streamTitle "Morning", artist "A" and title "B", the title is "Morning" and
                // the subtitle is "A - B". If streamTitle is empty, the title is "B" and the
                // subtitle is "A".
                putString(MediaMetadata.KEY_TITLE, if(streamTitle != ""){streamTitle}else{title})
                putString(MediaMetadata.KEY_SUBTITLE, if(streamTitle != ""){if(artist == ""){title}else if(title == ""){artist}else{"$artist - $title"}}else{artist})
                // Adds a w=800 query parameter to the cover URL and keeps any parameters already
                // on it.
                addImage(WebImage(Uri.parse(cover).buildUpon().appendQueryParameter("w", "800").build()))
            })
            .setStreamDuration(duration?.toLong() ?: 0L)
            .setCustomData(customData)
            .build()

        val mediaLoadRequestData = MediaLoadRequestData.Builder()
            .setMediaInfo(mediaInfo)
            .setAutoplay(true)
            .setCurrentTime(position)
            .build()
        LogHelper.d("Cast", "→ remoteMediaClient OK, încărcăm media pe client $remoteMediaClient")

        remoteMediaClient.load(mediaLoadRequestData)
            .setResultCallback(ResultCallback<RemoteMediaClient.MediaChannelResult> { result ->
                if (result.status.isSuccess) {
                    LogHelper.d("Cast", "🎬 Media încărcată, pornesc redarea")
                    // play is called on success even though autoplay is already requested.
                    remoteMediaClient.play()
                } else {
                    LogHelper.e("Cast", "❌ Eroare la load: ${result.status.statusMessage}")
                }

            })


    }




    /**
     * Differs from loadMedia in these ways: it picks the content type from the URL or the type
     * value, tags the metadata as a movie, sends the cover unchanged, sets the duration only when
     * one is given, always starts at 0 and wraps the load in a try block.
     */
    fun loadMediaVideo(streamTitle: String,
                  url: String,
                  title: String,
                  artist: String,
                  cover: String,
                  streamId :Int?,
                  type: String = "",
                  duration: Int? = null)
    {

        val remoteMediaClient = remoteClient
        if (remoteMediaClient == null) {
            LogHelper.e("Cast", "❌ remoteMediaClient e null")
            return
        }
        LogHelper.d("Cast", "→ remoteMediaClient OK: $remoteMediaClient")
        LogHelper.d("Cast", "video url $url")

        val contentType = when {
            // The type check alone is enough, so type "HLS" with an .mp4 URL still gives the HLS
            // type. Any other URL falls back to video/mp4, the same as the explicit .mp4 branch.
            url.endsWith(".m3u8", ignoreCase = true) || type.equals("hls", ignoreCase = true) -> "application/vnd.apple.mpegurl"
            url.endsWith(".mp4", ignoreCase = true) -> "video/mp4"
            else -> "video/mp4"
        }

        LogHelper.d("Cast", "→ folosesc contentType = $contentType")

        val customData = JSONObject().apply {
            if (streamId != null) {
                put("stream_id", streamId)
            }
        }

        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE).apply {
            putString(MediaMetadata.KEY_TITLE, if (streamTitle != "") streamTitle else title)
            putString(
                MediaMetadata.KEY_SUBTITLE,
                when {
                    streamTitle != "" -> when {
                        artist.isEmpty() -> title
                        title.isEmpty() -> artist
                        else -> "$artist - $title"
                    }
                    else -> artist
                }
            )
            addImage(WebImage(Uri.parse(cover)))
        }




        var mediaInfo = MediaInfo.Builder(url)
            .setContentType(contentType)
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setMetadata(metadata)
            .setCustomData(customData)
            .apply {
                // Without a duration, the stream duration is left unset instead of being set to 0.
                if (duration != null) setStreamDuration(duration.toLong())
            }
            .build()

        val options = MediaLoadOptions.Builder()
            .setAutoplay(true)
            .setPlayPosition(0)
            .build()

        // The catch only covers exceptions thrown while load is called. A failed load reported by
        // the receiver reaches the result callback instead.
        try {
            LogHelper.d("Cast", "try $mediaInfo \n $options \n $remoteMediaClient")
            remoteMediaClient.load(mediaInfo, options)
                .setResultCallback { result ->
                    LogHelper.d("Cast", "remoteMediaClient.load status = ${result.status}")
                    if (result.status.isSuccess) {
                        LogHelper.d("Cast", "🎬 Media încărcată cu succes, pornesc redarea")
                        remoteMediaClient.play()
                    } else {
                        LogHelper.e("Cast", "❌ Eroare la load: ${result.status.statusMessage}")
                    }
                }
        } catch (e: Exception) {
            LogHelper.e("Cast", "⚠️ Excepție la load(): ${e.message}")
        }
    }


    /**
     * Both return null when no session is active, so callers that attach callbacks must handle
     * null.
     */
    fun play(): PendingResult<RemoteMediaClient.MediaChannelResult>? = remoteClient?.play()
    fun pause(): PendingResult<RemoteMediaClient.MediaChannelResult>? = remoteClient?.pause()
    fun seekTo(position: Long) {
        val options = MediaSeekOptions.Builder()
            .setPosition(position)
            .setResumeState(MediaSeekOptions.RESUME_STATE_UNCHANGED)
            .build()

        remoteClient?.seek(options)
            ?.setResultCallback { result ->
                if (result.status.isSuccess) {
                    LogHelper.d("Cast", "Seek reușit la $position ms")
                } else {
                    LogHelper.e("Cast", "Eroare la seek: ${result.status.statusMessage}")
                }
            }
    }




    private val mediaCallback = object : RemoteMediaClient.Callback() {

        override fun onStatusUpdated() {
            remoteClient?.let { _isPlaying.postValue(it.isPlaying) }
        }

        override fun onMetadataUpdated() {
                // Posts null when the client is gone or carries no media info, which clears the
                // observed metadata.
                _mediaMetadata.postValue(remoteClient?.mediaInfo?.metadata)
        }

    }

    fun disconnectCast() {
        // Ending the session triggers onSessionEnded, which detaches the callbacks, clears
        // remoteClient and posts NOT_CONNECTED.
        sessionManager.endCurrentSession(true) // hard end -> deconectează complet
    }

    /**
     * Gives clients in the same process direct access to this service instance, so they can call
     * its public methods.
     */
    inner class LocalBinder : Binder() {
        fun getService(): CastService = this@CastService
    }
}
