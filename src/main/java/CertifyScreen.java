/*
 * Runs a self-contained certification quiz of fifteen questions in a blocking frame loop: each
 * frame reads one key value, updates and renders the current mode, and only then switches to the
 * mode queued in nextState. Each question fades in, reveals its number, then reveals its text page
 * by page, with the text and answers parsed from MainCanvas.questionTexts. In the answer phase the
 * pet usually picks by itself, with odds set by mood, difficulty and MainCanvas.skillLevels; on an
 * unknown question with hints left the player picks after a hint panel. Four recharging skills
 * shift a target mood that the shown mood follows, and the mood sets the difficulty. Flags and the
 * shared counters array carry timing between update and render, and the pet and room sprites are
 * the static PetScene fields.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class CertifyScreen
{
    /**
     * Source of the key value each frame and of flushGraphics; all drawing goes through the
     * graphics object passed in with it.
     */
    MainCanvas canvas;
    /**
     * Mode values for state and nextState. readInput, update, render and resetState each switch on
     * them, and modeEnd has only a render branch.
     */
    private final byte modeIntro = 0;
    private final byte modeHint = 1;
    private final byte modeQuiz = 2;
    private final byte modeAnswer = 3;
    private final byte modeResult = 4;
    private final byte modeOptions = 5;
    private final byte modeEnd = 6;
    /**
     * A handler only writes nextState and sets transitionPending, so the rest of the frame still
     * runs in the old mode until changeState applies it.
     */
    byte state;
    byte nextState;
    boolean finished;
    boolean transitionPending;
    /**
     * Raw value read at the start of each frame; updateHintPanel reads it later in the same frame
     * to dismiss the hint.
     */
    int keyStates;
    Graphics graphics;
    Font font;
    Random random;
    /**
     * Width of one wide character and the column count used by drawText; both are recomputed
     * whenever a new text is built.
     */
    short charWidth;
    byte charsPerLine;
    /**
     * Hints left, starting at 3. blinkLights flashes one light per hint used, and at 0 an unknown
     * question raises targetMood and is answered automatically.
     */
    byte helpCount;
    byte hintTimer;
    /**
     * Set when a skill use leaves no skill available; cursor moves and skill use are blocked until
     * paintSkills recharges one and clears it.
     */
    boolean allUsed;
    byte cursor;
    /**
     * Chooses the shy animation over the scared one while canPick is false.
     */
    boolean shy;
    /**
     * Goal that mood moves toward by one per frame; skills, results and unknown questions add to
     * it, and paintNervous clamps it to -20..30.
     */
    byte targetMood;
    /**
     * 0 to 4, derived from mood by updateMood. It picks the pet's wait animation and the odds in
     * pickAnswer, and at 0 updateAnswer runs no automatic pick.
     */
    byte difficulty;
    byte chance;
    /**
     * Display row (0-3) of the correct answer, or -1 until updateAnswer shuffles the current
     * question's options.
     */
    byte correctOption;
    boolean answeredCorrectly;
    /**
     * Highlighted row: 0-3 are answers and 4 is the re-read entry. The player cycles 0..4;
     * automatic selection stays within 0..3.
     */
    byte selectedOption;
    /**
     * Count of characters of text revealed so far; drawText draws from revealStart up to this
     * index.
     */
    byte textIndex;
    /**
     * Options page 0, 1 or 2, choosing option5, option6 or option7.
     */
    byte optionPage;
    /**
     * Arrow hops left before the pet commits on an unknown question with no hints, set to 2-5 for
     * each question.
     */
    byte forcedSelects;
    /**
     * Frames before the next recharge step of each used skill. These start values only delay the
     * first step; later steps reload 35, 20, 20 and 35, so a step comes every 36, 21, 21 or 36
     * frames.
     */
    byte skillCooldowns[] = {8, 4, 4, 8};
    byte randomOption;
    byte blinkTimer;
    /**
     * First character of the current page; hiding the corner panel moves it to textIndex so the
     * next page starts on a clear area.
     */
    byte revealStart;
    /**
     * fadingIn starts true, so the first quiz frame fades in from black.
     */
    boolean fadingIn;
    boolean fadingOut;
    /**
     * Set once the whole text is revealed; the mode then moves on as soon as the corner panel is
     * hidden.
     */
    boolean answerReady;
    /**
     * False from a skill use until its effect animation wraps to frame 0; meanwhile no other skill
     * can be used and the pet plays the scared or shy animation.
     */
    boolean canPick;
    /**
     * False while the hint panel is up; answer input is ignored until a key dismisses it.
     */
    boolean hintDone;
    /**
     * True while the pet answers by itself, with skills and the timer active; pickAnswer returns
     * false to hand the answer to the player.
     */
    boolean quizRunning;
    /**
     * Sub-phases of quiz mode: first the question number is revealed, then the question text. text
     * is nulled between them so updateQuiz builds the next one.
     */
    boolean showingQuestion;
    boolean showingAnswers;
    byte endDelay;
    byte score;
    byte mood;
    /**
     * 1-based number of the current question; slot questionIndex-1 of usedQuestions holds its
     * index into the question tables.
     */
    byte questionIndex;
    /**
     * Milliseconds slept after each frame; the frame's own work adds to this.
     */
    int frameDelay;
    CompositeSprite skillEffect;
    /**
     * Fade animation; render steps it backwards for a fade-in and forwards for a fade-out, and
     * finishBlackIn drops it when the fade-in ends.
     */
    CompositeSprite blackFade;
    /**
     * Shown when a text page is full or the text is done; hiding it starts the next page or lets
     * the mode advance.
     */
    CompositeSprite cornerPanel;
    Sprite nervousSprite1;
    Sprite nervousSprite2;
    Sprite selectArrow;
    Sprite lookSprite;
    Sprite resultSprite;
    /**
     * Nine-frame recharge animations; a skill is ready when its sprite shows the last frame.
     */
    Sprite skillSprites[];
    Sprite skillCursor;
    boolean skillAvailable[];
    /**
     * Start time and current time of the 10-second answer limit; [0] == 0 means the limit has not
     * started.
     */
    long timestamps[];
    /**
     * [0] times the corner panel in quiz mode and the automatic pick in answer mode, [1] the text
     * reveal, the result hold and the end banner, and [2] the pet animation. The panel's timeout
     * resets [0], so answer mode starts with it at 0.
     */
    short counters[];
    Sprite timerSprite;
    /**
     * One light per hint; blinkLights flashes as many as have been used.
     */
    Sprite lightSprites[] = new Sprite[3];
    Sprite systemIcon;
    Sprite pointSprite;
    Sprite optionSprite1;
    Sprite optionSprite2;
    Sprite endSprite;
    Sprite hintBg;
    Sprite hintHelp;
    /**
     * Characters being revealed: the question number, then the question text.
     */
    char text[];
    /**
     * The four answers in questionTexts order; options[0] is the one counted as correct.
     */
    String options[];
    /**
     * Maps display row to options index; a fresh permutation is made for each question.
     */
    byte shuffledOrder[] = new byte[4];
    /**
     * Question indices already asked, in order; -1 marks an unfilled slot.
     */
    short usedQuestions[];
    /**
     * Final y of the end banner, which moveEndSprite slides toward.
     */
    int endY;
    int moveStep;
    private static final int TOTAL_QUESTIONS = 15;

    /**
     * Starts directly in quiz mode; loadAssets also lays out the sprites, sets the start flags and
     * starts the music, so playScreen can run as soon as this returns.
     */
    public CertifyScreen(MainCanvas canvas, Graphics graphics)
    {
        this.canvas = canvas;
        this.graphics = graphics;
        this.state = modeQuiz;
        this.nextState = modeQuiz;
        loadAssets();
    }

    /**
     * Replaces the static PetScene pet and room sprites. layoutSprites must run afterwards because
     * every position is taken from the room sprite.
     */
    private void loadAssets()
    {
		//加载宠物测试精灵
		PetScene.petSprite = CompositeSprite.loadFromResource("wait_walk_normal_b", "/"); 
		PetScene.petSprite.setLabel("wait_walk_normal_b");
		//加载背景
		PetScene.roomSprite = SpriteLoader.createSprite("/certified_bg.png");
		// The frame counts matter elsewhere: nine skill frames form the recharge animation,
		// timerSprite's ten frames show seconds left, and pointSprite's fifteen frames cover
		// scores 1 to 15.
		skillSprites = new Sprite[4];
		skillSprites[0] = SpriteLoader.createSpriteFrames("/test_skill_d.png", 9, 1);
		skillSprites[1] = SpriteLoader.createSpriteFrames("/test_skill_c.png", 9, 1);
		skillSprites[2] = SpriteLoader.createSpriteFrames("/test_skill_b.png", 9, 1);
		skillSprites[3] = SpriteLoader.createSpriteFrames("/test_skill_a.png", 9, 1);
		skillCursor = SpriteLoader.createSpriteFrames("/test_skill_e.png", 4, 1);
		cornerPanel = CompositeSprite.loadFromResource("interface_q_3coner", "/");
		selectArrow = SpriteLoader.createSpriteFrames("/q_select2.png", 2, 1);
		lookSprite = SpriteLoader.createSpriteFrames("/look_q.png", 2, 1);
		nervousSprite1 = SpriteLoader.createSprite("/nervous_1.png");
		nervousSprite2 = SpriteLoader.createSprite("/nervous_2.png");
		timerSprite = SpriteLoader.createSpriteFrames("/certified_time.png", 10, 1);
		lightSprites[0] = SpriteLoader.createSprite("/certified_light1.png");
		lightSprites[1] = SpriteLoader.createSprite("/certified_light2.png");
		lightSprites[2] = SpriteLoader.createSprite("/certified_light3.png");
		pointSprite = SpriteLoader.createSpriteFrames("/certified_point2.png", 5, 3);
        systemIcon = SpriteLoader.createSprite("/icon_system.png");
        endSprite = SpriteLoader.createSprite("/certified_end.png");
        layoutSprites();
        startMusic();
    }
	    /**
	     * Besides placing the sprites relative to the room, this allocates the working arrays and
	     * sets the start values of the flags.
	     */
	    private void layoutSprites()
	    {
	        PetScene.roomSprite.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
			PetScene.petSprite.setPosition(PetScene.roomSprite.getX() + (PetScene.roomSprite.getWidth() 
	                - PetScene.petSprite.getRotatedWidth()) / 2, PetScene.roomSprite.getY() + 110
		    );
			lookSprite.setPosition(PetScene.roomSprite.getX()+150, PetScene.roomSprite.getY()+120);
			cornerPanel.setPosition(PetScene.roomSprite.getX()+240-20, PetScene.roomSprite.getY()+273-20);
			cornerPanel.setVisible(false);
			nervousSprite1.setPosition(PetScene.roomSprite.getX()+20+174,PetScene.roomSprite.getY()+42);
			nervousSprite2.setPosition(
				nervousSprite1.getX()+(nervousSprite1.getWidth()-nervousSprite2.getWidth())/2,
				nervousSprite1.getY()+nervousSprite1.getHeight()/5*2+5);
			timerSprite.setPosition(PetScene.roomSprite.getX()+156+20,
				PetScene.roomSprite.getY()+152);
			lightSprites[0].setPosition(PetScene.roomSprite.getX()+34,PetScene.roomSprite.getY()+129);
			lightSprites[0].setVisible(false);
			lightSprites[1].setPosition(PetScene.roomSprite.getX()+49,PetScene.roomSprite.getY()+129);
			lightSprites[1].setVisible(false);
			lightSprites[2].setPosition(PetScene.roomSprite.getX()+64,PetScene.roomSprite.getY()+129);
			lightSprites[2].setVisible(false);
			pointSprite.setPosition(PetScene.roomSprite.getX()+27,PetScene.roomSprite.getY()+144);
            systemIcon.setPosition(PetScene.roomSprite.getX() + PetScene.roomSprite.getWidth() - systemIcon.getWidth() - 2, PetScene.roomSprite.getY() + PetScene.roomSprite.getHeight() - systemIcon.getHeight() - 2);
            // The banner starts just above the play area, so moveEndSprite slides it down into
            // view.
            endSprite.setPosition((MainCanvas.canvasWidth-endSprite.getWidth())/2, MainCanvas.offsetY-endSprite.getHeight());
            timestamps = new long[2];
            counters = new short[3];
            usedQuestions = new short[TOTAL_QUESTIONS];
            options= new String[4];
            random = new Random();
            skillAvailable = new boolean[4];
			// Unfilled slots hold -1, which no drawn question index can equal.
			for (byte i = 0; i< usedQuestions.length; ++i)	{
				usedQuestions[i] = -1;
			}
			for (byte i = 0; i < 4; ++i) {
				skillAvailable[i] = true;
			}
			// correctOption -1 forces a shuffle for the first question, and hintDone true lets
			// answer input through until a hint is shown.
			fadingIn = true;
			canPick = true;
			quizRunning = true;
			hintDone = true;
			frameDelay = 28;
			questionIndex = 1;
			correctOption = -1;
			helpCount = 3;
			// The banner stops vertically centred in the room.
			endY = PetScene.roomSprite.getY() + (PetScene.roomSprite.getHeight() 
	                - endSprite.getHeight()) / 2;
	    }
    
    /**
     * Closes any player already in MainCanvas.musicPlayer before replacing it, then starts the
     * looping quiz music at the stored volume.
     */
    private void startMusic() {
        //关闭原先的播放器。
        if (MainCanvas.musicPlayer != null){
			MainCanvas.musicPlayer.close();
		}
		//置空。
		MainCanvas.musicPlayer = null;
        MainCanvas.musicPlayer = new MidiPlayer("/test.mid", "audio/midi");
		MainCanvas.musicPlayer.setLooping(true);
		MainCanvas.musicPlayer.setVolume(MainCanvas.getVolume());
		MainCanvas.musicPlayer.play(1);
    }

	/**
	 * 播放测试界面，返回答对的题数
	 */
    public byte playScreen()
    {
        while (!finished) {
            readInput();
            update();
            render();
            if (transitionPending) {
                changeState();
            }
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            }
        }
        return score;
    }

    /**
     * Answer mode drops all input while the hint panel is shown, and end mode reads no input.
     */
    private void readInput() {
        keyStates = canvas.getKeyStates();
        switch (state) {
            case modeIntro: {
                handleIntroKey(keyStates);
                break;
            }
            case modeHint: {
                handleHintKey(keyStates);
                break;
            }
            case modeQuiz: {
                handleQuizKey(keyStates);
                break;
            }
            case modeAnswer: {
                if (!hintDone) {
                    break;
                }
                handleAnswerKey(keyStates);
                break;
            }
            case modeResult: {
                handleResultKey(keyStates);
                break;
            }
            case modeOptions: {
                handleOptionKey(keyStates);
                break;
            }
        }
    }

    /**
     * End mode has no update branch; its banner movement runs inside renderEnd.
     */
    private void update() {
        switch (state) {
            case modeIntro: {
            	updateIntro();
                break;
            }
            case modeHint: {
				updateHint();
                break;
            }
            case modeQuiz: {
				updateQuiz();
                break;
            }
            case modeAnswer: {
				updateAnswer();
                break;
            }
            case modeResult: {
				updateResult();
                break;
            }
            case modeOptions: {
				updateOption();
                break;
            }
        }
    }

    /**
     * Clears an area 20 pixels larger than the canvas in each direction before drawing the mode.
     */
    private void render() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, canvas.getWidth() + 20, canvas.getHeight() + 20);
        switch (state) {
            case modeIntro: {
            	renderIntro();
                break;
            }
            case modeHint: {
                renderHint();
                break;
            }
            case modeQuiz: {
                renderQuiz();
                break;
            }
            case modeAnswer: {
                renderAnswer();
                break;
            }
            case modeResult: {
                renderResult();
                break;
            }
            case modeOptions: {
            	renderOptions();
                break;
            }
            case modeEnd: {
                renderEnd();
                break;
            }
        }
        canvas.flushGraphics();
    }

    /**
     * resetState switches on state, so it must run before state is overwritten or it would reset
     * the mode being entered.
     */
    private void changeState() {
        resetState();
        keyStates = 0;
        canvas.clearPendingKey();
        transitionPending = false;
        state = nextState;
        System.gc();
    }

	//播放intro动画时的功能键处理
    private void handleIntroKey(int keyStates) {
        switch (keyStates)
        {
			case -5:
            case 53: //中
                if (cornerPanel.isVisible()) {
                    cornerPanel.setVisible(false);
                    revealStart = textIndex;
                }
				if(answerReady && !cornerPanel.isVisible()){
					fadingOut = true;
				}
                break;
        }
    }
	
	//提示状态的功能键处理
    private void handleHintKey(int keyStates) {
        switch (keyStates)
        {
            default:
                return;
        }
    }
	//答题时的功能键处理
    private void handleQuizKey(int keyStates) {
        switch (keyStates)
        {
			case -3:
            case 52: //左
				if(quizRunning && !allUsed){
					if(cursor-1 >= 0){
						cursor-=1;
					}else{
						cursor = 3;
					}
					if(!skillAvailable[cursor]){
						handleQuizKey(-3);
					}
				}
                break;
			case -4:
            case 54: //右
				if(quizRunning && !allUsed){
					if(cursor+1 <= 3){
						cursor+=1;	
					}else{
						cursor=0;								
					}
					if(!skillAvailable[cursor]){
						handleQuizKey(-4);
					}
				}	
                break;
			case -5:
            case 53: //中
				if(!quizRunning 
				|| allUsed 
				|| !skillAvailable[cursor] 
				|| !canPick){
					break;
				}
				// Uses the skill under the cursor: starts its effect, marks it used, shifts
				// targetMood by +10, -5, +2 or -10 and picks the shy or scared look. Then it moves
				// the cursor to the lowest available skill or sets allUsed.
				showSkillEffect();
				//选了使用了的技能不会重复做。
				//选完跳到下一个个。
				skillAvailable[cursor] = false;
				//根据选项占卜或者惊吓。
				if(cursor == 0){
					targetMood += 10;
					shy = false;
				}else if(cursor == 1){
					targetMood -= 5;
					shy = true;
				}else if(cursor == 2){
					targetMood += 2;
					shy = false;
				}else if(cursor == 3){
					targetMood -= 10;
					shy = true;
				}
				byte i;
				for(i=0;i<4;++i){
					if(skillAvailable[i]){
						cursor = i;
						break;
					}else if(i == 3){
						allUsed = true;
					}
				}
				// Blocks further skill use until renderQuiz or renderAnswer sees the effect
				// animation wrap to frame 0.
				canPick = false;
                break;
			// Opens the options pages; quiz progress stays paused because quiz mode's update does
			// not run meanwhile.
			case -7:
            	transitionPending = true;
            	nextState = modeOptions;
                break;
        }
    }
	
	//回答问题时的功能键处理
    private void handleAnswerKey(int keyStates) {
        switch (keyStates)
        {
			case -2:
            case 56: //下
                if (!quizRunning) {
                    if (selectedOption + 1 <= 4) {
                        selectedOption += 1;
                    }else{
                        selectedOption = 0;
                    }
                }
                break;
			case -1:
            case 50: //上
                if (!quizRunning) {
                    if (selectedOption - 1 >= 0) {
                        selectedOption -= 1;
                    }else{
                        selectedOption = 4;
                    }
                }
                break;
			case -3:
            case 52: //左
				if(quizRunning && !allUsed){
					if(cursor-1 >= 0){
						cursor-=1;
					}else{
						cursor = 3;
					}
					if(!skillAvailable[cursor]){
						handleAnswerKey(-3);
					}
				}
                break;
			case -4:
            case 54: //右
				if(quizRunning && !allUsed){
					if(cursor+1 <= 3){
						cursor+=1;	
					}else{
						cursor=0;								
					}
					if(!skillAvailable[cursor]){
						handleAnswerKey(-4);
					}
				}	
                break;
			case -5:
            case 53: //中
                if (!quizRunning) {
                    // The re-read entry returns to quiz mode with text, showingAnswers and
                    // correctOption unchanged, so the same question text is revealed again and the
                    // option order is kept.
                    if (selectedOption==4) {
                        cornerPanel.setVisible(false);
                        answerReady = false;
                        revealStart = 0;
                        textIndex = 0;
                        nextState = modeQuiz;
                        transitionPending = true;
                    } else if (selectedOption == correctOption) {
                        selectArrow.setFrame(1);
                        answeredCorrectly = true;
                        nextState = modeResult;
                        transitionPending = true;
                    } else {
                        selectArrow.setFrame(1);
                        answeredCorrectly = false;
                        nextState = modeResult;
                        transitionPending = true;
                    }
                }else{
					if(!quizRunning 
					|| allUsed 
					|| !skillAvailable[cursor] 
					|| !canPick){
						break;
					}
					showSkillEffect();
					//选了使用了的技能不会重复做。
					//选完跳到下一个个。
					skillAvailable[cursor] = false;
					//根据选项占卜或者惊吓。
					if(cursor == 0){
						targetMood += 8;
						shy = false;
					}else if(cursor == 1){
						targetMood -= 5;
						shy = true;
					}else if(cursor == 2){
						targetMood += 2;
						shy = false;
					}else if(cursor == 3){
						targetMood -= 10;
						shy = true;
					}
					byte i;
					for(i=0;i<4;++i){
						if(skillAvailable[i]){
							cursor = i;
							break;
						}else if(i == 3){
							allUsed = true;
						}
					}	
					canPick = false;
				}
                break;
        }
    }
	//查看问题结果的功能键处理
    private void handleResultKey(int keyStates) {
        switch (keyStates)
        {
            default:
                return;
        }
    }
	//选项画面的功能键处理
    private void handleOptionKey(int keyStates) {
        switch (keyStates)
        {
			case -5:
            case 53: //中
                // There are three option pages. A centre press on the third page returns to the
                // quiz mode, and resetState sets optionPage back to 0.
                optionPage++;
                if(optionPage > 2){
                    transitionPending = true;
                    nextState = modeQuiz;
                }else{
                	optionSprite2 = null;
                }
                break;
        }
    }

