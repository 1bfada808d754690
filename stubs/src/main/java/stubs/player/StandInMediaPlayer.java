package stubs.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.obmelia.drmagent.v2.id3.Id3Frame;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;

import java.util.List;

/**
 * Stand-in for the DRM agent's media player, whose renderer can't be had here. It plays a stream of
 * a given duration: prepare, start, pause, seek and release as a player does, its position advancing
 * with SystemClock while started. What the stream itself does (info events, errors, buffering,
 * video size, ID3 frames, completion) the host reports through the report* methods, each calling the
 * listener that was set.
 */
public class StandInMediaPlayer implements MediaPlayer {

    /**
     * How long a seek takes before the seek complete listener is called, as a stream fetches the
     * new position.
     */
    public static final long SEEK_TIME_MS = 1000;

    private final Handler handler = new Handler(Looper.myLooper());
    private final int durationMs;
    private int positionMs;
    private long since;
    private boolean playing;
    private boolean held;
    private int videoWidth;
    private int videoHeight;

    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnCompletionListener onCompletionListener;
    private OnPreparedListener onPreparedListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private Id3MetadataListener id3MetadataListener;

    public StandInMediaPlayer(int durationMs) {
        this.durationMs = durationMs;
    }

    public void prepare() {
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    public void start() {
        setPlaying(true);
    }

    public void pause() {
        setPlaying(false);
    }

    /**
     * Moves to positionMs; playback waits there until the seek completes, SEEK_TIME_MS later.
     */
    public void seekTo(int positionMs) {
        moveTo(positionMs);
        held = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setHeld(false);
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(StandInMediaPlayer.this);
                }
            }
        }, SEEK_TIME_MS);
    }

    @Override
    public void release() {
        setPlaying(false);
        handler.removeCallbacksAndMessages(null);
        onInfoListener = null;
        onErrorListener = null;
        onBufferingUpdateListener = null;
        onCompletionListener = null;
        onPreparedListener = null;
        onVideoSizeChangedListener = null;
        onSeekCompleteListener = null;
        id3MetadataListener = null;
    }

    /**
     * The stream reports an info event; buffering also holds the position until it ends.
     */
    public void reportInfo(OnInfoEventType what, Object extra) {
        if (what == OnInfoEventType.MEDIA_INFO_BUFFERING_START || what == OnInfoEventType.MEDIA_INFO_BUFFERING_END) {
            setHeld(what == OnInfoEventType.MEDIA_INFO_BUFFERING_START);
        }
        if (onInfoListener != null) {
            onInfoListener.onInfo(this, what, extra);
        }
    }

    public void reportError(OnErrorEventType what, Object extra) {
        if (onErrorListener != null) {
            onErrorListener.onError(this, what, extra);
        }
    }

    public void reportBufferingUpdate(int percent) {
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    public void reportVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        if (onVideoSizeChangedListener != null) {
            onVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
        }
    }

    public void reportId3Metadata(List<Id3Frame> frames) {
        if (id3MetadataListener != null) {
            id3MetadataListener.onId3Metadata(frames);
        }
    }

    /**
     * The stream ended: playback stops at the end.
     */
    public void reportCompletion() {
        moveTo(durationMs);
        playing = false;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    /**
     * Both keep the position reached so far, from which playback goes on or waits.
     */
    private void setPlaying(boolean playing) {
        moveTo(getCurrentPosition());
        this.playing = playing;
    }

    private void setHeld(boolean held) {
        moveTo(getCurrentPosition());
        this.held = held;
    }

    private void moveTo(int positionMs) {
        this.positionMs = positionMs;
        since = SystemClock.uptimeMillis();
    }

    @Override
    public int getCurrentPosition() {
        if (!playing || held) {
            return positionMs;
        }
        return (int) Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - since);
    }

    @Override
    public int getDuration() {
        return durationMs;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setId3MetadataListener(Id3MetadataListener listener) {
        id3MetadataListener = listener;
    }
}
