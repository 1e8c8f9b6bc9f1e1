/*
 * Loads the "/option1.png" sprite, centres it on the canvas and keeps its x, y, width and height
 * in bounds; paint blacks out the screen and then draws the sprite on top.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class MenuBackground
{
    private Sprite sprite;
    public short frameDelay;
    private int[] bounds;
    
    public MenuBackground(final MainCanvas canvas) {
        this.bounds = new int[4];
        this.layout(canvas);
        this.frameDelay = 33;
    }
    
    public void layout(final MainCanvas canvas) {
        this.sprite = SpriteLoader.createSprite("/option1.png");
        // Centred by halving the spare space: a 240-pixel canvas and a 200-pixel image give x 20.
        this.sprite.setPosition((canvas.getWidth() - this.sprite.getWidth()) / 2, (canvas.getHeight() - this.sprite.getHeight()) / 2);
        this.bounds[0] = this.sprite.getX();
        this.bounds[1] = this.sprite.getY();
        this.bounds[2] = this.sprite.getWidth();
        this.bounds[3] = this.sprite.getHeight();
    }
    
    public int[] getBounds() {
        return this.bounds;
    }
    
    public void paint(final Graphics g, final MainCanvas canvas) {
        g.setColor(0);
        g.fillRect(0, 0, canvas.getWidth() + 20, canvas.getHeight() + 20);
        this.sprite.paint(g);
    }
}
