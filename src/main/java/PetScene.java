/*
 * Runs the pet room as a frame loop over a byte state machine: sceneState 1 is the idle room, 2
 * and 10 are the action menu and its normal/alt choice, 3 to 8 are the actions, 9 is the system
 * menu, and 11 to 13 are status, volume and help. Each pass of runLoop reads keys through a
 * per-state handler, advances that state's logic and draws it. When a handler or update sets
 * stateChanged with a nextState, switchState frees the old state's sprites and makes nextState
 * current. Actions spend pet vigor, feed stat changes into pet.addStat and report level-ups to the
 * idle scene through levelUpFlags. Sleeping advances pet.day and writes stats and progress through
 * MainCanvas.gameData; past day 14 the loop ends.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * State changes are never made by writing sceneState directly. Code sets nextState and
 * stateChanged, and runLoop applies them through switchState at the end of the frame, so the rest
 * of the frame still runs under the old state.
 */
public class PetScene
{
  /**
   * Set to true by loadAssets and cleared by the load constructor together with the matching flags
   * of the other screens.
   */
  public static boolean musicOn = false;
  public static boolean miniGameMusicOn = false;
  /**
   * Quit dialog images, loaded in loadAssets and drawn by renderSystemMenu while quitDialogOpen is
   * set. The select image is cut into two frames of half its height, and dialogCursor picks which
   * of them is shown.
   */
  public static Sprite againSprite = null;
  public static Sprite againSelectSprite = null;
  public static boolean ready = false;
  /**
   * While true, handleSystemMenuKey sends every key to the dialog branch instead of the menu.
   */
  public static boolean quitDialogOpen = false;
  /**
   * Dialog choice, kept in 0..1 with wrap-around by the up and down keys.
   */
  public static int dialogCursor = 0;
  String[] helpPages = { "\u5065\u8eab\n\u589e\u52a0\u4f53\u529b\u7684\u6700\u5927\u503c\n\u98df\u8865\n\u8865\u5145\u8425\u517b,\u8ba9\u72d7\u72d7\u5934\u58ee\u58ee,\u589e\u52a0IQ\u3002\n\u7948\u7977\n\u611f\u52a8\u795e\u660e\u589e\u52a0\u5e78\u8fd0\u503c\u3002\n\u73a9\u5c0f\u6e38\u620f\n \u8ddf\u72d7\u72d7\u73a9\u5c0f\u6e38\u620f\uff0c\u8ba9\u5b83\u5fc3\u60c5\u6109\u60a6\u3002\n\u8bfb\u4e66\n\u6559\u72d7\u72d7\u9898\u76ee\uff0c\u589e\u52a0\u72d7\u72d7\u7684\u77e5\u8bc6\u91cf\n\u7761\u89c9\n\u7d2f\u4e86\uff0c\u94fa\u68c9\u88ab\u7761\u89c9\u53bb\uff01\u7761\u9192\u884c\u52a8\u529b\u5c31\u4f1a\u6062\u590d\n\u72d7\u72d7\u72b6\u6001\n\u72d7\u72d7\u80fd\u529b\u6570\u503c\u663e\u793a\n\u6e38\u620f\u8bf4\u660e\n\u6307\u4ee4\u8bf4\u660e\u4e0e\u73a9\u6cd5\u8bf4\u660e\n\u6309\u952e\u8bf4\u660e:\n\u6e38\u620f\u4e2d\u6309\u952e\uff1a\n\u786e\u5b9a\u952e\uff1a\u786e\u5b9a\u9009\u9879\u6216\u663e\u793a\u5ba0\u7269\u72d7\u52a8\u4f5c\u6307\u4ee4\u754c\u9762\n\u65b9\u5411\u952e/\u6570\u5b57\u952e(2\u30014\u30016\u30018)\uff1a\u9009\u62e9\u52a8\u4f5c\u6307\u4ee4\n\u4e3b\u83dc\u5355\u4e2d\uff1a\n\u5de6\u8f6f\u952e\uff1a\u7ffb\u9875\u529f\u80fd\n\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de\u529f\u80fd\n\u786e\u5b9a\u952e\uff1a\u786e\u5b9a\u9009\u9879\n\u65b9\u5411\u952e/\u6570\u5b57\u952e(2\u30014\u30016\u30018)\uff1a\u9009\u62e9\u9009\u9879\n" };
  String currentPageText = "";
  String[] pageLines = null;
  /**
   * Index of the last help page, computed from the wrapped line count in loadHelpPage.
   */
  int lastPageIndex = 0;
  int pageIndex = 0;
  /**
   * Lines per help page. renderHelpScene draws them 20 px apart, starting at y 60.
   */
  int linesPerPage = 9;
  MainCanvas game = null;
  Graphics graphics = null;
  Pet pet = null;
  boolean finished = false;
  /**
   * Set to 28 in layoutSprites. runLoop sleeps this many milliseconds after every frame, on top of
   * any pause from pauseMs.
   */
  byte frameDelayMs;
  /**
   * Current state (1..13), used by the three dispatch switches in handleInput, updateState and
   * renderFrame.
   */
  byte sceneState = 1;
  byte nextState = 1;
  /**
   * Set during a frame to request a switch. runLoop then skips drawing that frame and calls
   * switchState.
   */
  boolean stateChanged = false;
  int keyStates = 0;
  /**
   * Frame counter reset to 0 by switchState. The menu renderers use it to act on every other
   * frame, and the action renderers test its parity.
   */
  byte frameTimer = 0;
  byte subTimer = 0;
  /**
   * Multiplier for the pause after the next frame: pauseMs sleeps delayCounter times 100 ms and
   * the counter is then reset to 0.
   */
  byte delayCounter = 0;
  /**
   * Names for the sceneState values; the switches and nextState assignments in this class use the
   * same numbers as literals.
   */
  private final byte stateIdle = 1;
  private final byte stateActionMenu = 2;
  private final byte stateFitness = 3;
  private final byte statePray = 4;
  private final byte stateRead = 5;
  private final byte stateEat = 6;
  private final byte stateSleep = 7;
  private final byte stateGame = 8;
  private final byte stateSystemMenu = 9;
  private final byte statePointChoice = 10;
  private final byte stateSkill = 11;
  private final byte stateVolume = 12;
  private final byte stateHelp = 13;
  /**
   * Drawing area taken from MainCanvas when the scene is built. The same bounds are handed to the
   * Pet constructor.
   */
  short areaX = (short)MainCanvas.offsetX;
  short areaY = (short)MainCanvas.offsetY;
  short areaWidth = (short)MainCanvas.canvasWidth;
  short areaHeight = (short)MainCanvas.canvasHeight;

  Random rng = new Random();
  public static Sprite roomSprite;
  public static Sprite skySprite;
  public static Sprite ballSprite;
  public static CompositeSprite petSprite;
  public static CompositeSprite[] effectSprites;
  CompositeSprite bubbleSprite;
  CompositeSprite actIconSprite;
  CompositeSprite fadeSprite;
  CompositeSprite prayEffect;
  Sprite[] skillButtons = new Sprite[2];
  Sprite skillNameSprite;
  Sprite levelUpSprite;
  Sprite dayNumSprite;
  Sprite daySprite;
  Sprite vigorIcon;
  Sprite vigorNum;
  Sprite lineSprite;
  Sprite systemIcon;
  Sprite backIcon;
  Sprite kimothiSprite;
  Sprite actNameSprite;
  Sprite nameFrameSprite;
  Sprite skillNameBar;
  Sprite numberSprite;
  Sprite systemNameLine;
  Sprite skillLvSprite;
  Sprite skillBarStart;
  Sprite[] skillBarParts = new Sprite[2];
  Sprite skillBarEnd;
  Sprite hintBg;
  Sprite hintSprite;
  Sprite pillowSprite;
  Sprite bedquiltSprite;
  Sprite musicBar;
  Sprite musicVolume;
  Sprite pageSprite;
  Sprite optionSprite;
  Sprite saveSprite;
  /**
   * Room scroll per frame in pixels, kept in -8..8. A positive value moves the room to the right.
   */
  byte scrollSpeed;
  /**
   * Idle behaviour timers. updateMainScene starts a walk past 80, a mood animation past 140, a
   * yawn past 250 and a nap past 400, and resets a timer to 0..69 once its behaviour ends.
   */
  short walkTimer;
  short happyTimer;
  short yawnTimer;
  short sleepTimer;
  /**
   * Divisor in centerCameraOn: the camera covers one fifth of the remaining distance each frame.
   */
  byte cameraSpeed;
  int cameraDelta;
  /**
   * Horizontal pet position that centerCameraOn treats as centred on screen.
   */
  int cameraStartX;
  /**
   * Saved pet position. It is written before petSprite is cleared and passed to the next pet
   * animation call.
   */
  int targetX;
  int targetY;
  /**
   * Set by the select and -7 keys in the idle scene and handed to pet.updateSleep, which ends a
   * nap when it returns true.
   */
  boolean wakeRequested = false;

  /**
   * Set by finishSleep. While true, updateMainScene does nothing but wait for the fade to finish
   * in updateFade.
   */
  boolean fadeActive = false;
  /**
   * Stat popup data: [0] is the stat index and [1] the amount added. The value 5 in [0] means
   * there is no popup, and pet.addStat is also called with these values.
   */
  byte[] actionParams = null;
  /**
   * Frame counter shared by drawActionRow and updateHint. Both show their content while it is
   * below 19 and then reset it to 0.
   */
  byte hintTimer = 0;
  /**
   * Action menu selection: -1 during the opening animation, 0..5 for the two rows of options and 6
   * for the single item below them.
   */
  byte menuIndex = 0;

  /**
   * Chooses the stronger variant of an action. It is toggled by up or down in state 10 and cleared
   * when an option is chosen in state 2.
   */
  boolean altMode = false;

  /**
   * Steps left for the chosen action icon to animate in state 10, before it is held on its final
   * frame.
   */
  byte actionFrames = 0;
  byte iconEndFrame = 0;
  /**
   * Keeps a select press alive across frames until the pet is free to open the menu.
   */
  boolean selectPending = false;

  /**
   * Vertical steps for an icon bob. They sum to 0 (-3 + 5 - 3 + 1), so the icon ends where it
   * started.
   */
  byte[] bobOffsets = null;
  /**
   * Next bob step. A value of 4 (the array length) means no bob is running.
   */
  byte bobIndex;
  boolean bobBackIcon = false;

  /**
   * System menu selection: -1 during the opening animation, 0..2 on the top row and 3..4 on the
   * bottom row.
   */
  byte systemMenuIndex = 0;
  /**
   * Cleared when an action cannot be paid for. renderActionMenu then shows a hint until updateHint
   * finishes, and sets it back to true.
   */
  boolean canAct = false;
  byte stateCounter = 0;

  /**
   * Level-up results from eat, fitness and prayer, in that order. While any of them is set, the
   * idle scene plays the level-up animation.
   */
  boolean[] levelUpFlags = new boolean[3];

  /**
   * Progress of the sleep sequence, 0..5, stepped by updateSleepAnim and renderSleepScene.
   */
  byte sleepStep = 0;
  int pointX;
  int pointY;
  boolean prayGood = false;

  /**
   * Ids of up to six unread questions, collected by runReading for BookScreen.
   */
  short[] questionIds = null;
  byte itemCount = 0;

  /**
   * Set by updateNoMoreFlag. It blocks the reading option and picks the read hint in updateHint.
   */
  boolean noItems = false;

  /**
   * New-game constructor: pet.day starts at 1 and vigor is filled to getMaxVigor.
   */
  public PetScene(MainCanvas canvas, Graphics graphics)
  {
    this.game = canvas;
    this.graphics = graphics;
    this.sceneState = 1;
    this.nextState = 1;
    // Pet keeps its movement inside the same drawing area as the scene.
    this.pet = new Pet(this.areaX, this.areaY, this.areaWidth, this.areaHeight);
    this.pet.day = 1;
    this.pet.setVigor(this.pet.getMaxVigor());
    // Assets are loaded last, after pet exists. loadAssets ends by positioning sprites and
    // starting the room music.
    loadAssets();
  }

