/*
 * Runs one of two blocking mini-games chosen by mode. Mode 0 is a memory match of 24 shuffled
 * cards played in turns against a computer side. Mode 1 shows balls under four pots, swaps the
 * pots at rising speed, and asks the player to open the right ones. runGame loops readKeys,
 * updateMode and paintFrame, then sleeps frameDelay ms, until finished is set, and returns
 * resultCode. State also moves forward in the draw methods (flip frames, pot lids, subState and
 * round changes), so update and draw must both run every frame in that order. Only the chosen
 * mode's sprites and arrays are created.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class MemoryGame {

    MainCanvas app;
    Graphics graphics;
    byte frameDelay;            // 主循环每帧休眠毫秒数
    byte mode;                  // 0-card 1-pot
    boolean finished;           // 为true时退出主循环
    int originX;
    int originY;
    int width;
    int height;
    int keyStates;              // 当前按键状态
    Random random;

    // card
    int cursor;                 // 当前光标所在的卡牌索引
    /**
     * Working index while the cursor steps; handleCardKey moves it past face-up cards and only
     * then copies it into cursor.
     */
    int lastCursor;
    boolean[] faceUp;          // 卡片是否正面朝上
    byte[] cardValues;         // 卡片图集随机排序帧的值[0, 11]
    byte[] flipFrames;       // 卡片背面图集帧(背面0，正面4，翻转中(0, 4))
    byte keyConsumed;         // 按键吸收
    byte flippedCount;                // 翻开卡牌计数器(两张 -> 成对或不同)
    byte[] flippedIndices;    // 本回合翻开的两张牌的索引
    /**
     * Starts at 3 so the first updateCards call runs resetBoard before any play.
     */
    byte phase = 3;               // 0-选卡牌 1-成对 2-不相同 3-开局重置
    /**
     * Shared by resetBoard, the computer's pick delay, the player timeout and the delay before a
     * flipped pair resolves; each of them sets it back to 0 when done.
     */
    int waitTicks;                // 等待帧计数
    boolean computerTurn;      // true时轮到电脑翻牌
    byte computerScore;          // 电脑方成对数
    byte playerScore;          // 玩家方成对数
    long[] timestamps;          // 时间戳 [0]起始 [1]当前

    byte columns;                 // 卡牌列数
    byte rows;                    // 卡牌行数
    byte cardCount;               // 卡牌总数
    byte cardGap;                 // 卡牌间隔xy

    byte[] knownValues;       // 已知的牌值, -1未知, 100已配对
    boolean gameOver;           // 全部配完或任一方超过一半对数时为true

    byte pauseTenths;                 // 帧后额外休眠, 单位100ms
    byte pauseLevel;              // 球移动时每帧额外休眠, 单位10ms

    /**
     * Starts at 30. The card game overwrites it with 100 or 70 at the end. The pot game adds 10
     * for each fully solved round, so six rounds give at most 90.
     */
    byte resultCode = 30;       // 游戏结果返回值

    // card
    Sprite background;
    Sprite boardFrame;
    Sprite cardSprite;
    Sprite cursorSprite;
    Sprite faceSprites;
    Sprite timerSprite;
    Sprite countSprite;
    Sprite numberSprite;
    Sprite playerSprite;
    Sprite computerSprite;
    Sprite winnerSprite;

    // pot
    byte subState;          // 0-初始3秒 1-球移动 2-按键 3-完
    byte roundsLeft;            // 剩余局数
    boolean moveDone;       // 判断本次球移动是否结束
    boolean roundOver;          // 球移动次数用完
    byte movesLeft;        // 本局剩余球移动次数
    byte[] targetPots;      // 要找的罐子(size=1是1个罐子,size=2是2个罐子)
    byte matchedCount;          // 已找对的罐子数
    byte randomMove;            // 球移动随机数值
    byte selectedSlot;          // 光标所在罐子(1-4)
    boolean timeUp;             // 初始3秒时间判断
    int[][] slotPositions;  // 存放分布4个罐子的位置xy
    boolean[] slotLocked;   // 记录已选的槽
    boolean gameEnd;            // 游戏结束
    byte pickedSlot;     // 已点击的罐子(1-4), -1表示未点击
    byte lastPick;
    boolean[] slotVisible;      // 球移动时是否显示该位置的罐子
    byte blinkCount;        // 结果提示剩余闪烁次数

    Sprite[] pots;  // 4个罐子
    CompositeSprite[] swapAnimations;  // 球移动动画
    Sprite ballSprite;        // 球
    Sprite selectedPotSprite;         // 光标所在的罐子
    Sprite rightSprite;       // 正确放大镜
    Sprite wrongSprite;       // 错误放大镜

    int unusedCounter = 0;
    int tickCount = 0;
    /**
     * Counts frames of the player's turn timer and is never reset, so the countdown steps on every
     * 25th counted frame overall.
     */
    int stepTicks = 0;
    int countdownStep = 0;
    int idleTicks = 0;

    /**
     * Loads only the sprites of the requested mode, lays them out relative to the centred
     * background, and starts that mode's music; any other mode value leaves them unset. frameDelay
     * 28 is the per-frame sleep until setupRound changes it in the pot game.
     */
    public MemoryGame(MainCanvas application, Graphics graphics, byte mode) {
        // 核心对象和模式
        this.app = application;
        this.graphics = graphics;
        this.mode = mode;
        MainCanvas.isForeground = true;
        this.frameDelay = 28;
        // 画布尺寸
        this.originX = application.offsetX;
        this.originY = application.offsetY;
        this.width = application.canvasWidth;
        this.height = application.canvasHeight;

        // 初始化
        if (mode == 0) {
            // card 背景
            background = SpriteLoader.createSprite("/background.png");
            // Centres the background in the canvas; every other position is an offset from it,
            // e.g. a 200 px wide background on a 240 px canvas starts at x 20.
            background.setPosition((this.width - background.getWidth()) / 2,
                                   (this.height - background.getHeight()) / 2);
            boardFrame = SpriteLoader.createSprite("/game_big_plus.png");
            // Centres the board frame horizontally and puts its bottom 8 px above the background's
            // bottom edge.
            boardFrame.setPosition(background.getX() + (background.getWidth() - boardFrame.getWidth()) / 2,
                                   background.getY() + background.getHeight() - boardFrame.getHeight() - 8);
            // 卡牌背面
            cardSprite = SpriteLoader.createSpriteFrames("/pic.png", 4, 1);
            // 光标框
            cursorSprite = SpriteLoader.createSprite("/poker_frame.png");
            // 卡牌正面
            faceSprites = SpriteLoader.createSpriteFrames("/icon.png", 6, 2);
            // 秒钟
            timerSprite = SpriteLoader.createSprite("/time.png");
            timerSprite.setPosition(background.getX() + 136,
                                    background.getY() + 125);
            // 倒计时
            countSprite = SpriteLoader.createSpriteFrames("/count.png", 10, 1);
            // Centres the countdown digits under the clock icon, 1 px below it.
            countSprite.setPosition(timerSprite.getX() + (timerSprite.getWidth() - countSprite.getWidth()) / 2,
                                    timerSprite.getY() + timerSprite.getHeight() + 1);
            // 分数
            numberSprite = SpriteLoader.createSpriteFrames("/number.png", 10, 1);
            // 游戏中player1
            playerSprite = SpriteLoader.createSpriteFrames("/smile.png", 2, 1);
            // Both avatars sit 9 px above the background's bottom; drawCards picks frame 0 or 1
            // for each every frame by whose turn it is.
            playerSprite.setPosition(background.getX() + 15,
                                        background.getY() + background.getHeight()
                                        - playerSprite.getHeight() - 9);
            // 游戏中player2
            computerSprite = SpriteLoader.createSpriteFrames("/cat.png", 2, 1);
            computerSprite.setPosition(background.getX() + 136,
                                        background.getY() + background.getHeight()
                                        - computerSprite.getHeight() - 9);

            // 赢了
            winnerSprite = SpriteLoader.createSprite("/game_winner.png");

            // 本回合翻开的两张牌
            flippedIndices = new byte[2];
            // 时间戳
            timestamps = new long[2];
            // 随机
            random = new Random();
            // 初始化卡牌信息
            initCards();

            // Replaces whatever MainCanvas.musicPlayer was playing once the board is ready.
            playCardMusic();
        } else if (mode == 1) {
            // pot 背景
            background = SpriteLoader.createSprite("/background.png");
            background.setPosition((this.width - background.getWidth()) / 2,
                                   (this.height - background.getHeight()) / 2);

            ballSprite = SpriteLoader.createSprite("/ball.png");
            selectedPotSprite = SpriteLoader.createSprite("/pot2.png");

            // 球移动动画
            swapAnimations = new CompositeSprite[4];
            // Indexed by randomMove / 2, so moves 0-1 use game_pot_lr, 2-3 game_pot_ud, 4-5
            // game_pot_line1 and 6-7 game_pot_line2.
            swapAnimations[0] = CompositeSprite.loadFromResource("game_pot_lr", "/");
            swapAnimations[1] = CompositeSprite.loadFromResource("game_pot_ud", "/");
            swapAnimations[2] = CompositeSprite.loadFromResource("game_pot_line1", "/");
            swapAnimations[3] = CompositeSprite.loadFromResource("game_pot_line2", "/");

            // Slots 1 to 4 are top-left, top-right, bottom-left and bottom-right (x offsets 21 and
            // 120, y offsets 2 and 84), the 2 by 2 layout handlePotKey navigates.
            slotPositions = new int[][] {
                {
                    background.getX() + 21, background.getY() + 2
                }, {
                    background.getX() + 120, background.getY() + 2
                }, {
                    background.getX() + 21, background.getY() + 84
                }, {
                    background.getX() + 120, background.getY() + 84
                }
            };
            // 罐子
            pots = new Sprite[4];
            for (byte i = 0; i < 4; i++) {
                // Each slot gets its own sprite so lid frames can differ per pot; it starts on the
                // last frame and is drawn 8 px above the slot.
                pots[i] = SpriteLoader.createSpriteFrames("/pot3.png", 4, 1);
                pots[i].setFrame(pots[i].getFrameSequenceLength() - 1);
                pots[i].setPosition(slotPositions[i][0], slotPositions[i][1] - 8);
            }

            // 放大镜
            rightSprite = SpriteLoader.createSprite("/right.png");
            rightSprite.setPosition(background.getX() + (background.getWidth() - rightSprite.getWidth()) / 2,
                                    background.getY() + 80);
            // 放大镜
            wrongSprite = SpriteLoader.createSprite("/wrong.png");
            // The wrong sign shares the right sign's spot, and blinkFeedback shows only one of
            // them per round.
            wrongSprite.setPosition(rightSprite.getX(), rightSprite.getY());

            // 随机
            random = new Random();
            // 时间戳
            timestamps = new long[2];
            // 初始化罐子信息
            initPots();

            playPotMusic();
        }
    }

    /**
     * Builds 24 cards, two of each value 0 to 11, all face up with no remembered values, then
     * shuffles them by swapping each position with a random one of the 24. cardCount / 2 = 12 is
     * the pair count that later decides the end of the game.
     */
    private void initCards() {
        // A 5 by 5 grid holds the 24 cards, so the bottom row has only indices 20-23 and the last
        // cell stays empty; the wrap-around steps in handleCardKey depend on this layout.
        this.columns = 5;
        this.rows = 5;
        this.cardCount = 24; // 卡片总数24
        this.cardGap = 3; // 卡牌间距3

        faceUp = new boolean[cardCount];
        cardValues = new byte[cardCount];
        flipFrames = new byte[cardCount];
        // 已知的牌值, -1未知, 100已配对
        knownValues = new byte[cardCount];

        for (int i = 0; i < cardCount; i++) {
            // Cards start face up with flipFrames 4, so the whole layout is shown during the pause
            // resetBoard adds before turning them down.
            faceUp[i] = true; // 全部正面朝上
            // e.g. index 13 gets 13 % 12 = 1 and pairs with index 1 before the shuffle.
            cardValues[i] = (byte) (i % (cardCount / 2)); // 0-23下标 ->
                                                          // [0-11]重复2组
            flipFrames[i] = 4; // 卡牌正面
            // -1 表示未知
            knownValues[i] = -1;
        }

        // 洗牌
        for (int i = 0; i < cardCount; i++) {
            int j = Math.abs(this.random.nextInt()) % (cardCount); // 0-23
            byte temp = cardValues[i];
            cardValues[i] = cardValues[j];
            cardValues[j] = temp;
        }
    }

    /**
     * Prepares six rounds: all slots visible and unlocked, setupRound picks the first targets and
     * speed, no pot picked and the cursor on slot 1. blinkCount 9 is the number of feedback frames
     * blinkFeedback shows at the end of a round.
     */
    private void initPots() {
        slotVisible = new boolean[4];
        slotLocked = new boolean[4];
        setAllSlotsVisible();

        roundsLeft = 6;
        setupRound();

        // 用户选择的罐子
        pickedSlot = -1;
        lastPick = -1;

        selectedSlot = 1;
        blinkCount = 9;
    }

    /**
     * Stops the shared MainCanvas.musicPlayer and replaces it with a looping MIDI track at the
     * current volume; playPotMusic does the same with game_1.mid.
     */
    private void playCardMusic() {
        if (MainCanvas.musicPlayer != null) {
            MainCanvas.musicPlayer.stop();
        }
        MainCanvas.musicPlayer = null;
        MainCanvas.musicPlayer = new MidiPlayer("/game_0.mid", "audio/midi");
        MainCanvas.musicPlayer.setLooping(true);
        MainCanvas.musicPlayer.setVolume(MainCanvas.getVolume());
        MainCanvas.musicPlayer.play(1);
    }

    private void playPotMusic() {
        if (MainCanvas.musicPlayer != null) {
            MainCanvas.musicPlayer.stop();
        }
        MainCanvas.musicPlayer = null;
        MainCanvas.musicPlayer = new MidiPlayer("/game_1.mid", "audio/midi");
        MainCanvas.musicPlayer.setLooping(true);
        MainCanvas.musicPlayer.setVolume(MainCanvas.getVolume());
        MainCanvas.musicPlayer.play(1);
    }

    /**
     * Blocks the caller until finished is set: by the -7 key or the result in the card game, or by
     * gameEnd in the pot game. frameDelay 0, used in the last pot round, skips the sleep, and an
     * interrupted sleep is ignored.
     */
    public byte runGame() {
        while (!finished) {
            readKeys();
            updateMode();
            paintFrame();
            try {
                if (frameDelay != 0) Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            }
        }
        return resultCode;
    }

    // 读取按键
    private void readKeys() {
        switch (this.mode) {
        case 0: {
                // 卡牌键盘输入
                keyStates = this.app.getKeyStates();
                // 只在玩家选牌阶段响应
                if (phase == 0 && !computerTurn) {
                    // Each move starts from the visible cursor; handleCardKey then steps
                    // lastCursor.
                    lastCursor = cursor; // 从当前光标开始移动
                    handleCardKey(keyStates);
                }
                break;
            }
        case 1: {
                // 罐子键盘输入
                keyStates = this.app.getKeyStates();
                // 只在选择罐子阶段响应
                if (subState == 2) {
                    handlePotKey(keyStates);
                }
                break;
            }
        }
    }

    private void updateMode() {
        switch (this.mode) {
        case 0: {
                updateCards();
                break;
            }
        case 1: {
                updatePotPhase();
                break;
            }
        }
    }

    /**
     * The frame is flushed before any pause, so a requested pause holds the frame just drawn.
     * sleepPause sleeps and clears pauseTenths, then delayRound may add the per-round pot delay.
     */
    private void paintFrame() {
        switch (this.mode) {
        case 0: {
                drawCards();
                break;
            }
        case 1: {
                drawPots();
                break;
            }
        }
        app.flushGraphics();
        pauseTenths = sleepPause(pauseTenths);
        // 球移动阶段按难度额外延时
        delayRound(pauseLevel);
    }

    /**
     * Moves the cursor with wrap-around, skipping face-up cards by calling itself again with the
     * same key, or flips the card under the cursor. After a recursive skip the outer call copies
     * the same final lastCursor into cursor again.
     */
    private void handleCardKey(int key) {
        switch (key) {
        case Canvas.KEY_NUM4:
        case -3: // 左
            // Left from 0 wraps to 23, the last card.
            if (lastCursor - 1 >= 0) {
                lastCursor--;
            }
            else {
                lastCursor = cardCount - 1;
            }

            // A face-up card cannot be picked, so the step repeats from it; e.g. left from 5 with
            // card 4 face up lands on 3.
            if (faceUp[lastCursor]) {
                handleCardKey(key);
            }

            cursor = lastCursor;
            break;
        case Canvas.KEY_NUM6:
        case -4: // 右
            if (lastCursor + 1 < cardCount) {
                lastCursor++;
            }
            else {
                lastCursor = 0;
            }

            if (faceUp[lastCursor]) {
                handleCardKey(key);
            }

            cursor = lastCursor;
            break;
        case Canvas.KEY_NUM2:
        case -1: // 上
            // A negative index restarts at the last card before stepping.
            if (lastCursor < 0) {
                lastCursor = cardCount - 1;
            }
            else if (lastCursor - columns >= 0) {
                lastCursor -= columns;
            }
            else {
                // Up from the top row goes to the bottom of the column to the left by adding 19,
                // e.g. 2 -> 21 and 0 -> 19; the empty cell 24 makes 19 the bottom of the last
                // column.
                lastCursor += (rows - 1) * columns - 1;
            }

            if (faceUp[lastCursor]) {
                handleCardKey(key);
            }

            cursor = lastCursor;
            break;
        case Canvas.KEY_NUM8:
        case -2: // 下
            // An index past the last card restarts at 0.
            if (lastCursor > cardCount - 1) {
                lastCursor = 0;
            }
            else if (lastCursor + columns < cardCount) {
                lastCursor += columns;
            }
            else {
                // Down from the bottom of a column goes to the top of the next column by
                // subtracting 19, e.g. 21 -> 2, 23 -> 4 and 19 -> 0.
                lastCursor -= (rows - 1) * columns - 1;
            }

            if (faceUp[lastCursor]) {
                handleCardKey(key);
            }

            cursor = lastCursor;
            break;
        case Canvas.KEY_NUM5:
        case -5: // 翻牌
            // The pick goes into the next slot of flippedIndices (0 or 1), and flipFrames 1 starts
            // the back-to-face animation that drawCards steps up to 4. The loop below then moves
            // the cursor to the first face-down card, so it does not rest on the card just
            // flipped.
            flippedIndices[flippedCount] = (byte)cursor;
            faceUp[cursor] = true;
            flipFrames[cursor] = 1;
            flippedCount++;

            // 找到可用的下一张牌
            for (int i = 0; i < cardCount; i++) {
                if (!faceUp[i]) {
                    cursor = i;
                    break;
                }
            }
            break;
        case -7:
            // Ends runGame at once with the current resultCode.
            finished = true;
            break;
        }
        keyConsumed = 0;
    }

    /**
     * Moves selectedSlot around the 2 by 2 grid without wrapping: right only from 1 or 3, left
     * only from 2 or 4, down from the top row, up from the bottom row. A step that lands on a slot
     * already picked this round is undone. The select key records pickedSlot and locks it.
     */
    private void handlePotKey(int key) {
        switch (key) {
        case Canvas.KEY_NUM6:
        case -4: // 右
            if (selectedSlot == 3 || selectedSlot == 1) {
                selectedSlot++;
            }

            if (slotLocked[selectedSlot - 1]) {
                selectedSlot--;
            }
            break;
        case Canvas.KEY_NUM4:
        case -3: // 左
            if (selectedSlot == 4 || selectedSlot == 2) {
                selectedSlot--;
            }

            if (slotLocked[selectedSlot - 1]) {
                selectedSlot++;
            }
            break;
        case Canvas.KEY_NUM8:
        case -2: // 下
            if (selectedSlot < 3) {
                selectedSlot += 2;
            }

            if (slotLocked[selectedSlot - 1]) {
                selectedSlot -= 2;
            }
            break;
        case Canvas.KEY_NUM2:
        case -1: // 上
            if (selectedSlot > 2) {
                selectedSlot -= 2;
            }

            if (slotLocked[selectedSlot - 1]) {
                selectedSlot += 2;
            }
            break;
        case Canvas.KEY_NUM5:
        case -5: // 确定
            // pickedSlot other than -1 starts the lid animation in drawPots and the answer check
            // in updatePotPhase.
            pickedSlot = selectedSlot;
            slotLocked[pickedSlot - 1] = true;
            break;
        }
    }

    /**
     * Advances the card game one frame in this order: opening reset, computer pick, player
     * countdown, then the check of a flipped pair. Because the pair check runs last, a second card
     * flipped by either side is judged in the same frame.
     */
    private void updateCards() {
        // 重置卡牌
        if (phase == 3) {
            resetBoard();
        }

        tickCount++;

        // 电脑翻牌
        if (computerTurn && phase == 0) {
            // The computer picks a card only after waitTicks has counted 21 idle frames.
            if (waitTicks > 20) {
                // 随机选一张
                cursor = Math.abs(this.random.nextInt()) % cardCount;
                // 这一轮第一次选择: 优先选已知的成对牌
                if (flippedCount == 0) {
                    // First pick: any two positions remembering the same value (not -1 and not
                    // 100) form a known pair, and the last such i found becomes the cursor; if
                    // none is found the random cursor stays.
                    for (byte i = 0; i < knownValues.length; i++) {
                        for (byte j = (byte)(i + 1); j < knownValues.length; j++) {
                            if (knownValues[i] == knownValues[j] && knownValues[i] != -1
                            && knownValues[i] != 100) {
                                cursor = i;
                            }
                        }
                    }
                }
                else if (flippedCount == 1) {
                    // 第二次选择: 优先选与第一张相同的已知牌
                    for (byte i = 0; i < knownValues.length; i++) {
                        // Second pick: the last position remembering the first card's value, other
                        // than the first card itself, becomes the cursor.
                        if (knownValues[i] == cardValues[flippedIndices[0]] && i != flippedIndices[0]
                        && knownValues[i] != -1 && knownValues[i] != 100) {
                            cursor = i;
                        }
                    }
                }

                // A face-up choice is replaced by random cards until one with no remembered value
                // (-1) comes up; the outer loop then checks that it is face down.
                while (faceUp[cursor]) {
                    while (knownValues[cursor] != -1) {
                        cursor = Math.abs(this.random.nextInt()) % cardCount;
                    }
                    System.out.println(cursor + " -> " + knownValues[cursor] + " -> " + faceUp[cursor]);
                }

                // 存储选择
                flippedIndices[flippedCount] = (byte)cursor;

                // 已选择
                faceUp[cursor] = true;
                flipFrames[cursor] = 1;
                // Marking the pick 100 keeps both searches above from choosing it again this turn;
                // the pair check below rewrites it with 100 or the real value.
                knownValues[cursor] = 100;

                // 计数器记录
                flippedCount++;

                // 找到可用的下一张牌
                for (int i = 0; i < cardCount; i++) {
                    if (!faceUp[i]) {
                        cursor = i;
                        break;
                    }
                }
                waitTicks = 0;
            }
            else {
                waitTicks++;
            }
        }

        // Player turn timer: the countdown shows 9 - countdownStep and advances one step every 25
        // frames, only while in the foreground. At 9 the turn passes to the computer.
        if (flippedCount < 2 && phase == 0 && !computerTurn) {
            // The first frame of a turn only stamps the start; counting begins on the next frame.
            if (timestamps[0] == 0L) {
                timestamps[0] = System.currentTimeMillis();
            }
            else {
                timestamps[1] = System.currentTimeMillis();

                if (countdownStep < 9) {
                    stepTicks++;
                    if (stepTicks % 25 == 0 && countdownStep < 9 && MainCanvas.isForeground) {
                        countdownStep++;
                    }
                    // e.g. countdownStep 3 shows frame 6.
                    countSprite.setFrame(9 - countdownStep);
                }
                else {
                    // 超时: 翻回已翻开但没有配对的牌
                    faceUp[flippedIndices[0]] = false;
                    // Timeout hands the turn to the computer after the card in flippedIndices[0]
                    // is turned back. With no card flipped, that slot holds the cursor, stored
                    // each frame below, which is already face down.
                    computerTurn = !computerTurn;
                    waitTicks = 0;
                    phase = 0;
                    flippedCount = 0;
                    countdownStep = 0;
                }
            }

            // 存储选择
            flippedIndices[flippedCount] = (byte)cursor;
        }

        // Judged every frame while two cards are up, so knownValues is rewritten each frame until
        // the pair resolves.
        if (flippedCount == 2) {
            if (cardValues[flippedIndices[0]] == cardValues[flippedIndices[1]]) {
                phase = 1; // 成对
                // 记录为已配对
                knownValues[flippedIndices[0]] = 100;
                knownValues[flippedIndices[1]] = 100;
            }
            else {
                phase = 2; // 不相同
                // 记录已知牌值
                knownValues[flippedIndices[0]] = cardValues[flippedIndices[0]];
                knownValues[flippedIndices[1]] = cardValues[flippedIndices[1]];
            }

            // The pair resolves once waitTicks passes 10. A match keeps both cards up, scores for
            // the side that found it, and lets that side play again. A mismatch turns both down
            // and hands the turn over.
            if (waitTicks > 10) {
                // 成对
                if (phase == 1) {
                    faceUp[flippedIndices[0]] = true;
                    faceUp[flippedIndices[1]] = true;
                    if (computerTurn) {
                        computerScore++; // 加分
                    }
                    else {
                        playerScore++; // 加分
                    }
                }
                // 不相同
                else if (phase == 2) {
                    faceUp[flippedIndices[0]] = false;
                    faceUp[flippedIndices[1]] = false;
                    computerTurn = !computerTurn;
                }

                // Ends when all 12 pairs are taken or one side has more than 6, which the other
                // can no longer reach; e.g. player 7, computer 2.
                if ((computerScore + playerScore) == cardCount / 2 ||
                computerScore > cardCount / 4 || playerScore > cardCount / 4) {
                    gameOver = true;
                }

                // Clears the turn so the next pick starts with a fresh countdown and no flipped
                // cards.
                timestamps[0] = 0L;
                countSprite.setFrame(0);
                waitTicks = 0;
                phase = 0;
                flippedCount = 0;
                countdownStep = 0;
            }
            else {
                waitTicks++;
            }
        }
    }

    /**
     * Per-frame logic for pot subStates 0 to 2. The switches from 0 to 1 and 1 to 2, and all of
     * subState 3, happen in drawPots.
     */
    private void updatePotPhase() {
        switch (subState) {
        case 0: {
                // 初始等待3s
                if (timestamps[0] == 0L) {
                    timestamps[0] = System.currentTimeMillis();
                }
                else {
                    timestamps[1] = System.currentTimeMillis();

                    // timeUp turns true 3000 ms after the round's first frame, and drawPots then
                    // closes the lids.
                    if (timestamps[1] - timestamps[0] < 3000L) {
                        timeUp = false;
                    }
                    else {
                        timeUp = true;
                    }
                }
                break;
            }
        case 1: {
                // 每次球移动结束后随机下一次移动
                idleTicks++;

                // While isForeground is false no new move is rolled, so the round waits after the
                // current swap.
                if (MainCanvas.isForeground) {
                    // Each finished animation uses up one move and rolls the next from 0-7.
                    // drawPots leaves the moving state once movesLeft reaches 0.
                    if (movesLeft > 0 && moveDone) {
                        moveDone = false;
                        movesLeft--;
                        System.out.println("roundCount====" + movesLeft);
                        // The first swap of each round uses randomMove as the previous swap left
                        // it, 0 in the first round.
                        randomMove = (byte)(Math.abs(this.random.nextInt()) % (8));
                    }

                    if (movesLeft <= 0) {
                        roundOver = true;
                    }
                }
                break;
            }
        case 2: {
                // 选择罐子
                if (pickedSlot != -1) {
                    // 点击罐子开盖动画播完了
                    if (pots[pickedSlot - 1].getFrame() == pots[pickedSlot - 1].getFrameSequenceLength() - 1) {
                        // Runs only once the picked pot's lid has reached its last frame, where
                        // drawPots keeps it. One match counts and stops the loop; reaching the
                        // last target without a match ends the round and the game.
                        for (byte i = 0; i < targetPots.length; i++) {
                            // 选择的罐子正确
                            if (targetPots[i] == pickedSlot) {
                                matchedCount++;

                                // 选择个数到了，跳出选择
                                if (matchedCount == targetPots.length) {
                                    subState = 3;
                                    pauseTenths = 5;
                                    // A fully solved round adds 10 to resultCode.
                                    resultCode += 10;
                                }
                                else { // 还要继续选
                                    // With two targets the first correct pick clears pickedSlot so
                                    // another pot can be chosen; its locked slot stays out of
                                    // reach.
                                    pickedSlot = -1;
                                }

                                // 选择对的时候定位下一个可选择的罐子
                                for (byte j = 0; j < 4; j++) {
                                    // Moves the cursor to the first unlocked slot, e.g. after
                                    // picking 1 it goes to 2.
                                    if (!slotLocked[j]) {
                                        selectedSlot = (byte)(j + 1);
                                        break;
                                    }
                                }
                                break;
                                // 选择错了
                            }
                            else {
                                if (i == targetPots.length - 1) {
                                    subState = 3;
                                    gameEnd = true;
                                }
                            }
                        }
                    }
                    idleTicks = 0;
                }
                break;
            }
        }
    }

    /**
     * Draws one card-game frame and also drives state held in the drawing: flip animation steps,
     * the result and the end of the loop. Layers go pet room, board, avatars, timer, scores,
     * cards, cursor, winner, then the resume overlay on top.
     */
    private void drawCards() {
        // Sets the static music flags of other screens each frame. While MainCanvas.skipNextKey is
        // set it counts 15 frames, then restarts music through MainCanvas.playStateMusic and sets
        // isForeground, which the card countdown and the pot moves wait on.
        PetScene.miniGameMusicOn = true;
        BackHintScreen.musicOn = false;
        GameController.musicOn = false;
        StaffCredits.musicOn = false;
        OptionMenu2.musicOn = false;
        BookScreen.musicOn = false;

        if (MainCanvas.skipNextKey) {
            PetScene.musicOn = false;
            TeachScreen.musicOn = false;
            QuizScreen.musicOn = false;

            MainCanvas.frameCount++;
            if (MainCanvas.frameCount >= 15) {
                MainCanvas.playStateMusic();
                MainCanvas.skipNextKey = false;
                PetScene.musicOn = true;
                MainCanvas.frameCount = 0;
                MainCanvas.isForeground = true;
            }
        }

        PetScene.roomSprite.paint(graphics);
        PetScene.skySprite.setPosition(PetScene.roomSprite.getX(), PetScene.roomSprite.getY() + 46);
        PetScene.skySprite.paint(graphics);
        PetScene.ballSprite.setPosition(PetScene.roomSprite.getX() + 255, PetScene.roomSprite.getY() + 152);
        PetScene.ballSprite.paint(graphics);

        // 画卡牌背景图
        background.paint(graphics);

        boardFrame.paint(graphics);

        // People in game (card)
        if (computerTurn) {
            // The avatar of the side playing shows frame 0 and the other shows frame 1.
            playerSprite.setFrame(1);
            computerSprite.setFrame(0);
        }
        else {
            playerSprite.setFrame(0);
            computerSprite.setFrame(1);
        }
        playerSprite.paint(graphics);
        computerSprite.paint(graphics);

        timerSprite.paint(graphics);

        countSprite.paint(graphics);

        // 画分数牌对数
        drawScore();

        // 画牌面和翻转中的牌背
        for (int i = 0; i < cardCount; i++) {
            // Faces go in column i % 5 and row i / 5, with cells of the card size plus 3 px, from
            // 7 px inside the background, centred in the cell; e.g. card 7 is column 2, row 1.
            if (faceUp[i]) {
                faceSprites.setFrame(cardValues[i]);
                faceSprites.setPosition(background.getX() + 7
                +
                (i % columns) * (cardSprite.getWidth() + cardGap) +
                (cardSprite.getWidth() - faceSprites.getWidth()) / 2,
                background.getY() + 7
                +
                (i / columns) * (cardSprite.getHeight() + cardGap) +
                (cardSprite.getHeight() - faceSprites.getHeight()) / 2);
                faceSprites.paint(graphics);
            }

            // 翻转动画(牌背画在牌面之上)
            if (!faceUp[i]) {
                // Face-down cards step flipFrames down to 0 and face-up ones up to 4, one step per
                // frame.
                if (flipFrames[i] > 0) flipFrames[i]--;
                cardSprite.setFrame(flipFrames[i]);
            }
            else {
                if (flipFrames[i] != 4) {
                    cardSprite.setFrame(flipFrames[i]);
                    if (flipFrames[i] < 4) flipFrames[i]++;
                }
            }

            // 4 means fully shown, so no back is painted. A flipped card starts at 1 and is
            // painted with back frames 1 and 2 before reaching 4. A card turned down goes 3, 2, 1,
            // 0 and stays on back frame 0.
            if (flipFrames[i] != 4) {
                cardSprite.setPosition(background.getX() + 7
                + (i % columns) * (cardSprite.getWidth() + cardGap),
                                       background.getY() + 7
                                       + (i / columns)
                                       * (cardSprite.getHeight() + cardGap));
                cardSprite.paint(graphics);
            }
        }

        // 画卡牌边框提示
        if (flippedCount != 2 && !computerTurn) {
            // The frame sits 2 px up and left of the card so it surrounds it; it is hidden while a
            // pair is judged or the computer plays.
            cursorSprite.setPosition(background.getX() + 7
            + (cursor % columns) * (cardSprite.getWidth() + cardGap)
            - 2, background.getY() + 7
            + (cursor / columns) * (cardSprite.getHeight() + cardGap) - 2);
            cursorSprite.paint(graphics);
        }

        // 谁赢了提示
        if (gameOver) {
            // A player win returns 100. A computer win or a draw returns 70, and a draw hides the
            // winner sign.
            if (computerScore < playerScore) {
                resultCode = 100;
                winnerSprite.setPosition(playerSprite.getX() + (playerSprite.getWidth() - winnerSprite.getWidth()) / 2,
                                         playerSprite.getY() - winnerSprite.getHeight() + 10);
            }
            else if (playerScore < computerScore) {
                resultCode = 70;
                winnerSprite.setPosition(computerSprite.getX() + (computerSprite.getWidth() - winnerSprite.getWidth()) / 2,
                                         computerSprite.getY() - winnerSprite.getHeight() + 10);
            }
            else if (playerScore == computerScore) {
                resultCode = 70;
                winnerSprite.setVisible(false);
            }
            winnerSprite.paint(graphics);
            // The final frame stays on screen 5 s through sleepPause, then the loop ends.
            pauseTenths = 50;
            finished = true;
        }

        // When MainCanvas.pendingResume is set, a black 360 by 400 area with a continue prompt
        // covers the frame.
        if (MainCanvas.pendingResume) {
            graphics.setClip(0, 0, 360, 400);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 360, 400);
            graphics.setColor(255, 255, 255);
            graphics.drawString("按任意键继续", 55, 150, 0);
        }
    }

    /**
     * Draws the pot game and runs most of its sequence: show the balls and close the lids after 3
     * s (subState 0), play the swaps (1), let the player open pots (2), then blink the result and
     * start the next round or end (3).
     */
    private void drawPots() {
        PetScene.miniGameMusicOn = true;
        BackHintScreen.musicOn = false;
        GameController.musicOn = false;
        StaffCredits.musicOn = false;
        OptionMenu2.musicOn = false;
        BookScreen.musicOn = false;

        // Same music and foreground handling as drawCards.
        if (MainCanvas.skipNextKey) {
            PetScene.musicOn = false;
            TeachScreen.musicOn = false;
            QuizScreen.musicOn = false;

            MainCanvas.frameCount++;
            if (MainCanvas.frameCount >= 15) {
                MainCanvas.playStateMusic();
                MainCanvas.skipNextKey = false;
                PetScene.musicOn = true;
                MainCanvas.frameCount = 0;
                MainCanvas.isForeground = true;
            }
        }

        // 宠物场景背景
        PetScene.roomSprite.paint(graphics);
        PetScene.skySprite.setPosition(PetScene.roomSprite.getX(), PetScene.roomSprite.getY() + 46);
        PetScene.skySprite.paint(graphics);
        PetScene.ballSprite.setPosition(PetScene.roomSprite.getX() + 255, PetScene.roomSprite.getY() + 152);
        PetScene.ballSprite.paint(graphics);

        background.paint(graphics);

        // 初始展示球的位置
        if (subState == 0) {
            // 画球
            drawBalls();

            // Pots are painted over the balls drawn just before.
            for (byte i = 0; i < 4; i++) {
                pots[i].paint(graphics);

                // 3秒后盖上罐子
                if (timeUp) {
                    // After 3 s, all lids close one frame per frame. When a pot reaches frame 0,
                    // the moves start after a 1 s pause (pauseTenths 10).
                    if (pots[i].getFrame() - 1 == -1) {
                        moveDone = false;
                        subState = 1;
                        pauseTenths = 10;
                    }
                    else {
                        pots[i].setFrame(pots[i].getFrame() - 1);
                    }
                }
                else {
                    // Before timeUp each pot is held on its last frame, which also reopens the
                    // pots at the start of every later round.
                    pots[i].setFrame(pots[i].getFrameSequenceLength() - 1);
                }
            }
            // 球循环移动
        }
        else if (subState == 1) {
            // Each completed swap moves the targets through shuffleTarget and restores all slots.
            // While moveDone is true nothing is drawn here until updatePotPhase rolls the next
            // move.
            if (movesLeft > 0) {
                // 动画播完
                if (!moveDone && playSwapAnimation(swapAnimations[randomMove / 2], randomMove)) {
                    shuffleTarget((byte)0);
                    // 两个目标球时
                    if (targetPots.length != 1) {
                        shuffleTarget((byte)1);
                    }
                    setAllSlotsVisible();

                    moveDone = true;
                }
            }
            else {
                // Restores the 28 ms frame sleep for choosing, since later rounds lower frameDelay
                // to speed up the swaps.
                frameDelay = 28;
                subState = 2;
            }
            // 等待选择罐子
        }
        else if (subState == 2) {
            // 画球
            drawBalls();

            // Only the picked pot animates, looping its lid from frame 0 back to the last frame.
            // The cursor slot is drawn with selectedPotSprite at the slot's own position, without
            // the 8 px lift of the pot sprites.
            if (matchedCount != targetPots.length) {
                for (byte i = 0; i < 4; i++) {
                    // 点中罐子动画
                    if (pickedSlot == i + 1) {
                        pots[i].paint(graphics);
                        pots[i].nextFrame();
                        // 循环播放开盖动画
                        if (pots[i].getFrame() == 0) {
                            pots[i].setFrame(pots[i].getFrameSequenceLength() - 1);
                        }
                    }
                    else {
                        // 光标所在的罐子
                        if (selectedSlot == i + 1) {
                            selectedPotSprite.setPosition(slotPositions[i][0], slotPositions[i][1]);
                            selectedPotSprite.paint(graphics);
                        }
                        else {
                            pots[i].paint(graphics);
                        }
                    }
                }
            }
            else {
                subState = 3;
            }
        }
        else if (subState == 3) {
            // After the blinks the round ends and roundsLeft counts down. If rounds remain, the
            // timer, matches, pick and locks are reset and setupRound prepares the next targets
            // and speed.
            if (blinkFeedback()) {
                roundsLeft--;
                // 游戏结束
                if (roundsLeft == 0) {
                    gameEnd = true;
                }
                else {
                    timestamps[0] = 0L;
                    timeUp = false;
                    matchedCount = 0;
                    roundOver = false;

                    pickedSlot = -1;

                    // 重置锁定
                    for (byte i = 0; i < 4; i++) {
                        slotLocked[i] = false;
                    }

                    setupRound();
                    subState = 0;
                }

                // gameEnd comes from the last round or from a wrong pick, and it ends runGame.
                if (gameEnd) {
                    finished = true;
                    System.out.println("END");
                }
            }
        }

        if (MainCanvas.pendingResume) {
            graphics.setClip(0, 0, 360, 400);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 360, 400);
            graphics.setColor(255, 255, 255);
            graphics.drawString("按任意键继续", 55, 150, 0);
        }
    }

    // 开局: 先停顿一帧，再把所有牌翻到背面
    private void resetBoard() {
        // waitTicks++ > 0 tests the old value. On the first call 0 fails, waitTicks becomes 1 and
        // pauseTenths 50 holds the face-up board for 5 s. The next call turns every card down and
        // starts phase 0.
        if (waitTicks++ > 0) {
            for (int i = 0; i < cardCount; i++) {
                faceUp[i] = false;
                flipFrames[i] = 0; // 卡牌背面
            }
            waitTicks = 0;
            phase = 0;
        }
        else {
            pauseTenths = 50;
        }
    }

    // 画分数牌
    private void drawScore() {
        // 画双方的分数
        if (playerScore * 2 >= 10) {
            // Each side shows twice its pair count, at x 69 for the player and 37 px further right
            // for the computer, 13 px above the background bottom. Two digits split into tens and
            // units 6 px to either side; e.g. 6 pairs -> 12 -> frames 1 and 2.
            numberSprite.setFrame((playerScore * 2) / 10);
            numberSprite.setPosition(background.getX() + 69
            - 6, background.getY()
            + background.getHeight() - numberSprite.getHeight()
            - 13);
            numberSprite.paint(graphics);
            numberSprite.setFrame((playerScore * 2) % 10);
            numberSprite.setPosition(background.getX() + 69
            + 6, background.getY()
            + background.getHeight() - numberSprite.getHeight()
            - 13);
            numberSprite.paint(graphics);
        }
        else {
            numberSprite.setFrame(playerScore * 2);
            numberSprite.setPosition(background.getX() + 69,
                                     background.getY()
                                     + background.getHeight()
                                     - numberSprite.getHeight() - 13);
            numberSprite.paint(graphics);
        }

        if (computerScore * 2 >= 10) {
            numberSprite.setFrame((computerScore * 2) / 10);
            numberSprite.setPosition(background.getX() + 69 + 37
            - 6, background.getY()
            + background.getHeight() - numberSprite.getHeight()
            - 13);
            numberSprite.paint(graphics);
            numberSprite.setFrame((computerScore * 2) % 10);
            numberSprite.setPosition(background.getX() + 69 + 37
            + 6, background.getY()
            + background.getHeight() - numberSprite.getHeight()
            - 13);
            numberSprite.paint(graphics);
        }
        else {
            numberSprite.setFrame(computerScore * 2);
            numberSprite.setPosition(background.getX() + 69 + 37,
                                     background.getY()
                                     + background.getHeight()
                                     - numberSprite.getHeight()
                                     - 13);
            numberSprite.paint(graphics);
        }
    }

    // 8种移动: 0交换1、2号罐; 1交换3、4号罐; 2交换1、3号罐; 3交换2、4号罐;
    // 4/5交换2、3号罐; 6/7交换1、4号罐
    private boolean playSwapAnimation(CompositeSprite animation, byte randomMove) {
        // Places the animation at slot 1 for moves 0 and 2, slot 2 for move 3, slot 3 for move 1,
        // and at the background corner for the diagonal moves 4 to 7. Pots outside the swap are
        // drawn first, then the animation frame. Returns true on the frame where the animation
        // wraps back to index 0.
        if (randomMove == 0 || randomMove == 2) {
            animation.setPosition(this.slotPositions[0][0], this.slotPositions[0][1]);
        }
        else if (randomMove == 3) {
            animation.setPosition(this.slotPositions[1][0], this.slotPositions[1][1]);
        }
        else if (randomMove == 1) {
            animation.setPosition(this.slotPositions[2][0], this.slotPositions[2][1]);
        }
        else {
            animation.setPosition(background.getX(), background.getY());
        }

        drawUnswappedPots(randomMove);

        animation.paint(graphics);
        animation.nextFrame();

        // 回到第0帧即播完一次动画
        if (animation.getFrameIndex() == 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Moves the target pot number through the same swap whose pots drawUnswappedPots hides. For
     * example, target 3 with move 4 becomes 2, and a pot outside the swap keeps its number.
     */
    private void shuffleTarget(byte index) {
        // 目标球在1号罐
        if (targetPots[index] == 1) {
            // Moves 4 and 5, and 6 and 7, share a result, just as they share an animation.
            if (randomMove == 0) {
                targetPots[index] = 2;
            }
            else if (randomMove == 2) {
                targetPots[index] = 3;
            }
            else if (randomMove == 6 || randomMove == 7) {
                targetPots[index] = 4;
            }
        }
        else if (targetPots[index] == 2) {
            if (randomMove == 0) {
                targetPots[index] = 1;
            }
            else if (randomMove == 3) {
                targetPots[index] = 4;
            }
            else if (randomMove == 4 || randomMove == 5) {
                targetPots[index] = 3;
            }
        }
        else if (targetPots[index] == 3) {
            if (randomMove == 1) {
                targetPots[index] = 4;
            }
            else if (randomMove == 2) {
                targetPots[index] = 1;
            }
            else if (randomMove == 4 || randomMove == 5) {
                targetPots[index] = 2;
            }
        }
        else if (targetPots[index] == 4) {
            if (randomMove == 1) {
                targetPots[index] = 3;
            }
            else if (randomMove == 3) {
                targetPots[index] = 2;
            }
            else if (randomMove == 6 || randomMove == 7) {
                targetPots[index] = 1;
            }
        }
    }

    /**
     * Draws one ball per target, centred on the slot using selectedPotSprite's size and 5 px above
     * that size's bottom, so the balls follow targetPots as shuffleTarget changes it.
     */
    private void drawBalls() {
        // 在目标罐子的位置画球
        for (byte i = 0; i < targetPots.length; i++) {
            ballSprite.setPosition(this.slotPositions[targetPots[i] - 1][0] + (selectedPotSprite.getWidth() - ballSprite.getWidth()) / 2,
                                   this.slotPositions[targetPots[i] - 1][1] + selectedPotSprite.getHeight() - ballSprite.getHeight() - 5);
            ballSprite.paint(graphics);
        }
    }

    /**
     * Hides the two slots in the move, then draws every other pot on frame 0 at its slot; e.g.
     * move 2 draws only pots 2 and 4. The hidden flags stay false until setAllSlotsVisible runs
     * after the animation ends.
     */
    private void drawUnswappedPots(byte currentMotionId) {
        if (currentMotionId == 0) {
            slotVisible[0] = false;
            slotVisible[1] = false;
        }
        else if (currentMotionId == 1) {
            slotVisible[2] = false;
            slotVisible[3] = false;
        }
        else if (currentMotionId == 2) {
            slotVisible[0] = false;
            slotVisible[2] = false;
        }
        else if (currentMotionId == 3) {
            slotVisible[1] = false;
            slotVisible[3] = false;
        }
        else if (currentMotionId == 4 || currentMotionId == 5) {
            slotVisible[1] = false;
            slotVisible[2] = false;
        }
        else if (currentMotionId == 6 || currentMotionId == 7) {
            slotVisible[0] = false;
            slotVisible[3] = false;
        }

        for (byte i = 0; i < 4; i++) {
            if (slotVisible[i]) {
                pots[i].setFrame(0);
                pots[i].setPosition(this.slotPositions[i][0], this.slotPositions[i][1] - 8);
                pots[i].paint(graphics);
            }
        }
    }

    private void setAllSlotsVisible() {
        for (byte i = 0; i < 4; i++) {
            slotVisible[i] = true;
        }
    }

    // 闪烁显示对错提示，闪完返回true
    private boolean blinkFeedback() {
        // Called once per frame in subState 3 with a 200 ms pause each time; it paints the balls
        // and all pots so the answers stay visible during the blinks.
        pauseTenths = 2;
        drawBalls();

        for (byte i = 0; i < 4; i++) {
            pots[i].paint(graphics);
        }

        // Toggles the right or wrong sign for 9 frames, 200 ms each (pauseTenths 2). A wrong answer
        // also sets gameEnd.
        if (blinkCount > 0) {
            // matchedCount short of the target count means the last pick was wrong.
            if (matchedCount != targetPots.length) { // 错
                wrongSprite.setVisible(!wrongSprite.isVisible());
                wrongSprite.paint(graphics);
                gameEnd = true;
            }
            else { // 对
                rightSprite.setVisible(!rightSprite.isVisible());
                rightSprite.paint(graphics);
            }
            blinkCount = (byte)(blinkCount - 1);
            return false;
        }
        else {
            blinkCount = 9;
            return true;
        }
    }

    /**
     * Sets the round's difficulty from roundsLeft: more swaps, a shorter frame sleep and a shorter
     * per-move pause as rounds pass. Round 6 has 10 moves, 28 ms and 80 ms; round 1 has 40 moves,
     * no frame sleep and 30 ms. The first three rounds hide one ball, the last three hide two.
     */
    private void setupRound() {
        // 游戏效果难度给予适当的增长
        if (roundsLeft == 6) {
            movesLeft = 10;
            frameDelay = 28;
            pauseLevel = 8;
        }
        else if (roundsLeft == 5) {
            movesLeft = 10;
            frameDelay = 10;
            pauseLevel = 7;
        }
        else if (roundsLeft == 4) {
            movesLeft = 20;
            frameDelay = 5;
            pauseLevel = 6;
        }
        else if (roundsLeft == 3) {
            movesLeft = 20;
            frameDelay = 3;
            pauseLevel = 5;
        }
        else if (roundsLeft == 2) {
            movesLeft = 30;
            frameDelay = 1;
            pauseLevel = 4;
        }
        else if (roundsLeft == 1) {
            movesLeft = 40;
            frameDelay = 0;
            pauseLevel = 3;
        }

        // 先得到一个随机目标球
        if (roundsLeft <= 3) {
            // The second target is pot 2 when the first is 1 and pot 1 otherwise, so the two
            // differ; e.g. a first target of 3 gives {3, 1}.
            targetPots = null;
            targetPots = new byte[2];
            targetPots[0] = (byte)((Math.abs(this.random.nextInt()) % 4) + 1);
            if (targetPots[0] == 1) {
                targetPots[1] = 2;
            }
            else {
                targetPots[1] = 1;
            }
        }
        else {
            targetPots = null;
            targetPots = new byte[1];
            targetPots[0] = (byte)((Math.abs(this.random.nextInt()) % 4) + 1);
        }
    }

    /**
     * The extra sleep applies only while the balls move, once a move has ended: pauseLevel * 10 ms,
     * for example 8 -> 80 ms.
     */
    private void delayRound(byte pauseLevel) {
        // drawPots sets moveDone in the same frame just before this runs, and updatePotPhase
        // clears it on the next frame, so the pause falls once per finished swap.
        if (pauseLevel != 0 && subState == 1 && moveDone) {
            try {
                Thread.sleep(pauseLevel * 10);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sleeps pauseTenths * 100 ms and returns 0, so a pause set by the callers applies to one frame
     * only. For example, 50 means 5 s.
     */
    private byte sleepPause(byte pauseTenths) {
        // Callers pass the field and store the returned 0 back into it, as paintFrame does.
        if (pauseTenths != 0) {
            try {
                Thread.sleep(pauseTenths * 100);
            } catch (Exception e) {
            }
        }
        return 0;
    }
}
