package com.obmelia.drmagent;

import java.util.List;
import java.util.Objects;

/**
 * Content handled by the DRMAgent, and the tracks and quality levels that a request for it names.
 *
 */
public interface DRMContent
{
    /**
     * The audio quality level of a request that names none: the player chooses the level.
     */
    int DEFAULT_AUDIO_QUALITY_LEVEL = 0;

    /**
     * A video quality level of the content.
     */
    class VideoQualityLevel
    {
        private final int mBitrate;

        private final int mWidth;

        private final int mHeight;

        /**
         * No value is checked; any bitrate, width and height is kept as given.
         */
        public VideoQualityLevel(final int bitrate, final int width, final int height)
        {
            mBitrate = bitrate;
            mWidth = width;
            mHeight = height;
        }

        @Override
        public boolean equals(Object o)
        {
            // A null argument gives false, since null is never an instance.
            if (!(o instanceof VideoQualityLevel))
            {
                return false;
            }
            VideoQualityLevel that = (VideoQualityLevel) o;
            return mBitrate == that.mBitrate && mWidth == that.mWidth && mHeight == that.mHeight;
        }

        @Override
        public int hashCode()
        {
            // Hashes the same three fields that equals compares, so equal levels hash alike.
            return Objects.hash(mBitrate, mWidth, mHeight);
        }

        @Override
        public String toString()
        {
            return "VideoQualityLevel{" + "mBitrate=" + mBitrate + ", mWidth=" + mWidth + ", mHeight=" + mHeight + '}';
        }
    }

    /**
     * An audio track of the content.
     */
    class AudioTrack
    {
        private final String mLanguage;

        public AudioTrack(final String language)
        {
            mLanguage = language;
        }

        @Override
        public boolean equals(Object o)
        {
            // Two tracks with a null language are equal.
            return o instanceof AudioTrack && Objects.equals(mLanguage, ((AudioTrack) o).mLanguage);
        }

        @Override
        public int hashCode()
        {
            // A null language hashes to 0.
            return Objects.hashCode(mLanguage);
        }

        @Override
        public String toString()
        {
            return "AudioTrack{" + "mLanguage='" + mLanguage + '\'' + '}';
        }
    }

    /**
     * A subtitle track of the content.
     */
    class SubtitleTrack
    {
        private final String mLanguage;

        public SubtitleTrack(final String language)
        {
            mLanguage = language;
        }

        @Override
        public boolean equals(Object o)
        {
            // Equal to another subtitle track only, never to an audio track of the same language.
            return o instanceof SubtitleTrack && Objects.equals(mLanguage, ((SubtitleTrack) o).mLanguage);
        }

        @Override
        public int hashCode()
        {
            return Objects.hashCode(mLanguage);
        }

        @Override
        public String toString()
        {
            return "SubtitleTrack{" + "mLanguage='" + mLanguage + '\'' + '}';
        }
    }

    /**
     * A request to download and play the content with the given tracks and quality levels.
     */
    class DownloadAndPlayRequest
    {
        /**
         * Null until set, like the other fields except the audio quality level.
         */
        public List<AudioTrack> mAudioTracks;

        public List<SubtitleTrack> mSubtitleTracks;

        public VideoQualityLevel mVideoQualityLevel;

        /**
         * 0, which leaves the choice of level to the player.
         */
        public int mAudioQualityLevel = DEFAULT_AUDIO_QUALITY_LEVEL;

        public DownloadAndPlayRequest()
        {
        }

        @Override
        public String toString()
        {
            // A list or level that is unset prints as "null".
            return "DownloadAndPlayRequest{" + "mAudioTracks=" + mAudioTracks + ", mSubtitleTracks=" + mSubtitleTracks
                    + ", mVideoQualityLevel=" + mVideoQualityLevel + ", mAudioQualityLevel=" + mAudioQualityLevel + '}';
        }
    }
}
