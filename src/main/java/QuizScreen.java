/*
 * Runs a scripted quiz scene on its own blocking loop: run() reads keys, updates, redraws and
 * sleeps 30 ms per frame until finished. The scene moves through numbered states: an intro
 * animation, a question phase (a fade, a typed headline, then the question typed page by page), an
 * automatic walk of the highlight over four answers, and a cross-animation ending. Update methods
 * request a change by setting nextState and stateChanged, and finishState applies it only after
 * that frame's render. Entries of counters[] pace each phase in frames, and soft key -6 ends the
 * scene early.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class QuizScreen {
   MainCanvas canvas;
   Graphics graphics;
   Font font;
   public static boolean musicOn = false;
   public static Image skipImage;
   /**
    * Static, so it outlives this screen; key -6 sets it and nothing here clears it.
    */
   public static boolean exitRequested = false;
   CompositeSprite questionAnim;
   CompositeSprite fadeAnim;
   CompositeSprite cornerAnim;
   CompositeSprite introAnim;
   Sprite[] lightSprites = new Sprite[3];
   Sprite background;
   Sprite pointSprite;
   Sprite timeSprite;
   Sprite nervousSprite1;
   Sprite nervousSprite2;
   Sprite selectSprite;
   Sprite crossSprite;
   int keyState;
   byte frameDelay = 30;
   boolean finished;
   boolean active = true;
   byte lineIndex;
   /**
    * [0] paces the intro, the corner-prompt wait and the answer highlight; [1] paces the headline
    * and the final hold; [2] paces the question animation. Each counts frames and is reset when
    * its threshold passes.
    */
   short[] counters = new short[3];
   byte state;
   byte nextState;
   boolean stateChanged;
   /**
    * Named state codes; the switches and assignments use the matching literals 0 to 4.
    */
   private final byte stateStart = 0;
   private final byte stateIntro = 1;
   private final byte stateQuestion = 2;
   private final byte stateAnswers = 3;
   private final byte stateWrong = 4;
   /**
    * Phases of state 2, in order: waiting for the fade, showingLast for the headline, showingText
    * for the question.
    */
   boolean waiting;
   boolean playingAct;
   boolean showingLast;
   boolean showingText;
   char[] textChars;
   String[] optionTexts = new String[4];
   short charWidth;
   byte charsPerLine;
   /**
    * typedStart is the index where the current page of text begins; textPos is how many characters
    * have been typed.
    */
   byte typedStart;
   byte textPos;
   boolean textDone;
   byte blinkCounter;
   /**
    * lineCounter counts highlight steps in state 3; lineIndex is the answer row the highlight is
    * drawn on.
    */
   byte lineCounter;

   public QuizScreen(MainCanvas canvas, Graphics graphics) {
      this.canvas = canvas;
      this.graphics = graphics;
      this.introAnim = CompositeSprite.loadFromResource("ani_t0", "/");
      this.introAnim.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
      this.background = SpriteLoader.createSprite("/certified_bg.png");
      this.background.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
      this.questionAnim = CompositeSprite.loadFromResource("certified_wait_e", "/");
      this.questionAnim.setPosition(this.background.getX() + (this.background.getWidth() - this.questionAnim.getRotatedWidth()) / 2, this.background.getY() + 110);
      this.lightSprites[0] = SpriteLoader.createSprite("/certified_light1.png");
      this.lightSprites[0].setPosition(this.background.getX() + 34, this.background.getY() + 129);
      this.lightSprites[0].setVisible(false);
      this.lightSprites[1] = SpriteLoader.createSprite("/certified_light2.png");
      this.lightSprites[1].setPosition(this.background.getX() + 49, this.background.getY() + 129);
      this.lightSprites[1].setVisible(false);
      this.lightSprites[2] = SpriteLoader.createSprite("/certified_light3.png");
      this.lightSprites[2].setPosition(this.background.getX() + 64, this.background.getY() + 129);
      this.lightSprites[2].setVisible(false);
      this.cornerAnim = CompositeSprite.loadFromResource("interface_q_3coner", "/");
      // The corner prompt sits 20 pixels inside the bottom-right of a 240 by 273 area measured
      // from the background origin.
      this.cornerAnim.setPosition(this.background.getX() + 240 - 20, this.background.getY() + 273 - 20);
      this.cornerAnim.setVisible(false);
      this.pointSprite = SpriteLoader.createSpriteFrames("/certified_point2.png", 5, 3);
      this.pointSprite.setPosition(this.background.getX() + 27, this.background.getY() + 144);
      this.timeSprite = SpriteLoader.createSpriteFrames("/certified_time.png", 10, 1);
      this.timeSprite.setPosition(this.background.getX() + 176, this.background.getY() + 152);
      this.nervousSprite1 = SpriteLoader.createSprite("/nervous_1.png");
      this.nervousSprite1.setPosition(this.background.getX() + 194, this.background.getY() + 42);
      this.nervousSprite2 = SpriteLoader.createSprite("/nervous_2.png");
      this.nervousSprite2.setPosition(this.nervousSprite1.getX() + (this.nervousSprite1.getWidth() - this.nervousSprite2.getWidth()) / 2, this.nervousSprite1.getY() + 15);
      this.selectSprite = SpriteLoader.createSpriteFrames("/q_select2.png", 2, 1);
      // Because waiting starts true, state 2 opens with the fade.
      this.state = 0;
      this.nextState = 1;
      this.waiting = true;
      this.playPreMusic();
   }

   private void playPreMusic() {
      if(MainCanvas.musicPlayer != null) {
         // Any running player is stopped and replaced by a looping one at the stored volume.
         MainCanvas.musicPlayer.stop();
      }

      MainCanvas.musicPlayer = null;
      MainCanvas.musicPlayer = new MidiPlayer("/pre.mid", "audio/midi");
      MainCanvas.musicPlayer.setLooping(true);
      MainCanvas.musicPlayer.setVolume(MainCanvas.getVolume());
      MainCanvas.musicPlayer.play(1);
   }

   public byte run() {
      while(!this.finished) {
         this.processKeys();
         this.updateState();
         this.render();
         if(this.stateChanged) {
            // Applied after render, so the state that requested the change still draws this frame.
            this.finishState();
         }

         try {
            Thread.sleep(this.frameDelay);
         } catch (InterruptedException e) {
            ;
         }
      }

      // Returns 3 whether the scene ran out or was ended by key -6.
      return 3;
   }

   private void processKeys() {
      System.out.println("keyProc()\ufe5d\ufe5d\ufe5d\ufe5d\ufe5d\ufe5d");
      this.keyState = this.canvas.getKeyStates();
      switch(this.state) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
            // Every state forwards keys, so -6 can end the scene at any point.
            this.handleKeyState(this.keyState);
         default:
      }
   }

   private void handleKeyState(int keys) {
      switch(keys) {
         case -6:
            this.finished = true;
            exitRequested = true;
         default:
      }
   }

   private void updateState() {
      switch(this.state) {
         case 0:
            this.updateStart();
            return;
         case 1:
         default:
            return;
         case 2:
            this.updateQuestion();
            return;
         case 3:
            this.updateFeedback();
            return;
         case 4:
            this.updateWrong();
      }
   }

   private void render() {
      musicOn = true;
      BackHintScreen.musicOn = false;
      GameController.musicOn = false;
      StaffCredits.musicOn = false;
      OptionMenu2.musicOn = false;
      BookScreen.musicOn = false;
      // While skipNextKey is set, PetScene's flag is held off and frames are counted; on the 15th
      // the state music starts, skipNextKey is cleared and PetScene.musicOn is raised.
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

      this.graphics.setColor(0);
      // Clears 20 pixels past the canvas size in each direction before the state draws.
      this.graphics.fillRect(0, 0, this.canvas.getWidth() + 20, this.canvas.getHeight() + 20);
      switch(this.state) {
         case 0:
            this.drawSkipImage();
            break;
         case 1:
            this.updateIntroAnim();
            break;
         case 2:
            this.drawQuestion();
            break;
         case 3:
            this.drawAnswers();
            break;
         case 4:
            this.drawEnd();
      }

      this.drawLetterbox();
      if(MainCanvas.pendingResume) {
         this.graphics.setClip(0, 0, 360, 400);
         this.graphics.setColor(0);
         this.graphics.fillRect(0, 0, 360, 400);
         this.graphics.setColor(255, 255, 255);
         this.graphics.drawString("按任意键继续", 55, 150, 0);
      }

      // Without a skip image the prompt is drawn as small white text at the bottom left.
      if(skipImage == null) {
         this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
         this.graphics.setFont(this.font);
         this.graphics.setColor(255, 255, 255);
         this.graphics.drawString("跳过", 0, this.canvas.getHeight() - 20, 0);
      }

      this.canvas.flushGraphics();
   }

   private void finishState() {
      this.canvas.clearPendingKey();
      this.stateChanged = false;
      this.state = this.nextState;
      System.gc();
   }

   private void updateStart() {
      if(skipImage == null) {
         ;
      }

      // Because updateState runs before render, the scene reaches its first draw already in state
      // 1.
      this.state = 1;
   }

   private void updateQuestion() {
      if(this.waiting) {
         if(this.fadeAnim == null) {
            this.fadeAnim = CompositeSprite.loadFromResource("act_black", "/");
            this.fadeAnim.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
            // Starts on the last frame; drawQuestion steps it backwards while waiting, and
            // isWaitDone ends the wait at frame 0.
            this.fadeAnim.setFrameIndex(this.fadeAnim.getFrameCount() - 1);
         }

         if(this.isWaitDone()) {
            this.showingLast = true;
            this.textChars = null;
         }
      } else if(this.showingLast) {
         if(this.textChars == null) {
            this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
            this.graphics.setFont(this.font);
            String text = "最后一题";
            this.charWidth = (short)this.graphics.getFont().charWidth('哈');
            // Headline characters per line are the background width in characters less 6, e.g. 240
            // pixels with 16-pixel characters gives 9.
            this.charsPerLine = (byte)(this.background.getWidth() / this.charWidth - 6);
            this.textChars = new char[text.length()];

            for(int i = 0; i < text.length(); ++i) {
               this.textChars[i] = text.charAt(i);
            }
         }
      } else if(this.showingText) {
         if(this.textChars == null) {
            this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            this.graphics.setFont(this.font);
            this.charWidth = (short)this.graphics.getFont().charWidth('慇');
            // Question lines hold five characters fewer than fit across the background.
            this.charsPerLine = (byte)(this.background.getWidth() / this.charWidth - 5);

            for(byte index = 1; index < 4; ++index) {
               this.optionTexts[index] = null;
            }

            String text = "你说!你为什么是两只脚站着的!!你是哪个星球派来的间谍!!";
            this.textChars = new char[text.length()];

            for(int i = 0; i < text.length(); ++i) {
               this.textChars[i] = text.charAt(i);
            }

            this.optionTexts[0] = "我是土生土长的";
            this.optionTexts[1] = "干你屁事";
            this.optionTexts[2] = "不能说的秘密";
            this.optionTexts[3] = "纳美克星球";
         }

         // The corner prompt stays 51 frames, then typedStart jumps to textPos so drawText starts
         // the next page at the top.
         if(this.cornerAnim.isVisible()) {
            ++this.counters[0];
            if(this.counters[0] > 50) {
               this.cornerAnim.setVisible(false);
               this.typedStart = this.textPos;
               this.counters[0] = 0;
            }
         }

         // Once the whole text is typed and its last prompt has timed out, the answers state is
         // requested.
         if(this.textDone && !this.cornerAnim.isVisible()) {
            this.nextState = 3;
            this.stateChanged = true;
         }
      }

   }

   private void updateFeedback() {
      ++this.counters[0];
      // Every 16 frames the highlight moves: steps 0 to 3 select rows 0 to 3, step 4 switches the
      // highlight to frame 1 and requests state 4; later ticks change nothing.
      if(this.counters[0] > 15) {
         if(this.lineCounter < 5) {
            if(this.lineCounter == 4) {
               this.selectSprite.setFrame(1);
               this.nextState = 4;
               this.stateChanged = true;
            } else {
               this.lineIndex = this.lineCounter;
            }

            ++this.lineCounter;
         }

         this.counters[0] = 0;
      }

   }

   private void updateWrong() {
      // Loaded on the first state 4 update, which runs before drawEnd needs crossSprite; the
      // question animation is also swapped for the wrong-answer one.
      if(this.crossSprite == null) {
         this.crossSprite = SpriteLoader.createSpriteFrames("/certified_xx.png", 7, 1);
         this.crossSprite.setPosition(this.background.getX() + 115, this.background.getY() + 165);
         this.questionAnim = null;
         this.questionAnim = CompositeSprite.loadFromResource("certified_wrong", "/");
         this.questionAnim.setPosition(this.background.getX() + (this.background.getWidth() - this.questionAnim.getRotatedWidth()) / 2, this.background.getY() + 110);
      }

   }

   private void drawSkipImage() {
      this.graphics.drawImage(skipImage, 0, this.canvas.getHeight() - skipImage.getHeight(), 0);
   }

   private void updateIntroAnim() {
      this.introAnim.paint(this.graphics);
      ++this.counters[0];
      // Advances every fourth frame; when the animation wraps back to frame 0 the question state
      // is requested.
      if(this.counters[0] > 3) {
         this.introAnim.nextFrame();
         if(this.introAnim.getFrameIndex() == 0) {
            this.nextState = 2;
            this.stateChanged = true;
         }

         this.counters[0] = 0;
      }

   }

   private void drawQuestion() {
      this.graphics.setColor(81, 55, 32);
      this.background.paint(this.graphics);
      this.drawLights();
      this.drawPoint();
      this.questionAnim.paint(this.graphics);
      this.timeSprite.paint(this.graphics);
      ++this.counters[2];
      // Advances the question animation every third frame; it loops.
      if(this.counters[2] > 2) {
         this.questionAnim.nextFrame();
         this.counters[2] = 0;
      }

      this.drawNervous();
      if(this.fadeAnim != null) {
         this.fadeAnim.paint(this.graphics);
         if(this.waiting) {
            this.fadeAnim.previousFrame();
         } else if(this.playingAct) {
            this.fadeAnim.nextFrame();
         }
      }

      if(this.showingLast && this.textChars != null) {
         // Centred using the full text length, not the typed part.
         this.drawText(this.textChars, this.textPos, this.background.getX() + (this.background.getWidth() - this.textChars.length * this.charWidth) / 2, this.background.getY() + 50);
         // The headline types one character every 5 frames, then after 8 more frames hands over to
         // the question text from position 0.
         if(this.textPos < this.textChars.length) {
            ++this.counters[1];
            if(this.counters[1] > 4) {
               ++this.textPos;
               this.counters[1] = 0;
            }
         } else {
            ++this.counters[1];
            if(this.counters[1] > 7) {
               this.showingLast = false;
               this.showingText = true;
               this.textChars = null;
               this.textPos = 0;
               this.counters[1] = 0;
            }
         }
      } else if(this.showingText && this.textChars != null) {
         this.drawText(this.textChars, this.textPos, this.background.getX() + this.charWidth * 2, this.background.getY() + 30);
         if(this.textPos < this.textChars.length) {
            // Type on until four lines are full, then wait for the corner prompt
            if((this.textPos - this.typedStart) / (this.charsPerLine * 4) == 0) {
               ++this.textPos;
            } else {
               this.cornerAnim.setVisible(true);
            }
         } else {
            // Text fully typed: the prompt shows and textDone lets updateQuestion move on after
            // the prompt's wait.
            this.cornerAnim.setVisible(true);
            this.textDone = true;
         }
      }

   }

   private void drawAnswers() {
      this.graphics.setColor(81, 55, 32);
      this.background.paint(this.graphics);
      this.drawLights();
      this.drawPoint();
      this.questionAnim.paint(this.graphics);
      this.timeSprite.paint(this.graphics);
      ++this.counters[2];
      if(this.counters[2] > 2) {
         this.questionAnim.nextFrame();
         // Reached only from drawEnd in state 4: when the wrong-answer animation wraps to frame 0
         // it is pinned on its last frame, so it plays once.
         if(this.state != 3 && this.state == 4 && this.questionAnim.getFrameIndex() == 0) {
            this.questionAnim.setFrameIndex(this.questionAnim.getFrameCount() - 1);
         }

         this.counters[2] = 0;
      }

      this.drawNervous();
      // The highlight uses the current font's height and sits one pixel below answer row lineIndex
      // as drawOptions places it at 43.
      this.selectSprite.setPosition(this.background.getX() + this.charWidth * 2, this.background.getY() + 44 + this.graphics.getFont().getHeight() * this.lineIndex);
      this.selectSprite.paint(this.graphics);
      this.drawOptions(this.optionTexts);
   }

   private void drawEnd() {
      this.drawAnswers();
      this.crossSprite.paint(this.graphics);
      this.crossSprite.nextFrame();
      // Each time the cross wraps it is set back to its last frame, so after one play it holds
      // there; 21 such frames end the scene.
      if(this.crossSprite.getFrame() == 0) {
         this.crossSprite.setFrame(this.crossSprite.getFrameSequenceLength() - 1);
         ++this.counters[1];
         if(this.counters[1] > 20) {
            this.counters[1] = 0;
            this.finished = true;
         }
      }

   }

   /**
    * True once the backward-playing fade reaches frame 0; it then clears waiting and drops the
    * fade.
    */
   private boolean isWaitDone() {
      if(this.fadeAnim.getFrameIndex() == 0) {
         this.waiting = false;
         this.fadeAnim = null;
         return true;
      } else {
         return false;
      }
   }

   private void drawLights() {
      // The three lights start hidden and toggle together every eighth frame.
      if(this.blinkCounter > 6) {
         for(byte i = 0; i < 3; ++i) {
            if(this.lightSprites[i].isVisible()) {
               this.lightSprites[i].setVisible(false);
            } else {
               this.lightSprites[i].setVisible(true);
            }
         }

         this.blinkCounter = 0;
      } else {
         ++this.blinkCounter;
      }

      this.lightSprites[0].paint(this.graphics);
      this.lightSprites[1].paint(this.graphics);
      this.lightSprites[2].paint(this.graphics);
   }

   private void drawPoint() {
      // The point marker always shows frame 2.
      this.pointSprite.setFrame(2);
      this.pointSprite.paint(this.graphics);
   }

   private void drawNervous() {
      this.nervousSprite1.paint(this.graphics);
      this.nervousSprite2.paint(this.graphics);
   }

   private void drawText(char[] chars, byte end, int x, int y) {
      // Characters from typedStart are laid out in rows of charsPerLine, one font height down;
      // e.g. with 10 per line, offset 23 lands in column 3 of row 2, drawn centred on x plus 3
      // widths at y plus 3 heights.
      for(int i = this.typedStart; i < end; ++i) {
         this.graphics.drawChar(chars[i], x + (i - this.typedStart) % this.charsPerLine * this.charWidth, y + (i - this.typedStart) / this.charsPerLine * this.graphics.getFont().getHeight() + this.graphics.getFont().getHeight(), Graphics.HCENTER | Graphics.TOP);
      }

   }

   private void drawOptions(String[] options) {
      for(int i = 0; i < options.length; ++i) {
         this.graphics.drawString(options[i], this.background.getX() + this.charWidth * 3, this.background.getY() + 43 + this.graphics.getFont().getHeight() * i, Graphics.LEFT | Graphics.TOP);
      }

   }

   private void drawLetterbox() {
      this.graphics.setColor(0, 0, 0);
      // Bars above and below the 273-pixel play area; e.g. a 320-pixel canvas gives 23 rows on top
      // and 24 below, the extra row covering the odd remainder.
      this.graphics.fillRect(0, 0, this.background.getWidth(), (this.canvas.getHeight() - 273) / 2);
      this.graphics.fillRect(0, MainCanvas.offsetY + 273, this.background.getWidth(), (this.canvas.getHeight() - 273) / 2 + 1);
   }
}
