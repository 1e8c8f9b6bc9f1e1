/*
 * Sets up the full-screen game canvas, keeps game-wide state in static fields, and supplies shared
 * services: settings from the /set resource, text wrapping, music selection, volume and key input.
 * Input takes three steps: keyPressed, or a touch in the bottom strip, stores one pending key;
 * getKeyStates consumes that key and translates it for the layout read from /set; keyReleased
 * clears the held flags. The constructor loads settings first and starts the SceneManager last,
 * once the graphics, sizes, offsets and save data exist.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class MainCanvas extends GameCanvas {
   public static Display display;
   Graphics graphics;
   /**
    * Cleared by hideNotify; nothing here sets it back to true.
    */
   public static boolean isForeground = true;
   public static Font font;
   public static boolean paused = false;
   public static int frameCount = 0;
   /**
    * Counts showNotify calls. A resume is flagged only from the third call on, because the check
    * runs before the increment.
    */
   public static int showCount = 0;
   public static boolean resumed = false;
   public static boolean pendingResume = false;   // 待恢复标志
   /**
    * Set by keyPressed when the first key after a resume is dropped instead of stored.
    */
   public static boolean skipNextKey = false;
   public static GameSaveData gameData;
   private int pendingKey;           // 待处理的按键码
   public static int volume = 100;
   /**
    * Tracks whether volume is above 0; only setVolume updates it.
    */
   static boolean volumeNonZero = true;
   static String recordStoreName = "sh_RMS";
   public static MidiPlayer musicPlayer = null;
   public static MidiPlayer sfxPlayer = null;
   public static boolean titleShown = false;
   public static boolean menuOpen = false;
   public static boolean leftHeld = false;
   public static boolean rightHeld = false;
   /**
    * True between a key press and the next release. getKeyStates copies it into leftHeld or
    * rightHeld when it maps a left or right code.
    */
   public static boolean keyHeld;
   public boolean debugMode = false;
   private int keyLayout = 0;   // 按键映射方案
   /**
    * Defaults used when /set is absent; loadSettings overwrites both.
    */
   public static int screenWidth = 240;
   public static int screenHeight = 320;
   public String[] textListA = {"DEFAULT"};
   public String[] textListB = {"DEFAULT"};
   public int barWidth = 162;
   public int barHeight = 71;
   public int barPadding = 16;
   public int iconSize = 29;
   public int iconGap = 14;
   public int rowCount = 6;
   /**
    * Offsets that centre a 240 by 273 area on the real canvas. On a 240 by 320 canvas, offsetX is
    * 0 and offsetY is (320 - 273) / 2 = 23.
    */
   public static int offsetX;
   public static int offsetY;
   public static int canvasWidth;
   public static int canvasHeight;
   public static short[] questionOrder;
   public static boolean[] questionKnown;
   public static String[] questionTexts;
   public static short readIndex;
   public static short questionFile = 0;
   public static byte[] skillExp = new byte[5];
   public static byte[] skillLevels = new byte[5];
   /**
    * Counts shouldPollKey calls since its last reset; only the key mapping depends on it.
    */
   int keyPollCounter = 0;

   public MainCanvas(Display display) {
      super(false);
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.display = display;
      // Settings load before the scene is created, so keyLayout and the text lists already hold
      // their /set values when it starts.
      loadSettings();
      this.display.setCurrent(this);
      // Full-screen mode is set before the width and height are read, so the sizes include the
      // area a title bar would take, and before the graphics are taken, so they draw on the
      // full-screen buffer.
      this.setFullScreenMode(true);
      this.graphics = this.getGraphics();
      canvasWidth = this.getWidth();
      canvasHeight = this.getHeight();
      offsetX = (canvasWidth - 240) / 2;
      offsetY = (canvasHeight - 273) / 2;
      gameData = new GameSaveData();
      // Created last, because it is given this canvas and its graphics and relies on the sizes,
      // offsets and save data set above.
      SceneManager scene = new SceneManager(this, this.graphics);
      scene.start();
   }

   /**
    * Splits text into lines no wider than maxWidth pixels in the given font, measuring one char at
    * a time. Carriage returns are dropped, '|' and '\n' force a break, and a break that would
    * leave an empty line adds nothing. With every char 8 pixels wide and maxWidth 20, "abc|d"
    * gives "ab" (16 pixels), then "c" because adding 'c' would reach 24, then "d".
    */
   public static String[] wrapText(String text, int maxWidth, Font font) {
      Vector lineVector = new Vector();
      StringBuffer lineBuffer = new StringBuffer();
      int currentWidth = 0;

      for(int i = 0; i < text.length(); ++i) {
         char ch = text.charAt(i);
         if (ch != '\r') {
            if (ch != '|' && ch != '\n') {
               int charWidth = font.charWidth(ch);
               if (maxWidth < currentWidth + charWidth) {
                  lineVector.addElement(lineBuffer.toString());
                  lineBuffer = new StringBuffer();
                  currentWidth = 0;
               }

               lineBuffer.append(ch);
               currentWidth += charWidth;
            } else {
               if (lineBuffer.length() != 0) {
                  lineVector.addElement(lineBuffer.toString());
               }

               lineBuffer = new StringBuffer();
               currentWidth = 0;
            }
         }
      }

      // Adds the last line when the text does not end with a break.
      if (lineBuffer.length() > 0) {
         lineVector.addElement(lineBuffer.toString());
      }

      String[] lineArray = new String[lineVector.size()];

      for(int i = 0; i < lineArray.length; ++i) {
         lineArray[i] = (String)lineVector.elementAt(i);
      }

      return lineArray;
   }

   /**
    * Reads /set in this order: debug flag, key layout, screen width, screen height, then two lists
    * of UTF strings, each preceded by its count. A missing resource keeps every default. If
    * reading fails partway, fields read before the failure keep their new values and the rest keep
    * their defaults.
    */
   public void loadSettings() {
      InputStream inputStream = this.getClass().getResourceAsStream("/set");
      if (inputStream == null) {
         return;
      }
      DataInputStream in = new DataInputStream(inputStream);
      try {
         // DEBUG_MODE
         this.debugMode = in.readBoolean();
         // 按键映射
         this.keyLayout = in.readInt();
         screenWidth = in.readInt();
         screenHeight = in.readInt();
         int count1 = in.readInt();
         this.textListA = new String[count1];

         for(int i = 0; i < count1; ++i) {
            this.textListA[i] = in.readUTF();
         }

         int count2 = in.readInt();
         this.textListB = new String[count2];

         for(int i = 0; i < count2; ++i) {
            this.textListB[i] = in.readUTF();
         }

         inputStream.close();
         in.close();
      } catch (IOException e) {
         System.err.println("read screen size error!!");
         e.printStackTrace();
      }
   }

   /**
    * Closes the current player, then checks each screen's music flag in a fixed order and starts a
    * looping MIDI track at the current volume for each flag still set. Earlier blocks clear some
    * later flags, which sets the priority: the PetScene flag silences the title group, mini-game
    * and reading music, and the title group silences mini-game, reading, quiz and teach music.
    * These flags are static fields of other classes, so they stay cleared after the call.
    */
   public static void playStateMusic() {
      System.out.println("MainGame.SoundBoolean ==========" + PetScene.musicOn);
      if (musicPlayer != null) {
         musicPlayer.close();
      }

      if (PetScene.musicOn) {
         musicPlayer = new MidiPlayer("/main.mid", "audio/midi");
         musicPlayer.setLooping(true);
         musicPlayer.setVolume(getVolume());
         musicPlayer.play(1);
         BackHintScreen.musicOn = false;
         GameController.musicOn = false;
         StaffCredits.musicOn = false;
         OptionMenu2.musicOn = false;
         PetScene.miniGameMusicOn = false;
         BookScreen.musicOn = false;
      }

      if (GameController.musicOn || BackHintScreen.musicOn || OptionMenu2.musicOn || StaffCredits.musicOn) {
         musicPlayer = new MidiPlayer("/title.mid", "audio/midi");
         musicPlayer.setLooping(true);
         musicPlayer.setVolume(getVolume());
         musicPlayer.play(1);
         PetScene.miniGameMusicOn = false;
         BookScreen.musicOn = false;
         QuizScreen.musicOn = false;
         TeachScreen.musicOn = false;
      }

      if (PetScene.miniGameMusicOn) {
         musicPlayer = new MidiPlayer("/game_1.mid", "audio/midi");
         musicPlayer.setLooping(true);
         musicPlayer.setVolume(getVolume());
         musicPlayer.play(1);
      }

      System.out.println("Riddle.BookSoundBoolean===========" + BookScreen.musicOn);
      if (BookScreen.musicOn) {
         musicPlayer = new MidiPlayer("/read.mid", "audio/midi");
         musicPlayer.setLooping(true);
         musicPlayer.setVolume(getVolume());
         musicPlayer.play(1);
      }

      if (QuizScreen.musicOn) {
         musicPlayer = new MidiPlayer("/pre.mid", "audio/midi");
         musicPlayer.setLooping(true);
         musicPlayer.setVolume(getVolume());
         musicPlayer.play(1);
      }

      if (TeachScreen.musicOn) {
         musicPlayer = new MidiPlayer("/title.mid", "audio/midi");
         musicPlayer.setLooping(true);
         musicPlayer.setVolume(getVolume());
         musicPlayer.play(1);
      }

   }

   /**
    * Ignores the first two shows. On each later show it flags a resume, so keyPressed drops the
    * next key.
    */
   protected void showNotify() {
      if (showCount > 1) {
         System.out.println("SSSSSSSSSSSSSDDDDDDDDDDDDDDDDDDD");
         pendingResume = true;
         resumed = true;
      }

      ++showCount;
   }

   /**
    * Stops the music while the canvas is hidden and records that the game is in the background.
    */
   protected void hideNotify() {
      if (musicPlayer != null) {
         musicPlayer.stop();
      }

      isForeground = false;
   }

   public void clearPendingKey() {
      this.pendingKey = 0;
   }

   /**
    * Returns true only when the counter was above 3 before the increment, so from 0 it returns
    * false four times and true on the fifth call. The counter resets only if a key is still
    * pending; otherwise every later call keeps returning true.
    */
   public boolean shouldPollKey() {
      if (this.keyPollCounter++ > 3) {
         if (this.pendingKey != 0) {
            this.keyPollCounter = 0;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Consumes the pending key, so a second call with no press in between returns 0. When
    * shouldPollKey allows it, the code is translated for keyLayout into one shared set of codes:
    * for example, layout 1 maps -22 to -7 and -5 to -4, and layout 3 swaps -6 and -7. Until
    * polling is allowed, or when a code has no mapping, the raw code is returned.
    */
   public int getKeyStates() {
      int key = this.pendingKey;
      this.pendingKey = 0;
      if (this.shouldPollKey()) {
         // 根据不同按键映射返回对应游戏按键码
         if (this.keyLayout == 0) {
            switch(key) {
               case -7:
                  return -7;
               case -6:
                  return -6;
               case -5:
                  return -5;
               case -4:
                  // Left and right codes copy keyHeld into the matching flag, and keyReleased
                  // clears both.
                  rightHeld = keyHeld;
                  return -4;
               case -3:
                  leftHeld = keyHeld;
                  return -3;
               case -2:
                  return -2;
               case -1:
                  return -1;
            }
         } else if (this.keyLayout == 1) {
            switch(key) {
               case -22:
                  return -7;
               case -21:
                  return -6;
               case -20:
                  return -5;
               case -6:
                  return -2;
               case -5:
                  rightHeld = keyHeld;
                  return -4;
               case -2:
                  leftHeld = keyHeld;
                  return -3;
               case -1:
                  return -1;
               default:
                  break;
            }
         } else if (this.keyLayout == 2) {
            switch(key) {
               case -22:
                  return -7;
               case -21:
                  return -6;
               case -5:
                  return -5;
               case -4:
                  rightHeld = keyHeld;
                  return -4;
               case -3:
                  leftHeld = keyHeld;
                  return -3;
               case -2:
                  return -2;
               case -1:
                  return -1;
            }
         } else if (this.keyLayout == 3) {
            switch(key) {
               case -7:
                  return -6;
               case -6:
                  return -7;
               case -5:
                  return -5;
               case -4:
                  rightHeld = keyHeld;
                  return -4;
               case -3:
                  leftHeld = keyHeld;
                  return -3;
               case -2:
                  return -2;
               case -1:
                  return -1;
               default:
                  break;
            }
         } else if (this.keyLayout == 4) {
            switch(key) {
               case -11:
                  return -7;
               case -10:
                  return -6;
               case -5:
                  return -5;
               case -4:
                  rightHeld = keyHeld;
                  return -4;
               case -3:
                  leftHeld = keyHeld;
                  return -3;
               case -2:
                  return -2;
               case -1:
                  return -1;
            }
         }

         // Pound, star and digit codes are the Canvas KEY_NUM constants. They come back unchanged
         // for every layout value.
         switch(key) {
            case 35:
               return 35;
            case 42:
               return 42;
            case 48:
               return 48;
            case 49:
               return 49;
            case 50:
               return 50;
            case 51:
               return 51;
            case '\u0034':
               return 52;
            case '\u0035':
               return 53;
            case '\u0036':
               return 54;
            case '\u0037':
               return 55;
            case '\u0038':
               return 56;
            case '\u0039':
               return 57;
         }
      }

      return key;
   }

   /**
    * Touches below y = 270 act as soft keys: x below 70 presses -6, x above 170 presses -7, and
    * the middle does nothing. The coordinates are raw screen pixels, with no offsetX or offsetY
    * applied.
    */
   public void pointerPressed(int x, int y) {
      if (y > 270) {
         if (x < 70) {
            this.keyPressed(-6);
         } else if (x > 170) {
            this.keyPressed(-7);
         }
      }

   }

   public void pointerReleased(int x, int y) {
      if (y > 270) {
         if (x < 70) {
            this.keyReleased(-6);
         } else if (x > 170) {
            this.keyReleased(-7);
         }
      }

   }

   /**
    * Only one key is buffered, so a press that arrives before getKeyStates reads the previous one
    * replaces it. The first press after a resume is dropped and only sets skipNextKey.
    */
   protected void keyPressed(int key) {
      if (pendingResume) {
         skipNextKey = true;
         pendingResume = false;
      } else {
         this.pendingKey = key;
         keyHeld = true;
      }
   }

   /**
    * Clears every held flag whichever key is released, so releasing any key also ends a held left
    * or right.
    */
   protected void keyReleased(int key) {
      leftHeld = false;
      rightHeld = false;
      keyHeld = false;
   }

   /**
    * Accepts 0 to 100 inclusive; for anything else it returns false and changes nothing. It only
    * stores the level, which players created later by playStateMusic read through getVolume.
    */
   public static boolean setVolume(int level) {
      if (level > 100 || level < 0) {
         return false;
      }

      volume = level;
      if (level == 0) {
         volumeNonZero = false;
      } else {
         volumeNonZero = true;
      }
      return true;
   }

   public static int getVolume() {
      return volume;
   }
}
