import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class BackHintScreen {
    /**
     * Title music: set by whichever screen last painted this one; the other screens clear it.
     */
    public static boolean musicOn = false;
    public boolean toggled;

    /**
     * Each paint marks this screen as current and clears the music flags of the pet and controller
     * screens.
     */
    public void paint(Graphics g) {
        musicOn = true;
        PetScene.musicOn = false;
        GameController.musicOn = false;

        // While a resume is pending, a black full-screen prompt replaces the hint.
        if (MainCanvas.pendingResume) {
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
            g.setColor(255, 255, 255);
            g.drawString("按任意键返回", 55, 150, 0);
        }
    }

    public void handleKey(GameController controller) {
        int key = controller.canvas.getKeyStates();
        switch (key) {
            case -5:
            case Canvas.KEY_NUM5:
                controller.state = controller.stateList;
                break;
            case -2:
            case Canvas.KEY_NUM8:
                toggled = !toggled;
                break;
            case -1:
            case Canvas.KEY_NUM2:
                toggled = !toggled;
                break;
        }
    }
}
