/*
 * Checks DRMCacheInfo's kept cached size and the DownloadAndPlayRequest it builds. Also checks how
 * DRMCacheInfo, DRMCacheStatus, DRMAgentVersionInfo and DRMAgentException compare, hash and print.
 * entry() builds the same partial entry each time, with a size callback that logs each name asked
 * for and returns 1000 times the number of calls so far. Each recalculation therefore shows up as
 * a new size.
 */
package com.obmelia.drmagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DRMCacheInfoTest
{
    /**
     * Shared by every entry built in one test, so the call count, and the sizes returned, keep
     * growing across entries.
     */
    private final List<String> mCalculatedNames = new ArrayList<>();

    private final DRMContent.VideoQualityLevel mVideo = new DRMContent.VideoQualityLevel(2000000, 1280, 720);

    private DRMCacheInfo entry(List<DRMContent.AudioTrack> audioTracks, List<DRMContent.SubtitleTrack> subtitleTracks)
    {
        return new DRMCacheInfo(URI.create("https://example.com/movie.m3u8"), "movie", DRMCacheState.PARTIAL, mVideo,
                audioTracks, subtitleTracks, 5400000, 600000, 10, 20, cacheName -> {
                    mCalculatedNames.add(cacheName);
                    // The first call returns 1000, the second 2000, and so on.
                    return 1000L * mCalculatedNames.size();
                });
    }

    private DRMCacheInfo entry()
    {
        return entry(Arrays.asList(new DRMContent.AudioTrack("en"), new DRMContent.AudioTrack("fr")),
                Arrays.asList(new DRMContent.SubtitleTrack("de")));
    }

    @Test
    public void cachedSizeIsKeptWhileUseCacheAndRecalculatedWithout()
    {
        DRMCacheInfo info = entry();
        // The first call calculates even with useCache, as there is nothing kept yet.
        assertEquals(1000, info.getCachedDataSize(true));
        assertEquals(1000, info.getCachedDataSize(true));
        // Without useCache the callback runs again (2000), and that value is kept for the next
        // useCache call.
        assertEquals(2000, info.getCachedDataSize(false));
        assertEquals(2000, info.getCachedDataSize(true));
        // Both calculations asked for the entry's cache name.
        assertEquals(Arrays.asList("movie", "movie"), mCalculatedNames);
    }

    @Test
    public void downloadAndPlayRequestCopiesTheCachedChoices()
    {
        DRMCacheInfo info = entry();
        DRMContent.DownloadAndPlayRequest request = info.getDownloadAndPlayRequest();

        assertEquals(info.getCachedAudioTracks(), request.mAudioTracks);
        // The lists are equal but not the same object: the request holds copies, so clearing one
        // below leaves the entry's tracks intact.
        assertNotSame(info.getCachedAudioTracks(), request.mAudioTracks);
        assertEquals(info.getCachedSubtitleTracks(), request.mSubtitleTracks);
        assertNotSame(info.getCachedSubtitleTracks(), request.mSubtitleTracks);
        // The video level is shared, not copied.
        assertSame(mVideo, request.mVideoQualityLevel);
        assertEquals(DRMContent.DEFAULT_AUDIO_QUALITY_LEVEL, request.mAudioQualityLevel);

        request.mAudioTracks.clear();
        assertEquals(2, info.getCachedAudioTracks().size());
    }

    @Test
    public void downloadAndPlayRequestNeedsBothTrackLists()
    {
        // A null track list fails only when the request is built, not when the entry is.
        assertThrows(NullPointerException.class, () -> entry(null, new ArrayList<>()).getDownloadAndPlayRequest());
        assertThrows(NullPointerException.class, () -> entry(new ArrayList<>(), null).getDownloadAndPlayRequest());
    }

    @Test
    public void valuesCompareHashAndPrintByTheirFields()
    {
        DRMCacheInfo info = entry();
        assertEquals(entry(), info);
        assertEquals(entry().hashCode(), info.hashCode());
        assertTrue(info.toString().contains("mCachedAudioTracks=[AudioTrack{mLanguage='en'}, AudioTrack{mLanguage='fr'}]"));

        assertEquals(new DRMCacheStatus(1000, 2), new DRMCacheStatus(1000, 2));
        assertNotEquals(new DRMCacheStatus(1000, 2), new DRMCacheStatus(1000, 3));
        // The hash is a fixed number, so a change to how DRMCacheStatus hashes breaks this check.
        assertEquals(1062, new DRMCacheStatus(1000, 2).hashCode());
        assertEquals("DRMCacheStatus{mCachedDataSize=1000, mNumberOfCachedEntries=2}", new DRMCacheStatus(1000, 2).toString());

        assertEquals(new DRMAgentVersionInfo("2.1", "2026-01-01"), new DRMAgentVersionInfo("2.1", "2026-01-01"));
        assertNotEquals(new DRMAgentVersionInfo("2.1", "2026-01-01"), new DRMAgentVersionInfo("2.2", "2026-01-01"));
        // Null fields compare equal, and they hash to 0.
        assertEquals(new DRMAgentVersionInfo(null, null), new DRMAgentVersionInfo(null, null));
        assertEquals(0, new DRMAgentVersionInfo(null, null).hashCode());
        assertEquals("DRMAgentVersionInfo{mAPIBuildDate='2026-01-01', mAPIVersion='2.1'}",
                new DRMAgentVersionInfo("2.1", "2026-01-01").toString());
    }

    @Test
    public void cachedSizeTakesPartInEquality()
    {
        DRMCacheInfo info = entry();
        // Filling the kept size makes the entry differ from a fresh one, in both equals and
        // hashCode.
        info.getCachedDataSize(true);
        assertNotEquals(entry(), info);
        assertNotEquals(entry().hashCode(), info.hashCode());
    }

    @Test
    public void agentExceptionsCompareByTheirErrorOnly()
    {
        DRMAgentException exception = new DRMAgentException("first", DRMError.IO_ERROR);
        // Message and cause are ignored: only the DRMError decides equality and the hash, and a
        // null error hashes to 0.
        assertEquals(new DRMAgentException("second", DRMError.IO_ERROR, new RuntimeException()), exception);
        assertEquals(DRMError.IO_ERROR.hashCode(), exception.hashCode());
        assertNotEquals(new DRMAgentException("first", DRMError.NOT_ENTITLED), exception);
        assertNotEquals(new DRMAgentException("first", null), exception);
        assertEquals(new DRMAgentException("first", null), new DRMAgentException("second", null));
        assertEquals(0, new DRMAgentException("first", null).hashCode());
        // toString puts the error before Throwable's own text of class name and message.
        assertEquals("DRMAgentException{mDRMError=IO_ERROR} com.obmelia.drmagent.DRMAgentException: first", exception.toString());
    }
}
