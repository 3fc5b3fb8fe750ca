import java.io.IOException;

import com.ralvarex.player.MidiPlayer;

/**
 * Calls each MidiPlayer action once; each prints what it was asked for.
 */
public class MidiPlayerExample {

    public static void main(String[] args) throws IOException {
        MidiPlayer.playMidi("theme", MidiPlayer.FLAG_DEFAULT);
        MidiPlayer.playEffect(1, 80, 0, 0, 0);
        MidiPlayer.stopMidi();
    }

}