/****************上面handlekey，下面update*******************/

	//播放intro时的动画
    private void updateIntro() {
		if(fadingIn){	
            if (blackFade == null) {
                blackFade = CompositeSprite.loadFromResource("act_black", "/");
                blackFade.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
                blackFade.setFrameIndex(blackFade.getFrameCount() - 1);
            }
			
			finishBlackIn();//渐淡效果

		}else if(text == null){
	        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			graphics.setFont(font);
            String introText = "这是测试长度专用一号~这是测";
            charWidth = (short) (graphics.getFont().charWidth('哈'));
			// Columns are the room width in wide characters minus 4; for example 240 / 12 - 4 =
			// 16.
			charsPerLine = (byte) ((PetScene.roomSprite.getWidth() / charWidth 
			- 2 - 2));
			text = new char[introText.length()];
			for(byte i = 0;i<introText.length();++i){
				text[i]=introText.charAt(i);
			}										
		}else if(fadingOut){//显示完文字在逐渐黑屏。
			//如果之前为空的话赋值。
			if(blackFade==null){
					blackFade = CompositeSprite.loadFromResource("act_black", "/");
					blackFade.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
					blackFade.setFrameIndex(0);
			}	
			if(finishBlackOut()){
				nextState = modeQuiz;
				transitionPending = true;
			}//如果黑屏完成了就变回提问状态。
		}					
	}

    private void updateHint() {

    }

	//播放答题界面时的动画，比如显示题目一点点出现，渐变
    private void updateQuiz() {
		byte i;
		updateMood();
        if (quizRunning) {
            if (canPick) {
				playWaitAnim();
            } else {
				playScaredAnim();
            }
        }
		
        // The fade starts at its last frame; renderQuiz steps it backwards, and at frame 0
        // finishBlackIn ends the fade and the question number starts.
        if(fadingIn){
            if (blackFade == null) {
                blackFade = CompositeSprite.loadFromResource("act_black", "/");
                blackFade.setPosition(MainCanvas.offsetX, MainCanvas.offsetY);
                blackFade.setFrameIndex(blackFade.getFrameCount() - 1);
            }
			if(finishBlackIn()){
				showingQuestion = true;
				text = null;
			}
		}else if(showingQuestion){		
			if(text == null){ 		
		        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
				graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

                //拼出题号文字
                StringBuffer buffer = new StringBuffer();//字符串缓冲区
                buffer.append("\u5eb5").append(questionIndex).append("\u6799");
				String str = buffer.toString();

                charWidth = (short) (graphics.getFont().charWidth('哈'));
				// Question number columns: room width in wide characters minus 8; for example 240
				// / 12 - 8 = 12.
				charsPerLine = (byte) ((PetScene.roomSprite.getWidth() / charWidth 
				- 6 - 2));
				text = new char[str.length()];
				for(i = 0;i<str.length();++i){
					text[i]=str.charAt(i);
				}
			}//结束之前没有的时候赋值。
		}else if(showingAnswers){
			if(text == null){
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                graphics.setFont(font);


                charWidth = (short) (graphics.getFont().charWidth('哈'));
				charsPerLine = (byte) ((PetScene.roomSprite.getWidth() / charWidth 
				- 5 - 2));

				for(i=1;i<4;++i){
					options[i]=null;
				}
				// Index of a random question; the same index selects the text in questionTexts and
				// the known flag in questionKnown.
				short randInt = (short)(Math.abs(random.nextInt()) % MainCanvas.questionKnown.length);

				// Starting false lets the first question, which has no earlier slots to check, be
				// taken on the first draw.
				boolean isUsed = false;
				//随机到未出过的题目为止
				while (true) {
                    // Draws again until the index differs from every question asked so far, which
                    // are slots 0 to questionIndex-2. questionKnown must hold at least
                    // TOTAL_QUESTIONS entries, or this loop cannot end on the last questions.
                    // questionTexts is read with the same index.
                    for(byte j=0;j<questionIndex-1;++j){
                        if(usedQuestions[j] == randInt){
                            isUsed = true;
                            break;
                        }
    	                isUsed = false;
                    }
                    if(isUsed == false){
                    	break;
                    }
                    randInt = (short)(Math.abs(random.nextInt()) % MainCanvas.questionKnown.length);
                }
            	//向字符串数组中添加随机出的字符串。
            	usedQuestions[questionIndex-1] = randInt;
                byte[] secondLineFirstSpaces = new byte[4];
                // Each questionTexts entry holds the question text and then four answers, all
                // separated by single spaces. The question and the first three answers therefore
                // cannot contain spaces, and the fourth answer takes the rest of the entry. For
                // "Q? a b c d" the spaces sit at 2, 4, 6 and 8, giving text "Q?" and options "a",
                // "b", "c" and "d". The positions are kept as bytes, so each space must lie within
                // the first 127 characters.
                secondLineFirstSpaces[0] = (byte)MainCanvas.questionTexts[usedQuestions[questionIndex-1]].indexOf(" ");
			    // The question text is everything before the first space.
			    text = new char[secondLineFirstSpaces[0]];
			
			    MainCanvas.questionTexts[usedQuestions[questionIndex-1]]
                .getChars(0, secondLineFirstSpaces[0], text, 0);
               
                for(i = 1;i<4;++i){
					//截取答案并换行使用。
					secondLineFirstSpaces[i] = (byte)MainCanvas.questionTexts[
						usedQuestions[questionIndex-1]].indexOf(" ", secondLineFirstSpaces[i-1]+1);
					options[i-1] = MainCanvas.questionTexts[usedQuestions[questionIndex-1]].substring(secondLineFirstSpaces[i-1]+1,secondLineFirstSpaces[i]);								
				}
				options[3] = MainCanvas.questionTexts[usedQuestions[questionIndex-1]].substring(secondLineFirstSpaces[3]+1);
			}
            // The full-page panel stays for about 31 frames, then hides and the next page starts
            // at the current textIndex.
            if (cornerPanel.isVisible()) {
                if (++counters[0] > 30) {
                    cornerPanel.setVisible(false);
                    revealStart = textIndex;
                    counters[0] = 0;
                }
            }
			// After the last page this path moves on to answer mode once the panel has been hidden
			// by the timeout.
			if(answerReady && !cornerPanel.isVisible()){
				nextState = modeAnswer;
				transitionPending = true;
			}
		}
    }

	//回答问题界面时的一些动画，比如渐变等
    private void updateAnswer() {
		byte i;
		
		updateMood();
	    if(quizRunning){
            if (canPick) {
				playWaitAnim();
            } else {
				playScaredAnim();
            }
		}
		// Runs only on the first answer frame of a question; coming back from a re-read keeps
		// correctOption, so the order is not reshuffled.
		if(correctOption<0){
            // options[0] is the answer listed first in questionTexts, and that is the one taken as
            // correct. Display row i shows options[shuffledOrder[i]], so the row holding 0 becomes
            // correctOption.
            shuffledOrder = shuffleOrder();
			for (i=0; i<shuffledOrder.length; ++i) {
				if (shuffledOrder[i]==0) {
					correctOption = i;
					//更新随机数目
					forcedSelects = (byte)(2+Math.abs(random.nextInt()) % 4);
				}
			}
			// An unknown question with no hints left raises targetMood by 10, once per question.
			if (MainCanvas.questionKnown[usedQuestions[questionIndex-1]]==false
			&& helpCount<=0) {
				//提示用完时增加目标心情值。
				targetMood += 10;
			}	
			quizRunning = true;
		}
		
		if(quizRunning){
            // The timer shows 9 minus whole seconds elapsed; for example 3400 ms gives frame 6. At
            // 10 seconds the answer counts as wrong.
            if (timestamps[0] == 0) {
                timestamps[0] = System.currentTimeMillis();
            } else {
                timestamps[1] = System.currentTimeMillis();
                if (timestamps[1] - timestamps[0] < 10000) {
                    timerSprite.setFrame(9-(int)(timestamps[1]-timestamps[0])/1000);
                } else {
                    answeredCorrectly = false;
                    nextState = modeResult;
                    transitionPending = true;
                }
            }
			// At difficulty 0 no automatic pick runs, so only the time limit ends the answer
			// phase. Otherwise quizRunning becomes pickAnswer's result.
			if(difficulty != 0){
				quizRunning = pickAnswer();
			}
		}
	}

	//查看问题结果界面的动画，比如渐变等。
    private void updateResult() {
        if (resultSprite == null) {
            if (answeredCorrectly) {
                resultSprite = SpriteLoader.createSpriteFrames("/certified_oo.png", 7, 1);
                //惊吓数减少
				targetMood -= 5;
				score++;
				if(PetScene.petSprite.getLabel() != "certified_right"){
					PetScene.petSprite = null;
					PetScene.petSprite = CompositeSprite.loadFromResource("certified_right", "/"); 
					PetScene.petSprite.setLabel("certified_right");
				}
            } else {
				resultSprite = SpriteLoader.createSpriteFrames("/certified_xx.png", 7, 1);
				targetMood += 5;
				if(PetScene.petSprite.getLabel() != "certified_wrong"){
					PetScene.petSprite = null;
					PetScene.petSprite = CompositeSprite.loadFromResource("certified_wrong", "/"); 
					PetScene.petSprite.setLabel("certified_wrong");
				}
            }
				// The pet is recentred because the new animation can have a different width.
				resultSprite.setPosition(
					PetScene.roomSprite.getX()+115,PetScene.roomSprite.getY()+165
				);
		        PetScene.petSprite.setPosition(PetScene.roomSprite.getX() + (PetScene.roomSprite.getWidth() 
		                - PetScene.petSprite.getRotatedWidth()) / 2, PetScene.roomSprite.getY() + 110
		        );
        }

    }
	
	
	/**
	 * Loads the background once and the page image whenever handleOptionKey has cleared
	 * optionSprite2 for a new page.
	 */
	private void updateOption(){
		if(optionSprite1 == null){
			optionSprite1 = SpriteLoader.createSprite("/option1.png");
			optionSprite1.setPosition(
				MainCanvas.offsetX,
				MainCanvas.offsetY);
		}
		if(optionSprite2 == null){
			if(optionPage == 0){
				optionSprite2 = SpriteLoader.createSprite("/option5.png");
			}else if(optionPage == 1){
				optionSprite2 = SpriteLoader.createSprite("/option6.png");
			}else if(optionPage == 2){
				optionSprite2 = SpriteLoader.createSprite("/option7.png");
			}
			optionSprite2.setPosition(
				optionSprite1.getX()+32,optionSprite1.getY()+40);
		}											
	}
	
