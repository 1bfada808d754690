package com.obmelia.drmagent;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;

/**
 * Builds a cache entry as a caller would, with a callback that measures the files of a cache
 * folder, and prints its size and the request that plays it again.
 */
public class DRMCacheInfoExample
{
    @Test
    public void run() throws IOException
    {
        final Path cacheFolder = Files.createTempDirectory("drm-cache");
        Files.write(cacheFolder.resolve("movie.ts"), new byte[4096]);
        Files.write(cacheFolder.resolve("movie.idx"), new byte[100]);
        Files.write(cacheFolder.resolve("other.ts"), new byte[7]);

        // The callback sums the files whose name, without extension, is the cache name.
        DRMCacheInfo.CalculateCachedSizeCallback measure = cacheName -> {
            long size = 0;
            for (File file : cacheFolder.toFile().listFiles())
            {
                // With the dot, "movie.ts" (4096 bytes) and "movie.idx" (100 bytes) count but
                // "other.ts" does not: 4196 bytes.
                if (file.getName().startsWith(cacheName + "."))
                {
                    size += file.length();
                }
            }
            return size;
        };

        DRMCacheInfo info = new DRMCacheInfo(URI.create("https://example.com/movie.m3u8"), "movie", DRMCacheState.COMPLETE,
                new DRMContent.VideoQualityLevel(2000000, 1280, 720),
                Arrays.asList(new DRMContent.AudioTrack("en"), new DRMContent.AudioTrack("fr")),
                Arrays.asList(new DRMContent.SubtitleTrack("de")), 5400000, 5400000, 0, 0, measure);

        // false makes the callback measure again rather than reuse a kept size.
        System.out.println("Cached size: " + info.getCachedDataSize(false) + " bytes");
        System.out.println("Entry: " + info);
        // The request gets copies of the track lists and the same quality level object.
        System.out.println("Request: " + info.getDownloadAndPlayRequest());
    }
}
