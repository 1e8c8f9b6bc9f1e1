/*
 * Runs the game as a chain of blocking screens chosen by the static scene value. run calls
 * runScene in a loop until stopped is set; each pass builds the screen for the current scene, lets
 * its loop run to the end, drops the reference and calls System.gc. Screens move the game on by
 * writing SceneManager.scene before their loops end, and values that outlive a screen, such as
 * rankLevel and the PetScene sprites, are kept or cleared here between passes.
 */
import javax.microedition.lcdui.Graphics;

public class SceneManager implements Runnable {

    public static boolean paused = false;
    public static final int state_notice = 0;
    public static final int state_loading = 1;
    public static final int state_titleScreen = 3;
    public static final int state_playMode1 = 4;
    public static final int state_tutorial = 5;
    public static final int state_petDays = 6;
    public static final int state_continueDays = 8;
    public static final int state_playMode2 = 9;
    public static final int state_examTutorial = 10;
    public static final int state_exam = 11;
    public static final int state_rank = 12;
    /**
     * Never assigned in this class, so it stays 0 and the loop sleeps 0 ms between passes.
     */
    private long frameDelay;
    public static boolean stopped;
    MainCanvas canvas;
    public Graphics graphics;
    public static int scene;
    /**
     * Level from the last quiz or exam pass, which the rank scene reads in a later pass.
     */
    byte rankLevel;
    public AudioController audio;

    public SceneManager(MainCanvas canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
        scene = state_notice;
        // The canvas starts at volume 2 before the notice scene runs.
        canvas.volume = 2;
    }

    public void start() {
        stopped = false;
        // The thread is created but not started here; it is handed to the AudioController, which
        // is built only on the first call.
        Thread t = new Thread(this);
        if (audio == null) {
            audio = new AudioController(
                    GameMidlet.instance, canvas, t,
                    -6, -7, 240, 320, "audio/midi");
        }
    }

    public void run() {

        // If a scene throws, the trace is printed and this thread then loops forever, so no
        // further scene runs.
        while (!stopped) {
            try {
                runScene();
                Thread.sleep(frameDelay);
            } catch (Exception e) {
                e.printStackTrace();
                while (true);
            }
        }
    }

    public void runScene() {

        // A scene value with no case runs nothing, and the next pass checks it again.
        switch (scene) {
            case state_notice:
                SoundSettings settings = new SoundSettings(canvas, graphics);
                settings.run();
                settings = null;
                break;
            case state_loading:
                SplashScreen loading = new SplashScreen(canvas, graphics);
                loading.run();
                loading = null;
                break;
            case state_titleScreen:
                GameController controller = new GameController(canvas, graphics);
                controller.gameLoop();
                controller = null;
                break;
            case state_playMode1:
                QuizScreen quiz = new QuizScreen(canvas, graphics);
                // The quiz result is kept in rankLevel for the rank screen, which takes it as a
                // level from 0 to 15.
                rankLevel = quiz.run();
                quiz = null;
                // The intro runs in the same pass right after the quiz, and its menu choice sets
                // the next scene.
                IntroScreen intro1 = new IntroScreen(canvas, graphics, (byte) 0);
                intro1.run();
                intro1 = null;
                break;
            case state_tutorial:
                TeachScreen teach1 = new TeachScreen(canvas, graphics);
                teach1.runLoop();
                teach1 = null;
                break;
            case state_petDays:
                // Question set 0 is loaded before the pet scene starts.
                new QuestionLoader(0).loadQuestions();
                PetScene petScene1 = new PetScene(canvas, graphics);
                petScene1.runLoop();
                petScene1 = null;
                // The static PetScene sprites are cleared so their images can be collected by the
                // gc call at the end of the pass.
                PetScene.petSprite = null;
                PetScene.roomSprite = null;
                PetScene.ballSprite = null;
                PetScene.skySprite = null;
                break;
            case state_playMode2:
                IntroScreen intro2 = new IntroScreen(canvas, graphics, (byte) 1);
                intro2.run();
                intro2 = null;
                break;
            case state_examTutorial:
                TeachScreen teach2 = new TeachScreen(canvas, graphics);
                teach2.runLoop();
                teach2 = null;
                break;
            case state_exam:
                CertifyScreen cert = new CertifyScreen(canvas, graphics);
                rankLevel = cert.playScreen();
                cert = null;
                PetScene.petSprite = null;
                PetScene.roomSprite = null;
                PetScene.ballSprite = null;
                PetScene.skySprite = null;
                break;
            case state_rank:
                RankResult rank = new RankResult(canvas, graphics, rankLevel);
                rank.run();
                rank = null;
                PetScene.petSprite = null;
                break;
           
            case state_continueDays:
                // Saved progress is reloaded from gameData into the MainCanvas fields before
                // question set 1 is loaded.
                MainCanvas.questionOrder = null;
                MainCanvas.questionOrder = MainCanvas.gameData.loadAssignQA();
                MainCanvas.questionKnown = null;
                MainCanvas.questionKnown = MainCanvas.gameData.loadQuKnow();
                MainCanvas.skillExp = null;
                MainCanvas.skillExp = MainCanvas.gameData.loadSkillExp();
                MainCanvas.skillLevels = null;
                MainCanvas.skillLevels = MainCanvas.gameData.loadSkillLevel();

                // Entry 0 is the read index and entry 1 the question file; entry 2 decides the
                // path: 15 switches to playMode2 for the next pass, and any other value starts a
                // pet scene with it.
                short[] state = MainCanvas.gameData.loadOther();

                MainCanvas.readIndex = state[0];
                MainCanvas.questionFile = state[1];

                QuestionLoader question = new QuestionLoader(1);
                question.loadQuestions();
                question = null;
                if (state[2] == 15) {
                    scene = state_playMode2;
                } else {
                    PetScene petScene2 = new PetScene(canvas, graphics, state[2]);
                    petScene2.runLoop();
                    petScene2 = null;
                }
                PetScene.petSprite = null;
                PetScene.roomSprite = null;
                PetScene.ballSprite = null;
                PetScene.skySprite = null;
                break;
   }
        System.gc();
    }
}
