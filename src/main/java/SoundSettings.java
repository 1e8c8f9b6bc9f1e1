/*
 * Loads the notice background and a two-frame toggle sheet and positions them, but run makes only
 * a single pass: applySound sets the volume and calls finish, then updateCursor and draw still run
 * once before the loop sees finished. draw paints only a white fill and flushes it, so neither
 * sprite reaches the screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Notice scene: sets volume from AudioController.soundOn, then hands over to the splash screen
 * after a single pass.
 */
public class SoundSettings {

    private long frameDelay;
    private boolean finished;

    MainCanvas canvas;
    Graphics graphics;
    private Sprite background;
    private Sprite toggleSprite;
    private short selection;
    private short volume;

    public SoundSettings(MainCanvas canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
        canvas.setFullScreenMode(true);
        // Sleep in milliseconds after the pass.
        frameDelay = 33;
        loadImages();
        layout();
    }

    private void loadImages() {
        try {
            background = new Sprite(Image.createImage("/musicbg.png"));
            Image sheet = Image.createImage("/onoff.png");
            // The sheet is cut into two frames stacked vertically, each half the sheet's height.
            toggleSprite = new Sprite(sheet, sheet.getWidth(), sheet.getHeight() / 2);
            System.gc();
        } catch (IOException ex) {
            System.err.println("Failed loading images!");
        }
    }

    private void layout() {
        background.setPosition((canvas.getWidth() - background.getWidth()) / 2,
                (canvas.getHeight() - background.getHeight()) / 2);

        toggleSprite.setFrame(0);
        toggleSprite.setPosition(background.getX() + 22,
                background.getY() + 50);

        selection = 0;
    }

    public void run() {
        while (!finished) {
            applySound();
            updateCursor();
            draw(graphics);
              try {
                    Thread.sleep(frameDelay);
                } catch (InterruptedException ex) {
                }
        }
    }

    private void applySound() {
        if (AudioController.soundOn) {
            volume = 2;
            // Sound on gives setVolume(40), and sound off gives setVolume(0).
            MainCanvas.setVolume(volume * 20);
        } else {
            volume = 0;
            MainCanvas.setVolume(volume * 20);
        }
        finish();
        // Key states are read once more before the scene ends, and the result is not used.
        canvas.getKeyStates();
    }

    private void updateCursor() {
        // Only layout sets selection, to 0, so frame 0 at background y + 50 is the branch that
        // runs.
        if (selection == 0) {
            toggleSprite.setFrame(0);
            toggleSprite.setPosition(background.getX() + 22,
                    background.getY() + 50);
        } else if (selection == 1) {
            toggleSprite.setFrame(1);
            toggleSprite.setPosition(background.getX() + 22,
                    background.getY() + 64);
        }
    }

    private void draw(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.flushGraphics();
    }

    private void finish() {
        finished = true;
        SceneManager.scene = SceneManager.state_loading;
        System.gc();
    }
}
