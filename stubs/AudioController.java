import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the vendor's sound-prompt class, which cannot be had. It asks whether to play
 * sound (left soft key yes, right soft key no), sets soundOn, shows the game canvas again and
 * starts the thread it was handed.
 */
public class AudioController extends Canvas {

    public static boolean soundOn;

    private final MIDlet midlet;
    private final Canvas gameCanvas;
    private final Thread gameThread;
    private final int leftSoftKey;
    private final int rightSoftKey;
    private boolean answered;

    public AudioController(MIDlet midlet, Canvas gameCanvas, Thread gameThread, int leftSoftKey,
            int rightSoftKey, int width, int height, String contentType) {
        this.midlet = midlet;
        this.gameCanvas = gameCanvas;
        this.gameThread = gameThread;
        this.leftSoftKey = leftSoftKey;
        this.rightSoftKey = rightSoftKey;
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    protected void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(255, 255, 255);
        g.drawString("Sound on?", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString("Yes", 2, getHeight() - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("No", getWidth() - 2, getHeight() - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }

    protected void keyPressed(int keyCode) {
        if (answered || (keyCode != leftSoftKey && keyCode != rightSoftKey)) {
            return;
        }
        answered = true;
        soundOn = keyCode == leftSoftKey;
        Display.getDisplay(midlet).setCurrent(gameCanvas);
        gameThread.start();
    }
}
