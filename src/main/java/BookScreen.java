/*
 * Runs a reading quiz on top of the pet room scene. The pet walks to a table, a sentence is typed
 * into a speech bubble one page at a time, and then four shuffled answers are offered; up to six
 * questions are asked, and any wrong choice ends the run early. run loops at a fixed period:
 * handleInput reads keys for the current state, renderFrame draws it, and when a handler sets
 * stateChanged, advanceState resets fields through setupNextScene and then switches to nextState.
 * The class reads and replaces PetScene's static sprites, and writes the canvas's music player,
 * music flags and questionKnown array.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * 图书阅读界面
 * 播放图书页面文本与题目交互，记录得分并在完成后返回
 */
public class BookScreen
{
    /**
     * Lays out the scene from the canvas offset and size. The two markers are centred on the
     * bubble's top edge and the table on the bottom of the room sprite, then the reading music
     * starts. PetScene.roomSprite and PetScene.petSprite must already exist. The small system font
     * set here is the one that the later width and row-height calculations measure.
     */
    public BookScreen(MainCanvas canvas, Graphics graphics, byte difficulty, short[] questions)
    {
        random = new Random();
        state = STATE_WALK;
        nextState = STATE_WALK;
        options = new String[4];
        // overlapsTable starts true, and the check below only ever sets it true, so the walk
        // always begins with stepClearOfTable.
        overlapsTable = true;
        correctIndex = -1;
        order = new byte[4];
        questionIds = new short[6];

        this.canvas = canvas;
        this.graphics = graphics;
        // Each loop iteration sleeps 33 ms after drawing, which gives roughly 30 frames a second
        // plus any extra pause from pauseTenths.
        frameDelay = 33;
        panelX = (short)canvas.offsetX;
        panelY = (short)canvas.offsetY;
        panelWidth = (short)canvas.canvasWidth;
        panelHeight = (short)canvas.canvasHeight;
        
        bubble = CompositeSprite.loadFromResource("interface_q_bubble", "/");
        bubble.setPosition(panelX + (panelWidth - bubble.getRotatedWidth()) / 2, panelY + 15);
        corner = CompositeSprite.loadFromResource("interface_q_3coner", "/");
        // The corner sits near the bubble's bottom-right and stays hidden until a page is full or
        // the sentence is done.
        corner.setPosition(bubble.getX() + bubble.getRotatedWidth() - 20, bubble.getY() + bubble.getRotatedHeight() - 22);
        corner.setVisible(false);
        table = CompositeSprite.loadFromResource("act_read_table", "/");
        table.setPosition(PetScene.roomSprite.getX() + (PetScene.roomSprite.getWidth() - table.getRotatedWidth()) / 2, PetScene.roomSprite.getY() + PetScene.roomSprite.getHeight() - table.getRotatedHeight());
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        selector = SpriteLoader.createSprite("/q_select.png");
        lookSprite = SpriteLoader.createSpriteFrames("/look_q.png", 2, 1);
        // Two frames side by side. The sprite sits at the bubble's right edge, half below its
        // bottom, and shows frame 1 while the fifth slot (selected == 4) is chosen.
        lookSprite.setPosition(bubble.getX() + bubble.getRotatedWidth() - lookSprite.getWidth(), bubble.getY() + bubble.getRotatedHeight() - lookSprite.getHeight() / 2);
        rightMark = SpriteLoader.createSprite("/right.png");
        rightMark.setPosition(bubble.getX() + (bubble.getRotatedWidth() - rightMark.getWidth()) / 2, bubble.getY());
        rightMark.setVisible(false);
        wrongMark = SpriteLoader.createSprite("/wrong.png");
        wrongMark.setPosition(bubble.getX() + (bubble.getRotatedWidth() - wrongMark.getWidth()) / 2, bubble.getY());
        wrongMark.setVisible(false);
        tableOffsetX = (short)(PetScene.petSprite.getX() - (table.getX() + (table.getRotatedWidth() - PetScene.petSprite.getRotatedWidth()) / 2));
        tableOffsetY = (short)(PetScene.petSprite.getY() - (table.getY() + table.getRotatedHeight() - PetScene.petSprite.getRotatedHeight()));
        
        // The horizontal spans overlap when each one starts before the other ends. Only x is
        // tested.
        if(table.getX() + table.getRotatedWidth() > PetScene.petSprite.getX() && PetScene.petSprite.getX() + PetScene.petSprite.getRotatedWidth() > table.getX())
            overlapsTable = true;
            
        this.difficulty = difficulty;
        // The array passed in replaces the one allocated above. It must hold at least six ids,
        // since six questions are asked, and each id must be a valid index into
        // canvas.questionTexts and canvas.questionKnown.
        this.questionIds = questions;
        
        startBackgroundMusic();
    }

