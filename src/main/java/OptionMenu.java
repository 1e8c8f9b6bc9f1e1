/*
 * Runs the main menu: seven entries drawn from one frame strip, a bone marker beside the selected
 * entry, a paged text view, and full-screen overlays for exit confirmation, a promo prompt and
 * resume. paint and handleInput check the same flags in the same order: the text view, then the
 * prompt or confirmation, otherwise the list. Choosing an entry either changes SceneManager.scene,
 * switches controller.state to another screen, or opens the text view. Confirming exit leads to
 * the promo prompt, and its keys end the application.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class OptionMenu {
   public short menuId;
   /**
    * Kept between 0 and itemCount - 1 by the wrapping in handleInput; paint highlights the entry
    * with this index.
    */
   public byte selectedIndex = 0;
   public byte itemCount;
   /**
    * Read as the x, y, width and height of the area the list is centred in. It must be set before
    * the list is painted.
    */
   private int[] bounds;
   public Sprite optionSprite;
   public Sprite boneSprite;
   Image promoImage;
   String[] infoLines = new String[]{"游戏名称:宠物玩伴_TOLO狗\n发行商：星海互娱\n提供商:青木工作室\n客服电话：\n000-00000000\n客服信箱：\nservice@publisher.example\n公司网站：\nwap.publisher.example\n"};
   String currentText = "";
   String[] pageLines = null;
   /**
    * Zero-based index of the last text page. A value of 0 means a single page, which hides the
    * page-turn label.
    */
   int maxPage = 0;
   int currentPage = 0;
   int linesPerPage = 9;
   boolean showingText = false;
   public short menuLimit = 5;

   public OptionMenu(int id, MainCanvas canvas) {
      this.menuId = (short)id;
      this.loadImages();
      // paint uses frames 2i and 2i + 1 for each item, so seven items need fourteen frames in the
      // option strip.
      this.itemCount = 7;
   }

   public void loadImages() {
      this.optionSprite = SpriteLoader.createSpriteFrames("/menu_option.png", 2, 7);
      this.boneSprite = SpriteLoader.createSprite("/menu_bone.png");

      try {
         this.promoImage = Image.createImage("/last.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void setBounds(int[] bounds) {
      this.bounds = bounds;
   }

   public void drawPage(Graphics g) {
      g.setColor(10053120);
      g.setFont(MainCanvas.font);

      for(int i = 0; i < this.linesPerPage; ++i) {
         if(this.currentPage * this.linesPerPage + i < this.pageLines.length) {
            g.drawString(this.pageLines[this.currentPage * this.linesPerPage + i], 35, 60 + 20 * i, 0);
         }
      }

      g.setColor(255, 255, 255);
      g.setFont(MainCanvas.font);
      if(this.maxPage != 0) {
         g.drawString("翻页", 5, MainCanvas.canvasHeight - 20, 0);
      }

      g.drawString("返回", MainCanvas.canvasWidth - g.getFont().stringWidth("返回") - 5, MainCanvas.canvasHeight - 20, 0);
   }

   public void paint(Graphics g) {
      if(this.showingText) {
         this.drawPage(g);
      } else {
         for(int i = 0; i < this.itemCount; ++i) {
            // The list starts at bounds[1] plus half of the space left after six item heights, and
            // items are one height apart. With bounds y 40, height 200 and item height 20, items
            // land at 80, 100 and on up to 200.
            this.optionSprite.setPosition(this.bounds[0] + (this.bounds[2] - this.optionSprite.getWidth()) / 2, this.bounds[1] + (this.bounds[3] - this.optionSprite.getHeight() * 6) / 2 + i * this.optionSprite.getHeight());
            if(i == this.selectedIndex) {
               // The odd frame is the item's selected look. The bone marker sits 3 pixels to its
               // left, centred vertically.
               this.optionSprite.setFrame(i * 2 + 1);
               this.boneSprite.setPosition(this.optionSprite.getX() - this.boneSprite.getWidth() - 3, this.optionSprite.getY() + (this.optionSprite.getHeight() - this.boneSprite.getHeight()) / 2);
               this.boneSprite.paint(g);
            } else {
               this.optionSprite.setFrame(i * 2);
            }

            this.optionSprite.paint(g);
         }
      }

      // Each overlay is drawn after the menu and fills the 240 by 320 area, so whichever is drawn
      // last covers the others; pendingResume comes last.
      if(GameController.confirmExit) {
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.setColor(255, 255, 255);
         g.drawString("确定退出", (MainCanvas.screenWidth - g.getFont().stringWidth("确定退出")) / 2, MainCanvas.screenHeight / 2, 0);
         g.drawString("确定", 0, MainCanvas.screenHeight - 23, 0);
         g.drawString("返回", MainCanvas.screenWidth - g.getFont().stringWidth("返回") - 5, MainCanvas.screenHeight - 23, 0);
      }

      if(GameController.showPrompt) {
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.drawImage(this.promoImage, 0, 0, 0);
         g.setColor(255, 255, 255);
         g.drawString("更多精彩游戏", (MainCanvas.screenWidth - g.getFont().stringWidth("更多精彩游戏")) / 2, MainCanvas.screenHeight / 2 - 20, 0);
         g.drawString("尽在游戏频道", (MainCanvas.screenWidth - g.getFont().stringWidth("尽在游戏频道")) / 2, MainCanvas.screenHeight / 2, 0);
         g.drawString("wap.publisher.example", (MainCanvas.screenWidth - g.getFont().stringWidth("wap.publisher.example")) / 2, MainCanvas.screenHeight / 2 + 20, 0);
         g.drawString("确定", 0, MainCanvas.screenHeight - 23, 0);
         g.drawString("退出", MainCanvas.screenWidth - g.getFont().stringWidth("退出") - 5, MainCanvas.screenHeight - 23, 0);
      }

      if(MainCanvas.pendingResume) {
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.setColor(255, 255, 255);
         g.drawString("按任意键继续", 55, 150, 0);
      }

   }

   /**
    * 53, 56 and 50 are the character codes of '5', '8' and '2'.
    */
   public void handleInput(GameController controller) {
      if(this.showingText) {
         switch(controller.canvas.getKeyStates()) {
         // In the text view, -7 leaves it and resets the page and selection to 0. -6 turns the
         // page, wrapping back to 0 after maxPage.
         case -7:
            this.showingText = false;
            this.currentPage = 0;
            this.selectedIndex = 0;
            break;
         case -6:
            ++this.currentPage;
            if(this.currentPage > this.maxPage) {
               this.currentPage = 0;
            }
         }
      } else if(GameController.showPrompt) {
         switch(controller.canvas.getKeyStates()) {
         // Both keys end the application; -6 first asks the platform to open the link.
         case -7:
            controller.exit = true;
            SceneManager.stopped = true;
            GameMidlet.instance.notifyDestroyed();
            break;
         case -6:
            try {
               GameMidlet.instance.platformRequest("http://games.publisher.example/go");
            } catch (Exception e) {
               e.printStackTrace();
            }

            controller.exit = true;
            SceneManager.stopped = true;
            GameMidlet.instance.notifyDestroyed();
         }
      } else if(GameController.confirmExit) {
         switch(controller.canvas.getKeyStates()) {
         case -7:
            GameController.confirmExit = false;
            break;
         // Confirming exit does not quit here; it swaps to the promo prompt instead.
         case -6:
            GameController.confirmExit = false;
            GameController.showPrompt = true;
         }
      } else {
         switch(controller.canvas.getKeyStates()) {
         case -5:
         case 53:
            switch(this.selectedIndex) {
            case 0:
               controller.exit = true;
               SceneManager.scene = SceneManager.state_playMode1;
               break;
            case 1:
               // Continuing needs saved data that hasSkillExp accepts; otherwise the key does
               // nothing.
               if(MainCanvas.gameData.hasSkillExp()) {
                  controller.exit = true;
                  SceneManager.scene = SceneManager.state_continueDays;
               }
               break;
            case 2:
               try {
                  GameMidlet.instance.platformRequest("http://games.publisher.example/go");
               } catch (Exception e) {
                  e.printStackTrace();
               }

               GameMidlet.instance.notifyDestroyed();
               break;
            case 3:
               controller.state = controller.stateItem;
               controller.createItems();
               controller.listScreen = null;
               break;
            case 4:
               controller.state = controller.stateHelpMenu;
               controller.createHelpMenu();
               controller.listScreen = null;
               break;
            case 5:
               this.showingText = true;
               this.currentText = this.infoLines[0];
               this.pageLines = MainCanvas.wrapText(this.currentText, 170, MainCanvas.font);
               // maxPage is the zero-based index of the last page. For example, 18 lines give 18 /
               // 9 - 1 = 1, while 20 lines give 20 / 9 = 2.
               if(this.pageLines.length % this.linesPerPage == 0) {
                  this.maxPage = (byte)(this.pageLines.length / this.linesPerPage - 1);
               } else {
                  this.maxPage = (byte)(this.pageLines.length / this.linesPerPage);
               }
               break;
            case 6:
               GameController.confirmExit = true;
            }
            break;
         case -2:
         case 56:
            // Moving down past the last item wraps to 0, and moving up from 0 wraps to itemCount -
            // 1.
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
}
