/*
 * Paints a list of option rows from a sheet with two frames per row and turns keys into
 * GameController state changes. setBounds must be called before paint, which reads x, y, width and
 * height from indexes 0 to 3 of the array. Confirming an entry either switches the controller to
 * its list and builds it, runs the volume screen to completion on the calling thread, or creates a
 * credits screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Three-entry option list drawn inside a caller-supplied rectangle. A bone marker points at the
 * selected entry.
 */
public class OptionMenu2 {
   public short type;
   public byte selectedIndex;
   public byte optionCount;
   private int[] bounds;
   public static boolean musicOn = false;
   public Sprite optionSprite;
   public Sprite boneSprite;
   public short defaultLimit = 5;

   public OptionMenu2(int type, MainCanvas canvas) {
      this.type = (short)type;
      this.loadSprites();
      // Selection wraps within these entries: back, music volume and staff credits.
      this.optionCount = 3;
   }

   public void loadSprites() {
      this.optionSprite = SpriteLoader.createSpriteFrames("/menu_option2.png", 2, 3);
      this.boneSprite = SpriteLoader.createSprite("/menu_bone.png");
   }

   public void setBounds(int[] bounds) {
      this.bounds = bounds;
   }

   public void paint(Graphics g) {
      // Drawing this menu clears the music flags of the other screens and raises its own.
      BackHintScreen.musicOn = false;
      PetScene.musicOn = false;
      GameController.musicOn = false;
      StaffCredits.musicOn = false;
      musicOn = true;

      for(int i = 0; i < this.optionCount; ++i) {
         // Rows are centred as three rows tall.
         this.optionSprite.setPosition(this.bounds[0] + (this.bounds[2] - this.optionSprite.getWidth()) / 2, this.bounds[1] + (this.bounds[3] - this.optionSprite.getHeight() * 3) / 2 + i * this.optionSprite.getHeight());
         if(i == this.selectedIndex) {
            // Row i shows frame 2i, or 2i+1 when selected, so the sheet needs six frames; row 2
            // selected uses frame 5.
            this.optionSprite.setFrame(i * 2 + 1);
            // The bone sits 3 pixels left of the row and is centred on it vertically.
            this.boneSprite.setPosition(this.optionSprite.getX() - this.boneSprite.getWidth() - 3, this.optionSprite.getY() + (this.optionSprite.getHeight() - this.boneSprite.getHeight()) / 2);
            this.boneSprite.paint(g);
         } else {
            this.optionSprite.setFrame(i * 2);
         }

         this.optionSprite.paint(g);
      }

      // A pending resume covers the whole 240 by 320 area with a prompt drawn over the menu.
      if(MainCanvas.pendingResume) {
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.setColor(255, 255, 255);
         g.drawString("按任意键继续", 55, 150, 0);
      }

   }

   public void handleInput(GameController controller) {
      // 53, 56 and 50 are the MIDP codes for keys 5, 8 and 2, sharing cases with -5, -2 and -1.
      switch(controller.canvas.getKeyStates()) {
         case -5:
         case 53:
            System.out.println("aboutMenu------类----");
            switch(this.selectedIndex) {
               case 0:
                  controller.state = controller.stateList;
                  controller.createList();
                  return;
               case 1:
                  controller.exit = true;
                  // This call blocks until the volume screen's loop ends; exit is true only during
                  // it, and the controller then goes to stateItem.
                  MusicVolumeScreen volumeScreen = new MusicVolumeScreen(controller.canvas, controller.graphics, MainCanvas.musicPlayer);
                  volumeScreen.run();
                  volumeScreen = null;
                  controller.exit = false;
                  controller.state = controller.stateItem;
                  return;
               case 2:
                  controller.state = controller.stateCredits;
                  controller.creditsScreen = new StaffCredits(controller.canvas);
                  return;
               default:
                  return;
            }
         case -2:
         case 56:
            // From the last entry the index wraps to 0: with three entries, 2 + 1 > 2.
            if(this.selectedIndex + 1 > this.optionCount - 1) {
               this.selectedIndex = 0;
               return;
            }

            ++this.selectedIndex;
            return;
         case -1:
         case 50:
            // From entry 0 the index wraps to optionCount - 1, here 2.
            if(this.selectedIndex - 1 < 0) {
               this.selectedIndex = (byte)(this.optionCount - 1);
               return;
            }

            --this.selectedIndex;
         default:
            return;
      }
   }
}
