package com.npaw.youbora.lib6.adapter;

import com.npaw.youbora.lib6.Timer;
import com.npaw.youbora.lib6.YouboraLog;

/**
 * Stand-in for the Youbora analytics library's PlayerAdapter, which no registry here serves. It
 * keeps the flags of a view as its fire* methods are called, and reports each event that takes
 * effect through {@link YouboraLog} as "Event name: values", since the analytics server can't be
 * reached here. A plug-in overrides the getters to give the player's values.
 */
public class PlayerAdapter<PlayerT> {

    /**
     * The state of the view that the events change.
     */
    public static class Flags {
        private boolean started;
        private boolean joined;
        private boolean paused;
        private boolean buffering;
        private boolean seeking;

        public boolean isStarted() {
            return started;
        }

        public boolean isJoined() {
            return joined;
        }

        public boolean isPaused() {
            return paused;
        }
    }

    private final PlayerT player;
    private final Flags flags = new Flags();
    private Timer playheadMonitor;

    public PlayerAdapter(PlayerT player) {
        this.player = player;
    }

    public PlayerT getPlayer() {
        return player;
    }

    public Flags getFlags() {
        return flags;
    }

    /**
     * Where a plug-in starts listening to its player.
     */
    public void registerListeners() {
    }

    /**
     * Where a plug-in stops listening to its player; stops the playhead monitor.
     */
    public void unregisterListeners() {
        if (playheadMonitor != null) {
            playheadMonitor.stop();
        }
    }

    public String getVersion() {
        return null;
    }

    public String getPlayerName() {
        return null;
    }

    public String getPlayerVersion() {
        return null;
    }

    public String getResource() {
        return null;
    }

    /**
     * @return the playhead in seconds, or null where unknown
     */
    public Double getPlayhead() {
        return null;
    }

    public Double getDuration() {
        return null;
    }

    public Boolean getIsLive() {
        return null;
    }

    public String getRendition() {
        return null;
    }

    public Long getBitrate() {
        return null;
    }

    public Long getThroughput() {
        return null;
    }

    public void fireStart() {
        if (!flags.started) {
            flags.started = true;
            report("start", "duration=" + getDuration() + ", live=" + getIsLive());
        }
    }

    public void fireJoin() {
        if (flags.started && !flags.joined) {
            flags.joined = true;
            report("join", "playhead=" + getPlayhead() + ", rendition=" + getRendition() + ", bitrate=" + getBitrate()
                    + ", throughput=" + getThroughput());
        }
    }

    public void firePause() {
        if (flags.joined && !flags.paused) {
            flags.paused = true;
            report("pause", "playhead=" + getPlayhead());
        }
    }

    public void fireResume() {
        if (flags.paused) {
            flags.paused = false;
            report("resume", "playhead=" + getPlayhead());
        }
    }

    public void fireBufferBegin() {
        if (!flags.buffering) {
            flags.buffering = true;
            report("bufferBegin", "playhead=" + getPlayhead());
        }
    }

    public void fireBufferEnd() {
        if (flags.buffering) {
            flags.buffering = false;
            report("bufferEnd", "playhead=" + getPlayhead());
        }
    }

    public void fireSeekBegin() {
        if (!flags.seeking) {
            flags.seeking = true;
            report("seekBegin", "playhead=" + getPlayhead());
        }
    }

    public void fireSeekEnd() {
        if (flags.seeking) {
            flags.seeking = false;
            report("seekEnd", "playhead=" + getPlayhead());
        }
    }

    /**
     * Ends the view; the next fireStart begins a new one.
     */
    public void fireStop() {
        if (flags.started) {
            report("stop", "playhead=" + getPlayhead());
            flags.started = flags.joined = flags.paused = flags.buffering = flags.seeking = false;
        }
    }

    public void fireError(String message, String code, String metadata) {
        report("error", "message=" + message + ", code=" + code + ", metadata=" + metadata);
    }

    /**
     * Polls the playhead every intervalMs while the view is joined and not paused. A playhead
     * that is more than two intervals away from where the elapsed time puts it has been seeked;
     * with monitorBuffers, one that has not moved is buffering until it moves again.
     */
    public void monitorPlayhead(final boolean monitorBuffers, final boolean monitorSeeks, final int intervalMs) {
        playheadMonitor = new Timer(new Timer.TimerEventListener() {
            private Double lastPlayhead;

            @Override
            public void onTimerEvent(long lastTime) {
                Double playhead = getPlayhead();
                if (playhead != null && lastPlayhead != null && flags.joined && !flags.paused) {
                    double moved = playhead - lastPlayhead;
                    if (monitorSeeks && Math.abs(moved - lastTime / 1000.0) > 2 * intervalMs / 1000.0) {
                        fireSeekBegin();
                    } else if (monitorBuffers && moved == 0) {
                        fireBufferBegin();
                    } else if (monitorBuffers) {
                        fireBufferEnd();
                    }
                }
                lastPlayhead = playhead;
            }
        }, intervalMs);
        playheadMonitor.start();
    }

    private void report(String event, String values) {
        YouboraLog.debug("Event " + event + ": " + values);
    }
}
