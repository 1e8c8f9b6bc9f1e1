import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One music track from a resource, played through javax.microedition.media. A failure is printed
 * and leaves the player null, so the game goes on silently.
 */
public class MidiPlayer {

    private Player player;
    private boolean looping;

    public MidiPlayer(String resource, String contentType) {
        try {
            InputStream input = getClass().getResourceAsStream(resource);
            player = Manager.createPlayer(input, contentType);
            player.realize();
        } catch (Exception e) {
            e.printStackTrace();
            player = null;
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** level runs from 0 to 100, as MainCanvas stores it. */
    public void setVolume(int level) {
        if (player != null) {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(level);
            }
        }
    }

    /** Plays count times, or without end once setLooping(true) was called. */
    public void play(int count) {
        if (player != null) {
            try {
                player.setLoopCount(looping ? -1 : count);
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void close() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
