package com.obmelia.drmagent;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * An entry in the download cache.
 * 
 */
public class DRMCacheInfo
{
    private URI mURI;

    private DRMCacheState mDRMCacheState;

    private long mDurationCached;

    private long mDuration;

    // Lazily calculated; null until first requested
    private Long mCachedDataSize;

    private long mLastWrite;

    private long mLastRead;

    private CalculateCachedSizeCallback mCalculateCachedSizeCallback;

    private final String mCacheName;

    private DRMContent.VideoQualityLevel mCachedVideoQualityLevel;

    private List<DRMContent.AudioTrack> mCachedAudioTracks;


    private List<DRMContent.SubtitleTrack> mCachedSubtitleTracks;

    /**
     * Instantiates a new DRMCacheInfo.
     * 
     * @param cacheName
     *          The cache name
     * @param cacheState
     *          The DRMCacheState
     * @param cachedVideoQualityLevel
     *          The cached video level
     * @param cachedAudioTracks
     *          The cached audio tracks
     * @param cachedSubtitleTracks
     *          The cached subtitle tracks
     * @param duration
     *          The duration of the complete content of the download file
     * @param durationCached
     *          The duration that has been downloaded so far
     * @param lastRead
     *          The time that the data was last read
     * @param lastWrite
     *          The time that the data was last downloaded
     * @param calculateCachedSizeCallback
     *          The callback to use to calculate the size of the cached media.
     * @param URI the URI associated with the cached data
     */
    public DRMCacheInfo(final URI URI, final String cacheName, final DRMCacheState cacheState, final DRMContent.VideoQualityLevel cachedVideoQualityLevel,
            final List<DRMContent.AudioTrack> cachedAudioTracks, final List<DRMContent.SubtitleTrack> cachedSubtitleTracks, final long duration, final long durationCached, final long lastRead, final long lastWrite, CalculateCachedSizeCallback calculateCachedSizeCallback)
    {
        mCacheName = cacheName;
        mDRMCacheState = cacheState;
        mDurationCached = durationCached;
        mLastRead = lastRead;
        mLastWrite = lastWrite;
        mURI = URI;
        mCachedVideoQualityLevel = cachedVideoQualityLevel;
        // The lists are stored as given, not copied, so later changes by the caller show up
        // through the getters and in equals.
        mCachedAudioTracks = cachedAudioTracks;
        mCachedSubtitleTracks = cachedSubtitleTracks;
        mDuration = duration;
        mCalculateCachedSizeCallback = calculateCachedSizeCallback;
    }

    /**
     * Gets the cache state.
     * 
     * @return The DRMCacheState
     */
    public DRMCacheState getDRMCacheState()
    {
        return mDRMCacheState;
    }

    /**
     * Returns the size of cached media data.
     * 
     * @param useCache
     *          false indicates that the cache size is to be recalculated, true
     *          returns the cached value from a previous call.
     * 
     * @return The cached size of the download file, in bytes
     */
    public long getCachedDataSize(final boolean useCache)
    {
        // With useCache true the value from the first calculation is kept for the life of this
        // object; passing false always calls the callback again and replaces the stored size.
        if (useCache && mCachedDataSize != null)
        {
            return mCachedDataSize;
        }
        else
        {
            // Throws NullPointerException if the instance was built with a null callback, and the
            // callback receives the cache name exactly as given to the constructor.
            mCachedDataSize = mCalculateCachedSizeCallback.calculate(mCacheName);
            return mCachedDataSize;
        }
    }

    /**
     * Gets the duration cached.
     * 
     * @return The currently downloaded duration of the content.
     */
    public long getDurationCached()
    {
        return mDurationCached;
    }

    /**
     * Gets the time the downloaded data was last read from the cache.
     * 
     * @return The time that the data was last read.
     */
    public long getLastRead()
    {
        return mLastRead;
    }

    /**
     * Gets the time the downloaded data was last written to the cache.
     * 
     * @return The time that the data was last written.
     */
    public long getLastWrite()
    {
        return mLastWrite;
    }

    /**
     * Gets the URI associated with the cached content.
     * 
     * @return The URI associated with this content.
     */
    public URI getURI()
    {
        return mURI;
    }

    /**
     * Gets the cached video quality level.
     * 
     * @return The cached video quality level or null.
     */
    public DRMContent.VideoQualityLevel getCachedVideoQualityLevel()
    {
        return mCachedVideoQualityLevel;
    }

    /**
     * Gets the list of cached audios.
     * 
     * @return The list of cached audios.
     */
    public List<DRMContent.AudioTrack> getCachedAudioTracks()
    {
        return mCachedAudioTracks;
    }

    /**
     * Get the duration of the complete media.
     * 
     * @return Returns the duration of the complete media.
     */
    public long getDuration()
    {
        return mDuration;
    }

