/*
 * Drives one playback session through XOPlayerAdapter and prints what came out, with nothing
 * asserted. Each idle call moves the main looper clock, so the adapter's scheduled work runs and
 * the playhead advances between player calls. The call order produces the logged events: prepare,
 * start, value reports, pause, start, seek, then error and completion. The getters are read before
 * the error and completion are reported, and the events are taken from the log at the end.
 */
package com.npaw.youbora.plugins.insidesecurexoplayer;

import com.npaw.youbora.lib6.YouboraLog;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer.OnErrorEventType;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer.OnInfoEventType;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubs.player.StandInMediaPlayer;

/**
 * Does the host's part: plays a stream on the stand-in player with the adapter joined to it, then
 * prints the analytics events that the analytics library logged and the adapter's values.
 */
@RunWith(RobolectricTestRunner.class)
public class XOPlayerAdapterExample {

    /**
     * Runs the main-looper tasks that fall due as its clock moves ahead by ms milliseconds.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void run() {
        StandInMediaPlayer player = new StandInMediaPlayer(90000);
        XOPlayerAdapter adapter = new XOPlayerAdapter(player);

        player.prepare();
        player.start();
        idle(500);
        // Both extras are bits per second: 3 Mbps of throughput, then a 2 Mbps quality level.
        player.reportInfo(OnInfoEventType.MEDIA_INFO_BANDWIDTH, 3000000);
        player.reportInfo(OnInfoEventType.MEDIA_INFO_VIDEO_QUALITY_LEVEL_CHANGE, 2000000);
        player.reportVideoSize(1280, 720);
        idle(1500);
        player.pause();
        idle(1000);
        player.start();
        idle(1000);
        player.seekTo(30000);
        idle(2000);
        System.out.println("Playhead " + adapter.getPlayhead() + " s of " + adapter.getDuration() + " s, rendition "
                + adapter.getRendition() + ", bitrate " + adapter.getBitrate() + ", throughput " + adapter.getThroughput()
                + ", live " + adapter.getIsLive() + ", " + adapter.getPlayerName() + " " + adapter.getVersion());
        player.reportError(OnErrorEventType.MEDIA_ERROR_SERVER_DIED, null);
        player.reportCompletion();
        idle(500);

        // Only lines of the analytics tag that start with "Event " are events; other lines are
        // skipped.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(YouboraLog.TAG)) {
            if (item.msg.startsWith("Event ")) {
                System.out.println(item.msg);
            }
        }
    }
}