    /**
     * Any current player is stopped and dropped before a new looping MIDI player is made at the
     * canvas volume, so two tracks never play at once.
     */
    private void startBackgroundMusic()
    {
        if(canvas.musicPlayer != null) {
            canvas.musicPlayer.stop();
        }
        canvas.musicPlayer = null;
        canvas.musicPlayer = new MidiPlayer("/read.mid", "audio/midi");
        canvas.musicPlayer.setLooping(true);
        canvas.musicPlayer.setVolume(canvas.getVolume());
        canvas.musicPlayer.play(1);
    }
    
    /**
     * 运行阅读界面主循环
     * @return 本次阅读的答对题数
     */
    public byte run()
    {
        // finished is tested before anything else, so after showAnswer sets it the loop still
        // sleeps once and then exits without drawing another frame.
        do
        {
            if(finished)
                break;
            handleInput();
            renderFrame();
            // The switch happens after the frame is drawn, so the new state's first frame is drawn
            // on the next iteration, with fields already reset by setupNextScene.
            if(stateChanged)
                advanceState();
            try
            {
                Thread.sleep(frameDelay);
            }
            catch (InterruptedException ex)
            {
            }
        } while(true);
        // The count of correct and successfully rolled answers, from 0 to 6.
        return score;
    }

    /**
     * 处理当前阶段的按键输入
     */
    private void handleInput()
    {
        // Only the text and question states read keys. The walk and feedback states run on their
        // own timing.
        switch(state)
        {
        default:
            break;

        case STATE_WALK:
            break;

        case STATE_SHOW_TEXT:
            handleTextKeys();
            break;

        case STATE_QUESTION:
            handleQuestionKeys();
            break;

        case STATE_FEEDBACK:
            break;
        }
    }

    private void renderFrame()
    {
        switch(state)
        {
        default:
            break;

        case STATE_WALK:
            updateWalk();
            break;

        case STATE_SHOW_TEXT:
            showText();
            break;

        case STATE_QUESTION:
            showQuestion();
            break;

        case STATE_FEEDBACK:
            showAnswer();
            break;
        }
        // flushGraphics pushes the finished frame. sleepFor then adds pauseTenths × 100 ms and
        // always returns 0, so any state that wants slow frames must set pauseTenths again on
        // every frame.
        canvas.flushGraphics();
        pauseTenths = sleepFor(pauseTenths);
    }

    /**
     * setupNextScene looks at both the old state and nextState, so it must run before state is
     * overwritten. The stored key and the canvas's pending key are cleared so the press that
     * caused the switch is not handled again by the new state.
     */
    private void advanceState()
    {
        setupNextScene();
        keyState = 0;
        canvas.clearPendingKey();
        stateChanged = false;
        state = nextState;
        System.gc();
    }

    private void handleTextKeys()
    {
        // keyState is compared for an exact value, so a key combination matching none of the
        // listed codes does nothing. As handleQuestionKeys shows, each negative code shares a case
        // with one digit key.
        keyState = canvas.getKeyStates();
        switch(keyState)
        {
        default:
            break;

        case -5: 
        case -4: 
        case -3: 
        case -2: 
        case -1: 
        case 50: // '2'
        case 52: // '4'
        case 53: // '5'
        case 54: // '6'
        case 56: // '8'
            // A single press turns the page and, once the whole sentence is typed, also moves on
            // to the question. textStart = charIndex starts the next page where typing stopped.
            // tick = 15 skips drawing text for one frame, since text is drawn only while tick >
            // 15. tableTurning lets the table animate once more.
            if(corner.isVisible())
            {
                corner.setVisible(false);
                textStart = charIndex;
                tableTurning = true;
                tick = 15;
            }
            if(textDone)
            {
                nextState = STATE_QUESTION;
                stateChanged = true;
            }
            break;
        }
    }

    /**
     * selected runs from 0 to 4: 0 to 3 are the answer rows and 4 is the look sprite. Choosing 4
     * goes back to the text, and choosing a row records whether it matches correctIndex. Up and
     * down wrap, so 0 up gives 4 and 4 down gives 0. Right jumps to 4 from any row, and left from
     * 4 lands on row 3.
     */
    private void handleQuestionKeys()
    {
        keyState = canvas.getKeyStates();
        switch(keyState)
        {
        default:
            break;

        case -5: 
        case 53: // '5'
            // Confirming a row does not change state directly. showingResult makes showQuestion
            // blink a mark for six frames and only then request the feedback state.
            if(selected == 4)
            {
                nextState = STATE_SHOW_TEXT;
                stateChanged = true;
            } else
            if(selected == correctIndex)
            {
                correctChosen = true;
                showingResult = true;
            } else
            {
                correctChosen = false;
                showingResult = true;
            }
            break;

        case -4: 
        case 54: // '6'
            if(selected != 4)
                selected = 4;
            break;

        case -3: 
        case 52: // '4'
            if(selected == 4)
                selected = 3;
            break;

        case -2: 
        case 56: // '8'
            // Example: row 3 down goes to 4 (the look sprite), and 4 down goes back to row 0.
            if(selected + 1 < 5)
                selected++;
            else
                selected = 0;
            break;

        case -1: 
        case 50: // '2'
            if(selected - 1 >= 0)
                selected--;
            else
                selected = 4;
            break;
        }
    }

