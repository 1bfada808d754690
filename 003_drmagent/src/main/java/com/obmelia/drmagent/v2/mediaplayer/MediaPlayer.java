package com.obmelia.drmagent.v2.mediaplayer;

import com.obmelia.drmagent.v2.id3.Id3Frame;

import java.util.List;

/**
 * The DRMAgent's media player, and the listeners it reports playback to.
 *
 */
public interface MediaPlayer
{
    /**
     * The kinds of info event that an {@link OnInfoListener} receives.
     */
    enum OnInfoEventType
    {
        /** The measured bandwidth, in bits per second, is the extra. */
        MEDIA_INFO_BANDWIDTH,
        /** The first video frame was rendered. */
        MEDIA_INFO_VIDEO_RENDERING_START,
        /** The video quality level changed; its bitrate, in bits per second, is the extra. */
        MEDIA_INFO_VIDEO_QUALITY_LEVEL_CHANGE,
        /** Playback paused to buffer data. */
        MEDIA_INFO_BUFFERING_START,
        /** Playback resumed after buffering. */
        MEDIA_INFO_BUFFERING_END,
        /** New metadata is available. */
        MEDIA_INFO_METADATA_UPDATE,
        /** The stream cannot be seeked, as a live stream. */
        MEDIA_INFO_NOT_SEEKABLE
    }

    /**
     * The kinds of error that an {@link OnErrorListener} receives.
     */
    enum OnErrorEventType
    {
        /**
         * The adapter's errorCodeToString gives each type its own message, and "Media Error
         * Unknown" for null.
         */
        MEDIA_ERROR_IO,
        MEDIA_ERROR_MALFORMED,
        MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK,
        MEDIA_ERROR_SERVER_DIED,
        MEDIA_ERROR_TIMED_OUT,
        MEDIA_ERROR_UNSUPPORTED,
        MEDIA_ERROR_INTERNAL,
        /**
         * The adapter's test matches its messages to these types by ordinal, so adding or
         * reordering types requires changing that table too.
         */
        MEDIA_ERROR_THIRD_PARTY_ERROR_MESSAGE
    }

    interface OnInfoListener
    {
        /**
         * @return true if the event was handled
         */
        boolean onInfo(MediaPlayer mp, OnInfoEventType what, Object extra);
    }

    interface OnErrorListener
    {
        /**
         * @return true if the error was handled
         */
        boolean onError(MediaPlayer mp, OnErrorEventType what, Object extra);
    }

    interface OnBufferingUpdateListener
    {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    interface OnCompletionListener
    {
        void onCompletion(MediaPlayer mp);
    }

    interface OnPreparedListener
    {
        void onPrepared(MediaPlayer mp);
    }

    interface OnVideoSizeChangedListener
    {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    interface OnSeekCompleteListener
    {
        void onSeekComplete(MediaPlayer mp);
    }

    interface Id3MetadataListener
    {
        /**
         * The list may hold several frames; the adapter's test passes a list of one.
         */
        void onId3Metadata(List<Id3Frame> list);
    }

    /**
     * Each setter takes one listener per kind of event; the adapter's plugin listeners are kept on
     * the adapter, not here.
     */
    void setOnInfoListener(OnInfoListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setId3MetadataListener(Id3MetadataListener listener);

    /**
     * @return the playback position in milliseconds
     */
    int getCurrentPosition();

    /**
     * @return the duration of the content in milliseconds
     */
    int getDuration();

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    /**
     * Releases the player's resources; the player can't be used after this.
     */
    void release();
}
