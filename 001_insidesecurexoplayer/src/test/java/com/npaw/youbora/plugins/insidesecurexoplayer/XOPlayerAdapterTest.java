/*
 * Checks how XOPlayerAdapter turns player callbacks into analytics events, reads the player's
 * values and passes callbacks on to plugin listeners. JUnit makes a new instance for each test, so
 * each test gets a fresh 90000 ms player with its own adapter. Tests drive the player, move the
 * main looper clock with idle, and compare the event names pulled from the analytics log. Some
 * tests also check that no task is left queued on the main looper.
 */
package com.npaw.youbora.plugins.insidesecurexoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import com.npaw.youbora.lib6.YouboraLog;
import com.obmelia.drmagent.v2.id3.Id3Frame;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer.OnErrorEventType;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer.OnInfoEventType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubs.player.StandInMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class XOPlayerAdapterTest {

    /**
     * 90000 ms of content, which adapterGivesThePlayersValues reads back as 90.0 s.
     */
    private final StandInMediaPlayer player = new StandInMediaPlayer(90000);
    /**
     * Built with the player, so it follows the player's callbacks from the start of each test.
     */
    private final XOPlayerAdapter adapter = new XOPlayerAdapter(player);
    /**
     * Filled by the plugin listeners in pluginListenersGetTheirCallbacksInTheOrderAdded, to record
     * the order in which callbacks arrive.
     */
    private final List<String> calls = new ArrayList<>();

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The analytics events that took effect, as the analytics library logged them. */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(YouboraLog.TAG)) {
            if (item.msg.startsWith("Event ")) {
                // Takes the text between "Event " (6 characters) and the first colon, so "Event
                // join: ..." gives "join".
                events.add(item.msg.substring(6, item.msg.indexOf(':')));
            }
        }
        return events;
    }

    @Test
    public void playerEventsBecomeAnalyticsEvents() {
        player.prepare();
        player.start();
        idle(200);
        player.pause();
        idle(100);
        player.start();
        idle(100);
        // Buffering start and end come back to back, and each still yields its own event.
        player.reportInfo(OnInfoEventType.MEDIA_INFO_BUFFERING_START, null);
        player.reportInfo(OnInfoEventType.MEDIA_INFO_BUFFERING_END, null);
        idle(600);
        player.seekTo(60000);
        // Waiting SEEK_TIME_MS lets the player finish the seek, which is what yields seekEnd.
        idle(StandInMediaPlayer.SEEK_TIME_MS);
        player.reportError(OnErrorEventType.MEDIA_ERROR_IO, null);

        assertEquals(Arrays.asList("start", "join", "pause", "resume", "bufferBegin", "bufferEnd", "seekBegin", "seekEnd",
                "error"), events());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(YouboraLog.TAG);
        // The error is the last line logged, and it carries the message that errorCodeToString
        // gives for MEDIA_ERROR_IO.
        assertTrue(logs.get(logs.size() - 1).msg.contains("message=Media Error IO"));
    }

    @Test
    public void joinFiresOnceAfterStartAndPauseAndResumeOncePerChange() {
        // There is no prepare here: start alone is enough for both start and join.
        player.start();
        idle(1000);
        player.pause();
        idle(500);
        player.start();
        idle(500);
        player.pause();
        idle(500);

        // Start is called twice but join appears once, and each pause or resume logs once.
        assertEquals(Arrays.asList("start", "join", "pause", "resume", "pause"), events());
    }

    @Test
    public void completionStopsTheViewAndThePolling() {
        player.start();
        idle(1000);
        player.reportCompletion();
        idle(1000);

        assertEquals(Arrays.asList("start", "join", "stop"), events());
        // Duration.ZERO as the next scheduled time means nothing is left queued on the main looper
        // after completion.
        assertEquals(Duration.ZERO, shadowMainLooper().getNextScheduledTaskTime());
    }

    @Test
    public void unregisteredAdapterNoLongerFollowsThePlayer() {
        player.start();
        idle(1000);
        // After this call, the pause and buffering start below produce no events and leave no task
        // queued.
        adapter.unregisterListeners();
        player.pause();
        player.reportInfo(OnInfoEventType.MEDIA_INFO_BUFFERING_START, null);
        idle(1000);

        assertEquals(Arrays.asList("start", "join"), events());
        assertEquals(Duration.ZERO, shadowMainLooper().getNextScheduledTaskTime());
    }

    @Test
    public void adapterGivesThePlayersValues() {
        // -1 means that no bitrate or throughput has been reported yet.
        assertEquals(Long.valueOf(-1), adapter.getBitrate());
        assertEquals(Long.valueOf(-1), adapter.getThroughput());
        player.reportVideoSize(1280, 720);
        assertEquals("1280x720", adapter.getRendition());
        player.reportInfo(OnInfoEventType.MEDIA_INFO_BANDWIDTH, 3000000);
        player.reportInfo(OnInfoEventType.MEDIA_INFO_VIDEO_QUALITY_LEVEL_CHANGE, 2000000);
        // Throughput comes from the BANDWIDTH extra and bitrate from the QUALITY_LEVEL_CHANGE
        // extra. The rendition joins the size with the bitrate, so 2000000 bps shows as @2Mbps.
        assertEquals(Long.valueOf(3000000), adapter.getThroughput());
        assertEquals(Long.valueOf(2000000), adapter.getBitrate());
        assertEquals("1280x720@2Mbps", adapter.getRendition());
        // Value reports alone leave just the start event, with no join.
        assertEquals(Collections.singletonList("start"), events());

        player.start();
        idle(1500);
        // 1500 ms of idle after start gives a 1.5 s playhead, and 90000 ms gives 90.0: the adapter
        // reports seconds.
        assertEquals(1.5, adapter.getPlayhead(), 0);
        assertEquals(90.0, adapter.getDuration(), 0);
        assertFalse(adapter.getIsLive());
        // NOT_SEEKABLE alone switches getIsLive from false to true.
        player.reportInfo(OnInfoEventType.MEDIA_INFO_NOT_SEEKABLE, null);
        assertTrue(adapter.getIsLive());
        assertEquals("1.0-XOPlayer", adapter.getVersion());
        assertEquals("ObmeLiaXOPlayer", adapter.getPlayerName());
    }

    @Test
    public void pluginListenersGetTheirCallbacksInTheOrderAdded() {
        adapter.setOnInfoPluginListener((mp, what, extra) -> calls.add("info " + what));
        // A second info listener is added rather than replacing the first, and both are called in
        // the order added.
        adapter.setOnInfoPluginListener((mp, what, extra) -> calls.add("second info"));
        adapter.setOnErrorPluginListener((mp, what, extra) -> calls.add("error " + what));
        adapter.setOnBufferingUpdatePluginListener((mp, percent) -> calls.add("buffering " + percent));
        adapter.setOnPreparePluginListener(mp -> calls.add("prepared"));
        adapter.setOnVideoSizeChangedPluginListener((mp, width, height) -> calls.add("size " + width + "x" + height));
        adapter.setOnSeekCompletePluginListener(mp -> calls.add("seek complete"));
        adapter.setId3MetadataPluginListener(frames -> calls.add("id3 " + frames.size()));
        adapter.setOnCompletionPluginListener(mp -> {
            calls.add("completion");
            // The player is released only after the plugin listeners.
            player.reportBufferingUpdate(100);
        });

        player.prepare();
        player.reportInfo(OnInfoEventType.MEDIA_INFO_METADATA_UPDATE, null);
        player.reportError(OnErrorEventType.MEDIA_ERROR_TIMED_OUT, null);
        player.reportBufferingUpdate(40);
        player.reportVideoSize(640, 360);
        player.seekTo(1000);
        idle(StandInMediaPlayer.SEEK_TIME_MS);
        player.reportId3Metadata(Collections.singletonList(new Id3Frame()));
        player.reportCompletion();
        // This update comes after completion, and "buffering 0" is missing from the expected list:
        // no plugin callback follows completion's handling.
        player.reportBufferingUpdate(0);

        assertEquals(Arrays.asList("prepared", "info MEDIA_INFO_METADATA_UPDATE", "second info",
                "error MEDIA_ERROR_TIMED_OUT", "buffering 40", "size 640x360", "seek complete", "id3 1", "completion",
                "buffering 100"), calls);
    }

    @Test
    public void eachErrorTypeHasItsMessage() {
        String[] messages = {"Media Error IO", "Media Error Malformed", "Media Error Not valid for progressive playback",
                "Media Error server died", "Media Error timed out", "Media Error unsupported", "Media Error Internal",
                "Media Error Thrid Party Error Message"};
        for (OnErrorEventType type : OnErrorEventType.values()) {
            // Messages are looked up by ordinal, so the array must follow the declaration order of
            // OnErrorEventType.
            assertEquals(messages[type.ordinal()], XOPlayerAdapter.errorCodeToString(type));
        }
        // A null type gives the fallback message.
        assertEquals("Media Error Unknown", XOPlayerAdapter.errorCodeToString(null));
    }
}