    /**
     * Gets the list of cached subtitles.
     * 
     * @return The list of cached subtitles.
     */
    public List<DRMContent.SubtitleTrack> getCachedSubtitleTracks()
    {
        return mCachedSubtitleTracks;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof DRMCacheInfo))
        {
            return false;
        }

        DRMCacheInfo that = (DRMCacheInfo) o;

        // The lazily filled size takes part in equality, so an entry compares unequal to a copy of
        // itself once only one of them has calculated its size.
        if (mCachedDataSize != null ? !mCachedDataSize.equals(that.mCachedDataSize) : that.mCachedDataSize != null)
        {
            return false;
        }
        // The cache name and the size callback are not compared; entries with different names can
        // be equal.
        if (mDuration != that.mDuration)
        {
            return false;
        }
        if (mDurationCached != that.mDurationCached)
        {
            return false;
        }
        if (mLastRead != that.mLastRead)
        {
            return false;
        }
        if (mLastWrite != that.mLastWrite)
        {
            return false;
        }
        if (mCachedAudioTracks != null ? !mCachedAudioTracks.equals(that.mCachedAudioTracks) : that.mCachedAudioTracks != null)
        {
            return false;
        }
        if (mCachedSubtitleTracks != null ? !mCachedSubtitleTracks.equals(that.mCachedSubtitleTracks) : that.mCachedSubtitleTracks != null)
        {
            return false;
        }
        if (mCachedVideoQualityLevel != null ? !mCachedVideoQualityLevel.equals(that.mCachedVideoQualityLevel) : that.mCachedVideoQualityLevel != null)
        {
            return false;
        }
        if (mDRMCacheState != that.mDRMCacheState)
        {
            return false;
        }
        if (mURI != null ? !mURI.equals(that.mURI) : that.mURI != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = mURI != null ? mURI.hashCode() : 0;
        result = 31 * result + (mDRMCacheState != null ? mDRMCacheState.hashCode() : 0);
        // Folds the 64-bit value into an int by XOR-ing its high and low halves, as Long.hashCode
        // does; for example 0x100000001 gives 0.
        result = 31 * result + (int) (mDurationCached ^ (mDurationCached >>> 32));
        result = 31 * result + (int) (mDuration ^ (mDuration >>> 32));
        // A size calculated after the entry is placed in a hash-based collection changes this
        // hash, so the entry can no longer be found there.
        result = 31 * result + (mCachedDataSize != null ? mCachedDataSize.hashCode() : 0);
        result = 31 * result + (int) (mLastWrite ^ (mLastWrite >>> 32));
        result = 31 * result + (int) (mLastRead ^ (mLastRead >>> 32));
        result = 31 * result + (mCachedVideoQualityLevel != null ? mCachedVideoQualityLevel.hashCode() : 0);
        result = 31 * result + (mCachedAudioTracks != null ? mCachedAudioTracks.hashCode() : 0);
        result = 31 * result + (mCachedSubtitleTracks != null ? mCachedSubtitleTracks.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "DRMCacheInfo{" + "mURI=" + mURI + ", mDRMCacheState=" + mDRMCacheState + ", mDurationCached=" + mDurationCached
                + ", mDuration=" + mDuration + ", mCachedDataSize=" + mCachedDataSize + ", mLastWrite=" + mLastWrite + ", mLastRead="
                + mLastRead + ", mCachedVideoQualityLevel=" + mCachedVideoQualityLevel + ", mCachedAudioTracks=" + mCachedAudioTracks
                + ", mCachedSubtitleTracks=" + mCachedSubtitleTracks + '}';
    }

    /**
     * Callback used by the {@link DRMCacheInfo} to calculate the real cached
     * size of a media on the file system
     */
    public interface CalculateCachedSizeCallback
    {
        /**
         * Implementation should return the cached size of the cached content 
         * (identified by the parameter <code>cacheName</code>) on the file system.
         * 
         * @param cacheName
         *          The name to the cache without extensions
         * @return returns cached size of media
         */
        long calculate(String cacheName);
    }
    
    /**
     * Gets a DownloadAndPlayRequest constructed from the cached information.
     * 
     * @return A DownloadAndPlayRequest
     */
    public DRMContent.DownloadAndPlayRequest getDownloadAndPlayRequest()
    {
        // Builds a request that asks again for the same video level and tracks that were cached.
        DRMContent.DownloadAndPlayRequest downloadAndPlayRequest = new DRMContent.DownloadAndPlayRequest();
        // Copies the track lists so changes to the request do not reach this entry; a null list
        // throws NullPointerException here.
        downloadAndPlayRequest.mAudioTracks = new ArrayList<DRMContent.AudioTrack>(mCachedAudioTracks);
        downloadAndPlayRequest.mSubtitleTracks = new ArrayList<DRMContent.SubtitleTrack>(mCachedSubtitleTracks);
        downloadAndPlayRequest.mVideoQualityLevel = mCachedVideoQualityLevel;
        // The audio quality is not stored in the cache entry, so the request always falls back to
        // the default level.
        downloadAndPlayRequest.mAudioQualityLevel = DRMContent.DEFAULT_AUDIO_QUALITY_LEVEL;
        return downloadAndPlayRequest;
    }
}
