/*
 * Captures System.out during one call of each player action and compares what they print, line by
 * line.
 */
package com.ralvarex.player;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MidiPlayerTest {

    @Test
    public void eachCallPrintsItsActionAndArguments() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The console is restored in finally so a failure cannot leave output captured for later
        // tests.
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            MidiPlayer.playMidi("theme", MidiPlayer.FLAG_NONE);
            MidiPlayer.playEffect(1, 2, 3, 4, 5);
            MidiPlayer.stopMidi();
        } finally {
            System.setOut(console);
        }
        // Lines end with the platform separator, so the expected text is built with it.
        String n = System.lineSeparator();
        assertEquals("MIDI play theme" + n + "Midi play effect: 1, 2, 3, 4, 5" + n + "MIDI stop." + n,
                out.toString());
    }

}