    /**
     * There are three phases: step clear of the table, walk to the seat, then sit with an extra
     * 100 ms per frame until the reading sprite reaches frame 1. After that, the pet's offset from
     * the horizontal middle of panelWidth is applied to both the room and the pet. For example,
     * with width 240, pet width 40 and pet x 120, both move by 100 − 120 = −20, so the pet stays
     * centred while the room scrolls.
     */
    private void updateWalk()
    {
        if(overlapsTable)
            stepClearOfTable();
        else
        if(seated)
        {
            pauseTenths = 1;
            if(PetScene.petSprite.getFrameIndex() == 1)
            {
                nextState = STATE_SHOW_TEXT;
                stateChanged = true;
            }
        } else
        {
            walkToTable();
        }
        PetScene.roomSprite.move((panelWidth - PetScene.petSprite.getRotatedWidth()) / 2 - PetScene.petSprite.getX(), 0);
        PetScene.petSprite.moveBy((panelWidth - PetScene.petSprite.getRotatedWidth()) / 2 - PetScene.petSprite.getX(), 0);
        PetScene.roomSprite.paint(graphics);
        // Sky and ball are drawn at fixed offsets from the room each frame, so they follow the
        // scroll.
        PetScene.skySprite.setPosition(PetScene.roomSprite.getX(), PetScene.roomSprite.getY() + 46);
        PetScene.skySprite.paint(graphics);
        PetScene.ballSprite.setPosition(PetScene.roomSprite.getX() + 255, PetScene.roomSprite.getY() + 152);
        PetScene.ballSprite.paint(graphics);
        PetScene.petSprite.paint(graphics);
        PetScene.petSprite.nextFrame();
        // The table is placed again after the room scrolls. It is drawn only once the pet is clear
        // of it, and it then advances up to frame 16 and holds there; showText moves it on to 17.
        table.setPosition(PetScene.roomSprite.getX() + (PetScene.roomSprite.getWidth() - table.getRotatedWidth()) / 2, PetScene.roomSprite.getY() + PetScene.roomSprite.getHeight() - table.getRotatedHeight());
        if(!overlapsTable)
        {
            table.paint(graphics);
            if(table.getFrameIndex() < 16)
                table.nextFrame();
        }
    }

