/*
 * Connects one media player to the analytics adapter base class, turning player callbacks into
 * lifecycle reports (start, join, buffering, seek end, error, stop). Each callback is then passed
 * on to lists of plugin listeners, which the set*PluginListener methods fill, because the adapter
 * itself occupies the player's listener slots. Bitrate, throughput and the live flag are cached
 * from info events and read back by the getters. Pause and resume come from a 100 ms Handler loop,
 * and join from a separate 100 ms timer that stops itself once join fires. Completion reports
 * stop, stops both loops, detaches the listeners and releases the player.
 */
package com.npaw.youbora.plugins.insidesecurexoplayer;

import android.os.Handler;

import com.obmelia.drmagent.v2.id3.Id3Frame;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.npaw.youbora.lib6.Timer;
import com.npaw.youbora.lib6.YouboraLog;
import com.npaw.youbora.lib6.YouboraUtil;
import com.npaw.youbora.lib6.adapter.PlayerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This plugin is designed for ObmeLia XOPlayer
 *
 * @version 1.0
 */
public class XOPlayerAdapter extends PlayerAdapter<MediaPlayer> implements MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.Id3MetadataListener {

    /**
     * Created in startTimers with the no-argument Handler constructor, so it runs the runnable on
     * the constructing thread's looper. unregisterListeners removes the runnable from it.
     */
    private Handler checkStateHandler;
    private Runnable checkStateRunnableCode;
    /**
     * Null until startTimers runs. Once started, it polls the player until join is detected or
     * unregisterListeners stops it.
     */
    private Timer startJoinDetectorTimer = null;
    private boolean isLive;
    /**
     * -1 means nothing has been reported yet. These values are set from quality-change and
     * bandwidth info events and returned unchanged by getBitrate and getThroughput.
     */
    private long lastReportedBitrate;
    private long lastReportedThroughput;

    /**
     * There is one list per player callback, and each handler calls its list in the order
     * listeners were added. Adding the same listener twice makes it run twice.
     */
    private List<MediaPlayer.OnInfoListener> onInfoListeners;
    private List<MediaPlayer.OnErrorListener> onErrorListeners;
    private List<MediaPlayer.OnBufferingUpdateListener> onBufferingUpdateListeners;
    private List<MediaPlayer.OnCompletionListener> onCompletionListeners;
    private List<MediaPlayer.OnPreparedListener> onPreparedListeners;
    private List<MediaPlayer.OnVideoSizeChangedListener> onVideoSizeChangedListeners;
    private List<MediaPlayer.OnSeekCompleteListener> onSeekCompleteListeners;
    private List<MediaPlayer.Id3MetadataListener> id3MetadataListeners;

    /**
     * The order matters: resetValues must create the listener lists before registerListeners lets
     * callbacks arrive, because every callback iterates one of those lists. The timers start last,
     * after playhead monitoring is configured in the base class.
     */
    public XOPlayerAdapter(MediaPlayer player){

        super(player);

        resetValues();
        registerListeners();
        monitorPlayhead(false, true, 800);
        startTimers();

    }

    /**
     * Points all eight of the player's listener slots at this adapter.
     */
    @Override
    public void registerListeners() {
        super.registerListeners();
        getPlayer().setOnInfoListener(this);
        getPlayer().setOnErrorListener(this);
        getPlayer().setOnBufferingUpdateListener(this);
        getPlayer().setOnCompletionListener(this);
        getPlayer().setOnPreparedListener(this);
        getPlayer().setOnVideoSizeChangedListener(this);
        getPlayer().setOnSeekCompleteListener(this);
        getPlayer().setId3MetadataListener(this);
    }

