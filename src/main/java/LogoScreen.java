/*
 * Plays the opening logo animation centred on the canvas, then waits for a key before handing the
 * controller over to the menu list. The constructor loads and centres the sprite, drawLogo runs
 * every frame to clear, paint and advance it, and checkStart lets the menu start only once the
 * sprite has reached frame 39, the same frame at which the continue prompt appears.
 */
import javax.microedition.lcdui.Graphics;

//启动开场 logo
public class LogoScreen {
    public short frameDelay = 33;
    private CompositeSprite logoSprite;    // logo对象的帧动画
    /**
     * Counts drawLogo calls so that the sprite advances on every second call.
     */
    byte frameCounter;

    public LogoScreen(MainCanvas canvas) {
        this.loadLogo(canvas);
    }

    public void loadLogo(MainCanvas canvas) {
        this.logoSprite = CompositeSprite.loadFromResource("open_logo", "/");
        this.logoSprite.setPosition((canvas.getWidth() - this.logoSprite.getRotatedWidth()) / 2, (canvas.getHeight() - this.logoSprite.getRotatedHeight()) / 2);
    }

    // logo渲染
    public void drawLogo(Graphics g, MainCanvas canvas) {
        g.setColor(0);
        g.fillRect(0, 0, canvas.getWidth() + 20, canvas.getHeight() + 20);
        this.logoSprite.paint(g);
        ++this.frameCounter;
        if (this.frameCounter > 1) {
            this.logoSprite.nextFrame();
            // If the index comes back to 0, it is pinned at 39, so the animation does not restart
            // and the prompt stays on screen.
            if (this.logoSprite.getFrameIndex() == 0) {
                this.logoSprite.setFrameIndex(39);
            }

            this.frameCounter = 0;
        }

        if (this.logoSprite.getFrameIndex() >= 39) {
            g.setColor(0, 0, 255);
            g.setFont(MainCanvas.font);
            g.drawString("按任意键继续", (MainCanvas.canvasWidth - g.getFont().stringWidth("按任意键继续")) / 2, MainCanvas.canvasHeight / 2, 0);
        }

    }

    // 用户按键切换场景
    public void checkStart(GameController controller) {
        if (controller.canvas.getKeyStates() != 0 && this.logoSprite.getFrameIndex() >= 39) {
            controller.state = controller.stateList;
            controller.createMenuBackground();
            controller.createList();
            controller.logoScreen = null;
        }
    }
}
