/*
 * Drives the game through the emulator as a player would: from the sound question to the main
 * menu, around the menu, through the about pages, and out through exit. The game's state is read
 * by reflection through Game. Methods run in name order (a, b, c, d), and the first one stores the
 * title controller and its menu in statics, so each test starts where the previous one left the
 * game. Waits poll with timeouts because the game advances on its own while keys are pressed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** From the start to the main menu, its entries, the about pages, exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndMenuTest {

    /**
     * Set by the first test and read by every later one.
     */
    static Object title;
    static Object menu;

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @AfterClass
    public static void stop() {
        Game.stop();
    }

    /** Sound prompt, notice, splash, title logo with "press any key", main menu. */
    @Test
    public void aStartAsksForSoundAndReachesTheMainMenu() throws Exception {
        // The first screen asks about sound, in scene 0.
        assertEquals("AudioController", Game.display().getCurrent().getClass().getName());
        assertEquals(0, Game.scene());
        // The left soft key answers yes.
        Game.key(Game.LEFT_SOFT);
        assertTrue((Boolean) Game.get("AudioController", "soundOn"));
        Game.waitFor("the splash", 3000, () -> Game.scene() == 1 && Game.live("SplashScreen") != null);
        Object splash = Game.live("SplashScreen");
        // Starts at -1, whose low 24 bits are white, so the wait ends only once a non-white pixel
        // has really been read.
        int[] pixel = {-1};
        Game.waitFor("a logo frame drawn on the splash", 5000, () -> {
            Object first = ((Object[]) Game.get(splash, "logo"))[0];
            // Samples only in splash stage 3 with the first logo sprite above y 300, at its
            // position plus (5, 15) in the offscreen buffer.
            if (first != null && Game.num(splash, "stage") == 3 && (Integer) Game.call(first, "getY") < 300) {
                ((Image) Game.get(Game.canvas(), "offscreenBuffer")).getRGB(pixel, 0, 1,
                        (Integer) Game.call(first, "getX") + 5, (Integer) Game.call(first, "getY") + 15, 1, 1);
            }
            return (pixel[0] & 0xffffff) != 0xffffff;
        });
        assertEquals("the notice sets the volume for sound on", 40, Game.get("MainCanvas", "volume"));
        Game.waitFor("the title", 10000, () -> Game.scene() == 3 && Game.live("GameController") != null
                && Game.get(Game.live("GameController"), "logoScreen") != null);
        title = Game.live("GameController");
        assertTrue((Boolean) Game.get("GameController", "musicOn"));
        Object logo = Game.get(Game.get(title, "logoScreen"), "logoSprite");
        // The logo reaches frame 39 when "press any key" appears; until then keys are ignored.
        assertTrue("the logo is still playing", Game.num(logo, "frameIndex") < 39);
        Game.key(Game.UP);
        assertEquals("a key before the prompt is swallowed", 1, Game.num(title, "state"));
        Game.waitFor("press any key", 10000, () -> Game.num(logo, "frameIndex") >= 39);
        // After the prompt any key opens the menu, and the state becomes 2.
        Game.key(Game.UP);
        Game.waitFor("the main menu", 2000, () -> Game.get(title, "listScreen") != null);
        menu = Game.get(title, "listScreen");
        assertEquals(2, Game.num(title, "state"));
        assertEquals(0, Game.num(menu, "selectedIndex"));
        assertEquals(7, Game.num(menu, "itemCount"));
        Object music = Game.get(Game.get("MainCanvas", "musicPlayer"), "player");
        assertEquals("title music", 400, Game.call(music, "getState"));
    }

    /** Seven entries, up and down wrap; continue does nothing without a save. */
    @Test
    public void bMainMenuWrapsAndOpensItsEntries() throws Exception {
        // Up from entry 0 wraps to entry 6; down from 6 wraps back to 0.
        Game.key(Game.UP);
        assertEquals(6, Game.num(menu, "selectedIndex"));
        Game.key(Game.DOWN);
        assertEquals(0, Game.num(menu, "selectedIndex"));
        // Entry 1 is continue. After 300 ms the scene and state are unchanged.
        Game.key(Game.DOWN);
        Game.key(Game.SELECT);
        Thread.sleep(300);
        assertEquals("no save, no continue", 3, Game.scene());
        assertEquals(2, Game.num(title, "state"));
        // Steps down to entry 6, exit.
        for (int i = 2; i <= 6; i++) {
            Game.key(Game.DOWN);
            assertEquals(i, Game.num(menu, "selectedIndex"));
        }
        Game.key(Game.SELECT);
        assertTrue("exit asks first", (Boolean) Game.get("GameController", "confirmExit"));
        // The right soft key declines the exit question.
        Game.key(Game.RIGHT_SOFT);
        assertFalse((Boolean) Game.get("GameController", "confirmExit"));
        Game.key(Game.DOWN);
        assertEquals(0, Game.num(menu, "selectedIndex"));
        assertEquals(3, Game.scene());
    }

    /** The about entry shows the info text in pages. */
    @Test
    public void cAboutShowsTheInfoPages() throws Exception {
        // Five steps down from entry 0 reach entry 5, about.
        for (int i = 0; i < 5; i++) {
            Game.key(Game.DOWN);
        }
        Game.key(Game.SELECT);
        assertTrue((Boolean) Game.get(menu, "showingText"));
        String[] lines = (String[]) Game.get(menu, "pageLines");
        String info = String.join("\n", lines);
        assertTrue(info, info.contains("service@publisher.example") && info.contains("wap.publisher.example"));
        Object font = Game.get("MainCanvas", "font");
        // The pages must match wrapText applied to the first info entry at width 170, using
        // MainCanvas's font, called on the game's own class.
        assertArrayEquals(lines, (String[]) Game.type("MainCanvas").getMethod("wrapText", String.class, int.class,
                javax.microedition.lcdui.Font.class).invoke(null, ((String[]) Game.get(menu, "infoLines"))[0], 170, font));
        int last = Game.num(menu, "maxPage");
        // Nine lines to a page: 20 lines give (20 + 8) / 9 - 1 = 2, that is, pages 0 to 2.
        assertEquals((lines.length + 8) / 9 - 1, last);
        // The left soft key turns the page; after the last page it wraps to 0.
        for (int page = 1; page <= last + 1; page++) {
            Game.key(Game.LEFT_SOFT);
            assertEquals(page > last ? 0 : page, Game.num(menu, "currentPage"));
        }
        // The right soft key closes the text and resets the selection to entry 0.
        Game.key(Game.RIGHT_SOFT);
        assertFalse((Boolean) Game.get(menu, "showingText"));
        assertEquals(0, Game.num(menu, "selectedIndex"));
    }

    /** Exit asks, then the closing prompt sends the player to the publisher and ends. */
    @Test
    public void dExitConfirmsThenLinksAndEnds() throws Exception {
        // Up from entry 0 wraps to exit; the left soft key then confirms it.
        Game.key(Game.UP);
        Game.key(Game.SELECT);
        assertTrue((Boolean) Game.get("GameController", "confirmExit"));
        Game.key(Game.LEFT_SOFT);
        assertFalse((Boolean) Game.get("GameController", "confirmExit"));
        assertTrue("the closing prompt", (Boolean) Game.get("GameController", "showPrompt"));
        // Kept so the test can see the MIDlet replaced once the game ends.
        Object game = Game.midlet;
        Game.key(Game.LEFT_SOFT);
        // Waits for the emulator's log to record the request to open the publisher's page.
        Game.waitFor("the link", 3000,
                () -> Game.log.indexOf("following URL: http://games.publisher.example/go") >= 0);
        Game.waitFor("the MIDlet destroyed", 3000, () -> MIDletBridge.getCurrentMIDlet() != game);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
        assertTrue("the title loop ends", (Boolean) Game.get(title, "exit"));
        assertTrue("and so does the scene thread's", (Boolean) Game.get("SceneManager", "stopped"));
    }
}