    /**
     * Stops both polling loops before detaching, so no poll reaches the player after onCompletion
     * releases it. This depends on startTimers having run, since both the handler and the timer
     * are dereferenced here.
     */
    @Override
    public void unregisterListeners() {
        checkStateHandler.removeCallbacks(checkStateRunnableCode);
        startJoinDetectorTimer.stop();
        getPlayer().setOnInfoListener(null);
        getPlayer().setOnErrorListener(null);
        getPlayer().setOnBufferingUpdateListener(null);
        getPlayer().setOnCompletionListener(null);
        getPlayer().setOnPreparedListener(null);
        getPlayer().setOnVideoSizeChangedListener(null);
        getPlayer().setOnSeekCompleteListener(null);
        getPlayer().setId3MetadataListener(null);
        super.unregisterListeners();
    }

    @Override
    public String getVersion() {
        return "1.0-XOPlayer";
    }

    @Override
    public String getPlayerName() {
        return "ObmeLiaXOPlayer";
    }

    @Override
    public String getPlayerVersion() {
        return "ObmeLiaXOPlayer";
    }

    @Override
    public String getResource() {
        return super.getResource();
    }

    /**
     * The player reports milliseconds and this returns seconds; for example, 12500 becomes 12.5.
     * Without a player, the base class value is returned.
     */
    @Override
    public Double getPlayhead() {
        if (getPlayer() == null) return super.getPlayhead();
        return getPlayer().getCurrentPosition()/1000.0;
    }

    @Override
    public Double getDuration() {
        // Uses the same millisecond-to-second conversion as getPlayhead.
        return getPlayer().getDuration()/1000.0;
    }

    /**
     * Becomes true only after MEDIA_INFO_NOT_SEEKABLE arrives, and nothing after construction sets
     * it back to false.
     */
    @Override
    public Boolean getIsLive() {
        return isLive;
    }

    /**
     * Combines the current video size with the cached bitrate, which stays -1 until a quality
     * change is reported.
     */
    @Override
    public String getRendition() {
        int width = getPlayer().getVideoWidth();
        int height = getPlayer().getVideoHeight();
        return YouboraUtil.buildRenditionString(width, height, getBitrate());
    }

    @Override
    public Long getBitrate() {
        return lastReportedBitrate;
    }

    @Override
    public Long getThroughput() {
        return lastReportedThroughput;
    }

    /**
     * Pure pass-through: nothing is reported for ID3 frames, and the list goes straight to the
     * plugin listeners.
     */
    @Override
    public void onId3Metadata(List<Id3Frame> list) {
        YouboraLog.debug("onId3Metadata");
        for (MediaPlayer.Id3MetadataListener id3MetadataListener : id3MetadataListeners) {
            id3MetadataListener.onId3Metadata(list);
        }
    }

    /**
     * Buffering percentages are not reported; buffer begin and end come from onInfo instead.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        YouboraLog.debug("onBufferingUpdate");
        for (MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener : onBufferingUpdateListeners) {
            onBufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        YouboraLog.debug("onCompletion");
        for (MediaPlayer.OnCompletionListener onCompletionListener : onCompletionListeners) {
            onCompletionListener.onCompletion(mp);
        }
        // The view ends and the adapter stops polling the player before it is released, which is
        // only after every plugin listener has seen the completion, so they still receive a usable
        // player.
        fireStop();
        unregisterListeners();
        mp.release();
    }

    /**
     * The mapped text is used as both error code and message, and it is reported before any plugin
     * listener runs. The method always returns false, whatever the listeners return.
     */
    @Override
    public boolean onError(MediaPlayer mp, MediaPlayer.OnErrorEventType what, Object extra) {
        YouboraLog.debug("onError");
        String errorMessage = errorCodeToString(what);
        fireError(errorMessage, errorMessage, null);
        for (MediaPlayer.OnErrorListener onErrorListener : onErrorListeners) {
            onErrorListener.onError(mp, what, extra);
        }
        return false;
    }

