/*
 * Runs the menu front end as a state machine keyed on the state byte. gameLoop repeatedly calls
 * render, which draws the current state's screen and then sleeps for that screen's delay, and then
 * update, which hands input to the same screen. Screen handlers receive this controller and move
 * between screens by writing state and the screen fields. Each pass also counts down a pending
 * music restart through MainCanvas statics and draws a resume overlay when asked. It then flushes
 * once, and the loop repeats until exit becomes true.
 */
import javax.microedition.lcdui.Graphics;

public class GameController 
{

    public MainCanvas canvas;
    public Graphics graphics;
    public LogoScreen logoScreen;
    public MenuBackground menuBackground;
    public OptionMenu listScreen;
    public OptionMenu2 itemScreen;
    public SubMenu helpMenuScreen;
    public StaffCredits creditsScreen;
    public HelpScreen helpScreen;
    public BackHintScreen resultScreen;
    public boolean exit;
    public byte state;
    public byte lastState;
    /**
     * stateNone, stateSpare and stateEnd drive no screen.
     */
    public final byte stateNone = 0;
    public final byte stateLogo = 1;
    public final byte stateList = 2;
    public final byte stateItem = 3;
    public final byte stateCredits = 4;
    public final byte stateHelp = 5;
    public final byte stateResult = 6;
    public final byte stateHelpMenu = 7;
    public final byte stateSpare = 8;
    public final byte stateEnd = 9;
    /**
     * update sets this back to 0 at the end of every call, so each call that starts at 0 or below
     * dispatches input.
     */
    private int updating;
    public static boolean isPlaying = false;
    public static boolean musicOn = false;
    public static boolean confirmExit = false;
    public static boolean showPrompt = false;

    public GameController(MainCanvas mainCanvas, Graphics g) {
        state = stateLogo;
        lastState = stateLogo;
        exit = false;
        musicOn = true;	

        PetScene.musicOn = false;

        canvas = mainCanvas;
        graphics = g;
        canvas.setFullScreenMode(true);
        // The clip covers the whole canvas, so every screen can draw anywhere on it.
        g.setClip(0, 0, mainCanvas.getWidth(), mainCanvas.getHeight());
        this.createLogo();
       
    
        playTitleMusic();
    }

    /**
     * Any earlier player is closed first, so MainCanvas.musicPlayer holds only this looping title
     * MIDI at the current volume.
     */
    public void playTitleMusic()
    {
        if(MainCanvas.musicPlayer != null)
            MainCanvas.musicPlayer.close();
        MainCanvas.musicPlayer = null;
        MainCanvas.musicPlayer = new MidiPlayer("/title.mid", "audio/midi");
        MainCanvas.musicPlayer.setLooping(true);
        MainCanvas.musicPlayer.setVolume(MainCanvas.getVolume());
        MainCanvas.musicPlayer.play(1);
    }

    public void render(Graphics g) {
        // States without a case, such as stateNone, draw nothing and skip the sleep, so the loop
        // then runs unpaced. Apart from the logo screen, which is rebuilt if null, each state's
        // screen and menuBackground must exist before that state is entered.
        switch(state) {
        case stateLogo:
            isPlaying = true;
            if(logoScreen == null)
                logoScreen = new LogoScreen(canvas);
            logoScreen.drawLogo(g, canvas);
			
			  // Each state sleeps for a delay taken from its own screen, which sets its frame
			  // pace. States drawn over menuBackground use its frameDelay.
			  sleep(logoScreen.frameDelay);
            break;

        case stateList:
            menuBackground.paint(g, canvas);
            listScreen.paint(g);
			
			sleep(menuBackground.frameDelay);
            break;

        case stateItem:
            menuBackground.paint(g, canvas);
            itemScreen.paint(g);
			
			sleep(menuBackground.frameDelay);
            break;

        case stateCredits:
            creditsScreen.paint(g, canvas, this);
			
			sleep(creditsScreen.frameDelay);
            break;

        case stateHelp:
            menuBackground.paint(g, canvas);
            helpScreen.render(g, canvas);
			
			sleep(menuBackground.frameDelay);
            break;

        case stateHelpMenu:
            menuBackground.paint(g, canvas);
            helpMenuScreen.paint(g);
			sleep(menuBackground.frameDelay);
            break;

        case stateResult:
            menuBackground.paint(g, canvas);
            resultScreen.paint(g);
			sleep(menuBackground.frameDelay);
            break;

        default:
            break;
        }
    }

    public void update() {
        if(updating <= 0) {
            updating++;
            // Only the current state's screen reads input, once per pass; a handler may change
            // state, so the next render already uses the new screen.
            switch(state) {
            case stateLogo:
                logoScreen.checkStart(this);
                break;

            case stateList:
                listScreen.handleInput(this);
                break;

            case stateItem:
                itemScreen.handleInput(this);
                break;

            case stateCredits:
                creditsScreen.handleKey(this);
                break;

            case stateHelp:
                helpScreen.handleInput(this);
                break;

            case stateHelpMenu:
                helpMenuScreen.handleInput(this);
                break;

            case stateResult:
                resultScreen.handleKey(this);
                break;

            default:
                break;
            }
        } else {
            canvas.getKeyStates();
        }
        updating = 0;
    }

    public void gameLoop() {
        while(!exit)  {
            PetScene.musicOn = false;
            // After skipNextKey is raised, the 15th following pass calls playStateMusic and clears
            // both the flag and the counter.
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
            // This is drawn after render and update, so the black 240x320 panel and its text cover
            // whatever the screen painted this pass.
            if(MainCanvas.pendingResume)
            {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(255, 255, 255);
                graphics.drawString("\u6309\u4EFB\u610F\u952E\u7EE7\u7EED", 55, 150, 0);
            }
            // A single flush per pass shows the whole frame at once.
            canvas.flushGraphics();
        }
    }

    /**
     * Interruptions are printed and the wait ends early; nothing is rethrown.
     */
    public void sleep(int millis) {
        try {
            Thread.sleep(millis);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void createLogo() {
        logoScreen = new LogoScreen(canvas);
    }

    public void createList() {
        listScreen = new OptionMenu(17, canvas);
        // List-style screens take their bounds from menuBackground, so createMenuBackground must
        // run before this.
        listScreen.setBounds(menuBackground.getBounds());
    }

    /**
     * Like createList, this reads menuBackground's bounds, so createMenuBackground must be called
     * first.
     */
    public void createItems() {
        itemScreen = new OptionMenu2(17, canvas);
        itemScreen.setBounds(menuBackground.getBounds());
    }

    public void createHelpMenu() {
        helpMenuScreen = new SubMenu(17, canvas);
        helpMenuScreen.setBounds(menuBackground.getBounds());
    }

    public void createMenuBackground() {
        menuBackground = new MenuBackground(canvas);
    }
}
