/*
 * Shows the certification result as a fixed sequence: a score counting up to a target, a spinning
 * rank reel, a mark, a rank phrase, an ending animation, then three hint screens, after which
 * SceneManager.scene is set to state_continueDays. The constructor turns a level from 0 to 15 into
 * a target score and a rank from 0 to 4. Each update runs exactly one stage, the first whose flag
 * is set among countingUp, rankRevealing, markPending, wordsPending, wordsShown and hintPhase;
 * every stage before the hints clears its own flag and sets the next. Stages ask for extra pauses
 * through sleepTicks, which run spends after the frame is flushed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class RankResult {

    Sprite digits;
    Sprite rankSprite;
    Sprite markSprite;
    Sprite wordsSprite;
    Sprite hintSprite;
    Sprite hintBg;
    MainCanvas canvas;
    Graphics graphics;
    boolean countingUp;
    boolean rankRevealing;
    boolean markPending;
    boolean wordsPending;
    boolean wordsShown;
    boolean hintPhase;
    /**
     * Holds the level until initSprites replaces it with the score to count up to.
     */
    int targetScore;
    /**
     * Score shown now; it rises by scoreSpeed each frame until it reaches targetScore.
     */
    int score;
    boolean finished;

    byte mode;
    /**
     * Ranges from 0 to 4 and picks the reel's stop frame, the phrase frame and the ending
     * animation.
     */
    byte rank;
    /**
     * Wraps of the rank reel still left before it may stop.
     */
    byte spinsLeft;
    int keyState;

    int frameDelay = 30;

    byte tick;
    byte state;
    byte endTick;
    /**
     * Grows by 10 on each counting frame, so the count speeds up as it goes.
     */
    int scoreSpeed;
    /**
     * Extra pause for the current frame in units of 100 ms, set by a stage and spent by delay.
     */
    byte sleepTicks;
    /**
     * Which hint is showing: 0 is hint_16, 1 is hint_17 and 2 is hint_18.
     */
    byte hintIndex;

    public RankResult(MainCanvas canvas, Graphics graphics, byte level) {
        this.canvas = canvas;
        this.graphics = graphics;
        mode = 0;
        state = 0;
        this.targetScore = level;
        initSprites();
    }

    private void initSprites() {
        // The background goes into the shared PetScene.roomSprite, and the result sprites are all
        // placed relative to it.
        PetScene.roomSprite = SpriteLoader.createSprite("/certified_bg2.png");
        PetScene.roomSprite.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
        digits = SpriteLoader.createSpriteFrames("/certified_point.png", 10, 1);
        rankSprite = SpriteLoader.createSpriteFrames("/certified_rank.png", 6, 1);
        rankSprite.setPosition(PetScene.roomSprite.getX() + 159, PetScene.roomSprite.getY() + 198);
        rankSprite.setVisible(false);
        markSprite = SpriteLoader.createSprite("/certified_mark.png");
        markSprite.setPosition(PetScene.roomSprite.getX() + 172, PetScene.roomSprite.getY() + 160);
        markSprite.setVisible(false);
        wordsSprite = SpriteLoader.createSpriteFrames("/certified_words.png", 1, 5);
        wordsSprite.setPosition(PetScene.roomSprite.getX() + 78, PetScene.roomSprite.getY() + 125);
        wordsSprite.setVisible(false);
        hintSprite = SpriteLoader.createSprite("/hint_16.png");
        hintSprite.setPosition(((MainCanvas.canvasWidth - hintSprite.getWidth()) / 2), (MainCanvas.canvasHeight - hintSprite.getHeight()) / 2);
        hintBg = SpriteLoader.createSprite("/hint_bg.png");
        hintBg.setPosition(((MainCanvas.canvasWidth - hintBg.getWidth()) / 2), (MainCanvas.canvasHeight - hintBg.getHeight()) / 2);
        countingUp = true;
        spinsLeft = 3;

        // Higher levels give a higher target and an equal or higher rank; a level outside 0 to 15
        // leaves targetScore equal to the level and rank at 0.
        if (targetScore == 0) {
            targetScore = 0;
            rank = 0;
        } else if (targetScore == 1) {
            targetScore = 2000;
            rank = 0;
        } else if (targetScore == 2) {
            targetScore = 4000;
            rank = 0;
        } else if (targetScore == 3) {
            targetScore = 6000;
            rank = 0;
        } else if (targetScore == 4) {
            targetScore = 8000;
            rank = 1;
        } else if (targetScore == 5) {
            targetScore = 10000;
            rank = 1;
        } else if (targetScore == 6) {
            targetScore = 14000;
            rank = 1;
        } else if (targetScore == 7) {
            targetScore = 18000;
            rank = 1;
        } else if (targetScore == 8) {
            targetScore = 22000;
            rank = 2;
        } else if (targetScore == 9) {
            targetScore = 26000;
            rank = 2;
        } else if (targetScore == 10) {
            targetScore = 30000;
            rank = 2;
        } else if (targetScore == 11) {
            targetScore = 40000;
            rank = 2;
        } else if (targetScore == 12) {
            targetScore = 50000;
            rank = 3;
        } else if (targetScore == 13) {
            targetScore = 60000;
            rank = 3;
        } else if (targetScore == 14) {
            targetScore = 77700;
            rank = 3;
        } else if (targetScore == 15) {
            targetScore = 99999;
            rank = 4;
        }
    }

    public void run() {
        while (!finished) {
            pollInput();
            update();
            canvas.flushGraphics();
            // delay runs after flushGraphics, so the finished frame stays on screen during the
            // extra pause, and it resets sleepTicks to 0.
            sleepTicks = delay(sleepTicks);
            try {

                Thread.sleep(frameDelay);
            } catch (InterruptedException ex) {
            }
        }
    }

    private byte delay(byte ticks) {
        // For example, 1 tick adds 100 ms and 10 ticks add one second to this frame.
        int millis = ticks * 100;
        if (millis != 0) {
            try {
                Thread.sleep(millis);
            } catch (Exception e) {
            }

        }
        return 0;
    }

    private void pollInput() {
        // Key states are read and then ignored; no key changes anything on this screen.
        keyState = canvas.getKeyStates();
        switch (keyState) {
            default:
                return;
        }
    }

    private void update() {
        // Every frame repaints the whole result card, so the hidden sprites appear only once
        // setVisible is called on them.
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, canvas.getWidth() + 20, canvas.getHeight() + 20);
        PetScene.roomSprite.paint(graphics);
        drawScore();
        rankSprite.paint(graphics);
        markSprite.paint(graphics);
        wordsSprite.paint(graphics);
        if (countingUp) {
            tick++;
            // tick is reset each time it passes 0, so the count steps every frame and the score
            // after n frames is 5n(n+1); a target of 2000 gives 2100 after 20 frames, clamped to
            // 2000, while a target of 0 is reached on the first frame.
            if (tick > 0) {
                scoreSpeed += 10;
                score += scoreSpeed;
                if (score >= targetScore) {
                    score = targetScore;
                    countingUp = false;
                    rankRevealing = true;
                }
                tick = 0;
            }
        } else if (rankRevealing) {
            rankSprite.setVisible(true);
            tick++;
            // The wait grows as spinsLeft falls (0, 2, 4, then 6 ticks), so the spin slows. Each
            // wrap skips frame 0 and uses up a step. After three wraps it stops on frame 5 - rank,
            // which is frame 1 for rank 4 and frame 5 for rank 0.
            if (tick > (3 - spinsLeft) * 2) {
                rankSprite.nextFrame();
                if (spinsLeft > 0) {
                    if (rankSprite.getFrame() == 0) {
                        rankSprite.setFrame(1);
                        spinsLeft--;
                    }
                } else if (rankSprite.getFrame() == (4 - rank) + 1) {
                    rankRevealing = false;
                    markPending = true;
                }
                tick = 0;
            }
        } else if (markPending) {
            tick++;
            // The mark appears on the sixth frame of this stage, and each of the five frames
            // before it gets an extra 100 ms.
            if (tick > 5) {
                markSprite.setVisible(true);
                wordsPending = true;
                markPending = false;
                tick = 0;
            } else {
                sleepTicks = 1;
            }
        } else if (wordsPending) {
            tick++;
            if (tick > 5) {
                // The phrase frame is 4 - rank, so rank 4 shows frame 0 and rank 0 shows frame 4.
                wordsSprite.setFrame(4 - rank);
                wordsSprite.setVisible(true);
                wordsShown = true;
                wordsPending = false;
                tick = 0;
            } else {
                sleepTicks = 1;
            }
        } else if (wordsShown) {
            tick++;
            // After a 10-frame wait the ending takes over; tick is pinned at 10 so this branch
            // calls playEnding on every frame until playEnding clears wordsShown.
            if (tick > 9) {
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, canvas.getWidth() + 20, canvas.getHeight() + 20);
                playEnding();
                tick = 10;

            } else {
                sleepTicks = 1;
            }
        } else if (hintPhase) {
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, canvas.getWidth() + 20, canvas.getHeight() + 20);
            hintBg.paint(graphics);
            hintSprite.paint(graphics);
            tick++;
            // Each hint stays for 41 frames of 130 ms or more. The third expiry ends the screen
            // with scene 8, state_continueDays.
            if (tick > 40) {
                // A new hint sprite is loaded and centred in place of the old one.
                if (hintIndex == 0) {
                    hintSprite = null;
                    hintSprite = SpriteLoader.createSprite("/hint_17.png");
                    hintSprite.setPosition(((MainCanvas.canvasWidth - hintSprite.getWidth()) / 2), (MainCanvas.canvasHeight - hintSprite.getHeight()) / 2);
                } else if (hintIndex == 1) {
                    hintSprite = null;
                    hintSprite = SpriteLoader.createSprite("/hint_18.png");
                    hintSprite.setPosition(((MainCanvas.canvasWidth - hintSprite.getWidth()) / 2), (MainCanvas.canvasHeight - hintSprite.getHeight()) / 2);
                } else {
                    finished = true;
                    SceneManager.scene = SceneManager.state_continueDays;
                }
                hintIndex++;
                tick = 0;
            } else {
                sleepTicks = 1;
            }
        }
    }

    private void drawScore() {
        // Digits are drawn right to left from the units place, each one digit width plus 1 pixel
        // left of the previous one, and only as many as the score has, so there are no leading
        // zeros; 2000 draws 0, 0, 0 and then 2. Five places cover scores up to 99999.
        digits.setFrame(score % 10);
        digits.setPosition(PetScene.roomSprite.getX() + 111, PetScene.roomSprite.getY() + 206);
        digits.paint(graphics);
        if (score / 10 > 0) {
            digits.setFrame((score % 100) / 10);
            digits.setPosition(digits.getX() - (1 + digits.getWidth()), digits.getY());
            digits.paint(graphics);
        }
        if (score / 100 > 0) {
            digits.setFrame((score % 1000) / 100);
            digits.setPosition(digits.getX() - (1 + digits.getWidth()), digits.getY());
            digits.paint(graphics);
        }
        if (score / 1000 > 0) {
            digits.setFrame((score % 10000) / 1000);
            digits.setPosition(digits.getX() - (1 + digits.getWidth()), digits.getY());
            digits.paint(graphics);
        }
        if (score / 10000 > 0) {
            digits.setFrame((score % 100000) / 10000);
            digits.setPosition(digits.getX() - (1 + digits.getWidth()), digits.getY());
            digits.paint(graphics);
        }
    }

    private void playEnding() {
        // Loading and saving run only while PetScene.petSprite is null, which the first call
        // changes, so they happen once per ending.
        if (PetScene.petSprite == null) {
            if (rank == 0) {
                PetScene.petSprite = CompositeSprite.loadFromResource("end_d", "/");
            } else if (rank == 1) {
                PetScene.petSprite = CompositeSprite.loadFromResource("end_c", "/");
            } else if (rank == 2) {
                PetScene.petSprite = CompositeSprite.loadFromResource("end_b", "/");
            } else if (rank == 3) {
                PetScene.petSprite = CompositeSprite.loadFromResource("end_a", "/");
            } else if (rank == 4) {
                PetScene.petSprite = CompositeSprite.loadFromResource("end_s", "/");
            }
            // The ending is centred by its rotated size.
            PetScene.petSprite.setPosition((MainCanvas.canvasWidth - PetScene.petSprite.getRotatedWidth()) / 2, (MainCanvas.canvasHeight - PetScene.petSprite.getRotatedHeight()) / 2);
            // Progress is saved to gameData before the ending plays, with 1 as the third value
            // passed to saveOther, and then the music player is closed and cleared.
            MainCanvas.gameData.saveSkillExp(MainCanvas.skillExp);
            MainCanvas.gameData.saveSkillLevel(MainCanvas.skillLevels);
            MainCanvas.gameData.saveAssignQA(MainCanvas.questionOrder);
            MainCanvas.gameData.saveQuKnow(MainCanvas.questionKnown);

            MainCanvas.gameData.saveOther(MainCanvas.readIndex, MainCanvas.questionFile, (short) 1);
          
            if (MainCanvas.musicPlayer != null) {
                System.out.println("Identify##################################");
                MainCanvas.musicPlayer.close();
                MainCanvas.musicPlayer = null;
            }
        }
        PetScene.petSprite.paint(graphics);
        endTick++;
        // The ending advances on every second call, and the other calls add 100 ms. When it wraps
        // to index 0, a one-second pause follows and the hints start.
        if (endTick > 1) {
            PetScene.petSprite.nextFrame();
            if (PetScene.petSprite.getFrameIndex() == 0) {
                sleepTicks = 10;
                wordsShown = false;
                hintPhase = true;
            }
            endTick = 0;
        } else {
            sleepTicks = 1;
        }
    }
}