    /**
     * Every event kind is tested with its own if. Plugin listeners run after the adapter has
     * reacted, and their return values are ignored.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, MediaPlayer.OnInfoEventType what, Object extra) {
        YouboraLog.debug("onInfo fired " + what.toString());
        // A bandwidth report also counts as a start signal, so start can fire before onPrepared.
        // extra carries the throughput as an Integer, which is widened to long.
        if (what == MediaPlayer.OnInfoEventType.MEDIA_INFO_BANDWIDTH){
            fireStart();
            lastReportedThroughput = (Integer)extra;
        }
        if (what == MediaPlayer.OnInfoEventType.MEDIA_INFO_VIDEO_RENDERING_START){

        }
        // extra carries the new bitrate as an Integer; both getBitrate and getRendition read it.
        if (what == MediaPlayer.OnInfoEventType.MEDIA_INFO_VIDEO_QUALITY_LEVEL_CHANGE){
            lastReportedBitrate = (Integer)extra;
        }
        if (what == MediaPlayer.OnInfoEventType.MEDIA_INFO_BUFFERING_START){
            fireBufferBegin();
        }
        if (what == MediaPlayer.OnInfoEventType.MEDIA_INFO_BUFFERING_END){
            fireBufferEnd();
        }
        if (what == MediaPlayer.OnInfoEventType.MEDIA_INFO_METADATA_UPDATE){

        }
        // A non-seekable stream is treated as live for the rest of this adapter's life.
        if (what == MediaPlayer.OnInfoEventType.MEDIA_INFO_NOT_SEEKABLE){
            isLive = true;
        }
        for (MediaPlayer.OnInfoListener onInfoListener : onInfoListeners) {
            onInfoListener.onInfo(mp, what, extra);
        }
        return false;
    }

    /**
     * Start is reported before the plugin listeners see preparation. Join is left to the polling
     * timer, which waits for the playhead to move.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        YouboraLog.debug("onPrepared");
        fireStart();
        for (MediaPlayer.OnPreparedListener onPreparedListener : onPreparedListeners) {
            onPreparedListener.onPrepared(mp);
        }
    }

    /**
     * Only seek end is reported; this class never fires a seek begin.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        YouboraLog.debug("onSeekComplete");
        fireSeekEnd();
        for (MediaPlayer.OnSeekCompleteListener onSeekCompleteListener : onSeekCompleteListeners) {
            onSeekCompleteListener.onSeekComplete(mp);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        YouboraLog.debug("onVideoSizeChanged");
        for (MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener : onVideoSizeChangedListeners) {
            onVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
        }
    }

    /**
     * Each set*PluginListener method appends rather than replaces, so several plugins can observe
     * the same event. The lists exist from the constructor on.
     */
    public void setOnInfoPluginListener(MediaPlayer.OnInfoListener onInfoListener){
        onInfoListeners.add(onInfoListener);
    }

    public void setOnErrorPluginListener(MediaPlayer.OnErrorListener onErrorListener){
        onErrorListeners.add(onErrorListener);
    }

    public void setOnBufferingUpdatePluginListener(MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener){
        onBufferingUpdateListeners.add(onBufferingUpdateListener);
    }

    public void setOnCompletionPluginListener(MediaPlayer.OnCompletionListener onCompletionListener){
        onCompletionListeners.add(onCompletionListener);
    }

    public void setOnPreparePluginListener(MediaPlayer.OnPreparedListener onPreparedListener){
        onPreparedListeners.add(onPreparedListener);
    }

    public void setOnVideoSizeChangedPluginListener(MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener){
        onVideoSizeChangedListeners.add(onVideoSizeChangedListener);
    }

    public void setOnSeekCompletePluginListener(MediaPlayer.OnSeekCompleteListener onSeekCompleteListener){
        onSeekCompleteListeners.add(onSeekCompleteListener);
    }

    public void setId3MetadataPluginListener(MediaPlayer.Id3MetadataListener id3MetadataListener){
        id3MetadataListeners.add(id3MetadataListener);
    }