  /**
   * Load constructor: clears the other screens' music flags, then applies the stats and levels
   * held in MainCanvas. Vigor is still refilled.
   */
  public PetScene(MainCanvas canvas, Graphics graphics, short day)
  {
    GameController.musicOn = false;
    musicOn = false;
    BackHintScreen.musicOn = false;
    StaffCredits.musicOn = false;
    OptionMenu2.musicOn = false;
    this.game = canvas;
    this.graphics = graphics;
    this.sceneState = 1;
    this.nextState = 1;
    this.pet = new Pet(this.areaX, this.areaY, this.areaWidth, this.areaHeight);
    this.pet.day = day;
    this.pet.setStats(MainCanvas.skillExp);
    this.pet.setLevels(MainCanvas.skillLevels);
    this.pet.setVigor(this.pet.getMaxVigor());
    loadAssets();
  }

  /**
   * Loads every sprite the idle room needs, then hands off to layoutSprites for positions and
   * startBgm for music. Menu and action sprites are not loaded here; the update methods load them
   * lazily and resetStateVars releases them.
   */
  private void loadAssets() {
    musicOn = true;
    petSprite = CompositeSprite.loadFromResource("wait_walk_normal_a", "/");
    roomSprite = SpriteLoader.createSprite("/room.png");
    skySprite = SpriteLoader.createSprite("/room_sky.png");
    ballSprite = SpriteLoader.createSprite("/room_ball.png");
    // Ten frames, one per digit; drawNumber selects a frame by digit value.
    this.dayNumSprite = SpriteLoader.createSpriteFrames("/day_num.png", 10, 1);
    this.daySprite = SpriteLoader.createSprite("/day.png");
    // Five frames used by drawHearts: 0 is empty, 1..3 are partly filled and 4 is full.
    this.vigorIcon = SpriteLoader.createSpriteFrames("/vigor_icon.png", 5, 1);
    this.vigorNum = SpriteLoader.createSpriteFrames("/vigor_num.png", 10, 1);
    this.lineSprite = SpriteLoader.createSprite("/line.png");
    this.systemIcon = SpriteLoader.createSprite("/icon_system.png");
    this.backIcon = SpriteLoader.createSprite("/icon_back.png");
    this.skillButtons[0] = SpriteLoader.createSpriteFrames("/skill_minusplus.png", 2, 1);
    this.skillButtons[1] = SpriteLoader.createSprite("/arrow_up.png");

    this.skillNameSprite = SpriteLoader.createSpriteFrames("/skillname2.png", 5, 1);
    this.kimothiSprite = SpriteLoader.createSpriteFrames("/kimothi.png", 3, 1);
    this.saveSprite = SpriteLoader.createSpriteFrames("/save.png", 2, 1);
    // An IOException while reading either dialog image is only printed.
    try
    {
      againSprite = new Sprite(Image.createImage("/again.png"));
      Image tempImage = Image.createImage("/againselect.png");
      // The select image holds two frames stacked vertically, so each frame is half the image
      // height.
      againSelectSprite = new Sprite(tempImage, tempImage.getWidth(), tempImage.getHeight() / 2);
    }
    catch (IOException e) {
      System.out.println("Loading again.png  error");
    }
    this.bobOffsets = new byte[] { -3, 5, -3, 1 };
    this.actionParams = new byte[2];
    effectSprites = new CompositeSprite[2];
    this.questionIds = new short[6];
    // layoutSprites reads sizes of the sprites loaded above, so it must come after them.
    layoutSprites();
    startBgm();
  }

  /**
   * Places the room, pet, icons and status sprites relative to the drawing area, and seeds the
   * idle timers and camera values.
   */
  private void layoutSprites()
  {
    this.frameDelayMs = 28;
    againSprite.setPosition((this.game.getWidth() - againSprite.getWidth()) / 2, (this.game.getHeight() - againSprite.getHeight()) / 2);
    roomSprite.setPosition((this.areaWidth - roomSprite.getWidth()) / 2, (this.areaHeight - roomSprite.getHeight()) / 2);
    // The pet is centred horizontally and drawn 40 px below the vertical centre.
    petSprite.setPosition((this.areaWidth - petSprite.getRotatedWidth()) / 2, (this.areaHeight - petSprite.getRotatedHeight()) / 2 + 40);
    this.systemIcon.setPosition(this.areaX + this.areaWidth - this.systemIcon.getWidth() - 3, this.areaY + roomSprite.getHeight() - this.systemIcon.getHeight() - 3);
    this.backIcon.setPosition(this.areaX + 3, this.areaY + roomSprite.getHeight() - this.backIcon.getHeight() - 3);
    this.daySprite.setPosition(this.areaX + this.areaWidth - this.daySprite.getWidth() - 5, this.areaY + this.dayNumSprite.getHeight() - this.daySprite.getHeight() + 5);
    this.lineSprite.setPosition(this.areaX + this.vigorNum.getWidth() * 2, this.areaY + 10 + this.vigorIcon.getHeight());
    this.kimothiSprite.setPosition(this.areaX + 5, this.areaY + 45);

    this.saveSprite.setPosition((this.areaWidth - this.saveSprite.getWidth()) / 2, (this.areaHeight - this.saveSprite.getHeight()) / 2 - 40);
    // One random value from 0 to 69 seeds all four idle timers. They therefore count in step, and
    // walkTimer, with the lowest threshold of 80, is the first to fire.
    short randomSeed = (short)(Math.abs(this.rng.nextInt()) % 70);
    this.sleepTimer = (this.yawnTimer = this.happyTimer = this.walkTimer = randomSeed);
    // With the pet centred, its start x becomes the camera's rest point in centerCameraOn.
    this.cameraStartX = ((this.areaWidth - petSprite.getRotatedWidth()) / 2);
    this.targetX = ((this.areaWidth - petSprite.getRotatedWidth()) / 2); this.targetY = ((this.areaHeight - petSprite.getRotatedHeight()) / 2 + 60);
    // Stat index 5 means no stat popup is shown in the idle scene.
    this.actionParams[0] = 5; this.actionParams[1] = 0;
    this.cameraSpeed = 5;
    this.actionFrames = 3;
    // Equal to the bobOffsets length, so no icon is bobbing at the start.
    this.bobIndex = 4;
    this.canAct = true;
    // After this, the pet position survives only in targetX and targetY, which updateMainScene
    // passes to pet.setIdleAnimation on the first idle frame.
    petSprite = null;
  }

  /**
   * Replaces any running player with one that loops the room MIDI at MainCanvas's current volume.
   * It runs at load time and again after reading and the mini game, whose own screens run in place
   * of this loop.
   */
  private void startBgm() {
    if (MainCanvas.musicPlayer != null) {
      MainCanvas.musicPlayer.close();
    }
    MainCanvas.musicPlayer = null;
    MainCanvas.musicPlayer = new MidiPlayer("/main.mid", "audio/midi");
    MainCanvas.musicPlayer.setLooping(true);
    MainCanvas.musicPlayer.setVolume(MainCanvas.getVolume());
    MainCanvas.musicPlayer.play(1);
  }

  /**
   * Blocks until finished is set by the quit dialog or by finishSleep after day 14. Reading and
   * the mini game run their own loops inside updateState, so this loop pauses during them.
   */
  public void runLoop()
  {
    while (!this.finished) {
      handleInput();
      updateState();
      // A frame that requested a switch is not drawn. The update may already have cleared
      // petSprite (for example finishSleep), and the old state's renderer would still paint it.
      if (!this.stateChanged) {
        renderFrame();
      }
      if (this.stateChanged) {
        switchState();
      }
      try
      {
        Thread.sleep(this.frameDelayMs);
      } catch (InterruptedException ie) {
      }
    }
  }

  /**
   * Only states 1, 2, 9, 10, 11, 12 and 13 have key handlers. During the action states 3 to 8, key
   * states are read but ignored.
   */
  private void handleInput()
  {
    this.keyStates = this.game.getKeyStates();
    switch (this.sceneState) {
    case 1:
      // a pending select press is replayed until the pet can open the menu
      if (this.selectPending) {
        // -5 is the select code that handleMainKey handles.
        handleMainKey(-5);
      }
      else handleMainKey(this.keyStates);
      break;
    case 10:
      handlePointChoiceKey(this.keyStates);
      break;
    case 2:
      handleActionMenuKey(this.keyStates);
      break;
    case 9:
      handleSystemMenuKey(this.keyStates);
      break;
    case 11:
      handleBackKey(this.keyStates);
      break;
    case 12:
      handleVolumeKey(this.keyStates);
      break;
    case 13:
      handlePageKey(this.keyStates);
      break;
    }
  }

  private void updateState()
  {
    switch (this.sceneState) {
    case 1:
      // This flag is set on every frame spent in the idle scene.
      BookScreen.musicOn = true;
      updateMainScene();
      break;
    case 2:
      updateActionScene();
      break;
    case 10:
      updatePointScene();
      break;
    case 3:
      updateFitnessAnim();
      break;
    case 4:
      updatePray();
      break;
    case 7:
      updateSleepAnim();
      break;
    case 5:
      // Blocks inside BookScreen.run until reading ends, then requests a switch back to the idle
      // scene.
      runReading();
      break;
    case 6:
      updateEatAnim();
      break;
    case 8:
      // Blocks inside MemoryGame.runGame in the same way as reading.
      runMiniGame();
      break;
    case 9:
      updateSystemMenu();
      break;
    case 11:
      updateSkillScene();
      break;
    case 12:
      updateVolumeScene();
      break;
    case 13:
      loadHelpPage();
    }
  }

  /**
   * Clears the screen, draws the current state, steps any icon bob and shows the resume overlay on
   * top. It then flushes the frame and applies the pause requested through delayCounter.
   */
  private void renderFrame()
  {
    // After skipNextKey is set, music restarts through MainCanvas.playStateMusic once 15 drawn
    // frames have passed. At 28 ms per frame plus drawing time, that is a little over 0.4 s.
    if (MainCanvas.skipNextKey) {
      MainCanvas.frameCount += 1;
      if (MainCanvas.frameCount >= 15) {
        MainCanvas.playStateMusic();
        MainCanvas.skipNextKey = false;
        MainCanvas.frameCount = 0;
      }
    }
    this.graphics.setColor(0);
    // The fill extends 20 px past the canvas on both axes.
    this.graphics.fillRect(0, 0, this.game.getWidth() + 20, this.game.getHeight() + 20);
    switch (this.sceneState) {
    case 1:
      renderMainScene();
      break;
    case 2:
      renderActionMenu();
      break;
    case 3:
      renderFitnessScene();
      break;
    case 4:
      renderPrayScene();
      break;
    case 7:
      renderSleepScene();
      break;
    case 5:
      doNothing();
      break;
    case 9:
      renderSystemMenu();
      break;
    case 10:
      renderPointChoice();
      break;
    case 11:
      renderSkillList();
      break;
    case 12:
      renderVolumeScene();
      break;
    case 13:
      renderHelpScene();
      break;
    case 6:
      renderEatScene();
      break;
    }
    // Only one icon bobs at a time; the key handlers set bobBackIcon when they start a bob.
    if (this.bobBackIcon) {
      bobSprite(this.backIcon);
    }
    else {
      bobSprite(this.systemIcon);
    }
    // While a resume is pending, a black overlay with a prompt covers the whole scene, including
    // the area around the canvas.
    if (MainCanvas.pendingResume) {
      this.graphics.setClip(-100, -100, 360, 400);
      this.graphics.setColor(0);
      this.graphics.fillRect(-100, -100, 360, 400);
      this.graphics.setColor(255, 255, 255);
      this.graphics.drawString("按任意键继续", 55, 150, 0);
    }
    this.game.flushGraphics();
    // pauseMs returns 0, so a requested pause applies to one frame only. For example, delayCounter
    // 10 set by the sleep sequence gives a single 1000 ms pause.
    this.delayCounter = pauseMs(this.delayCounter);
  }

  /**
   * resetStateVars must run before sceneState changes, because it switches on the state being left
   * and reads nextState to decide which sprites to keep. Clearing keyStates and the pending key
   * keeps a press from the old state from acting again in the new one.
   */
  private void switchState()
  {
    resetStateVars();
    this.frameTimer = 0;
    this.subTimer = 0;
    this.keyStates = 0;
    this.pet.animTick = 0;
    this.game.clearPendingKey();
    this.stateChanged = false;
    this.sceneState = this.nextState;
    System.gc();
  }

