/*
 * Runs a three-item menu laid out like the main option menu. Items come from a frame strip with
 * two frames each and are centred in bounds, with a bone marker beside the selected one. Item 0
 * opens the list view, and items 1 and 2 open help pages 1 and 2, each passed this menu's bounds.
 * setBounds must be called before paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class SubMenu {
   public short menuId;
   public byte selectedIndex;
   public byte itemCount;
   public int[] bounds;
   public Sprite optionSprite;
   public Sprite boneSprite;
   public short menuLimit = 5;

   public SubMenu(int id, MainCanvas canvas) {
      this.menuId = (short)id;
      this.loadImages();
      this.itemCount = 3;
   }

   public void loadImages() {
      this.optionSprite = SpriteLoader.createSpriteFrames("/menu_option3.png", 2, 3);
      this.boneSprite = SpriteLoader.createSprite("/menu_bone.png");
   }

   public void setBounds(int[] bounds) {
      this.bounds = bounds;
   }

   public void paint(Graphics g) {
      for(int i = 0; i < this.itemCount; ++i) {
         // The list starts at bounds[1] plus half of the space left after three item heights. With
         // bounds y 40, height 200 and item height 20, the items land at 110, 130 and 150.
         this.optionSprite.setPosition(this.bounds[0] + (this.bounds[2] - this.optionSprite.getWidth()) / 2, this.bounds[1] + (this.bounds[3] - this.optionSprite.getHeight() * 3) / 2 + i * this.optionSprite.getHeight());
         if(i == this.selectedIndex) {
            this.optionSprite.setFrame(i * 2 + 1);
            this.boneSprite.setPosition(this.optionSprite.getX() - this.boneSprite.getWidth() - 3, this.optionSprite.getY() + (this.optionSprite.getHeight() - this.boneSprite.getHeight()) / 2);
            this.boneSprite.paint(g);
         } else {
            this.optionSprite.setFrame(i * 2);
         }

         this.optionSprite.paint(g);
      }

   }

   public void handleInput(GameController controller) {
      switch(controller.canvas.getKeyStates()) {
      case -5:
      case 53:
         switch(this.selectedIndex) {
         case 0:
            controller.state = controller.stateList;
            controller.createList();
         // Case 0 falls into default and returns, and every inner branch returns, so the select
         // key never falls through into the move-down case.
         default:
            return;
         case 1:
            controller.state = controller.stateHelp;
            controller.helpScreen = new HelpScreen(controller.canvas, 1);
            controller.helpScreen.setBounds(this.bounds);
            return;
         case 2:
            controller.state = controller.stateHelp;
            controller.helpScreen = new HelpScreen(controller.canvas, 2);
            controller.helpScreen.setBounds(this.bounds);
            return;
         }
      case -2:
      case 56:
         // Moving down past item 2 wraps to 0, and moving up from 0 wraps to 2.
         if(this.selectedIndex + 1 > this.itemCount - 1) {
            this.selectedIndex = 0;
         } else {
            ++this.selectedIndex;
         }
         break;
      case -1:
      case 50:
         if(this.selectedIndex - 1 < 0) {
            this.selectedIndex = (byte)(this.itemCount - 1);
         } else {
            --this.selectedIndex;
         }
      }

   }
}