    /**
     * Called only from the constructor. It creates fresh listener lists, and the -1 values mark
     * bitrate and throughput as not yet known.
     */
    private void resetValues(){
        isLive = false;
        lastReportedBitrate = -1;
        lastReportedThroughput = -1;

        onInfoListeners = new ArrayList<>();
        onErrorListeners = new ArrayList<>();
        onBufferingUpdateListeners = new ArrayList<>();
        onCompletionListeners = new ArrayList<>();
        onPreparedListeners = new ArrayList<>();
        onVideoSizeChangedListeners = new ArrayList<>();
        onSeekCompleteListeners = new ArrayList<>();
        id3MetadataListeners = new ArrayList<>();
    }

    /**
     * Both loops check the player every 100 ms. The Handler loop handles pause and resume, and the
     * Timer handles start and join.
     */
    private void startTimers(){

        checkStateHandler = new Handler();
        checkStateRunnableCode = new Runnable()
        {

            @Override
            public void run() {
                boolean isPlaying = getPlayer().isPlaying();

                // For example, if the player is not playing while the paused flag is clear, pause
                // fires; a later poll with isPlaying true and the flag set fires resume. When the
                // states already match, nothing fires, so each change is reported once.
                if (isPlaying) {
                    if (getFlags().isPaused()) {
                        fireResume();
                    }
                } else {
                    if (!getFlags().isPaused()) {
                        firePause();
                    }
                }
                // The runnable re-posts itself, so pause and resume are polled from isPlaying
                // every 100 ms until unregisterListeners or the completion removes it.
                checkStateHandler.postDelayed(this, 100);
            }
        };
        checkStateHandler.post(checkStateRunnableCode);

        startJoinDetectorTimer = new Timer(new Timer.TimerEventListener() {
            @Override
            public void onTimerEvent(long lastTime) {
                boolean isPlaying = getPlayer().isPlaying();

                // Join requires the playhead to be past 0 while the player is playing, so a
                // prepared but stalled player does not count as joined. Start is fired first if no
                // earlier event has fired it.
                if ((getPlayer() != null) && (getPlayhead() != null) && (getPlayhead() > 0.0) && isPlaying) {
                    if (!getFlags().isStarted()) {
                        fireStart();
                    }
                    if (!getFlags().isJoined()) {
                        fireJoin();
                        // Stopping the timer after the first join means later rebuffers or seeks
                        // never fire join again.
                        startJoinDetectorTimer.stop();
                    }
                }
            }
        }, 100);
        startJoinDetectorTimer.start();
    }

    /**
     * Maps each listed error type to fixed text. Any other value, including null, keeps the
     * default unknown string. The checks are independent ifs, but a single enum value can match at
     * most one of them.
     */
    protected static String errorCodeToString(MediaPlayer.OnErrorEventType errorCode) {
        String errorString = "Media Error Unknown";
        if (errorCode == MediaPlayer.OnErrorEventType.MEDIA_ERROR_IO) {
            errorString = "Media Error IO";
        }
        if (errorCode == MediaPlayer.OnErrorEventType.MEDIA_ERROR_MALFORMED) {
            errorString = "Media Error Malformed";
        }
        if (errorCode == MediaPlayer.OnErrorEventType.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
            errorString = "Media Error Not valid for progressive playback";
        }
        if (errorCode == MediaPlayer.OnErrorEventType.MEDIA_ERROR_SERVER_DIED) {
            errorString = "Media Error server died";
        }
        if (errorCode == MediaPlayer.OnErrorEventType.MEDIA_ERROR_TIMED_OUT) {
            errorString = "Media Error timed out";
        }
        if (errorCode == MediaPlayer.OnErrorEventType.MEDIA_ERROR_UNSUPPORTED) {
            errorString = "Media Error unsupported";
        }
        if (errorCode == MediaPlayer.OnErrorEventType.MEDIA_ERROR_INTERNAL) {
            errorString = "Media Error Internal";
        }
        if (errorCode == MediaPlayer.OnErrorEventType.MEDIA_ERROR_THIRD_PARTY_ERROR_MESSAGE) {
            errorString = "Media Error Thrid Party Error Message";
        }
        return errorString;
    }

}
