/*
 * MIDlet entry point: the constructor stores itself in the static instance field, and startApp
 * builds the single MainCanvas once, reusing it on later calls.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

    private MainCanvas canvas;

    public GameMidlet() {
        instance = this;
    }
    public static GameMidlet instance;

    public void startApp() {
        if (canvas == null) {
            canvas = new MainCanvas(Display.getDisplay(this));
        }
    }

    public void pauseApp() {}
    public void destroyApp(boolean unconditional) {}
}
