// Stand-in (stubs/cast) for the Cast SDK's RemoteMediaClient: a receiver that takes the media loaded into it,
// plays, pauses and seeks it, moves its position on one second each second while playing, and reports to the
// registered callbacks and progress listeners on the main looper. Every request succeeds. Written from scratch.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class RemoteMediaClient {
    public abstract static class Callback {
        public void onStatusUpdated() {}
        public void onMetadataUpdated() {}
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    public interface MediaChannelResult extends Result {}

    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<ProgressListener, Long> progressListeners = new ConcurrentHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private MediaInfo mediaInfo;
    private boolean playing;
    private long position;

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * periodMs is stored but never read, so listeners are called on each one-second tick and
     * status update rather than at their own period as in the real client.
     */
    public boolean addProgressListener(ProgressListener listener, long periodMs) {
        progressListeners.put(listener, periodMs);
        return true;
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * This gives the value from the last tick, so it moves in one-second steps, while the real
     * client estimates it from the time since the last status.
     */
    public long getApproximateStreamPosition() {
        return position;
    }

    public PendingResult<MediaChannelResult> load(MediaLoadRequestData request) {
        return load(request.getMediaInfo(), Boolean.TRUE.equals(request.getAutoplay()), request.getCurrentTime());
    }

    public PendingResult<MediaChannelResult> load(MediaInfo info, MediaLoadOptions options) {
        return load(info, options.getAutoplay(), options.getPlayPosition());
    }

    public PendingResult<MediaChannelResult> play() {
        return update(true, position, false);
    }

    public PendingResult<MediaChannelResult> pause() {
        return update(false, position, false);
    }

    public PendingResult<MediaChannelResult> seek(MediaSeekOptions options) {
        int state = options.getResumeState();
        return update(state == MediaSeekOptions.RESUME_STATE_UNCHANGED ? playing : state == MediaSeekOptions.RESUME_STATE_PLAY, options.getPosition(), false);
    }

    private PendingResult<MediaChannelResult> load(MediaInfo info, boolean autoplay, long startMs) {
        mediaInfo = info;
        return update(autoplay, startMs, true);
    }

    private PendingResult<MediaChannelResult> update(boolean play, long positionMs, boolean newMedia) {
        playing = play && mediaInfo != null;
        position = Math.max(0, positionMs);
        handler.post(() -> {
            for (Callback c : callbacks) {
                c.onStatusUpdated();
                if (newMedia) c.onMetadataUpdated();
            }
            report();
        });
        handler.removeCallbacks(tick);
        if (playing) handler.postDelayed(tick, 1000);
        return new Done();
    }

    /**
     * The position grows by 1000 ms per tick with no limit, even past the stream duration, whereas
     * a real receiver stops at the end of the media.
     */
    private void tick() {
        position += 1000;
        report();
        handler.postDelayed(tick, 1000);
    }

    private void report() {
        long duration = mediaInfo == null ? 0 : Math.max(0, mediaInfo.getStreamDuration());
        for (ProgressListener l : progressListeners.keySet()) l.onProgressUpdated(position, duration);
    }

    private static final class Done extends PendingResult<MediaChannelResult> implements MediaChannelResult {
        @Override public Status getStatus() { return Status.RESULT_SUCCESS; }
        @Override public MediaChannelResult await() { return this; }
        @Override public MediaChannelResult await(long time, TimeUnit unit) { return this; }
        @Override public void cancel() {}
        @Override public boolean isCanceled() { return false; }
        @Override public void setResultCallback(ResultCallback<? super MediaChannelResult> callback) { callback.onResult(this); }
        @Override public void setResultCallback(ResultCallback<? super MediaChannelResult> callback, long time, TimeUnit unit) { callback.onResult(this); }
    }
}