/****************上面update，下面render*******************/
	
	//渲染intro动画时的画面
    private void renderIntro() {
		
        // Paints a white 240 by 273 area at the room position under the panel and fade.
        graphics.setColor(255, 255, 255);
        graphics.fillRect(PetScene.roomSprite.getX(), PetScene.roomSprite.getY(), 240, 273);
		cornerPanel.paint(graphics);
		
        if (blackFade != null) {
            blackFade.paint(graphics);
            if (fadingIn) {
                blackFade.previousFrame();
            }else if(fadingOut){
            	blackFade.nextFrame();
            }
        }
		
    }

    private void renderHint() {

    }

	//渲染答题进行时的画面，只有答题某个里面时的画面，比如显示spritesheet，画出问题等
    private void renderQuiz() {
        graphics.setColor(81, 55, 32);
		PetScene.roomSprite.paint(graphics);
		systemIcon.paint(graphics);
		blinkLights();
		paintPoints();
		PetScene.petSprite.paint(graphics);
		timerSprite.setFrame(0);
		timerSprite.paint(graphics);
		// The pet advances one frame every third frame.
		if (++counters[2] > 2) {
            PetScene.petSprite.nextFrame();
            counters[2] = 0;
        }
		// While a skill reaction plays, wrapping to frame 0 is pushed back to the last frame so
		// the reaction holds its end pose.
		if(!canPick
		&& PetScene.petSprite.getFrameIndex() == 0){
			PetScene.petSprite.setFrameIndex(PetScene.petSprite.getFrameCount()-1);
		}
		paintNervous();
		paintSkills();

		if(skillEffect != null){
            skillEffect.paint(graphics);
            skillEffect.nextFrame();
            if(skillEffect.getFrameIndex() == 0){
				canPick = true;
				skillEffect = null;
			}
		}
		

		 if (blackFade != null) {
            blackFade.paint(graphics);
            if (fadingIn) {
                blackFade.previousFrame();
            }else if(fadingOut){
            	blackFade.nextFrame();
            }
        }
		
		
        // The question number reveals one character every 5 frames, then holds for 7 frames before
        // the question text phase starts.
        if (showingQuestion && text!=null) {
			drawText(text,textIndex,
			PetScene.roomSprite.getX()+(PetScene.roomSprite.getWidth() 
			- text.length*charWidth) / 2,
			PetScene.roomSprite.getY()+50);										//控制text出现的数目
			                                
			//增长显示在屏幕的字符数。
			if(textIndex<text.length){
				if (++counters[1] > 4) {
					textIndex+=1;
					counters[1] = 0;
				}
            }else{
            	if (++counters[1] > 6) {
					showingQuestion = false;
					showingAnswers = true;
					text = null;
					counters[1] = 0;
            	}	
            }
			
	    }else if(showingAnswers && text!=null){
			drawText(text,textIndex,
			PetScene.roomSprite.getX()+charWidth*2,
			PetScene.roomSprite.getY()+30);
			if (textIndex<text.length) {
				if((textIndex-revealStart)/(charsPerLine*4) == 0){
	                textIndex+=1;
	            }else{
					cornerPanel.setVisible(true);
				}									
			}else{
				cornerPanel.setVisible(true);
				answerReady = true;
			}//显示完后提示开始回答。
		
		}
    }

	//渲染回答问题界面的画面，回答问题时画面
    private void renderAnswer() {

        graphics.setColor(81, 55, 32);
		PetScene.roomSprite.paint(graphics);
		systemIcon.paint(graphics);
		blinkLights();
		paintPoints();
		PetScene.petSprite.paint(graphics);
		timerSprite.paint(graphics);
		// While the player answers, wrapping to frame 0 jumps to frame 9. In result mode and
		// during a skill reaction the animation holds its last frame.
		if(++counters[2]>2){
            PetScene.petSprite.nextFrame();
			if(state == modeAnswer){
				if(!quizRunning){
					if(PetScene.petSprite.getFrameIndex() == 0){
						PetScene.petSprite.setFrameIndex(9);
					}
				}else{
					if(!canPick
					&& PetScene.petSprite.getFrameIndex() == 0){
						PetScene.petSprite.setFrameIndex(PetScene.petSprite.getFrameCount()-1);
					}
				}
			}else if(state == modeResult){
				if(PetScene.petSprite.getFrameIndex() == 0){
					PetScene.petSprite.setFrameIndex(PetScene.petSprite.getFrameCount()-1);
				}
			}
			counters[2] = 0;
		}
		paintNervous();
		paintSkills();
		if(skillEffect != null){
            skillEffect.paint(graphics);
            skillEffect.nextFrame();
            if(skillEffect.getFrameIndex() == 0){
				canPick = true;
				skillEffect = null;
			}
		}
		
		// The look sprite's second frame highlights the re-read entry, and the arrow is hidden for
		// that row.
		if (selectedOption==4) {
			lookSprite.setFrame(1);
		}else{
			lookSprite.setFrame(0);
		}		
		selectArrow.paint(graphics);

		// The arrow row follows selectedOption, one font height per row, matching the rows in
		// drawOptions.
		if (selectedOption!=4 && selectedOption!=-1) {
			selectArrow.setVisible(true);
			selectArrow.setPosition(
			PetScene.roomSprite.getX()+charWidth*2,
			PetScene.roomSprite.getY()+44+graphics.getFont().getHeight()*selectedOption);
		}else{
			selectArrow.setVisible(false);
        }	
		drawOptions(options);	
		lookSprite.paint(graphics);
		
		// The hint panel is drawn last so it covers the options until dismissed.
		if(!hintDone){
			hintDone = updateHintPanel();
		}
    }

	//渲染回答完问题查看结果界面的画面
    private void renderResult() {
		renderAnswer();
		resultSprite.paint(graphics);
		resultSprite.nextFrame();
		if(resultSprite.getFrame() == 0){
			resultSprite.setFrame(resultSprite.getFrameSequenceLength() - 1);
			// The result animation plays once and holds its last frame. About 20 frames later the
			// next question starts, and after the last question the end mode follows.
			if(++counters[1] > 20){
				counters[1] = 0;
				nextState = modeQuiz;
				transitionPending = true;
				questionIndex++;
				if(questionIndex>TOTAL_QUESTIONS){
					nextState = modeEnd;
				}
			}
		}
    }

	//一次回答完所有问题的结束画面
    private void renderEnd() {
		PetScene.roomSprite.paint(graphics);
		systemIcon.paint(graphics);
		blinkLights();
		paintPoints();
		PetScene.petSprite.paint(graphics);
		timerSprite.paint(graphics);		
		selectArrow.paint(graphics);
		drawOptions(options);	
		lookSprite.paint(graphics);
		resultSprite.paint(graphics);
		if (++counters[1] > 2) {
        	moveEndSprite();
        	counters[1] = 0;
    	}
		endSprite.paint(graphics);
    }
	
    /**
     * Paints nothing until updateOption has loaded both images.
     */
    private void renderOptions(){
		if (optionSprite2!= null) {
			optionSprite1.paint(graphics);
			optionSprite2.paint(graphics);
		}
	}
	
