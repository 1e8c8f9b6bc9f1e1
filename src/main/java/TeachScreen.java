/*
 * Plays a tutorial animation inside its own loop, blocking the caller until the animation ends.
 * The constructor picks the animation and a menu strip based on the current scene, tutorial or
 * exam tutorial, and restarts the title music on loop. runLoop clears and redraws about every 33
 * ms. Once the animation returns to frame 0, the loop stops and the scene moves on to the pet days
 * or the exam. The scene must be one of the two tutorial states at construction, or teachAnim
 * stays null and setPosition throws.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class TeachScreen {
   MainCanvas game;
   Graphics graphics;
   Font font;
   CompositeSprite teachAnim;
   Sprite menuSprite;
   Sprite backSprite;
   public static boolean musicOn = false;
   boolean finished;
   boolean animating = true;
   byte frameCounter;

   public TeachScreen(MainCanvas game, Graphics graphics) {
      this.game = game;
      this.graphics = graphics;
      if(SceneManager.scene == SceneManager.state_tutorial) {
         this.teachAnim = CompositeSprite.loadFromResource("teach1", "/");
      } else if(SceneManager.scene == SceneManager.state_examTutorial) {
         this.teachAnim = CompositeSprite.loadFromResource("teach2", "/");
      }

      this.backSprite = SpriteLoader.createSprite("/option1.png");
      this.backSprite.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
      this.teachAnim.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
      if(SceneManager.scene == SceneManager.state_tutorial) {
         this.menuSprite = SpriteLoader.createSpriteFrames("/menu_option4.png", 2, 2);
      } else if(SceneManager.scene == SceneManager.state_examTutorial) {
         this.menuSprite = SpriteLoader.createSpriteFrames("/menu_option5.png", 2, 2);
      }

      this.playTitleMusic();
   }

   /**
    * Any existing player is stopped before it is replaced with a looping title track at the
    * current volume.
    */
   private void playTitleMusic() {
      if(MainCanvas.musicPlayer != null) {
         MainCanvas.musicPlayer.stop();
      }

      MainCanvas.musicPlayer = null;
      MainCanvas.musicPlayer = new MidiPlayer("/title.mid", "audio/midi");
      MainCanvas.musicPlayer.setLooping(true);
      MainCanvas.musicPlayer.setVolume(MainCanvas.getVolume());
      MainCanvas.musicPlayer.play(1);
   }

   public void runLoop() {
      while(!this.finished) {
         // Each pass sets musicOn and clears the other screens' music flags.
         musicOn = true;
         QuizScreen.musicOn = false;
         BackHintScreen.musicOn = false;
         GameController.musicOn = false;
         StaffCredits.musicOn = false;
         OptionMenu2.musicOn = false;
         BookScreen.musicOn = false;
         // While skipNextKey is set, each pass adds to the frame count. After 15 passes the state
         // music starts, and both the flag and the counter reset.
         if(MainCanvas.skipNextKey) {
            PetScene.musicOn = false;
            ++MainCanvas.frameCount;
            if(MainCanvas.frameCount >= 15) {
               MainCanvas.playStateMusic();
               MainCanvas.skipNextKey = false;
               PetScene.musicOn = true;
               MainCanvas.frameCount = 0;
            }
         }

         this.graphics.setColor(0, 0, 0);
         // The fill reaches 20 pixels past the canvas size on each axis.
         this.graphics.fillRect(0, 0, this.game.getWidth() + 20, this.game.getHeight() + 20);
         if(this.animating) {
            this.updateAnimation();
         }

         // The resume overlay covers the animation, but the notice text below is still drawn on
         // top of it.
         if(MainCanvas.pendingResume) {
            this.graphics.setClip(0, 0, 360, 400);
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, 360, 400);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("按任意键返回", 55, 150, 0);
         }

         this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
         this.graphics.setFont(this.font);
         this.graphics.setColor(255, 255, 255);
         this.graphics.drawString("教学动画,请勿操作", (this.game.getWidth() - this.graphics.getFont().stringWidth("教学动画,请勿操作")) / 2, this.game.getHeight() - 25, 0);
         this.game.flushGraphics();

         try {
            // A 33 ms pause gives roughly 30 passes a second, minus drawing time.
            Thread.sleep(33L);
         } catch (InterruptedException e) {
         }
      }

   }

   private void updateAnimation() {
      this.teachAnim.paint(this.graphics);
      ++this.frameCounter;
      // The animation advances once every 26 passes, about 0.86 seconds at 33 ms each.
      if(this.frameCounter > 25) {
         this.teachAnim.nextFrame();
         // Landing on frame 0 right after advancing counts as the end. A pending key is cleared
         // before the scene changes.
         if(this.teachAnim.getFrameIndex() == 0) {
            this.game.clearPendingKey();
            this.finished = true;
            if(SceneManager.scene == SceneManager.state_tutorial) {
               SceneManager.scene = SceneManager.state_petDays;
            } else if(SceneManager.scene == SceneManager.state_examTutorial) {
               SceneManager.scene = SceneManager.state_exam;
            }
         }

         this.frameCounter = 0;
      }

   }
}
