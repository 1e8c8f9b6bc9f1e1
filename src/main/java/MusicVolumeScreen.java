/*
 * Shows a blocking music-volume screen: the constructor loads a bar image and a five-frame level
 * strip and centres the bar, then run() handles keys and redraws every 33 ms until key -7 ends it.
 * The level is kept as a step from 0 to 5; each change is stored in MainCanvas as 20 times the
 * step and passed on to the given MIDI player.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MusicVolumeScreen {
   private long frameDelay;
   private boolean exitRequested;
   private MainCanvas canvas;
   private Graphics graphics;
   private MidiPlayer midi;
   private Sprite barSprite;
   private Sprite volumeSprite;
   private short volumeLevel;

   public MusicVolumeScreen(MainCanvas canvas, Graphics graphics, MidiPlayer midi) {
      this.canvas = canvas;
      this.graphics = graphics;
      this.midi = midi;
      canvas.setFullScreenMode(true);
      this.frameDelay = 33L;
      this.loadImages();
      this.initPosition();
   }

   private void loadImages() {
      try {
         this.barSprite = new Sprite(Image.createImage("/music_bar.png"));
         Image image;
         // The volume strip holds five equally wide frames
         this.volumeSprite = new Sprite(image = Image.createImage("/music_volume.png"), image.getWidth() / 5, image.getHeight());
         System.gc();
      } catch (IOException e) {
         System.err.println("Failed loading images!");
      }

   }

   private void initPosition() {
      // The stored volume maps to a step by integer division, e.g. 47 gives 2; a result outside 0
      // to 5 falls back to 2.
      this.volumeLevel = (short)(MainCanvas.getVolume() / 20);
      if(this.volumeLevel > 5 || this.volumeLevel < 0) {
         this.volumeLevel = 2;
      }

      this.barSprite.setPosition((this.canvas.getWidth() - this.barSprite.getWidth()) / 2, (this.canvas.getHeight() - this.barSprite.getHeight()) / 2);
   }

   public void run() {
      while(!this.exitRequested) {
         this.handleKeys();
         this.render(this.graphics);

         try {
            Thread.sleep(this.frameDelay);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

   }

   private void handleKeys() {
      // 52 and 54 are the MIDP key codes for keys 4 and 6, sharing their cases with -3 and -4.
      switch(this.canvas.getKeyStates()) {
         case 52:
         case -3:
            --this.volumeLevel;
            if(this.volumeLevel < 0) {
               this.volumeLevel = 0;
            }

            // Step 3 stores 60; the player then reads the value back from MainCanvas rather than
            // using the step itself.
            MainCanvas.setVolume((short)(20 * this.volumeLevel));
            this.midi.setVolume(MainCanvas.getVolume());
            break;
         case 54:
         case -4:
            ++this.volumeLevel;
            if(this.volumeLevel > 5) {
               this.volumeLevel = 5;
            }

            MainCanvas.setVolume((short)(20 * this.volumeLevel));
            this.midi.setVolume(MainCanvas.getVolume());
            break;
         case -7:
            System.out.println("返回按键----------");
            this.exitRequested = true;
      }

   }

   private void render(Graphics g) {
      this.barSprite.paint(g);

      for(int i = 1; i <= this.volumeLevel; ++i) {
         this.volumeSprite.setFrame(i - 1);
         // Segment i sits i widths plus 25 pixels right of the bar's left edge, so the first is
         // already one width in, and it shows frame i-1.
         this.volumeSprite.setPosition(this.barSprite.getX() + i * this.volumeSprite.getWidth() + 25, this.barSprite.getY() + 13);
         this.volumeSprite.paint(g);
      }

      g.setColor(255, 255, 255);
      g.setFont(MainCanvas.font);
      // The label is right-aligned by subtracting its own width; anchor 0 means top-left.
      g.drawString("返回", MainCanvas.canvasWidth - g.getFont().stringWidth("返回"), MainCanvas.canvasHeight - 20, 0);
      this.canvas.flushGraphics();
   }
}
