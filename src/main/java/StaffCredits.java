/*
 * Credits screen driven by GameController: paint scrolls the staff image upward by 2 pixels a
 * frame until its bottom meets the canvas bottom, and handleKey returns the controller to
 * stateItem and drops this screen on any key.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class StaffCredits {

    public static boolean musicOn = false;

    public short frameDelay;
    private int scrollSpeed = 2;

    Sprite staffSprite;

    public StaffCredits(MainCanvas canvas) {
        loadSprite(canvas);
        System.gc();
        frameDelay = 33;
    }

    private void loadSprite(MainCanvas canvas) {
        staffSprite = SpriteLoader.createSprite("/staff.png");
        staffSprite.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
    }

    public void paint(Graphics g, MainCanvas canvas, GameController controller) {
        // Each frame clears the other screens' music flags and sets musicOn, marking the credits
        // as the screen shown.
        BackHintScreen.musicOn = false;
        PetScene.musicOn = false;
        GameController.musicOn = false;
        musicOn = true;
        g.setColor(0x000000);
        g.fillRect(0, 0, canvas.getWidth() + 20, canvas.getHeight() + 20);

        // Scrolling stops once the bottom edge reaches the canvas bottom; with offsetY 0,
        // canvasHeight 320 and an image 600 high starting at y 0, it moves until y is -280, where
        // its bottom sits at 320.
        if (staffSprite.getY() + staffSprite.getHeight() - 2 >= MainCanvas.offsetY + MainCanvas.canvasHeight) {
            staffSprite.move(0, -2);
        }
        staffSprite.paint(g);

        if (MainCanvas.pendingResume) {
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
            g.setColor(255, 255, 255);
            g.drawString("按任意键继续", 55, 150, 0);
        }
    }

    public void handleKey(GameController controller) {
        int key = controller.canvas.getKeyStates();
        // Any nonzero key state, including several keys held at once, leaves the credits.
        if (key != 0) {
            controller.state = controller.stateItem;
            controller.creditsScreen = null;
        }
    }
}