    /**
     * This class's music flag is turned on and the other screens' flags off. While
     * canvas.skipNextKey is set, canvas.frameCount counts 15 frames before playStateMusic runs and
     * PetScene.musicOn is restored.
     */
    private void showText()
    {
        musicOn = true;
        BackHintScreen.musicOn = false;
        GameController.musicOn = false;
        StaffCredits.musicOn = false;
        OptionMenu2.musicOn = false;
        PetScene.miniGameMusicOn = false;
        if(canvas.skipNextKey)
        {
            PetScene.musicOn = false;
            QuizScreen.musicOn = false;
            TeachScreen.musicOn = false;
            canvas.frameCount++;
            if(canvas.frameCount >= 15)
            {
                canvas.playStateMusic();
                canvas.skipNextKey = false;
                PetScene.musicOn = true;
                canvas.frameCount = 0;
            }
        }
        // A null sentence marks a new question. The entry is split on spaces: text before the
        // first space is the sentence, the next three words are options 0 to 2, and the rest is
        // option 3. Option 0 is the correct one. For example, "ABCD p q rs t" gives sentence ABCD
        // and options p, q, rs, t. The entry needs at least four spaces, and positions are held as
        // bytes.
        if(sentence == null)
        {
            charWidth = (byte)graphics.getFont().charWidth('\u54C8');
            // This is the number of characters in the bubble width minus 4. For example, a bubble
            // 200 wide with charWidth 12 gives 16 − 4 = 12 per line.
            charsPerLine = (byte)(bubble.getRotatedWidth() / charWidth - 2 - 2);
            byte boundaries[] = new byte[4];
            for(byte i = 1; i < 4; i++)
                options[i] = null;

            correctIndex = -1;
            boundaries[0] = (byte)canvas.questionTexts[questionIds[questionIndex]].indexOf(" ");
            sentence = new char[boundaries[0]];
            canvas.questionTexts[questionIds[questionIndex]].getChars(0, boundaries[0], sentence, 0);
            for(byte i = 1; i < 4; i++)
            {
                boundaries[i] = (byte)canvas.questionTexts[questionIds[questionIndex]].indexOf(" ", boundaries[i - 1] + 1);
                options[i - 1] = canvas.questionTexts[questionIds[questionIndex]].substring(boundaries[i - 1] + 1, boundaries[i]);
            }

            options[3] = canvas.questionTexts[questionIds[questionIndex]].substring(boundaries[3] + 1);
            // The text colour is set once per question. The resume overlay sets it back to the
            // same value after drawing.
            graphics.setColor(81, 55, 32);
        }
        PetScene.roomSprite.paint(graphics);
        PetScene.skySprite.setPosition(PetScene.roomSprite.getX(), PetScene.roomSprite.getY() + 46);
        PetScene.skySprite.paint(graphics);
        PetScene.ballSprite.setPosition(PetScene.roomSprite.getX() + 255, PetScene.roomSprite.getY() + 152);
        PetScene.ballSprite.paint(graphics);
        PetScene.petSprite.paint(graphics);
        table.paint(graphics);
        bubble.paint(graphics);
        corner.paint(graphics);
        // Sprite animations advance on every third tick, slower than the typing, which adds a
        // character each frame.
        if(tick % 3 == 0)
        {
            bubble.nextFrame();
            corner.nextFrame();
            PetScene.petSprite.nextFrame();
            if(tableTurning)
                table.nextFrame();
        }
        // Animation loops: the bubble cycles frames 7 and 8. The table jumps from 16 to 17 and
        // plays 17 to 22 once per page turn, after which tableTurning turns off. The pet cycles 3
        // to 6 or 8 to 11.
        if(bubble.getFrameIndex() == 9)
            bubble.setFrameIndex(7);
        if(table.getFrameIndex() == 16)
            table.setFrameIndex(17);
        else
        if(table.getFrameIndex() == 23)
        {
            table.setFrameIndex(17);
            tableTurning = false;
        }
        if(PetScene.petSprite.getFrameIndex() == 7)
            PetScene.petSprite.setFrameIndex(3);
        else
        if(PetScene.petSprite.getFrameIndex() == 12)
            PetScene.petSprite.setFrameIndex(8);
        // While a page waits, the pet is held at frame 8 except when tick % 100 is between 50 and
        // 57, so frames 8 to 11 play only in that short window. While typing, any frame outside 3
        // to 7 is forced back to 3.
        if(corner.isVisible())
        {
            if(PetScene.petSprite.getFrameIndex() > 2 && PetScene.petSprite.getFrameIndex() < 8)
                PetScene.petSprite.setFrameIndex(8);
            if(tick % 100 < 50 || tick % 100 > 57)
                PetScene.petSprite.setFrameIndex(8);
        } else
        if(!corner.isVisible() && // pet idle animation frame selection
           (PetScene.petSprite.getFrameIndex() < 3 || PetScene.petSprite.getFrameIndex() > 7))
            PetScene.petSprite.setFrameIndex(3);
        // One character is added per frame until the page holds four lines. For example, with
        // charsPerLine 12 and textStart 0, charIndex climbs to 48; then 48 / 48 = 1, so the corner
        // appears with 48 characters shown.
        if(tick > 15)
        {
            drawTypedText(sentence, charIndex, bubble.getX() + 15, bubble.getY() + 13);
            if(charIndex < sentence.length)
            {
                if((charIndex - textStart) / (charsPerLine * 4) == 0)
                    charIndex++;
                else
                    corner.setVisible(true);
            } else
            {
                corner.setVisible(true);
                textDone = true;
            }
        }
        // tick resets to 0 after passing 30000, which keeps the short from overflowing. The modulo
        // timings only skip at that point.
        if(tick++ > 30000)
            tick = 0;
        // While a resume is pending, a black 360×400 area with a white prompt covers the scene,
        // drawn after it in the same frame.
        if(canvas.pendingResume)
        {
            graphics.setClip(0, 0, 360, 400);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 360, 400);
            graphics.setColor(255, 255, 255);
            graphics.drawString("\u6309\u4EFB\u610F\u952E\u7EE7\u7EED", 55, 150, 0);
            graphics.setColor(81, 55, 32);
        }
    }

    private void showQuestion()
    {
        musicOn = true;
        BackHintScreen.musicOn = false;
        GameController.musicOn = false;
        StaffCredits.musicOn = false;
        OptionMenu2.musicOn = false;
        PetScene.miniGameMusicOn = false;
        if(canvas.skipNextKey)
        {
            PetScene.musicOn = false;
            TeachScreen.musicOn = false;
            QuizScreen.musicOn = false;
            canvas.frameCount++;
            if(canvas.frameCount >= 15)
            {
                canvas.playStateMusic();
                canvas.skipNextKey = false;
                PetScene.musicOn = true;
                canvas.frameCount = 0;
            }
        }
        // The mark toggles every frame, with an extra 100 ms per frame from pauseTenths. blinkCount
        // goes from 0 to 5 over six frames, so six toggles leave the mark hidden again before the
        // feedback state starts.
        if(showingResult)
        {
            pauseTenths = 1;
            if(correctChosen)
                rightMark.setVisible(isHidden(rightMark));
            else
                wrongMark.setVisible(isHidden(wrongMark));
            if(blinkCount > 4)
            {
                blinkCount = 0;
                showingResult = false;
                stateChanged = true;
                nextState = STATE_FEEDBACK;
            } else
            {
                blinkCount++;
            }
        } else
        {
            // A negative correctIndex means the options have not been ordered yet for this
            // question; showText sets it to −1 when it parses. The order is shuffled once, and
            // correctIndex becomes the row where option 0 landed. For example, order {2,0,3,1}
            // gives correctIndex 1.
            if(correctIndex < 0)
            {
                for(byte i = 0; i < order.length; i++)
                    order[i] = i;

                order = shuffle(order);
                for(byte i = 0; i < order.length; i++)
                    if(order[i] == 0)
                        correctIndex = i;

                System.out.println("\u6B63\u786E\u7B54\u6848 " + correctIndex);
            }
            // Rows are centred as a block of four in the bubble, with a pitch of font height − 4.
            // The selector is centred vertically on its row and shifted down by `selected` rows.
            if(selected != 4)
                selector.setPosition(bubble.getX() + 13, bubble.getY() + 1 + 1 + (bubble.getRotatedHeight() - (graphics.getFont().getHeight() + 3 - 2) * 4) / 2 + (graphics.getFont().getHeight() - selector.getHeight()) / 2 + (graphics.getFont().getHeight() - 3 - 1) * selected);
            if(selected == 4)
            {
                selector.setVisible(false);
                lookSprite.setFrame(1);
            } else
            {
                selector.setVisible(true);
                lookSprite.setFrame(0);
            }
        }
        PetScene.roomSprite.paint(graphics);
        PetScene.skySprite.setPosition(PetScene.roomSprite.getX(), PetScene.roomSprite.getY() + 46);
        PetScene.skySprite.paint(graphics);
        PetScene.ballSprite.setPosition(PetScene.roomSprite.getX() + 255, PetScene.roomSprite.getY() + 152);
        PetScene.ballSprite.paint(graphics);
        PetScene.petSprite.paint(graphics);
        table.paint(graphics);
        bubble.paint(graphics);
        selector.paint(graphics);
        rightMark.paint(graphics);
        wrongMark.paint(graphics);
        // The table only advances while a page-turn animation started in the text state is still
        // running.
        if(tick % 3 == 0)
        {
            PetScene.petSprite.nextFrame();
            bubble.nextFrame();
            if(tableTurning)
                table.nextFrame();
        }
        drawOptions(options);
        lookSprite.paint(graphics);
        if(bubble.getFrameIndex() == 9)
            bubble.setFrameIndex(7);
        if(table.getFrameIndex() == 23)
        {
            table.setFrameIndex(17);
            tableTurning = false;
        }
        // The pet's question animation loops from frame 19 back to 13.
        if(PetScene.petSprite.getFrameIndex() == 20)
            PetScene.petSprite.setFrameIndex(13);
        if(tick++ > 30000)
            tick = 0;
        if(canvas.pendingResume)
        {
            graphics.setClip(0, 0, 360, 400);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 360, 400);
            graphics.setColor(255, 255, 255);
            // Here the prompt is centred in a 240-pixel width at y 160, unlike the fixed position
            // used in showText.
            graphics.drawString("\u6309\u4EFB\u610F\u952E\u7EE7\u7EED", (240 - graphics.getFont().stringWidth("\u6309\u4EFB\u610F\u952E\u7EE7\u7EED")) / 2, 160, 0);
            graphics.setColor(81, 55, 32);
        }
    }

    /**
     * The table is pinned to frame 16 here. The pet is the reaction sprite loaded by
     * setupNextScene and advances every fourth tick. Once the sequence is done, the table toggles
     * visibility every sixth tick. blinkCount was reset to 0 when the result blink ended, so four
     * toggles leave the table visible before finished is set.
     */
    private void showAnswer()
    {
        table.setFrameIndex(16);
        PetScene.roomSprite.paint(graphics);
        PetScene.skySprite.setPosition(PetScene.roomSprite.getX(), PetScene.roomSprite.getY() + 46);
        PetScene.skySprite.paint(graphics);
        PetScene.ballSprite.setPosition(PetScene.roomSprite.getX() + 255, PetScene.roomSprite.getY() + 152);
        PetScene.ballSprite.paint(graphics);
        PetScene.petSprite.paint(graphics);
        table.paint(graphics);
        if(!sequenceDone)
        {
            if(tick % 4 == 0)
                PetScene.petSprite.nextFrame();
            // The result is evaluated once, on the last frame of the reaction animation. A correct
            // choice still counts only if rollCorrect succeeds, and that outcome is stored in
            // questionKnown and score. After the sixth question, or after any wrong choice, the
            // sequence ends instead of going back to the text.
            if(PetScene.petSprite.getFrameIndex() == PetScene.petSprite.getFrameCount() - 1)
                if(correctChosen)
                {
                    if(rollCorrect())
                    {
                        canvas.questionKnown[questionIds[questionIndex]] = true;
                        score++;
                    } else
                    {
                        canvas.questionKnown[questionIds[questionIndex]] = false;
                    }
                    questionIndex++;
                    if(questionIndex == 6)
                        sequenceDone = true;
                    else
                    {
                        nextState = STATE_SHOW_TEXT;
                        stateChanged = true;
                    }
                } else
                {
                    sequenceDone = true;
                }
        } else
        if(tick % 6 == 0)
            if(blinkCount < 4)
            {
                if(table.isVisible())
                    table.setVisible(false);
                else
                    table.setVisible(true);
                blinkCount++;
            } else
            {
                finished = true;
            }
        if(tick++ > 30000)
            tick = 0;
    }

    /**
     * This runs while leaving `state`, before it changes. Leaving the text or question state
     * resets typing and selection. sentence stays set, so returning from the question retypes the
     * same sentence from the start and keeps the shuffled order. Leaving for feedback swaps in a
     * reaction sprite.
     */
    private void setupNextScene()
    {
        switch(state)
        {
        default:
            break;

        case STATE_WALK:
            break;

        case STATE_SHOW_TEXT:
            corner.setVisible(false);
            textDone = false;
            selected = 0;
            tick = 15;
            textStart = 0;
            charIndex = 0;
            break;

        case STATE_QUESTION:
            corner.setVisible(false);
            textDone = false;
            selected = 0;
            tick = 15;
            textStart = 0;
            charIndex = 0;
            if(nextState == STATE_FEEDBACK)
            {
                savedX = PetScene.petSprite.getX();
                savedY = PetScene.petSprite.getY();
                PetScene.petSprite = null;
                // Picks one of four reaction animations, 0 to 3. Files ending in 1 are used for a
                // correct choice and files ending in 2 for a wrong one, and the pet's position is
                // kept.
                reactionVariant = (byte)(Math.abs(random.nextInt()) % 4);
                if(correctChosen)
                {
                    if(reactionVariant == 0)
                        PetScene.petSprite = CompositeSprite.loadFromResource("act_read_a1", "/");
                    else
                    if(reactionVariant == 1)
                        PetScene.petSprite = CompositeSprite.loadFromResource("act_read_b1", "/");
                    else
                    if(reactionVariant == 2)
                        PetScene.petSprite = CompositeSprite.loadFromResource("act_read_c1", "/");
                    else
                    if(reactionVariant == 3)
                        PetScene.petSprite = CompositeSprite.loadFromResource("act_read_d1", "/");
                } else
                {
                    if(reactionVariant == 0)
                        PetScene.petSprite = CompositeSprite.loadFromResource("act_read_a2", "/");
                    else
                    if(reactionVariant == 1)
                        PetScene.petSprite = CompositeSprite.loadFromResource("act_read_b2", "/");
                    else
                    if(reactionVariant == 2)
                        PetScene.petSprite = CompositeSprite.loadFromResource("act_read_c2", "/");
                    else
                    if(reactionVariant == 3)
                        PetScene.petSprite = CompositeSprite.loadFromResource("act_read_d2", "/");
                }
                PetScene.petSprite.setPosition(savedX, savedY);
            }
            break;

        // This is only reached after a correct answer with questions remaining. Clearing sentence
        // makes showText parse the next question, and the reading sprite is restored at frame 2 in
        // the same place.
        case STATE_FEEDBACK:
            sentence = null;
            savedX = PetScene.petSprite.getX();
            savedY = PetScene.petSprite.getY();
            PetScene.petSprite = null;
            PetScene.petSprite = CompositeSprite.loadFromResource("act_read", "/");
            PetScene.petSprite.setPosition(savedX, savedY);
            PetScene.petSprite.setFrameIndex(2);
            selected = 0;
            break;
        }
    }

    /**
     * Only characters from textStart up to end − 1 are drawn, so earlier pages disappear. For
     * example, with charsPerLine 12 and charWidth 12, page position 13 lands in column 1 and row
     * 1, at x + 4 + 15.
     */
    private void drawTypedText(char content[], byte end, int x, int y)
    {
        for(int i = textStart; i < end; i++)
        {
            Graphics graphics = this.graphics;
            char c = content[i];
            // The column is the position on the page modulo charsPerLine, at a pitch of charWidth
            // + 3 pixels. Each row steps down by font height - 4.
            int left = x + 2 + 2 + (i - textStart) % charsPerLine * (charWidth + 3);
            int top = y + (i - textStart) / charsPerLine * (graphics.getFont().getHeight() - 3 - 1);
            graphics.drawChar(c, left, top, Graphics.HCENTER | Graphics.TOP);
        }
    }

    private void drawOptions(String items[])
    {
        for(int i = 0; i < items.length; i++)
        {
            // Row i shows options[order[i]], so the rows follow the shuffled order.
            graphics.drawString(items[order[i]], 30 + bubble.getX(), bubble.getY() + 1 + 2 + (bubble.getRotatedHeight() - graphics.getFont().getHeight() * 4) / 2 + (graphics.getFont().getHeight() - 3 - 1) * i + 5, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Swaps each index with a random one, in place, and returns the same array it was given.
     */
    private byte[] shuffle(byte nums[])
    {
        for(byte i = 0; i < nums.length; i++)
        {
            byte nextIndex = (byte)(Math.abs(random.nextInt()) % nums.length);
            byte temp = nums[i];
            nums[i] = nums[nextIndex];
            nums[nextIndex] = temp;
        }

        return nums;
    }

    /**
     * The target puts the pet centred on the table with its bottom 10 pixels above the table's
     * bottom. Each frame moves up to 4 pixels, split between the axes by the ratio of the offsets.
     * For example, offsets (−12, 8) give 12 / 8 + 1 = 2 on each axis, and the signs then make this
     * a move of +2 in x and −2 in y.
     */
    private void walkToTable()
    {
        tableOffsetX = (short)(PetScene.petSprite.getX() - (table.getX() + (table.getRotatedWidth() - PetScene.petSprite.getRotatedWidth()) / 2));
        tableOffsetY = (short)(PetScene.petSprite.getY() - (table.getY() + table.getRotatedHeight() - PetScene.petSprite.getRotatedHeight() - 10));
        // Pose 0 when the seat is to the left of the pet, pose 2 when it is to the right.
        if(tableOffsetX > 0)
            PetScene.petSprite.setPose(0);
        else
        if(tableOffsetX < 0)
            PetScene.petSprite.setPose(2);
        if(Math.abs(tableOffsetX) > Math.abs(tableOffsetY))
        {
            if(tableOffsetY != 0)
                stepX = (byte)(Math.abs(tableOffsetX) / Math.abs(tableOffsetY) + 1);
            else
                stepX = 4;
            if(stepX > 4)
                stepX = 4;
            stepY = (byte)(4 - stepX);
        } else
        if(Math.abs(tableOffsetY) > Math.abs(tableOffsetX))
        {
            if(tableOffsetX != 0)
                stepY = (byte)(Math.abs(tableOffsetY) / Math.abs(tableOffsetX) + 1);
            else
                stepY = 4;
            if(stepY > 4)
                stepY = 4;
            stepX = (byte)(4 - stepY);
        }
        if(tableOffsetX > 0)
            stepX = (byte)-stepX;
        if(tableOffsetY > 0)
            stepY = (byte)-stepY;
        PetScene.petSprite.moveBy(stepX, stepY);
        // Each axis snaps to the target once it is within 3 pixels. The offsets were measured
        // before this move, so arrival is seen on the next frame, when both read 0.
        if(tableOffsetX < 4 && tableOffsetX > -4)
            PetScene.petSprite.setPosition(table.getX() + (table.getRotatedWidth() - PetScene.petSprite.getRotatedWidth()) / 2, PetScene.petSprite.getY());
        if(tableOffsetY < 4 && tableOffsetY > -4)
            PetScene.petSprite.setPosition(PetScene.petSprite.getX(), table.getY() + table.getRotatedHeight() - PetScene.petSprite.getRotatedHeight() - 10);
        if(tableOffsetY == 0 && tableOffsetX == 0)
        {
            // On arrival the walking sprite is replaced with the reading sprite at the same spot,
            // and seated ends the walk.
            savedX = PetScene.petSprite.getX();
            savedY = PetScene.petSprite.getY();
            PetScene.petSprite = null;
            seated = true;
            PetScene.petSprite = CompositeSprite.loadFromResource("act_read", "/");
            PetScene.petSprite.setPosition(savedX, savedY);
        }
    }

    /**
     * Moves the pet 4 pixels per frame away from the table centre. overlapsTable stays true until
     * their horizontal spans no longer overlap, and walkToTable then brings the pet back to the
     * table.
     */
    private void stepClearOfTable()
    {
        if(table.getX() + (table.getRotatedWidth() - PetScene.petSprite.getRotatedWidth()) / 2 > PetScene.petSprite.getX()) {
            PetScene.petSprite.setPose(0);
            stepX = -4;
        } else {
            PetScene.petSprite.setPose(2);
            stepX = 4;
        }
        PetScene.petSprite.moveBy(stepX, stepY);
        if(table.getX() + table.getRotatedWidth() > PetScene.petSprite.getX() && PetScene.petSprite.getX() + PetScene.petSprite.getRotatedWidth() > table.getX())
            overlapsTable = true;
        else
            overlapsTable = false;
    }

    /**
     * Used to flip a mark's visibility each frame while the result blinks.
     */
    private boolean isHidden(Sprite sprite)
    {
        if(sprite.isVisible()) {
            return false;
        }
        return true;
    }

    /**
     * A correct choice counts with a chance that rises with difficulty: 50, 65, 80 or 95 percent
     * for levels 0 to 3. Any other difficulty never counts.
     */
    private boolean rollCorrect()
    {
        if(difficulty == 0)
        {
            if(50 > Math.abs(random.nextInt()) % 100)
                return true;
        } else
        if(difficulty == 1)
        {
            if(65 > Math.abs(random.nextInt()) % 100)
                return true;
        } else
        if(difficulty == 2)
        {
            if(80 > Math.abs(random.nextInt()) % 100)
                return true;
        } else
        if(difficulty == 3 && 95 > Math.abs(random.nextInt()) % 100)
            return true;
        return false;
    }

    /**
     * Returns 0 whether or not it slept, so the caller's assignment clears the pause.
     */
    private byte sleepFor(byte tenths)
    {
        if(tenths != 0) {
            try
            {
                Thread.sleep(tenths * 100);
            }
            catch(Exception ex) { }
        }
        return 0;
    }

    MainCanvas canvas;
    Graphics graphics;
    Random random;
    boolean finished;
    byte frameDelay;
    int keyState;
    public static boolean musicOn = false;
    public static boolean paused = false;
    /**
     * State codes used by state and nextState: walk to table, type the sentence, ask the question,
     * show the reaction.
     */
    private final byte STATE_WALK = 0;
    private final byte STATE_SHOW_TEXT = 1;
    private final byte STATE_QUESTION = 2;
    private final byte STATE_FEEDBACK = 3;
    byte state;
    byte nextState;
    boolean stateChanged;
    /**
     * Frame counter that paces the animations and typing; it is set to 15 at each new page.
     */
    short tick;
    short panelX;
    short panelY;
    short panelWidth;
    short panelHeight;
    CompositeSprite bubble;
    CompositeSprite corner;
    Sprite selector;
    Sprite lookSprite;
    CompositeSprite table;
    Sprite rightMark;
    Sprite wrongMark;
    char sentence[];
    String options[];
    /**
     * The pet's offset from its seat, recomputed on every walking frame.
     */
    short tableOffsetX;
    short tableOffsetY;
    byte stepX;
    byte stepY;
    int savedX;
    int savedY;
    boolean seated;
    boolean overlapsTable;
    /**
     * Index of the next character to reveal. textStart is the index where the current page begins.
     */
    byte charIndex;
    byte charsPerLine;
    boolean textDone;
    byte charWidth;
    byte textStart;
    boolean tableTurning;
    /**
     * Row of the correct answer after shuffling, or −1 before the options are ordered.
     */
    byte correctIndex;
    byte selected;
    /**
     * Row-to-option mapping, a permutation of 0 to 3.
     */
    byte order[];
    byte pauseTenths;
    boolean correctChosen;
    /**
     * Shared by the result-mark blink and the final table blink; it is reset to 0 between them.
     */
    byte blinkCount;
    boolean sequenceDone;
    boolean showingResult;
    byte reactionVariant;
    /**
     * Index into questionIds of the current question, counting up to 6.
     */
    byte questionIndex;
    byte score;
    byte difficulty;
    short questionIds[];
}
