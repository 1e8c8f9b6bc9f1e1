/*
 * Plays a short intro animation, then a two-item menu whose choice sets SceneManager.scene and
 * ends run. run repeats clear, pollInput, update and flush, sleeping 30 ms after each frame, until
 * finished is set. Phase 0 plays ani_t1 for variant 0 or ani_t3 for variant 1; variant 0 then
 * plays ani_t2 in phase 1, while variant 1 jumps straight to the menu in phase 2. The skip key in
 * phases 0 and 1 works through the static QuizScreen.exitRequested flag, which handleInput sets
 * and update consumes in the same frame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class IntroScreen {

    CompositeSprite animation;
    MainCanvas canvas;
    Graphics graphics;
    /**
     * Sleep in milliseconds after each frame; drawing and input time come on top of it.
     */
    byte frameDelay = 30;
    boolean finished;
    /**
     * 0 and 1 are the animation phases and 2 is the option menu; update draws nothing for any
     * other value.
     */
    byte phase;
    byte variant;
    int keyState;
    /**
     * Menu cursor, kept within 0..1 by the wrap-around in handleInput.
     */
    byte selected;
    Sprite optionMenu;
    Sprite optionBg;
    /**
     * Frames painted since the animation last advanced; it is reset every fourth frame.
     */
    byte phaseFrames;
    Font font;

    public IntroScreen(MainCanvas canvas, Graphics graphics, byte variant) {
        this.canvas = canvas;
        this.graphics = graphics;
        this.variant = variant;
        phase = 0;
        // The intro music is started here unless the scene is still state_playMode1.
        if (SceneManager.scene != SceneManager.state_playMode1) {
            loadMusic();
        }

    }

    private void loadMusic() {
        // The earlier player is closed before the field is replaced, so it is not left open once
        // its reference is dropped.
        if (MainCanvas.musicPlayer != null) {
            MainCanvas.musicPlayer.close();
        }

        MainCanvas.musicPlayer = null;
        MainCanvas.musicPlayer = new MidiPlayer("/pre.mid", "audio/midi");
        MainCanvas.musicPlayer.setLooping(true);
        MainCanvas.musicPlayer.setVolume(MainCanvas.getVolume());
        MainCanvas.musicPlayer.play(1);
    }

    public void run() {
        while (!finished) {
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, canvas.getWidth() + 20, canvas.getHeight() + 20);
            pollInput();
            update();
            canvas.flushGraphics();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException ex) {
            }
        }
    }

    private void pollInput() {
        keyState = canvas.getKeyStates();
        switch (phase) {
            case 0:
            case 1:
            case 2:
                handleInput(keyState);
                break;
        }
    }

    private void handleInput(int key) {
        // During the animations only -6 counts: it requests a skip, which update turns into phase
        // 2 on this same frame because pollInput runs before update.
        if (phase == 0 || phase == 1) {
            switch (key) {
                case -6:
                    QuizScreen.exitRequested = true;
                    break;
            }
            return;
        }
        switch (key) {
            case -2:
            case Canvas.KEY_NUM8:
                // Moving down from option 1 wraps round to option 0.
                if (selected + 1 > 1) {
                    selected = 0;
                } else {
                    selected++;
                }
                break;
            case -1:
            case Canvas.KEY_NUM2:
                // Moving up from option 0 wraps round to option 1.
                if (selected - 1 < 0) {
                    selected = 1;
                } else {
                    selected--;
                }
                break;
            case -5:
            case Canvas.KEY_NUM5:
                // Variant 0 maps option 0 to tutorial and 1 to practice; variant 1 maps option 0
                // to examTutorial and 1 to exam.
                if (selected == 0) {
                    System.out.println("type =====" + variant);
                    if (variant == 0) {
                        SceneManager.scene = SceneManager.state_tutorial;
                    } else {
                        SceneManager.scene = SceneManager.state_examTutorial;
                    }
                } else if (variant == 0) {
                    SceneManager.scene = SceneManager.state_petDays;
                } else {
                    SceneManager.scene = SceneManager.state_exam;
                }
                // Ending the loop hands control back to SceneManager, which then runs the scene
                // chosen above.
                finished = true;
                break;
        }
    }

    private void update() {
         // Sets the quiz music flag and clears every other screen's.
         QuizScreen.musicOn = true;
                BackHintScreen.musicOn = false;
                GameController.musicOn = false;
                StaffCredits.musicOn = false;
                OptionMenu2.musicOn = false;
                BookScreen.musicOn = false;

                // While MainCanvas.skipNextKey is set, PetScene's music flag stays cleared and
                // frames are counted in the shared MainCanvas.frameCount; once it reaches 15 the
                // state music plays, skipNextKey clears, PetScene's flag is set again and the
                // count restarts at 0.
                if (MainCanvas.skipNextKey) {
                    PetScene.musicOn = false;
                    MainCanvas.frameCount++;
                    if (MainCanvas.frameCount >= 15) {
                        MainCanvas.playStateMusic();
                        MainCanvas.skipNextKey = false;
                        PetScene.musicOn = true;
                        MainCanvas.frameCount = 0;
                    }
                }
                // A skip requested in this frame or an earlier one jumps to the menu, and the flag
                // is cleared so it fires only once.
                if (QuizScreen.exitRequested) {
                    phase = 2;
                    QuizScreen.exitRequested = false;
                }
        switch (phase) {
            case 0:
                // The animation is loaded on the first frame of its phase and set back to null
                // when it ends, so the next phase loads its own.
                if (animation == null) {
                    if (variant == 0) {
                        animation = CompositeSprite.loadFromResource("ani_t1", "/");
                        animation.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
                    } else if (variant == 1) {
                        animation = CompositeSprite.loadFromResource("ani_t3", "/");
                        animation.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
                    }
                }

                animation.paint(graphics);
                phaseFrames++;
                // The animation advances one frame every fourth painted frame; returning to frame
                // index 0 means it has wrapped round, so the phase is over.
                if (phaseFrames > 3) {
                    animation.nextFrame();
                    if (animation.getFrameIndex() == 0) {
                        animation = null;
                        if (variant == 0) {
                            phase++;
                        } else if (variant == 1) {
                            // Variant 1 skips the ani_t2 phase.
                            phase += 2;
                        }

                    }

                    phaseFrames = 0;
                }
                break;
            case 1:
                if (animation == null) {
                    animation = CompositeSprite.loadFromResource("ani_t2", "/");
                    animation.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
                }

                animation.paint(graphics);
                phaseFrames++;
                if (phaseFrames > 3) {
                    animation.nextFrame();
                    if (animation.getFrameIndex() == 0) {
                        animation = null;
                        phase++;
                    }

                    phaseFrames = 0;
                }
                break;
            case 2:
                // Both menu sprites are created on first use and kept for the rest of this screen.
                if (optionBg == null) {
                    optionBg = SpriteLoader.createSprite("/option1.png");
                    optionBg.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
                }
                if (optionMenu == null) {
                    // The sheet is picked by variant, as a select on this frame has already
                    // changed the scene; it is 2x2, with frame index*2 plain and index*2+1
                    // highlighted.
                    if (variant == 0) {
                        optionMenu = SpriteLoader.createSpriteFrames("/menu_option4.png", 2, 2);
                    } else {
                        optionMenu = SpriteLoader.createSpriteFrames("/menu_option5.png", 2, 2);
                    }
                }
                this.optionBg.paint(graphics);
                for (byte index = 0; index < 2; index++) {
                    if (index == selected) {
                        this.optionMenu.setFrame(index * 2 + 1);
                    } else {
                        this.optionMenu.setFrame(index * 2);
                    }
                    // The two items are centred horizontally and stacked as one centred block; for
                    // example, with canvasHeight 320 and an item height of 40, item 0 is drawn at
                    // y 120 and item 1 at y 160.
                    this.optionMenu.setPosition(
                            (MainCanvas.canvasWidth - this.optionMenu.getWidth()) / 2,
                            ((MainCanvas.canvasHeight - this.optionMenu.getHeight() * 2) / 2)
                            + index * this.optionMenu.getHeight());
                    this.optionMenu.paint(graphics);
                }
                break;
        }

        // The resume prompt is painted over everything, with the clip first reset to cover the
        // whole area.
        if (MainCanvas.pendingResume) {
                    graphics.setClip(0, 0, 360, 400);
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 360, 400);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("按任意键返回", 55, 150, 0);
                }

        // The skip label is shown only in the phases where -6 skips.
        if (phase == 0 || phase == 1) {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            graphics.setFont(font);
            graphics.setColor(255, 255, 255);
            graphics.drawString("跳过", 0, canvas.getHeight() - 20, 0);
        }
    }
}