/********************上面渲染*************************/

	/**
     * Resets the variables of the current state before switching to the next one.
     */
    private void resetState() {
        switch (state) {
            case modeIntro: {
            	blackFade = null;
            	answerReady = false;
            	text = null;
            	revealStart = 0;
		        textIndex = 0;
		        cornerPanel.setVisible(false);
		        fadingIn = true;
                break;
            }
            // Leaving quiz mode resets the text page state so the same text can be revealed again
            // after a re-read.
            case modeQuiz: {
                answerReady = false;
	            revealStart = 0;
	            textIndex = 0;
	            cornerPanel.setVisible(false);
                break;
            }
            case modeAnswer: {
                answerReady = false;
                revealStart = 0;
                textIndex = 0;
                cornerPanel.setVisible(false);        
                // Zeroing the start time restarts the 10-second limit at the next answer phase.
                timestamps[0] = 0;
				if(nextState == modeQuiz){
					selectArrow.setFrame(0);  
				}
				hintBg = null;
				hintHelp = null;
                break;
            }
            // correctOption -1 forces a new shuffle, quizRunning true lets the pet answer the next
            // question, and showingQuestion with a null text starts its number reveal.
            case modeResult: {
				selectArrow.setFrame(0);
				correctOption = -1;
				quizRunning = true;
				// resultSprite is kept into the end mode because renderEnd still paints it.
				if(nextState != modeEnd){
					resultSprite = null;
				}
				showingQuestion = true;
            	text = null;
                break;
            }
            case modeOptions: {
				optionPage = 0;	
				optionSprite1=null;
				optionSprite2=null;	
                break;
            }
        }
    }



    /**
     * Lays characters revealStart..drawEnd-1 in a grid charsPerLine wide, each column charWidth+3
     * apart, with the first row one font height below startY. For example, with 10 columns the
     * 13th character of a page (offset 12) sits in column 2 of row 1.
     */
    private void drawText(char text[],byte drawEnd,int startX,int startY){
        for (int i = revealStart; i < drawEnd; ++i) {
            graphics.drawChar(text[i],
					startX+20+(i-revealStart)%charsPerLine*(charWidth+3),
                    startY+(i-
						revealStart)/charsPerLine*graphics.getFont()
						.getHeight()+graphics.getFont().getHeight(),
                    Graphics.TOP| Graphics.HCENTER);
		}
    }
	
	
	/**
	 * Row i shows options[shuffledOrder[i]], one font height apart starting 43 pixels below the
	 * room top.
	 */
	private void drawOptions(String string[]){
		for (int i = 0; i < string.length; ++i) {
			graphics.drawString(string[shuffledOrder[i]],
			PetScene.roomSprite.getX()+charWidth*3,
			PetScene.roomSprite.getY()+43+graphics.getFont()
			.getHeight()*i,Graphics.LEFT| Graphics.TOP);
		}
		
	}
	
	//随机答案
	private boolean pickAnswer(){
		// Known questions give an 80 or 50 percent chance at difficulty 3 or 4 and a certain
		// correct answer otherwise.
		if(MainCanvas.questionKnown[usedQuestions[questionIndex-1]]){
			if(difficulty == 3){
				chance = 80;
			}else if(difficulty == 4){
				chance = 50;
			}else{
				chance = 100;
			}
            //initial answer instructions
            if (counters[0] == 0) {
                if (Math.abs(random.nextInt()) % 100 < chance ) {
                    selectedOption = correctOption;
                    answeredCorrectly = true;
                } else {
                    selectedOption = randomOtherOption();
                    answeredCorrectly = false;
                }
            } else if (counters[0] == 1) {
                selectArrow.setFrame(1);
            }
			
            if (++counters[0] > 20){
                nextState = modeResult;
                transitionPending = true;
                counters[0] = 0;
            }
			return true;
		}
		
		// Gives a hint: shows the help animation, opens the hint panel and uses up one hint.
		// Returning false lets the player pick, starting from row 0.
		if(helpCount>0){
			if(PetScene.petSprite.getLabel() != "certified_help"){
				PetScene.petSprite = null;
				PetScene.petSprite = CompositeSprite.loadFromResource("certified_help", "/");
				PetScene.petSprite.setLabel("certified_help");
				PetScene.petSprite.setPosition(PetScene.roomSprite.getX() + (PetScene.roomSprite.getWidth() 
		                - PetScene.petSprite.getRotatedWidth()) / 2, PetScene.roomSprite.getY() + 110
		        );
			}
			hintDone = false;
			--helpCount;
			selectedOption = 0;
			return false;
		}else{
			// The arrow hops on each counter reset, and the hold grows as forcedSelects falls.
			// With 5 the counter must pass 8, giving 10 frames per hop; with 4 it must pass 12,
			// giving 14.
			if(forcedSelects>0){ 
				if(counters[0] == 0){
					if(selectedOption+1<4){
						selectedOption+=1;
					}else{
						selectedOption=0;
					}
				}
				if(counters[0] > (7-forcedSelects)*4){
					--forcedSelects;
					counters[0] = 0;
				}else{
					++counters[0];
			 	}
			}else{
				// The chance of a correct automatic answer depends on skillLevels[3] (0-3) and on
				// difficulty. Difficulties 3 and 4 get lower values, and the others get 20, 40, 60
				// or 80.
				if(MainCanvas.skillLevels[3] == 0){
					if(difficulty == 3){
						chance = 0;
					}else if(difficulty == 4){
						chance = 0;
					}else{
						chance = 20;
					}
				}else if(MainCanvas.skillLevels[3] == 1){
					if(difficulty == 3){
						chance = 10;
					}else if(difficulty == 4){
						chance = 0;
					}else{
						chance = 40;
					}
				}else if(MainCanvas.skillLevels[3] == 2){
					if(difficulty == 3){
						chance = 30;
					}else if(difficulty == 4){
						chance = 0;
					}else{
						chance = 60;
					}
				}else if(MainCanvas.skillLevels[3] == 3){
					if(difficulty == 3){
						chance = 50;
					}else if(difficulty == 4){
						chance = 10;
					}else{
						chance = 80;
					}
				}
	            // Same timing as for known questions: roll on the first frame, arrow on the
	            // second, result after 21 frames.
	            if (counters[0] == 0) {
	                if (Math.abs(random.nextInt()) % 100 < chance ) {
	                    selectedOption = correctOption;
	                    answeredCorrectly = true;
	                } else {
	                    selectedOption = randomOtherOption();
	                    answeredCorrectly = false;
	                }
	            } else if (counters[0] == 1) {
	                selectArrow.setFrame(1);
	            }
				
	            if (++counters[0] > 20){
	                nextState = modeResult;
	                transitionPending = true;
	                counters[0] = 0;
	            }
			}
			return true;
		}							
	}
	
	
	/**
	 * correctOption is a row from 0 to 3, so three other rows remain and the loop ends once a
	 * different value is drawn.
	 */
	private byte randomOtherOption(){
		do{
			randomOption = (byte) (Math.abs(random.nextInt()) % 4);
		}
		while(randomOption == correctOption);
		return randomOption;
	}

	//渐淡效果
	private boolean finishBlackIn(){
		if(blackFade.getFrameIndex() == 0){
			fadingIn = false;
			blackFade = null;
			return true;
		}
		return false;
	}

	//渐黑效果，用于渐渐黑屏的animation
	private boolean finishBlackOut(){
		if(blackFade.getFrameIndex() == blackFade.getFrameCount()-1){
			fadingOut = false;
			return true;
		}
		return false;
	}

	//随机排列选项的顺序
	private byte[] shuffleOrder(){
		byte test[] = new byte[4];
		byte i=0;
		byte temp;
		for(i=0;i<test.length;++i){
			test[i]=i;	
		}
		for (i=0; i<test.length; ++i) {
			byte random1 = (byte) (Math.abs(random.nextInt()) 
			% test.length);
			temp = test[i];
			test[i] = test[random1];
			test[random1] = temp;
		}
		return test;
	}
	
	/**
	 * Clamping takes the place of a step in that frame. Otherwise mood moves one toward targetMood
	 * and the gauge marker one pixel with it; for example, mood 5 and target 12 take 7 frames and
	 * 7 pixels upward.
	 */
	private void paintNervous(){
		nervousSprite1.paint(graphics);
		if(targetMood>30){
			targetMood=30;
		}else if(targetMood<-20){
			targetMood=-20;
		}else if(mood > targetMood){
			--mood;
			nervousSprite2.move(0,1);
		}else if(mood < targetMood){
			++mood;
			nervousSprite2.move(0,-1);
		}
		nervousSprite2.paint(graphics);
	}
	
	/**
	 * Ready skills are shown on their last frame, with the cursor above the selected one while the
	 * pet answers. Used skills advance one recharge frame each time their cooldown runs out.
	 */
	private void paintSkills(){
		byte i;
		for(i=0;i<4;++i){
			if(skillAvailable[i]){
				skillSprites[i].setFrame(
				skillSprites[i].getFrameSequenceLength()-1);
				skillSprites[i].setPosition(
					PetScene.roomSprite.getX()+20+30+i*(skillSprites[i].getWidth()+2),
					PetScene.roomSprite.getY()+240
				);
				skillSprites[i].paint(graphics);
				if(cursor == i&&quizRunning){
					skillCursor.setFrame(3-cursor);
					skillCursor.setPosition(skillSprites[i].getX(),skillSprites[i].getY()-16);
					skillCursor.paint(graphics);
				}
			}else{
				// From the last frame the first step wraps to frame 0, so a skill takes nine steps
				// to show its last frame again and become ready.
				--skillCooldowns[i];
				if(skillCooldowns[i]<0){
					skillSprites[i].nextFrame();
					if(skillSprites[i].getFrame() == skillSprites[i].getFrameSequenceLength()-1){
						skillAvailable[i] = true;
						allUsed = false;
					}
					if(i == 0){
						skillCooldowns[i] = 35;
					}else if(i == 1){
						skillCooldowns[i] = 20;
					}else if(i == 2){
						skillCooldowns[i] = 20;
					}else if(i == 3){
						skillCooldowns[i] = 35;
					}
				}
				skillSprites[i].paint(graphics);
			}
		}
	}
	
	/**
	 * Each move covers a third of the remaining distance while more than 5 pixels remain, then 1
	 * pixel, so it lands exactly on endY. For example, 90 pixels go 30, 20, 13, 9 and so on. On
	 * arrival it ends the loop and advances SceneManager.scene.
	 */
	private void moveEndSprite(){
		if(endY-endSprite.getY()>5){
            moveStep = (endY-endSprite.getY())/3;
		}else{
			moveStep = 1;
		}
        endSprite.move(0, moveStep);
        if (endY-endSprite.getY() == 0) {
            endDelay = 50;
            finished = true;
            ++SceneManager.scene;
        }
	}
	
	/**
	 * Every 8 frames this toggles the first 3 - helpCount lights, so each used hint adds one
	 * blinking light; all three are painted each frame.
	 */
	private void blinkLights(){
		if(blinkTimer>6){
			for(byte i=0;i<3-helpCount;++i){
				if(lightSprites[i].isVisible()){
					lightSprites[i].setVisible(false);
				}else{
					lightSprites[i].setVisible(true);
				}
			}
			blinkTimer = 0;
		}else{
			++blinkTimer;
		}
		lightSprites[0].paint(graphics);
		lightSprites[1].paint(graphics);
		lightSprites[2].paint(graphics);
	}
	
	/**
	 * Frame score-1 shows the score; nothing is drawn at 0.
	 */
	private void paintPoints(){
		if(score>0){
			pointSprite.setFrame(score-1);
			pointSprite.paint(graphics);
		}
	}
	
	/**
	 * Shows the hint for 19 frames regardless of input, then keeps it up until any key value is
	 * non-zero. Returning true marks the hint done and resets the timer for the next hint.
	 */
	private boolean updateHintPanel(){
		
		if(hintTimer<19){
			if(hintBg == null){
				hintBg = SpriteLoader.createSprite("/hint_bg.png");
				hintBg.setPosition(
					PetScene.roomSprite.getX()+(PetScene.roomSprite.getWidth()
					-hintBg.getWidth())/2,
					PetScene.roomSprite.getY()+hintBg.getHeight());
			}
			
			if(hintHelp == null){
				hintHelp = SpriteLoader.createSprite("/hint_help.png");
				hintHelp.setPosition(
					hintBg.getX(),
					hintBg.getY());
					
			}
			hintBg.paint(graphics);
			hintHelp.paint(graphics);
			++hintTimer;
			return false;
		}else if(keyStates != 0){
			hintTimer = 0;
			return true;
		}else{
			hintBg.paint(graphics);
			hintHelp.paint(graphics);
			return false;
		}
	}
	
	
	/**
	 * Starts the effect for the skill under the cursor only if none is playing, so a running
	 * effect is not restarted.
	 */
	private void showSkillEffect(){
		if(skillEffect == null){
			if(cursor == 0){
				skillEffect = CompositeSprite.loadFromResource("certified_blackman_d", "/");
			}else if(cursor == 1){
				skillEffect = CompositeSprite.loadFromResource("certified_blackman_c", "/");
			}else if(cursor == 2){
				skillEffect = CompositeSprite.loadFromResource("certified_blackman_b", "/");
			}else if(cursor == 3){
				skillEffect = CompositeSprite.loadFromResource("certified_blackman_a", "/");
			}
			skillEffect.setPosition(PetScene.roomSprite.getX(),
			PetScene.roomSprite.getY());
		}
	}
	
	/**
	 * Swaps the pet animation whenever the difficulty changes and recentres it every frame, since
	 * animations differ in width.
	 */
	private void playWaitAnim(){
		if (difficulty == 0) {
			if(PetScene.petSprite.getLabel() != "certified_wait_a"){
				PetScene.petSprite = null;
				PetScene.petSprite = CompositeSprite.loadFromResource("certified_wait_a", "/"); 
				PetScene.petSprite.setLabel("certified_wait_a");
			}
		}else if (difficulty == 1) {
			if(PetScene.petSprite.getLabel() != "certified_wait_b"){
				PetScene.petSprite = null;
				PetScene.petSprite = CompositeSprite.loadFromResource("certified_wait_b", "/"); 
				PetScene.petSprite.setLabel("certified_wait_b");
			}
		}else if(difficulty == 2){
			if(PetScene.petSprite.getLabel() != "wait_walk_normal_b"){
				PetScene.petSprite = null;
				PetScene.petSprite = CompositeSprite.loadFromResource("wait_walk_normal_b", "/"); 
				PetScene.petSprite.setLabel("wait_walk_normal_b");
			}	
		}else if(difficulty == 3){
			if(PetScene.petSprite.getLabel() != "certified_wait_d"){
				PetScene.petSprite = null;
				PetScene.petSprite = CompositeSprite.loadFromResource("certified_wait_d", "/"); 
				PetScene.petSprite.setLabel("certified_wait_d");
			}	
		}else if(difficulty == 4){
			if(PetScene.petSprite.getLabel() != "certified_wait_e"){
				PetScene.petSprite = null;
				PetScene.petSprite = CompositeSprite.loadFromResource("certified_wait_e", "/"); 
				PetScene.petSprite.setLabel("certified_wait_e");
			}
		}
        PetScene.petSprite.setPosition(PetScene.roomSprite.getX() + (PetScene.roomSprite.getWidth() 
                - PetScene.petSprite.getRotatedWidth()) / 2, PetScene.roomSprite.getY() + 110
        );
	}
	
	
	/**
	 * Chooses the shy or scared reaction from the last skill used and recentres the pet each
	 * frame.
	 */
	private void playScaredAnim(){
		if(!shy){
			if(PetScene.petSprite.getLabel() != "certified_scared"){
				PetScene.petSprite = null;
				PetScene.petSprite = CompositeSprite.loadFromResource("certified_scared", "/"); 
				PetScene.petSprite.setLabel("certified_scared");
			}
		}else{
			if(PetScene.petSprite.getLabel() != "certified_shy"){
				PetScene.petSprite = null;
				PetScene.petSprite = CompositeSprite.loadFromResource("certified_shy", "/"); 
				PetScene.petSprite.setLabel("certified_shy");
			}				
		}
        PetScene.petSprite.setPosition(PetScene.roomSprite.getX() + (PetScene.roomSprite.getWidth() 
                - PetScene.petSprite.getRotatedWidth()) / 2, PetScene.roomSprite.getY() + 110
        );
	}
	
	/**
	 * Maps mood bands to difficulty: up to -10 gives 0, up to 0 gives 1, up to 10 gives 2, up to
	 * 20 gives 3 and up to 30 gives 4; for example, mood 15 gives 3.
	 */
	private void updateMood(){
		if(mood<=-10){
			difficulty = 0;
		}else if(mood<=0){
			difficulty = 1;
		}else if(mood<=10){
			difficulty = 2;
		}else if(mood<=20){
			difficulty = 3;
		}else if(mood<=30){
			difficulty = 4;
		}
	}
}
