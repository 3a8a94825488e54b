package net.evlaria.games.blockparty;

import java.util.function.IntSupplier;

/**
 * Round pacing as a pure state machine: one {@link #tick()} per tick, no Bukkit.
 * A round is MUSIC → COUNTDOWN → FALLING, then the next round's MUSIC.
 */
public final class RoundTimeline {

    /** Length of the falling phase, in ticks. */
    public static final int FALL_TICKS = 50;

    /** The PEEK event fires this many ticks before the music ends. */
    public static final int PEEK_TICKS = 20;

    public enum Phase { MUSIC, COUNTDOWN, FALLING }

    /** What happens on a tick. */
    public enum Event { ROUND_START, PEEK, ANNOUNCE, REMOVE, ROUND_END }

    private final IntSupplier musicTicks;
    private int round;
    private Phase phase;
    private int left;
    private int musicLength;
    private boolean started;

    /** @param musicTicks the current round's music length, in ticks */
    public RoundTimeline(IntSupplier musicTicks) {
        this.musicTicks = musicTicks;
    }

    /** Advance one tick. Non-null on the tick an event fires. */
    public Event tick() {
        if (!started) {
            started = true;
            return startRound();
        }
        left--;
        switch (phase) {
            case MUSIC -> {
                if (left == PEEK_TICKS && musicLength > PEEK_TICKS) return Event.PEEK;
                if (left <= 0) {
                    phase = Phase.COUNTDOWN;
                    left = PartyRules.countdownTicks(round);
                    return Event.ANNOUNCE;
                }
            }
            case COUNTDOWN -> {
                if (left <= 0) {
                    phase = Phase.FALLING;
                    left = FALL_TICKS;
                    return Event.REMOVE;
                }
            }
            case FALLING -> {
                if (left <= 0) {
                    started = false; // next tick opens the next round
                    return Event.ROUND_END;
                }
            }
        }
        return null;
    }

    private Event startRound() {
        round++;
        phase = Phase.MUSIC;
        musicLength = Math.max(1, musicTicks.getAsInt());
        left = musicLength;
        return Event.ROUND_START;
    }

    public int round() {
        return round;
    }

    public Phase phase() {
        return phase;
    }

    /** Time left in the current phase, in ticks. */
    public int ticksLeft() {
        return left;
    }
}