  /**
   * Scrolls the room in the idle scene. While MainCanvas.leftHeld or rightHeld is set, the key is
   * replaced by -3 or -4 every frame. With neither held, scrollSpeed moves one step toward 0 per
   * frame, so scrolling coasts to a stop.
   */
  private void handleMainKey(int key) {
    if (MainCanvas.leftHeld)
    {
      key = -3;
    }
    else
      if (MainCanvas.rightHeld)
      {
        key = -4;
      }
      else
      {
        if (this.scrollSpeed > 0) this.scrollSpeed = (byte)(this.scrollSpeed - 1); else {
          if (this.scrollSpeed < 0) this.scrollSpeed += 1;
        }
      }
    // stop scrolling once the room edge would leave the view
    if ((roomSprite.getX() + this.scrollSpeed > this.areaX) || (roomSprite.getX() + roomSprite.getWidth() + this.scrollSpeed < this.areaX + this.areaWidth))
    {
      this.scrollSpeed = 0;
    }
    // 52, 53, 54, 50 and 56 are the MIDP key codes of number keys 4, 5, 6, 2 and 8. Each is paired
    // with a negative device key code for the same direction or select.
    switch (key) {
    case -3:
    case 52:
      // Holding the key adds 1 per frame. From rest, the speed reaches the cap of 8 after eight
      // frames, and it coasts back down once the key is released.
      this.scrollSpeed++;
      if (this.scrollSpeed >= 8) {
        this.scrollSpeed = 8;
      }
      // The edge check is repeated after the increment, so an acceleration that would expose the
      // room's left edge stops the scroll at once.
      if (roomSprite.getX() + this.scrollSpeed > this.areaX) this.scrollSpeed = 0;
      break;
    case -4:
    case 54:
      this.scrollSpeed--;
      if (this.scrollSpeed <= -8) {
        this.scrollSpeed = -8;
      }
      if (roomSprite.getX() + roomSprite.getWidth() + this.scrollSpeed < this.areaX + this.areaWidth) this.scrollSpeed = 0; break;
    case -5:
    case 53:
      // The menu opens only when pet.animTick is 0. Until then, selectPending makes handleInput
      // replay this key every frame. wakeRequested is handed to pet.updateSleep by the idle scene.
      this.wakeRequested = true;
      this.selectPending = true;
      if (this.pet.animTick == 0) {
        this.wakeRequested = false;
        this.menuIndex = -1;
        this.walkTimer = 81;
        this.pet.stopMoving();
        this.selectPending = false;
        this.stateChanged = true;
        this.nextState = 2;
      } break;
    case -7:
      // bobIndex equal to bobOffsets.length (4) means no bob is running. Setting it to 0 starts
      // one, and a press during a bob does not restart it. bobBackIcon picks the icon that bobs:
      // the back icon for -6, the system icon for -7.
      if (this.bobIndex == 4) {
        this.bobIndex = 0;
        this.bobBackIcon = false;
      }
      this.wakeRequested = true;
      if (this.pet.animTick == 0) {
        this.systemMenuIndex = -1;
        this.pet.stopMoving();
        this.walkTimer = 81;
        this.stateChanged = true;
        this.nextState = 9;
      }
      break;
    case -6:
      if (this.bobIndex == 4) {
        this.bobIndex = 0;
        this.bobBackIcon = true;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Moves menuIndex over a grid of options 0..2 and 3..5 with item 6 below. Left and right step
   * linearly, so right from 2 goes to 3. Down from row 0 adds 3, down from row 1 lands on 6, and
   * up from 6 returns to 4.
   */
  private void handleActionMenuKey(int key) {
    switch (key) {
    case -7:
      if (this.bobIndex == 4) {
        this.bobIndex = 0;
        this.bobBackIcon = false;
      }
      this.systemMenuIndex = -1;
      this.stateChanged = true;
      this.nextState = 9;
      break;
    case -6:
      if (this.bobIndex == 4) {
        this.bobIndex = 0;
        this.bobBackIcon = true;
      }
      this.stateChanged = true;
      this.nextState = 1;
      break;
    case -3:
    case 52:
      if (this.menuIndex == 6) {
        this.menuIndex = 3;
      }
      else if (this.menuIndex > 0)
        this.menuIndex = (byte)(this.menuIndex - 1);
      break;
    case -1:
    case 50:
      if (this.menuIndex == 6) {
        this.menuIndex = 4;
      }
      else if (this.menuIndex > 2)
        this.menuIndex -= 3;
      break;
    case -4:
    case 54:
      if (this.menuIndex < 5) {
        this.menuIndex += 1;
      }
      // Right from 6 is not raised by the line above (6 is not below 5), so this moves it to 5.
      if (this.menuIndex == 6) {
        this.menuIndex = 5;
      }
      break;
    case -2:
    case 56:
      if ((this.menuIndex == 3) || (this.menuIndex == 4) || (this.menuIndex == 5))
      {
        this.menuIndex = 6;
      }
      else if (this.menuIndex < 3) {
        this.menuIndex += 3;
      }
      break;
    // actionFrames 3 lets the chosen icon step from its start frame to iconEndFrame. Example:
    // option 0 starts at 16 and reaches 19 after three steps. renderActionMenu then holds frame 20
    // (normal) or 21 (alt).
    case -5:
    case 53:
      this.actionFrames = 3;
      this.altMode = false;
      switch (this.menuIndex) {
      case 1:
        // Reading is the only option paid for here: 3 vigor, and only while items remain. The
        // other paid options are charged in handlePointChoiceKey once normal or alt is chosen.
        // Sleep (4) costs nothing.
        if (this.pet.getVigor() - 3 >= 0 && !this.noItems) {
          this.pet.setVigor((byte)(this.pet.getVigor() - 3));
          this.nextState = 5;
          this.stateChanged = true;
        }
        else {
          this.canAct = false;
        }
        break;
      case 0:
        iconEndFrame = 19;
        // Options 0, 2, 3 and 5 go to state 10. resetStateVars keeps the bubble and icon for that
        // switch, so the start frame set here survives.
        this.nextState = 10;
        this.stateChanged = true;
        this.actIconSprite.setFrameIndex(16);
        break;
      case 2:
        iconEndFrame = 25;
        this.nextState = 10;
        this.stateChanged = true;
        this.actIconSprite.setFrameIndex(22);
        break;
      case 3:
        iconEndFrame = 31;
        this.nextState = 10;
        this.stateChanged = true;
        this.actIconSprite.setFrameIndex(28);
        break;
      case 4:
        this.nextState = 7;
        this.stateChanged = true;
        break;
      case 5:
        iconEndFrame = 37;
        this.nextState = 10;
        this.stateChanged = true;
        this.actIconSprite.setFrameIndex(34);
        break;
      case 6:
        this.nextState = 1;
        this.stateChanged = true;
      }
      break;
    }
  }

  /**
   * Charges the chosen action. Normal/alt costs are: fitness (option 0) 3/5, eat (2) 1/3, pray (3)
   * 2/4, mini game (5) 2/3. If vigor is short, nothing is spent and canAct is cleared. Example: at
   * vigor 4, alt fitness gives 4 - 5 < 0, so no switch happens and the hint is shown instead.
   */
  private void handlePointChoiceKey(int key) { switch (key) {
    case -7:
      if (this.bobIndex == 4) {
        this.bobIndex = 0;
        this.bobBackIcon = false;
      }
      this.systemMenuIndex = -1;
      this.stateChanged = true;
      this.nextState = 9;
      break;
    case -6:
      if (this.bobIndex == 4) {
        this.bobIndex = 0;
        this.bobBackIcon = true;
      }
      // Going back from 10 to 2 keeps the bubble, icon and name frame (see resetStateVars), but
      // the menu then uses its own option icons.
      this.stateChanged = true;
      this.nextState = 2;
      break;
    case -5:
    case 53:
      if (this.menuIndex == 0)
      {
        if (!this.altMode) {
          if (this.pet.getVigor() - 3 >= 0) {
            this.pet.setVigor((byte)(this.pet.getVigor() - 3));
            this.nextState = 3;
            this.stateChanged = true;
          }
          else {
            this.canAct = false;
          }
        }
        else if (this.pet.getVigor() - 5 >= 0) {
          this.pet.setVigor((byte)(this.pet.getVigor() - 5));
          this.nextState = 3;
          this.stateChanged = true;
        }
        else {
          this.canAct = false;
        }
      }
      else if (this.menuIndex == 2)
      {
        if (!this.altMode) {
          if (this.pet.getVigor() - 1 >= 0) {
            this.pet.setVigor((byte)(this.pet.getVigor() - 1));
            this.nextState = 6;
            this.stateChanged = true;
          }
          else {
            this.canAct = false;
          }
        }
        else if (this.pet.getVigor() - 3 >= 0) {
          this.pet.setVigor((byte)(this.pet.getVigor() - 3));
          this.nextState = 6;
          this.stateChanged = true;
        }
        else {
          this.canAct = false;
        }
      }
      else if (this.menuIndex == 3)
      {
        if (!this.altMode) {
          if (this.pet.getVigor() - 2 >= 0) {
            this.pet.setVigor((byte)(this.pet.getVigor() - 2));
            this.nextState = 4;
            this.stateChanged = true;
          }
          else {
            this.canAct = false;
          }
        }
        else if (this.pet.getVigor() - 4 >= 0) {
          this.pet.setVigor((byte)(this.pet.getVigor() - 4));
          this.nextState = 4;
          this.stateChanged = true;
        }
        else {
          this.canAct = false;
        }
      }
      else if (this.menuIndex == 5)
      {
        if (!this.altMode) {
          if (this.pet.getVigor() - 2 >= 0) {
            this.pet.setVigor((byte)(this.pet.getVigor() - 2));
            this.nextState = 8;
            this.stateChanged = true;
          }
          else {
            this.canAct = false;
          }
        }
        else if (this.pet.getVigor() - 3 >= 0) {
          this.pet.setVigor((byte)(this.pet.getVigor() - 3));
          this.nextState = 8;
          this.stateChanged = true;
        }
        else
          this.canAct = false;
      }
      break;
    // Up and down both toggle the variant, so with two variants either key moves to the other.
    case -2:
    case 56:
      this.altMode = (!this.altMode);
      break;
    case -1:
    case 50:
      this.altMode = (!this.altMode);
      break;
    }
  }

  /**
   * System menu (state 9). systemMenuIndex 0..2 is the top row and 3..4 the bottom row; down from 2
   * lands on 4. Options: 0 status (11), 1 help (13), 2 volume (12), 3 quit dialog, 4 back to 1.
   */
  private void handleSystemMenuKey(int key) {
    if (quitDialogOpen)
    {
      // quit dialog: cursor 0 leaves the game, cursor 1 closes the dialog
      switch (key)
      {
      case -5:
      case 53:
        // Leaving the game ends runLoop and points SceneManager at the title screen.
        if (dialogCursor == 0)
        {
          this.finished = true;
          SceneManager.scene = SceneManager.state_titleScreen;
          quitDialogOpen = false;
        }
        if (dialogCursor == 1) {
          quitDialogOpen = false;
        }
        break;
      case 56:
      case -2:
        dialogCursor += 1;
        if (dialogCursor > 1) {
          dialogCursor = 0;
        }
        break;
      case 50:
      case -1:
        dialogCursor -= 1;
        if (dialogCursor < 0) {
          dialogCursor = 1;
        }
        break;
      default:
        break;
      }
    }
    else
    {
      switch (key) {
      case -6:
        if (this.bobIndex == 4) {
          this.bobIndex = 0;
          this.bobBackIcon = true;
        }
        this.stateChanged = true;
        this.nextState = 1;
        break;
      case -5:
      case 53:
        System.out.println("selectSys============" + this.systemMenuIndex);
        switch (this.systemMenuIndex) {
        case 0:
          this.bubbleSprite = null;
          this.bubbleSprite = CompositeSprite.loadFromResource("interface_q_bubble", "/");
          // The status bubble is centred above the pet. The null assignment just above releases
          // the previous bubble first.
          this.bubbleSprite.setPosition(petSprite.getX() + (petSprite.getRotatedWidth() - this.bubbleSprite.getRotatedWidth()) / 2, petSprite.getY() - this.bubbleSprite.getRotatedHeight());
          this.stateChanged = true;
          this.nextState = 11;
          break;
        case 1:
          this.stateChanged = true;
          this.nextState = 13;
          break;
        case 2:
          // The volume sprites are loaded here rather than lazily, because renderVolumeScene uses
          // them from its first frame.
          this.musicBar = SpriteLoader.createSprite("/music_bar.png");
          this.musicVolume = SpriteLoader.createSpriteFrames("/music_volume.png", 5, 1);
          this.stateChanged = true;
          this.nextState = 12;
          break;
        case 3:
          // The dialog opens without a state change. quitDialogOpen sends keys to the dialog branch
          // and makes renderSystemMenu draw it.
          quitDialogOpen = true;
          break;
        case 4:
          this.stateChanged = true;
          this.nextState = 1;
          break;
        }
        break;
      case -4:
      case 54:
        // Left and right move linearly through 0..4 without wrapping.
        if (this.systemMenuIndex + 1 < 5) {
          this.systemMenuIndex += 1;
        }
        break;
      case -3:
      case 52:
        if (this.systemMenuIndex - 1 > -1) {
          this.systemMenuIndex -= 1;
        }
        break;
      case -2:
      case 56:
        if (this.systemMenuIndex < 2) {
          this.systemMenuIndex += 3;
        }
        else if (this.systemMenuIndex == 2) {
          this.systemMenuIndex = 4;
        }
        break;
      case -1:
      case 50:
        if (this.systemMenuIndex > 2) {
          this.systemMenuIndex -= 3;
        }
        break;
      default:
        break;
      }
    }
  }

  /**
   * The status screen (state 11) closes on either accepted key and returns to the idle room.
   */
  private void handleBackKey(int key) {
    switch (key) {
    case -6:
      if (this.bobIndex == 4) {
        this.bobIndex = 0;
        this.bobBackIcon = true;
      }
      this.stateChanged = true;
      this.nextState = 1;
      break;
    case -5:
    case 53:
      this.stateChanged = true;
      this.nextState = 1;
      break;
    }
  }

  /**
   * Volume moves in steps of 20 within 0..100, and the running player follows at once. Example: 90
   * plus a step would be 110, so it is clamped to 100.
   */
  private void handleVolumeKey(int key) {
    switch (key) {
    case -6:
      if (this.bobIndex == 4) {
        this.bobIndex = 0;
        this.bobBackIcon = true;
      }
      this.stateChanged = true;
      this.nextState = 1;
      break;
    case -5:
    case 53:
      this.stateChanged = true;
      this.nextState = 1;
      break;
    case -4:
    case 54:
      if (MainCanvas.volume + 20 > 100)
        MainCanvas.volume = 100;
      else
        MainCanvas.volume += 20;
      MainCanvas.musicPlayer.setVolume(MainCanvas.getVolume());
      break;
    case -3:
    case 52:
      if (MainCanvas.volume - 20 < 0)
        MainCanvas.volume = 0;
      else
        MainCanvas.volume -= 20;
      MainCanvas.musicPlayer.setVolume(MainCanvas.getVolume());
      break;
    }
  }

  /**
   * -6 steps through pages 0..lastPageIndex and wraps to 0 after the last one. -7 leaves help, and
   * help opens at page 0 next time.
   */
  private void handlePageKey(int key) {
    switch (key) {
    case -6:
      if (this.pageIndex >= this.lastPageIndex)
        this.pageIndex = 0;
      else
        this.pageIndex += 1;
      break;
    case -7:
      this.nextState = 1;
      this.stateChanged = true;
      this.pageIndex = 0;
      break;
    }
  }

  /**
   * Runs the idle room. A running fade blocks everything else. Otherwise a pending level-up wins,
   * and after that only one of walk, mood animation, yawn or nap runs at a time, in that priority.
   * The timers are incremented only in the last branch, so all of them stand still while any
   * behaviour plays.
   */
  private void updateMainScene()
  {
    // Called every frame with the saved position. The animation-switching branches below follow
    // the same pattern: save the position, clear petSprite, then hand the position to
    // pet.setAnimation or pet.setIdleAnimation.
    this.pet.setIdleAnimation(this.targetX, this.targetY);
    this.pet.updateMaxVigor();
    if (roomSprite == null) {
      roomSprite = SpriteLoader.createSprite("/room.png");
      roomSprite.setPosition((this.areaWidth - roomSprite.getWidth()) / 2, (this.areaHeight - roomSprite.getHeight()) / 2);
    }
    // drawActionRow needs the digit sprite for stat popups, so it is loaded before any popup is
    // drawn.
    if (this.numberSprite == null) {
      this.numberSprite = SpriteLoader.createSpriteFrames("/skill_number.png", 10, 1);
    }
    if (this.fadeActive) {
      updateFade();
    }
    else if ((!this.levelUpFlags[0]) && (!this.levelUpFlags[1]) && (!this.levelUpFlags[2]))
    {
      if (this.walkTimer > 80) {
        // The timer is reseeded only when walkAround returns true; until then the walk continues
        // on later frames.
        if (this.pet.walkAround(this.sceneState))
          this.walkTimer = (short)(Math.abs(this.rng.nextInt()) % 70);
      }
      else {
        if (this.happyTimer > 140) {
          // Stat 4 chooses the mood animation. 71 and above is happy, 30 to 70 normal, and below
          // 30 tired. These are the same bands renderRoom uses for the face sprite.
          if (this.pet.getStat(4) >= 71) {
            // The animation is switched only when the current label differs, so the mood animation
            // is not restarted on every frame.
            if (petSprite.getLabel() != "wait_walk_happy_b") {
              this.targetX = petSprite.getX();
              this.targetY = petSprite.getY();
              this.effectSprites[0] = null;
              petSprite = null;
              this.pet.setAnimation(this.targetX, this.targetY, "wait_walk_happy_b");
              if (this.effectSprites[0] == null) {
                this.effectSprites[0] = CompositeSprite.loadFromResource("effect_music_note", "/");
              }
            }
          }
          else if (this.pet.getStat(4) >= 30) { if (petSprite.getLabel() != "wait_walk_normal_b") {
              this.targetX = petSprite.getX();
              this.targetY = petSprite.getY();
              petSprite = null;
              this.pet.setAnimation(this.targetX, this.targetY, "wait_walk_normal_b");
            }
          }
          else if (petSprite.getLabel() != "wait_walk_tired_b") {
            this.targetX = petSprite.getX();
            this.targetY = petSprite.getY();
            petSprite = null;
            this.pet.setAnimation(this.targetX, this.targetY, "wait_walk_tired_b");
          }
          if (this.pet.animationFinished(0)) {
            this.happyTimer = (short)(Math.abs(this.rng.nextInt()) % 70);
            this.targetX = petSprite.getX();
            this.targetY = petSprite.getY();
            this.effectSprites[0] = null;
            petSprite = null;
            this.pet.setIdleAnimation(this.targetX, this.targetY);
          }
        }
        else if (this.yawnTimer > 250) {
          if (petSprite.getLabel() != "wait_yawn") {
            this.targetX = petSprite.getX();
            this.targetY = petSprite.getY();
            petSprite = null;
            this.pet.setAnimation(this.targetX, this.targetY, "wait_yawn");
          }
          if (this.pet.animationFinished(0)) {
            this.yawnTimer = (short)(Math.abs(this.rng.nextInt()) % 70);
            this.targetX = petSprite.getX();
            this.targetY = petSprite.getY();
            petSprite = null;
            this.pet.setIdleAnimation(this.targetX, this.targetY);
          }
        }
        else if (this.sleepTimer > 400) {
          if (petSprite.getLabel() != "wait_sleep") {
            this.targetX = petSprite.getX();
            this.targetY = petSprite.getY();
            petSprite = null;
            this.pet.setAnimation(this.targetX, this.targetY, "wait_sleep");
            if (this.pet.facingRight)
              this.effectSprites[1] = CompositeSprite.loadFromResource("effect_sleep_zz2", "/");
            else {
              this.effectSprites[1] = CompositeSprite.loadFromResource("effect_sleep_zz1", "/");
            }
          }
          // A nap lasts until updateSleep returns true. The wake request is cleared together with
          // the timer, so an old press cannot cut the next nap short.
          if (this.pet.updateSleep(this.wakeRequested)) {
            this.wakeRequested = false;
            this.sleepTimer = (short)(Math.abs(this.rng.nextInt()) % 70);
            this.targetX = petSprite.getX();
            this.targetY = petSprite.getY();
            petSprite = (this.effectSprites[1] = null);
            this.pet.setIdleAnimation(this.targetX, this.targetY);
          }
        }
        else {
          this.walkTimer = (short)(this.walkTimer + 1);
          this.happyTimer = (short)(this.happyTimer + 1);
          this.yawnTimer = (short)(this.yawnTimer + 1);
          this.sleepTimer = (short)(this.sleepTimer + 1);
        }
      }

    }
    else
    {
      // The level-up frame drawn by renderMainScene comes from the first flag that is set.
      if (this.levelUpSprite == null) {
        this.levelUpSprite = SpriteLoader.createSpriteFrames("/level_3up.png", 3, 1);
      }
      if (petSprite.getLabel() != "level_up") {
        this.targetX = petSprite.getX();
        this.targetY = petSprite.getY();
        petSprite = null;
        this.pet.setAnimation(this.targetX, this.targetY, "level_up");
      }
      if (this.pet.levelUpFinished()) {
        this.levelUpSprite = null;
        for (byte i = 0; i < this.levelUpFlags.length; i = (byte)(i + 1)) {
          this.levelUpFlags[i] = false;
        }
        this.targetX = petSprite.getX();
        this.targetY = petSprite.getY();
        petSprite = null;
        this.pet.setIdleAnimation(this.targetX, this.targetY);
      }
    }
  }

  /**
   * Shared update for the menus (2, and through other callers 9 and 10). It loads missing menu
   * sprites, keeps the pet wandering with the walk timer, and scrolls the room to follow the pet.
   * A null field means the sprite is not loaded; resetStateVars clears them on leaving.
   */
  private void updateActionScene()
  {
    updateNoMoreFlag();
    if (this.bubbleSprite == null) {
      this.bubbleSprite = CompositeSprite.loadFromResource("interface_bubble", "/");
    }
    if (this.actIconSprite == null) {
      this.actIconSprite = CompositeSprite.loadFromResource("interface_act_icon", "/");
    }
    if (this.nameFrameSprite == null) {
      this.nameFrameSprite = SpriteLoader.createSpriteFrames("/act_name_frame.png", 3, 1);
      this.nameFrameSprite.setPosition(petSprite.getX() + (petSprite.getRotatedWidth() - this.nameFrameSprite.getWidth()) / 2, petSprite.getY() - this.nameFrameSprite.getHeight());
    }
    if (this.actNameSprite == null) {
      this.actNameSprite = SpriteLoader.createSpriteFrames("/act_name.png", 7, 1);
      this.actNameSprite.setPosition(this.nameFrameSprite.getX() + (this.nameFrameSprite.getWidth() - this.actNameSprite.getWidth()) / 2, this.nameFrameSprite.getY() + (this.nameFrameSprite.getHeight() - this.actNameSprite.getHeight()) / 2);
    }

    // Walking continues while the menu is open. Only walkTimer advances here, so the mood, yawn
    // and nap timers are held.
    if (this.walkTimer > 80) {
      if (this.pet.walkAround(this.sceneState))
        this.walkTimer = (short)(Math.abs(this.rng.nextInt()) % 70);
    }
    else {
      this.walkTimer = (short)(this.walkTimer + 1);
    }
    centerCameraOn(petSprite);
  }

  /**
   * State 10 uses the cost sprite as actNameSprite. It is loaded before updateActionScene, so that
   * method's lazy load of the option names is skipped. resetStateVars clears actNameSprite on
   * every switch into 10, so this load runs on each entry.
   */
  private void updatePointScene() {
    if (this.actNameSprite == null) {
      this.actNameSprite = SpriteLoader.createSpriteFrames("/act_point_minus.png", 5, 1);
      this.actNameSprite.setPosition(petSprite.getX() + (petSprite.getRotatedWidth() - this.actNameSprite.getWidth()) / 2, petSprite.getY() - this.actNameSprite.getHeight());
    }
    updateActionScene();
  }

  private void updateFitnessAnim() {
    this.pet.exercise(this.altMode, this.targetX, this.targetY);
  }

  /**
   * pet.pray runs every frame; the prayer effect is picked once, on the first frame of the state.
   */
  private void updatePray()
  {
    this.pet.pray(this.altMode, this.targetX, this.targetY);
    if (this.prayEffect == null) {
      // Each of the four effects has equal odds, and only result 2 is a bad prayer, so three draws
      // in four are good. A bad prayer gives no stat gain in renderPrayScene.
      int petAction = Math.abs(this.rng.nextInt()) % 4;
      if (petAction == 0) {
        this.prayEffect = CompositeSprite.loadFromResource("act_pray_god_a", "/");
        this.prayGood = true;
      }
      else if (petAction == 1) {
        this.prayEffect = CompositeSprite.loadFromResource("act_pray_god_b", "/");
        this.prayGood = true;
      }
      else if (petAction == 2) {
        this.prayEffect = CompositeSprite.loadFromResource("act_pray_god_c", "/");
        this.prayGood = false;
      }
      else if (petAction == 3) {
        this.prayEffect = CompositeSprite.loadFromResource("act_pray_god_d", "/");
        this.prayGood = true;
      }
      this.prayEffect.setPosition(petSprite.getX(), petSprite.getY());
    }
  }

  /**
   * Builds the question list, runs the reading screen, and applies its result to stat 0, with mood
   * -20. Example: readIndex 3 with nothing known collects ids 0..3, and readIndex grows as the
   * loop goes, so ids 4 and 5 follow. The sixth id ends the loop, with readIndex left at 5.
   */
  private void runReading()
  {
    // collect up to six unread items, extending the read range as needed
    for (short itemId = 0; itemId <= MainCanvas.readIndex; itemId = (short)(itemId + 1)) {
      if (!MainCanvas.questionKnown[itemId]) {
        this.questionIds[this.itemCount] = itemId;
        this.itemCount = (byte)(this.itemCount + 1);
        if (this.itemCount == 6) {
          // itemCount returns to 0, so the next reading fills questionIds from the start again.
          this.itemCount = 0;
          break;
        }
      }
      if (itemId == MainCanvas.readIndex) {
        MainCanvas.readIndex++;
      }
    }
    // Stat 0 receives the reading result.
    this.actionParams[0] = 0;
    BookScreen book = new BookScreen(this.game, this.graphics, this.pet.getLevel(1), this.questionIds);
    this.actionParams[1] = book.run();
    book = null;
    // The reading screen ran in place of this loop, so the room music is started again.
    startBgm();
    this.pet.addStat(this.actionParams[0], this.actionParams[1]);
    this.pet.addStat(4, -20);
    this.stateChanged = true;
    this.nextState = 1;
  }

  private void updateEatAnim()
  {
    this.pet.eat(this.altMode, this.targetX, this.targetY);
  }

  /**
   * Walks the pet to the bed, plays the lie-down and sleep animations, pauses, fades to black and
   * finally ends the day. The bed points are offsets from the room sprite, so they follow any
   * scrolling. renderSleepScene advances step 4 to 5.
   */
  private void updateSleepAnim() {
    this.pet.setAnimation(this.targetX, this.targetY, "wait_walk_normal_a");
    switch (this.sleepStep)
    {
    case 0:
      this.pointX = (roomSprite.getX() + 293);
      this.pointY = (roomSprite.getY() + 99);
      // moveTo returns true on arrival. Only then is the walk replaced by a fixed sleep animation,
      // placed at the arrival position.
      if (this.pet.moveTo(this.pointX, this.pointY)) {
        this.targetX = petSprite.getX();
        this.targetY = petSprite.getY();
        petSprite = null;
        petSprite = CompositeSprite.loadFromResource("act_sleep_ready", "/");
        petSprite.setPosition(this.targetX, this.targetY);
        this.sleepStep = 1;
      }
      break;
    case 1:
      if (this.pet.actionFinished()) {
        this.sleepStep = (byte)(this.sleepStep + 1);
        this.targetX = petSprite.getX();
        this.targetY = petSprite.getY();
        petSprite = null;
        this.pet.setAnimation(this.targetX, this.targetY, "wait_walk_normal_a");
      }
      break;
    case 2:
      this.pointX = (roomSprite.getX() + 272);
      this.pointY = (roomSprite.getY() + 147);
      if (this.pet.moveTo(this.pointX, this.pointY)) {
        this.targetX = petSprite.getX();
        this.targetY = petSprite.getY();
        petSprite = null;
        petSprite = CompositeSprite.loadFromResource("act_sleep", "/");
        petSprite.setPosition(this.targetX, this.targetY);
        this.sleepStep = 3;
      }
      break;
    case 3:
      if (this.pet.actionFinished()) {
        this.sleepStep = (byte)(this.sleepStep + 1);
        // renderFrame pauses for 1000 ms once the sleep animation ends.
        this.delayCounter = 10;
      }
      break;
    case 4:
      loadFadeSprite();
      break;
    case 5:
      finishSleep();
    }
  }

  /**
   * Stat 4 (mood) receives the mini-game result. MemoryGame gets mode 0 for the alt variant and 1
   * for the normal one.
   */
  private void runMiniGame() {
    this.actionParams[0] = 4;
    if (this.altMode) {
      MemoryGame mg = new MemoryGame(this.game, this.graphics, (byte)0);
      this.actionParams[1] = mg.runGame();
      mg = null;
    }
    else {
      MemoryGame mg = new MemoryGame(this.game, this.graphics, (byte)1);
      this.actionParams[1] = mg.runGame();
      mg = null;
    }
    startBgm();
    this.pet.addStat(this.actionParams[0], this.actionParams[1]);
    this.stateChanged = true;
    this.nextState = 1;
  }

  /**
   * Loads the system menu variants of the icon and name sprites, then shares updateActionScene for
   * wandering and the camera. Entering from state 2 works because resetStateVars releases the
   * action menu's icon and names when switching to 9.
   */
  private void updateSystemMenu() {
    this.pet.setIdleAnimation(this.targetX, this.targetY);
    if (this.actIconSprite == null) {
      this.actIconSprite = CompositeSprite.loadFromResource("interface_system_icon", "/");
    }
    if (this.nameFrameSprite == null) {
      this.nameFrameSprite = SpriteLoader.createSpriteFrames("/act_name_frame.png", 3, 1);
      this.nameFrameSprite.setPosition(petSprite.getX() + (petSprite.getRotatedWidth() - this.nameFrameSprite.getWidth()) / 2, petSprite.getY() - this.nameFrameSprite.getHeight());
    }
    if (this.actNameSprite == null) {
      this.actNameSprite = SpriteLoader.createSpriteFrames("/sys_name.png", 5, 1);
      this.actNameSprite.setPosition(this.nameFrameSprite.getX() + (this.nameFrameSprite.getWidth() - this.actNameSprite.getWidth()) / 2, this.nameFrameSprite.getY() + (this.nameFrameSprite.getHeight() - this.actNameSprite.getHeight()) / 2);
    }

    updateActionScene();
  }

  /**
   * Loads the status screen sprites lazily and keeps the pet wandering with the camera following.
   * renderSkillList draws from these fields.
   */
  private void updateSkillScene()
  {
    if (this.bubbleSprite == null) {
      this.bubbleSprite = CompositeSprite.loadFromResource("interface_q_bubble", "/");
    }
    if (this.skillNameBar == null) {
      this.skillNameBar = SpriteLoader.createSprite("/skillname.png");
    }
    if (this.numberSprite == null) {
      this.numberSprite = SpriteLoader.createSpriteFrames("/skill_number.png", 10, 1);
    }
    if (this.systemNameLine == null) {
      this.systemNameLine = SpriteLoader.createSprite("/system_name_line.png");
    }
    if (this.skillBarStart == null) {
      this.skillBarStart = SpriteLoader.createSprite("/skillbar_1.png");
    }
    if (this.skillLvSprite == null) {
      this.skillLvSprite = SpriteLoader.createSpriteFrames("/skill_lv.png", 4, 1);
    }
    if (this.skillBarParts[0] == null) {
      this.skillBarParts[0] = SpriteLoader.createSprite("/skillbar_2.png");
    }
    if (this.skillBarParts[1] == null) {
      this.skillBarParts[1] = SpriteLoader.createSprite("/skillbar_3.png");
    }
    if (this.skillBarEnd == null) {
      this.skillBarEnd = SpriteLoader.createSprite("/skillbar_4.png");
    }
    if (this.walkTimer > 80) {
      if (this.pet.walkAround(this.sceneState))
        this.walkTimer = (short)(Math.abs(this.rng.nextInt()) % 70);
    }
    else {
      this.walkTimer = (short)(this.walkTimer + 1);
    }
    centerCameraOn(petSprite);
  }

  /**
   * The volume screen draws over the system menu, so it needs the same sprites. resetStateVars
   * keeps them on the switch from 9 to 12.
   */
  private void updateVolumeScene() {
    updateSystemMenu();
  }

  /**
   * Wraps the help text to 170 px in MainCanvas.font and works out the page range that
   * handlePageKey moves through.
   */
  private void loadHelpPage() {
    if (this.optionSprite == null) {
      this.optionSprite = SpriteLoader.createSprite("/option1.png");
      this.optionSprite.setPosition((this.areaWidth - this.optionSprite.getWidth()) / 2, (this.areaHeight - this.optionSprite.getHeight()) / 2);
    }
    if (this.pageSprite == null) {
      this.currentPageText = this.helpPages[0];
      this.pageLines = HelpScreen.wrapText(this.currentPageText, 170, MainCanvas.font);
      // lastPageIndex holds the index of the last page, not the number of pages. 18 lines at 9 per
      // page give 1 (pages 0 and 1). 19 lines give 2.
      if (this.pageLines.length % this.linesPerPage == 0)
        this.lastPageIndex = (byte)(this.pageLines.length / this.linesPerPage - 1);
      else
        this.lastPageIndex = (byte)(this.pageLines.length / this.linesPerPage);
    }
  }

  /**
   * Applies the scroll speed set by handleMainKey, then draws the room, any level-up banner, mood
   * or sleep effects, the stat popup, and the fade.
   */
  private void renderMainScene()
  {
    roomSprite.move(this.scrollSpeed, 0);
    petSprite.moveBy(this.scrollSpeed, 0);
    renderRoom();

    if (this.levelUpSprite != null) {
      if (this.levelUpFlags[0]) {
        this.levelUpSprite.setFrame(0);
      }
      else if (this.levelUpFlags[1]) {
        this.levelUpSprite.setFrame(1);
      }
      else if (this.levelUpFlags[2]) {
        this.levelUpSprite.setFrame(2);
      }
      // The banner is centred above the pet and follows it every frame.
      this.levelUpSprite.setPosition(petSprite.getX() + (petSprite.getRotatedWidth() - this.levelUpSprite.getWidth()) / 2, petSprite.getY() - this.levelUpSprite.getHeight());

      this.levelUpSprite.paint(this.graphics);
    }
    if (effectSprites[0] != null) {
      effectSprites[0].setPosition(petSprite.getX(), petSprite.getY());
      effectSprites[0].paint(this.graphics);
    }
    if (effectSprites[1] != null) {
      effectSprites[1].setPosition(petSprite.getX(), petSprite.getY());
      effectSprites[1].paint(this.graphics);
    }
    // Only a popup with stat index 0..4 is drawn. drawActionRow sets the index back to 5 when the
    // popup ends.
    if (this.actionParams[0] != 5) drawActionRow(this.actionParams);

    // finishSleep starts the fade on its last frame. Stepping backwards here lightens the screen,
    // and updateFade releases the sprite once frame 0 is reached.
    if (this.fadeSprite != null) { this.fadeSprite.paint(this.graphics);
      this.fadeSprite.previousFrame();
    }
  }

  /**
   * Draws states 2 and 10. While menuIndex is -1, the opening icon animation plays frames 0..8,
   * and reaching 8 selects item 6. In state 2 the icon shows frame menuIndex + 9. In state 10 the
   * chosen icon steps actionFrames times, then rests on iconEndFrame + 1 or + 2.
   */
  private void renderActionMenu()
  {
    renderRoom();
    this.bubbleSprite.setPosition(petSprite.getX() + (petSprite.getRotatedWidth() - this.bubbleSprite.getRotatedWidth()) / 2, petSprite.getY() - this.bubbleSprite.getRotatedHeight());
    this.bubbleSprite.paint(this.graphics);
    if (this.menuIndex != -1) {
      if (this.sceneState == 10) {
        if (this.actionFrames == 0) {
          if (!this.altMode)
            this.actIconSprite.setFrameIndex(this.iconEndFrame + 1);
          else
            this.actIconSprite.setFrameIndex(this.iconEndFrame + 2);
        }
      }
      else
        this.actIconSprite.setFrameIndex(this.menuIndex + 9);
      this.actIconSprite.setPosition(this.bubbleSprite.getX(), this.bubbleSprite.getY());
      this.actIconSprite.paint(this.graphics);
      // The name frame overlaps the pet's head by half its height.
      this.nameFrameSprite.setPosition(petSprite.getX() + (petSprite.getRotatedWidth() - this.nameFrameSprite.getWidth()) / 2, petSprite.getY() - this.nameFrameSprite.getHeight() / 2);
      this.nameFrameSprite.paint(this.graphics);
      if (this.sceneState == 2) {
        this.actNameSprite.setFrame(this.menuIndex);
      }
      else if (this.sceneState == 10) {
        setActFrame();
      }
      this.actNameSprite.setPosition(this.nameFrameSprite.getX() + (this.nameFrameSprite.getWidth() - this.actNameSprite.getWidth()) / 2, this.nameFrameSprite.getY() + (this.nameFrameSprite.getHeight() - this.actNameSprite.getHeight()) / 2);
      this.actNameSprite.paint(this.graphics);
    }
    else {
      this.actIconSprite.setPosition(this.bubbleSprite.getX(), this.bubbleSprite.getY());
      this.actIconSprite.paint(this.graphics);
    }
    if (!this.canAct)
    {
      // While canAct is false, the hint is drawn over the menu for 19 frames; updateHint then
      // returns true and restores canAct.
      if (updateHint()) {
        this.canAct = true;
      }
    }
    // The post-increment makes this true on every other frame, so menu animations run at half the
    // frame rate.
    if (this.frameTimer++ > 0) {
      if (this.sceneState == 10) {
        if (this.actionFrames > 0) {
          this.actIconSprite.nextFrame();
          this.actionFrames = (byte)(this.actionFrames - 1);
        }
      }
      else if (this.actIconSprite.getFrameIndex() <= 7)
        this.actIconSprite.nextFrame();
      else if (this.actIconSprite.getFrameIndex() == 8) {
        this.menuIndex = 6;
      }
      this.bubbleSprite.nextFrame();
      this.nameFrameSprite.nextFrame();
      this.frameTimer = 0;
      // After the opening, the bubble loops over its last three frames instead of restarting from
      // frame 0.
      if (this.bubbleSprite.getFrameIndex() == 0)
        this.bubbleSprite.setFrameIndex(this.bubbleSprite.getFrameCount() - 3);
    }
  }

  private void renderPointChoice()
  {
    renderActionMenu();
  }

  /**
   * Result of state 3, entered from option 0. The pet animation steps every other frame until its
   * last frame. Then stat 2 gains 1 + luck (normal) or 3 + luck (alt), clamped at 0, and mood
   * drops 10 or 30. addStat's return is stored in levelUpFlags[1] for the level-up check.
   */
  private void renderFitnessScene()
  {
    renderRoom();
    // The animation advances on even values of frameTimer only. When the last frame is reached,
    // the gain is applied. For example, a mood level of -2 gives 1 - 2 = -1 in normal mode, which
    // the clamp turns into 0.
    if (petSprite.getFrameIndex() != petSprite.getFrameCount() - 1) {
      if (this.frameTimer % 2 == 0) {
        petSprite.nextFrame();
      }
    }
    else {
      this.actionParams[0] = 2;
      if (!this.altMode) {
        this.actionParams[1] = (byte)(1 + this.pet.getMoodLevel());
        if (this.actionParams[1] <= 0) this.actionParams[1] = 0;
        this.levelUpFlags[1] = this.pet.addStat(this.actionParams[0], this.actionParams[1]);
        this.pet.addStat(4, -10);
      }
      else {
        this.actionParams[1] = (byte)(3 + this.pet.getMoodLevel());
        if (this.actionParams[1] <= 0) this.actionParams[1] = 0;
        this.levelUpFlags[1] = this.pet.addStat(this.actionParams[0], this.actionParams[1]);
        this.pet.addStat(4, -30);
      }
      this.stateChanged = true;
      this.nextState = 1;
      this.frameTimer = 0;
    }
    if (this.frameTimer++ > 30000)
      this.frameTimer = 0;
  }

  /**
   * Plays the chosen prayer effect every other frame until it wraps to frame 0 and is hidden.
   * Meanwhile the pet animation loops (see below). After the effect is hidden, the result is
   * applied once the pet's animation also returns to frame 0.
   */
  private void renderPrayScene()
  {
    renderRoom();
    this.prayEffect.paint(this.graphics);
    if (this.frameTimer % 2 == 0) {
      petSprite.nextFrame();
      this.prayEffect.nextFrame();
      if (this.prayEffect.getFrameIndex() == 0)
        this.prayEffect.setVisible(false);
    }
    if (!this.prayEffect.isVisible()) {
      if (petSprite.getFrameIndex() == 0) {
        if (!this.altMode) {
          if (this.prayGood) {
            // A good prayer adds to stat 3: 1 plus the mood level in normal mode, 2 in alt. Mood
            // drops by 5 or 10 either way.
            this.actionParams[0] = 3;
            this.actionParams[1] = (byte)(1 + this.pet.getMoodLevel());
            if (this.actionParams[1] <= 0) this.actionParams[1] = 0;
          }
          else if (!this.prayGood) {
            // A bad prayer stores stat index 5 with amount 0. The idle scene therefore shows no
            // popup, and addStat is still called with those values.
            this.actionParams[0] = 5;
            this.actionParams[1] = 0;
          }
          this.levelUpFlags[2] = this.pet.addStat(this.actionParams[0], this.actionParams[1]);
          this.pet.addStat(4, -5);
        }
        else {
          if (this.prayGood) {
            this.actionParams[0] = 3;
            this.actionParams[1] = (byte)(2 + this.pet.getMoodLevel());
            if (this.actionParams[1] <= 0) this.actionParams[1] = 0;
          }
          else if (!this.prayGood) {
            this.actionParams[0] = 5;
            this.actionParams[1] = 0;
          }
          this.levelUpFlags[2] = this.pet.addStat(this.actionParams[0], this.actionParams[1]);
          this.pet.addStat(4, -10);
        }
        this.stateChanged = true;
        this.nextState = 1;
        this.frameTimer = 0;
      }
    }
    else
    {
      // loop the prayer animation while the effect is still showing
      if ((petSprite.getFrameIndex() == 27) && (!this.altMode))
        petSprite.setFrameIndex(6);
      else if ((petSprite.getFrameIndex() == 44) && (this.altMode)) {
        petSprite.setFrameIndex(4);
      }
    }
    if (this.frameTimer++ > 30000)
      this.frameTimer = 0;
  }

  /**
   * Reading runs its own screen from updateState, so this state draws nothing itself.
   */
  private void doNothing() {
  }

  /**
   * State 6 uses the same pattern for stat 1: +1 or +3 plus luck, no mood cost. A level-up is
   * recorded in levelUpFlags[0].
   */
  private void renderEatScene() {
    renderRoom();
    if (this.frameTimer % 2 == 0) {
      if (petSprite.getFrameIndex() != petSprite.getFrameCount() - 1) {
        petSprite.nextFrame();
      }
      else {
        if (!this.altMode) {
          this.actionParams[0] = 1;
          this.actionParams[1] = (byte)(1 + this.pet.getMoodLevel());
          if (this.actionParams[1] <= 0) this.actionParams[1] = 0;
          this.levelUpFlags[0] = this.pet.addStat(this.actionParams[0], this.actionParams[1]);
        }
        else {
          this.actionParams[0] = 1;
          this.actionParams[1] = (byte)(3 + this.pet.getMoodLevel());
          if (this.actionParams[1] <= 0) this.actionParams[1] = 0;
          this.levelUpFlags[0] = this.pet.addStat(this.actionParams[0], this.actionParams[1]);
        }
        this.stateChanged = true;
        this.nextState = 1;
        this.frameTimer = 0;
      }
    }
    if (this.frameTimer++ > 30000)
      this.frameTimer = 0;
  }

  /**
   * Draws each sleep step. Walking steps 0 and 2 animate every frame, and the fixed animations of
   * steps 1 and 3 every other frame. Pillow and quilt are drawn from step 2 on only while
   * sleepStep is 2. In step 4 the fade plays forward once and then holds its last frame while the
   * day hint runs.
   */
  private void renderSleepScene()
  {
    renderRoom();

    if (this.sleepStep == 0) {
      petSprite.nextFrame();
    }
    else if (this.sleepStep == 1) {
      if (this.frameTimer % 2 == 0)
        petSprite.nextFrame();
    } else if (this.sleepStep == 2) {
      if (this.pillowSprite == null) {
        this.pillowSprite = SpriteLoader.createSprite("/pillow.png");
      }
      if (this.bedquiltSprite == null) {
        this.bedquiltSprite = SpriteLoader.createSprite("/bedquilt.png");
      }
      // Pillow and quilt positions are room offsets, like the bed points in updateSleepAnim.
      this.pillowSprite.setPosition(roomSprite.getX() + 313, roomSprite.getY() + 222);
      this.pillowSprite.paint(this.graphics);
      this.bedquiltSprite.setPosition(roomSprite.getX() + 173, roomSprite.getY() + 220);
      this.bedquiltSprite.paint(this.graphics);
      petSprite.nextFrame();
    }
    else if (this.sleepStep == 3) {
      if (this.frameTimer % 2 == 0)
        petSprite.nextFrame();
    } else if (this.sleepStep == 4) {
      if (this.fadeSprite != null) {
        this.fadeSprite.paint(this.graphics);
        this.fadeSprite.nextFrame();
        if (this.fadeSprite.getFrameIndex() == 0) {
          // The fade wraps to 0 on each call to nextFrame from here on, so it is set back to the
          // last frame and updateHint runs on every frame. With delayCounter 1 each of the 19 hint
          // frames is followed by a 100 ms pause, about 1.9 s in all before step 5.
          this.fadeSprite.setFrameIndex(this.fadeSprite.getFrameCount() - 1);
          if (updateHint()) {
            this.sleepStep = (byte)(this.sleepStep + 1); } else {
            this.delayCounter = 1;
          }
        }
      }
    }
    if (this.frameTimer++ > 30000)
      this.frameTimer = 0;
  }

  /**
   * Same layout as the action menu for state 9; the opening ends with systemMenuIndex 0 selected.
   * The quit dialog is drawn on top, with the selector 13 px lower per cursor step.
   */
  private void renderSystemMenu() {
    renderRoom();
    this.bubbleSprite.setPosition(petSprite.getX() + (petSprite.getRotatedWidth() - this.bubbleSprite.getRotatedWidth()) / 2, petSprite.getY() - this.bubbleSprite.getRotatedHeight());
    this.bubbleSprite.paint(this.graphics);
    if (this.systemMenuIndex != -1)
    {
      this.nameFrameSprite.setPosition(petSprite.getX() + (petSprite.getRotatedWidth() - this.nameFrameSprite.getWidth()) / 2, petSprite.getY() - this.nameFrameSprite.getHeight() / 2);
      this.nameFrameSprite.paint(this.graphics);
      this.actNameSprite.setFrame(this.systemMenuIndex);
      this.actNameSprite.setPosition(this.nameFrameSprite.getX() + (this.nameFrameSprite.getWidth() - this.actNameSprite.getWidth()) / 2, this.nameFrameSprite.getY() + (this.nameFrameSprite.getHeight() - this.actNameSprite.getHeight()) / 2);
      this.actNameSprite.paint(this.graphics);

      this.actIconSprite.setFrameIndex(this.systemMenuIndex + 9);
    }

    this.actIconSprite.setPosition(this.bubbleSprite.getX(), this.bubbleSprite.getY());
    this.actIconSprite.paint(this.graphics);
    // Same half-rate timing as renderActionMenu. Here, reaching icon frame 8 ends the opening and
    // selects 0 rather than item 6.
    if (this.frameTimer++ > 0) {
      if (this.actIconSprite.getFrameIndex() <= 7)
        this.actIconSprite.nextFrame();
      else if (this.actIconSprite.getFrameIndex() == 8) {
        this.systemMenuIndex = 0;
      }
      this.bubbleSprite.nextFrame();
      this.nameFrameSprite.nextFrame();
      this.frameTimer = 0;
      if (this.bubbleSprite.getFrameIndex() == 0)
        this.bubbleSprite.setFrameIndex(this.bubbleSprite.getFrameCount() - 3);
    }
    if (quitDialogOpen)
    {
      againSprite.paint(this.graphics);
      againSelectSprite.setFrame(dialogCursor);
      // With the cursor on 1 the selector is 13 px lower: 37 + 13 = 50 px below the dialog's top.
      againSelectSprite.setPosition(againSprite.getX() + 30, againSprite.getY() + 37 + dialogCursor * 13);

      againSelectSprite.paint(this.graphics);
    }
  }

  /**
   * Draws the status bubble: for stats 1..3 a bar and a level digit, and at the top stat 0 beside
   * getStatMax.
   */
  private void renderSkillList()
  {
    renderRoom();
    this.bubbleSprite.setPosition(petSprite.getX() + (petSprite.getRotatedWidth() - this.bubbleSprite.getRotatedWidth()) / 2, petSprite.getY() - this.bubbleSprite.getRotatedHeight() + 10);
    this.bubbleSprite.paint(this.graphics);

    this.skillNameBar.setPosition(this.bubbleSprite.getX() + 16, this.bubbleSprite.getY() + (this.bubbleSprite.getRotatedHeight() - this.skillNameBar.getHeight()) / 2);
    this.skillNameBar.paint(this.graphics);

    for (byte i = 0; i < 3; i = (byte)(i + 1))
    {
      this.skillBarStart.setPosition(this.skillNameBar.getX() + this.skillNameBar.getWidth() + 10, this.skillNameBar.getY() + this.skillNameBar.getHeight() / 4 * (i + 1) + 3);

      this.skillBarStart.paint(this.graphics);
      // One segment per stat point up to 9. Example: stat 3 runs j 0..3, so j 1 draws the first
      // segment and j 2 and 3 add two more to its right. The end cap goes 3 segment widths from
      // the bar start, minus 1 px.
      for (byte j = 0; (j < 10) && (this.pet.getStat(i + 1) >= j); j = (byte)(j + 1)) {
        if (j == 1) {
          this.skillBarParts[0].setPosition(this.skillBarStart.getX(), this.skillBarStart.getY());
          this.skillBarParts[0].paint(this.graphics);
        }
        else if (j > 1)
        {
          this.skillBarParts[1].setPosition(this.skillBarParts[0].getX() + this.skillBarParts[0].getWidth() + (j - 2) * this.skillBarParts[1].getWidth(), this.skillBarParts[0].getY());
          this.skillBarParts[1].paint(this.graphics);
        }
      }
      this.skillBarEnd.setPosition(this.skillBarStart.getX() + this.pet.getStat(i + 1) * this.skillBarParts[1].getWidth() - 1, this.skillBarStart.getY() + (this.skillBarStart.getHeight() - this.skillBarEnd.getHeight()) / 2);
      this.skillBarEnd.paint(this.graphics);
      this.skillLvSprite.setFrame(this.pet.getLevel(i + 1));
      this.skillLvSprite.setPosition(this.skillBarStart.getX() + this.skillBarStart.getWidth() + 5, this.skillBarStart.getY());
      this.skillLvSprite.paint(this.graphics);
    }
    this.systemNameLine.setPosition(this.skillNameBar.getX() + 65, this.skillNameBar.getY() + 2);
    // drawNumber draws right to left, so the position given is that of the last digit. The maximum
    // is drawn after the line and the current value before it.
    this.numberSprite.setPosition(this.systemNameLine.getX() + this.systemNameLine.getWidth() + this.numberSprite.getWidth() * 2, this.systemNameLine.getY());
    drawNumber(this.numberSprite, this.pet.getStatMax(), this.graphics);
    this.systemNameLine.paint(this.graphics);
    this.numberSprite.setPosition(this.systemNameLine.getX() - this.numberSprite.getWidth(), this.systemNameLine.getY());
    drawNumber(this.numberSprite, this.pet.getStat(0), this.graphics);

    if (this.frameTimer++ > 0) {
      this.bubbleSprite.nextFrame();
      this.frameTimer = 0;
      if (this.bubbleSprite.getFrameIndex() == 0)
        this.bubbleSprite.setFrameIndex(this.bubbleSprite.getFrameCount() - 3);
    }
  }

  private void renderVolumeScene()
  {
    renderSystemMenu();

    this.musicBar.setPosition(this.bubbleSprite.getX() + (this.bubbleSprite.getRotatedWidth() - this.musicBar.getWidth()) / 2, this.bubbleSprite.getY());
    this.musicBar.paint(this.graphics);
    // One block per 20 volume, e.g. 60 shows frames 0..2, each placed one width further right.
    if (MainCanvas.volume > 0)
      for (byte i = 0; i < MainCanvas.volume / 20; i = (byte)(i + 1)) {
        this.musicVolume.setFrame(i);
        this.musicVolume.setPosition(this.musicBar.getX() + i * this.musicVolume.getWidth() + 25, this.musicBar.getY() + 13);
        this.musicVolume.paint(this.graphics);
      }
  }

  private void renderHelpScene()
  {
    renderRoom();
    if (this.optionSprite != null) {
      this.optionSprite.paint(this.graphics);

      // Page p shows wrapped lines p * 9 to p * 9 + 8. The last page stops at the end of the
      // array.
      for (int i = 0; i < this.linesPerPage; i++) {
        this.graphics.setColor(10053120);
        if (this.pageIndex * this.linesPerPage + i < this.pageLines.length) {
          this.graphics.drawString(this.pageLines[(this.pageIndex * this.linesPerPage + i)], 35, 60 + 20 * i, 0);
        }
      }
    }

    this.graphics.setColor(255, 255, 255);
    this.graphics.setFont(MainCanvas.font);
    this.graphics.drawString("翻页", 5, MainCanvas.canvasHeight - 20, 0);
    this.graphics.drawString("返回", MainCanvas.canvasWidth - this.graphics.getFont().stringWidth("返回") - 5, MainCanvas.canvasHeight - 20, 0);
  }

  /**
   * Runs on each switch, for the state being left. It releases that state's sprites, except those
   * nextState reuses, and saves the pet position before clearing petSprite. From 2 the bubble and
   * icon are kept for 10, and the pet is kept for 10, 1 and 5. From 9 the menu sprites are kept
   * for 12.
   */
  private void resetStateVars()
  {
    switch (this.sceneState) {
    case 1:
      // Leaving the idle scene drops any stat popup still showing, and the scroll stops.
      this.actionParams[0] = 5;

      this.hintTimer = 0;
      this.scrollSpeed = 0;
      this.effectSprites[0] = null;
      this.effectSprites[1] = null;
      break;
    case 6:
      this.targetX = petSprite.getX();
      this.targetY = petSprite.getY();
      petSprite = null; break;
    case 2:
      if (this.nextState != 10) { this.bubbleSprite = null; this.actIconSprite = null; }
      if ((this.nextState != 10) && (this.nextState != 1) && (this.nextState != 5)) {
        this.targetX = petSprite.getX();
        this.targetY = petSprite.getY();
        petSprite = null;
      }
      this.nameFrameSprite = null;
      this.actNameSprite = null;
      // The four idle timers get a fresh shared seed, as in layoutSprites.
      short randomSeed = (short)(Math.abs(this.rng.nextInt()) % 70);
      this.sleepTimer = (this.yawnTimer = this.happyTimer = this.walkTimer = randomSeed);

      this.hintSprite = null;
      this.hintBg = null;
      break;
    case 7:
      this.hintSprite = null;
      this.hintBg = null;
      break;
    case 10:
      if ((this.nextState != 1) && (this.nextState != 2)) {
        this.targetX = petSprite.getX();
        this.targetY = petSprite.getY();
        petSprite = null;
      }
      if (this.nextState != 2) {
        this.bubbleSprite = null;
        this.actIconSprite = null;
        this.nameFrameSprite = null;
      }
      this.actNameSprite = null;
      this.hintSprite = null;
      this.hintBg = null;
      break;
    case 3:
      this.targetX = petSprite.getX();
      this.targetY = petSprite.getY();
      petSprite = null;
      break;
    case 4:
      this.targetX = petSprite.getX();
      this.targetY = petSprite.getY();
      petSprite = null;
      this.prayEffect = null;
      break;
    case 5:
      this.targetX = petSprite.getX();
      this.targetY = petSprite.getY();
      petSprite = null;
      break;
    case 9:
      // The next visit to the system menu starts again with its opening animation.
      this.systemMenuIndex = -1;
      if (this.nextState != 12) { this.bubbleSprite = null; this.actIconSprite = null;
        this.nameFrameSprite = null;
        this.actNameSprite = null; }
      this.walkTimer = (short)(Math.abs(this.rng.nextInt()) % 70);
      break;
    case 11:
      this.bubbleSprite = null;
      this.actIconSprite = null;
      this.nameFrameSprite = null;
      this.actNameSprite = null;
      this.walkTimer = (short)(Math.abs(this.rng.nextInt()) % 70);
      break;
    case 12:
      this.bubbleSprite = null;
      this.actIconSprite = null;
      this.nameFrameSprite = null;
      this.actNameSprite = null;
      this.walkTimer = (short)(Math.abs(this.rng.nextInt()) % 70);
      break;
    case 13:
      this.optionSprite = null;
      this.stateCounter = 0;
    }
  }

  /**
   * Eases the room so the pet drifts toward cameraStartX, using a target clamped so the room never
   * scrolls past either edge. Each call moves room and pet by one fifth of the gap, truncated
   * toward zero. Example: a gap of -40 moves 8 px; the next gap of -32 moves 6 px. Movement stops
   * once the gap is under 5 px.
   */
  private void centerCameraOn(CompositeSprite target)
  {
    this.targetX = target.getX();
    if (this.targetX < roomSprite.getX() + (this.areaWidth - target.getRotatedWidth()) / 2)
      this.targetX = (roomSprite.getX() + (this.areaWidth - target.getRotatedWidth()) / 2);
    else if (this.targetX > roomSprite.getX() + roomSprite.getWidth() - this.areaWidth + (this.areaWidth - target.getRotatedWidth()) / 2) {
      this.targetX = (roomSprite.getX() + roomSprite.getWidth() - this.areaWidth + (this.areaWidth - target.getRotatedWidth()) / 2);
    }

    this.cameraDelta = (this.cameraStartX - this.targetX);

    roomSprite.move(this.cameraDelta / this.cameraSpeed, 0);

    petSprite.moveBy(this.cameraDelta / this.cameraSpeed, 0);
  }

  /**
   * The fade sprite is loaded once, on the first frame of sleep step 4, and covers the area from
   * its top-left corner.
   */
  private void loadFadeSprite() {
    if (this.fadeSprite == null) {
      this.fadeSprite = CompositeSprite.loadFromResource("act_black", "/");
      this.fadeSprite.setPosition(this.areaX, this.areaY);
    }
  }

  private void updateFade()
  {
    if (this.fadeSprite.getFrameIndex() == 0) {
      this.fadeActive = false;
      this.fadeSprite = null;
    }
  }

  /**
   * Picks the cost frame for state 10. In every case the frame equals the vigor cost charged in
   * handlePointChoiceKey minus one: alt fitness costs 5 and shows frame 4, normal eating costs 1
   * and shows frame 0.
   */
  private void setActFrame() {
    if (this.menuIndex == 0) {
      if (!this.altMode)
        this.actNameSprite.setFrame(2);
      else
        this.actNameSprite.setFrame(4);
    }
    else if (this.menuIndex == 2) {
      if (!this.altMode)
        this.actNameSprite.setFrame(0);
      else
        this.actNameSprite.setFrame(2);
    }
    else if (this.menuIndex == 3) {
      if (!this.altMode)
        this.actNameSprite.setFrame(1);
      else
        this.actNameSprite.setFrame(3);
    }
    else if (this.menuIndex == 5)
      if (!this.altMode)
        this.actNameSprite.setFrame(1);
      else
        this.actNameSprite.setFrame(2);
  }

  /**
   * Stat popup beside the pet. It starts 20 px below the pet's top and rises 1 px per frame for 19
   * frames, then clears params to index 5. For stats 0..3 the amount is drawn as a single digit
   * frame, so only amounts 0..9 have a matching frame; stat 4 shows an arrow instead.
   */
  private void drawActionRow(byte[] params) {
    if (this.hintTimer < 19) {
      this.skillNameSprite.setFrame(params[0]);
      this.skillNameSprite.setPosition(petSprite.getX() - this.skillNameSprite.getWidth() - this.numberSprite.getWidth() - 3, petSprite.getY() - this.hintTimer + 20);
      this.skillNameSprite.paint(this.graphics);

      if (params[0] < 4) {
        this.skillButtons[0].setPosition(this.skillNameSprite.getX() + this.skillNameSprite.getWidth(), this.skillNameSprite.getY() + (this.skillNameSprite.getHeight() - this.skillButtons[0].getHeight()) / 2);

        this.skillButtons[0].paint(this.graphics);
        this.numberSprite.setFrame(params[1]);
        this.numberSprite.setPosition(this.skillButtons[0].getX() + this.skillButtons[0].getWidth(), this.skillButtons[0].getY() + (this.skillButtons[0].getHeight() - this.numberSprite.getHeight()) / 2);

        this.numberSprite.paint(this.graphics);
      }
      else if (params[0] == 4) {
        this.skillButtons[1].setPosition(this.skillNameSprite.getX() + this.skillNameSprite.getWidth(), this.skillNameSprite.getY() + (this.skillNameSprite.getHeight() - this.skillButtons[1].getHeight()) / 2);

        this.skillButtons[1].paint(this.graphics);
      }
      this.hintTimer = (byte)(this.hintTimer + 1);
    }
    else {
      params[0] = 5;
      params[1] = 0;
      this.hintTimer = 0;
    }
  }

  /**
   * Ends the day. Mood +10, vigor is refilled to getMaxVigor, and pet.day (the number drawn
   * beside the day sprite) goes up by 1. Past 14, runLoop ends and SceneManager moves to scene 9.
   * Stats and levels are copied back into MainCanvas before they are saved.
   */
  private void finishSleep()
  {
    this.pet.addStat(4, 10);
    this.pet.setVigor(this.pet.getMaxVigor());
    this.pet.day = (short)(this.pet.day + 1);
    if (this.pet.day > 14) {
      this.finished = true;
      SceneManager.scene = SceneManager.state_playMode2;
    }
    for (byte i = 0; i < 5; i = (byte)(i + 1)) {
      MainCanvas.skillExp[i] = this.pet.getStat(i);
      MainCanvas.skillLevels[i] = this.pet.getLevel(i);
    }

    MainCanvas.gameData.saveSkillExp(MainCanvas.skillExp);
    MainCanvas.gameData.saveSkillLevel(MainCanvas.skillLevels);
    MainCanvas.gameData.saveAssignQA(MainCanvas.questionOrder);
    MainCanvas.gameData.saveQuKnow(MainCanvas.questionKnown);
    MainCanvas.gameData.saveOther(MainCanvas.readIndex, MainCanvas.questionFile, this.pet.day);

    this.targetX = petSprite.getX();
    this.targetY = petSprite.getY();
    petSprite = null;
    this.fadeActive = true;
    this.sleepStep = 0;
    this.stateChanged = true;
    this.nextState = 1;
    // The fade starts fully dark and is played backwards by renderMainScene while fadeActive holds
    // the idle logic.
    this.fadeSprite.setFrameIndex(this.fadeSprite.getFrameCount() - 1);
  }

  /**
   * noItems becomes true once readIndex reaches questionKnown.length - 20. It blocks the reading
   * option and selects the read hint.
   */
  private void updateNoMoreFlag() {
    if (MainCanvas.questionKnown.length - 20 > MainCanvas.readIndex)
      noItems = false;
    else
      noItems = true;
  }

  /**
   * Draws the layers that every state shares: room, sky, ball, pet, both icons, day label, mood
   * face and status bar. Sky and ball are placed from the room position on each frame, so they
   * scroll with it.
   */
  private void renderRoom()
  {
    Sprite paintSprite = roomSprite;
    paintSprite.paint(this.graphics);

    skySprite.setPosition(roomSprite.getX(), roomSprite.getY() + 46);
    skySprite.paint(this.graphics);
    ballSprite.setPosition(roomSprite.getX() + 255, roomSprite.getY() + 152);
    ballSprite.paint(this.graphics);

    petSprite.paint(this.graphics);

    this.systemIcon.paint(this.graphics);
    this.backIcon.paint(this.graphics);
    this.daySprite.paint(this.graphics);

    // The face frame follows the same mood bands as updateMainScene. A negative mood leaves the
    // previous frame in place.
    if (this.pet.getStat(4) >= 71)
      this.kimothiSprite.setFrame(1);
    else if (this.pet.getStat(4) >= 30)
      this.kimothiSprite.setFrame(0);
    else if (this.pet.getStat(4) >= 0) {
      this.kimothiSprite.setFrame(2);
    }
    this.kimothiSprite.paint(this.graphics);

    renderStatusBar();
  }

  /**
   * Draws up to three digits right to left, moving the sprite one width left per extra digit and
   * leaving it there. Callers therefore set the position before each call. Example: 147 draws 7 at
   * x, 4 at x - w and 1 at x - 2w; 0 draws one digit.
   */
  public static void drawNumber(Sprite num, short x, Graphics g)
  {
    num.setFrame(x % 10);
    num.paint(g);
    if (x / 10 != 0) {
      num.setFrame(x % 100 / 10);
      num.setPosition(num.getX() - num.getWidth(), num.getY());
      num.paint(g);
    }
    if (x / 100 != 0) {
      num.setFrame(x / 100);
      num.setPosition(num.getX() - num.getWidth(), num.getY());
      num.paint(g);
    }
  }

  /**
   * Each icon stands for 4 points. Example: s = 6 and l = 3 give icon 0 full (frame 4), icon 1
   * frame 6 % 4 = 2, and icon 2 empty. When s falls exactly on a boundary, such as 4, icon 1 is
   * empty rather than partly filled.
   */
  public static void drawHearts(Sprite h, Graphics g, byte s, byte l)
  {
    for (byte i = 0; i < l; i = (byte)(i + 1)) {
      if (i * 4 + 4 <= s)
        h.setFrame(4);
      else if ((s < i * 4 + 4) && (s > i * 4))
        h.setFrame(s % 4);
      else {
        h.setFrame(0);
      }
      h.setPosition(MainCanvas.offsetX + 4 + (h.getWidth() + 1) * i, MainCanvas.offsetY + 4);
      h.paint(g);
    }
  }

  /**
   * One bob step per drawn frame, moving the icon up 3, down 5, up 3 and down 1. Over four frames
   * it returns to its start.
   */
  private void bobSprite(Sprite icon) {
    if (this.bobIndex < this.bobOffsets.length) {
      icon.move(0, this.bobOffsets[this.bobIndex]);
      this.bobIndex = (byte)(this.bobIndex + 1);
    }
  }

  /**
   * Draws a hint on each of 19 calls and returns false; the next call resets the counter and
   * returns true. The image is loaded once per display. In states 2 and 10 the read hint is used
   * when no items remain, the sleep hint when vigor is 0, and the vigor hint otherwise.
   * resetStateVars releases it so the next display can pick again.
   */
  private boolean updateHint()
  {
    if (this.hintTimer < 19) {
      if (this.hintSprite == null) {
        if ((this.sceneState == 2) || (this.sceneState == 10)) {
          if (this.noItems)
            this.hintSprite = SpriteLoader.createSprite("/hint_read.png");
          else {
            this.hintSprite = SpriteLoader.createSprite("/hint_vigor.png");
            if (this.pet.getVigor() == 0)
              this.hintSprite = SpriteLoader.createSprite("/hint_sleep.png");
          }
        }
        else if (this.sceneState == 7) {
          // The image is picked by pet.day, e.g. /hint_3.png when it is 3.
          this.hintSprite = SpriteLoader.createSprite("/hint_" + this.pet.day + ".png");
        }
      }
      if ((this.hintBg == null) && (this.hintSprite != null)) {
        this.hintBg = SpriteLoader.createSprite("/hint_bg.png");
        if ((this.sceneState == 2) || (this.sceneState == 10))
          this.hintBg.setPosition(this.areaX + 33, this.areaY + 38);
        else if (this.sceneState == 7) {
          this.hintBg.setPosition(this.areaX + (this.areaWidth - this.hintBg.getWidth()) / 2, this.areaY + (this.areaHeight - this.hintBg.getHeight()) / 2);
        }
      }

      if (this.hintSprite != null) {
        this.hintBg.paint(this.graphics);
        this.hintSprite.setPosition(this.hintBg.getX(), this.hintBg.getY());
        this.hintSprite.paint(this.graphics);
      }

      // In the sleep hint, the save icon's visibility flips on even ticks for the first 14 ticks,
      // then it stays shown on its second frame.
      if (this.sceneState == 7) {
        // blink the save icon, then show it as done
        if (this.hintTimer < 14) {
          this.saveSprite.setFrame(0);
          if (this.hintTimer % 2 == 0)
            if (this.saveSprite.isVisible())
              this.saveSprite.setVisible(false);
            else
              this.saveSprite.setVisible(true);
        }
        else {
          this.saveSprite.setVisible(true);
          this.saveSprite.setFrame(1);
        }
        this.saveSprite.paint(this.graphics);
      }
      this.hintTimer = (byte)(this.hintTimer + 1);
    }
    else {
      this.hintTimer = 0;
      return true;
    }
    return false;
  }

  /**
   * The day number is drawn to the left of the day sprite. Vigor is drawn as current and maximum
   * on either side of the line sprite. The hearts are counted by getHeartCount.
   */
  private void renderStatusBar()
  {
    this.dayNumSprite.setPosition(this.daySprite.getX() - this.dayNumSprite.getWidth(), this.daySprite.getY() + this.daySprite.getHeight() - this.dayNumSprite.getHeight());
    drawNumber(this.dayNumSprite, this.pet.day, this.graphics);

    this.vigorNum.setPosition(this.lineSprite.getX() - this.vigorNum.getWidth(), this.lineSprite.getY());
    drawNumber(this.vigorNum, this.pet.getVigor(), this.graphics);

    this.lineSprite.paint(this.graphics);
    this.vigorNum.setPosition(this.lineSprite.getX() + this.vigorNum.getWidth() + this.lineSprite.getWidth(), this.lineSprite.getY());
    drawNumber(this.vigorNum, this.pet.getMaxVigor(), this.graphics);

    drawHearts(this.vigorIcon, this.graphics, this.pet.getVigor(), this.pet.getHeartCount());
  }

  /**
   * Sleeps multiplier × 100 ms and returns 0 for the caller to store back, e.g. 10 gives 1000 ms.
   * An interruption only shortens the pause.
   */
  private byte pauseMs(byte multiplier)
  {
    int sleepTime = multiplier * 100;
    if (sleepTime != 0) {
      try {
        Thread.sleep(sleepTime);
      } catch (Exception e) {
      }
    }
    return 0;
  }
}
