import javax.microedition.lcdui.Graphics;

/**
 * Holds one screen per state and routes each frame's render and update by the value of state.
 */
public class GameController 
{

    public MainCanvas canvas;
    public Graphics graphics;
    public LogoScreen menuScreen;
    public OptionButton stageScreen;
    public OptionMenu listScreen;
    public OptionMenu2 itemScreen;
    public SubMenu miniGameScreen;
    public StaffCredits reportScreen;
    public HelpScreen helpScreen;
    public BackHintScreen resultScreen;
    public boolean exit;
    public byte state;
    public byte lastState;
    /**
     * The switches in render and update use literal values. In them, 5 drives helpScreen and 6
     * drives resultScreen.
     */
    public final byte stateNone = 0;
    public final byte stateMenu = 1;
    public final byte stateList = 2;
    public final byte stateStage = 3;
    public final byte stateItem = 4;
    public final byte stateReport = 5;
    public final byte stateHelp = 6;
    public final byte stateMiniGame = 7;
    public final byte stateResult = 8;
    public final byte stateEnd = 9;
    private int updating;
    public static boolean isPlaying = false;
    public static boolean musicOn = false;
    public static boolean gameOver = false;
    public static boolean showPrompt = false;

    public GameController(MainCanvas mainCanvas, Graphics g) {
        state = 1;
        lastState = 1;
        exit = false;
        musicOn = true;	

        PetScene.musicOn = false;

        canvas = mainCanvas;
        graphics = g;
        canvas.setFullScreenMode(true);
        g.setClip(0x0,0x0, mainCanvas.getWidth(), mainCanvas.getHeight());
        this.createMenu();
       
    
        playTitleMusic();
    }

    public void playTitleMusic()
    {
        // The previous player is closed before the title track replaces it, so only one shared
        // player is open at a time.
        if(MainCanvas.musicPlayer != null)
            MainCanvas.musicPlayer.close();
        MainCanvas.musicPlayer = null;
        MainCanvas.musicPlayer = new MidiPlayer("/title.mid", "audio/midi");
        MainCanvas.musicPlayer.setLooping(true);
        MainCanvas.musicPlayer.setVolume(MainCanvas.getVolume());
        MainCanvas.musicPlayer.play(1);
    }

    public void render(Graphics g) {
        switch(state) {
        case 1:
            isPlaying = true;
            if(menuScreen == null)
                menuScreen = new LogoScreen(canvas);
            menuScreen.drawLogo(g, canvas);
			
			  // Each state sleeps for a delay taken from its own screen, which sets its frame
			  // pace. States drawn over stageScreen use its hitRadius.
			  sleep(menuScreen.frameDelay);
            break;

        case 2:
            stageScreen.paintButton(g, canvas);
            listScreen.paint(g);
			
			sleep(stageScreen.hitRadius);
            break;

        case 3:
            stageScreen.paintButton(g, canvas);
            itemScreen.paint(g);
			
			sleep(stageScreen.hitRadius);
            break;

        case 4:
            reportScreen.paint(g, canvas, this);
			
			sleep(reportScreen.frameDelay);
            break;

        case 5:
            stageScreen.paintButton(g, canvas);
            helpScreen.render(g, canvas);
			
			sleep(stageScreen.hitRadius);
            break;

        case 7:
            stageScreen.paintButton(g, canvas);
            miniGameScreen.paint(g);
			sleep(stageScreen.hitRadius);
            break;

        case 6:
            stageScreen.paintButton(g, canvas);
            resultScreen.paint(g);
			sleep(stageScreen.hitRadius);
            break;

        default:
            break;
        }
    }

    public void update() {
        // Input is dispatched only when updating is not positive. Otherwise key states are read
        // and discarded.
        if(updating <= 0) {
            updating++;
            switch(state) {
            case 1:
                menuScreen.checkStart(this);
                break;

            case 2:
                listScreen.handleInput(this);
                break;

            case 3:
                itemScreen.handleInput(this);
                break;

            case 4:
                reportScreen.handleKey(this);
                break;

            case 5:
                helpScreen.handleInput(this);
                break;

            case 7:
                miniGameScreen.handleInput(this);
                break;

            case 6:
                resultScreen.handleKey(this);
                break;

            default:
                break;
            }
        } else {
            // Reading key states here clears latched presses, so they do not fire later.
            canvas.getKeyStates();
        }
        updating = 0;
    }

    public void gameLoop() {
        while(!exit)  {
            PetScene.musicOn = false;
            // After skipNextKey is set, 15 frames pass before the state music restarts and the
            // flag clears.
            if(MainCanvas.skipNextKey)
            {
                MainCanvas.frameCount++;
                if(MainCanvas.frameCount >= 15)
                {
                    MainCanvas.playStateMusic();
                    MainCanvas.frameCount = 0;
                    MainCanvas.skipNextKey = false;
                }
            }
            render(graphics);
            update();
            // The resume prompt is drawn after render and update, covering a fixed 240x320 area
            // before the flush.
            if(MainCanvas.pendingResume)
            {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(255, 255, 255);
                graphics.drawString("\u6309\u4EFB\u610F\u952E\u7EE7\u7EED", 55, 150, 0);
            }
            canvas.flushGraphics();
        }
    }

    public void sleep(int i) {
        try {
            // Interruptions are only printed, and the frame continues.
            Thread.sleep(i);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void createMenu() {
        menuScreen = new LogoScreen(canvas);
    }

    public void createList() {
        listScreen = new OptionMenu(17, canvas);
        // List-style screens take their bounds from stageScreen, so createStage must run before
        // this.
        listScreen.setBounds(stageScreen.getBounds());
    }

    public void createItems() {
        itemScreen = new OptionMenu2(17, canvas);
        itemScreen.setBounds(stageScreen.getBounds());
    }

    public void createMiniGame() {
        miniGameScreen = new SubMenu(17, canvas);
        miniGameScreen.setBounds(stageScreen.getBounds());
    }

    public void createStage() {
        stageScreen = new OptionButton(canvas);
    }
}
