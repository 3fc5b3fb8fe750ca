/*
 * Handles MIDI play, stop and effect requests by printing one line each to standard output; the
 * static methods share no state.
 */
package com.ralvarex.player;

import java.io.IOException;

/**
 * MIDI playback stub that only logs the requested actions to standard output.
 */
public final class MidiPlayer {

    /**
     * Both flags are zero, so they are interchangeable.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_DEFAULT = 0;
    
    public static void playMidi(String musicName, int looping) throws IllegalArgumentException, IOException {
        System.out.println("MIDI play " + musicName);
    }
    
    public static void stopMidi() {
        System.out.println("MIDI stop.");
    }
    
    /**
     * Example: playEffect(3, 100, 0, 0, 0) prints "Midi play effect: 3, 100, 0, 0, 0".
     */
    public static void playEffect(int effect, int volume, int extra1, int extra2, int extra3) throws IllegalStateException, IllegalArgumentException {
        System.out.println("Midi play effect: " + effect + ", " + volume + ", " + extra1 + ", " + extra2 + ", " + extra3);
    }

}
