package com.obmelia.drmagent;

/**
 * An instance of this Class holds {@link #getCachedDataSize()} and {@link #getNumberOfCachedEntries()}
 * for a calculation result done on the download cache.
 */
public class DRMCacheStatus
{
    private long mCachedDataSize;

    private int mNumberOfCachedEntries;

    /**
     * Values are stored unchecked; nothing prevents a negative size or entry count.
     */
    public DRMCacheStatus(long calculatedCachedSize, int numberOfCachedEntries)
    {
        mCachedDataSize = calculatedCachedSize;
        mNumberOfCachedEntries = numberOfCachedEntries;
    }

    /**
     * Gets the size of the cached data in bytes.
     * 
     * @return The number of bytes used in the cache data store
     */
    public long getCachedDataSize()
    {
        return mCachedDataSize;
    }

    /**
     * Gets the number of entries in the cache.
     */
    public int getNumberOfCachedEntries()
    {
        return mNumberOfCachedEntries;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof DRMCacheStatus))
        {
            return false;
        }

        DRMCacheStatus that = (DRMCacheStatus) o;

        // Two results are equal only when both the byte total and the entry count match.
        if (mCachedDataSize != that.mCachedDataSize)
        {
            return false;
        }
        if (mNumberOfCachedEntries != that.mNumberOfCachedEntries)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Starts from the entry count and then folds in the 64-bit size; for example 2 entries and
        // 1000 bytes give 31 * 2 + 1000 = 1062.
        int result = mNumberOfCachedEntries;
        result = 31 * result + (int) (mCachedDataSize ^ (mCachedDataSize >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "DRMCacheStatus{" + "mCachedDataSize=" + mCachedDataSize + ", mNumberOfCachedEntries=" + mNumberOfCachedEntries + '}';
    }
}
