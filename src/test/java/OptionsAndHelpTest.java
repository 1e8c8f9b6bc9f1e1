/*
 * Drives the title menu with sound on: startToMenu(true) returns the title controller, and the
 * tests read its state and child screens through reflection. The tests run in name order: options,
 * then help, then pause. The first two each end back on the main menu, state 2 with listScreen
 * set, with entry 0 selected, and the next test starts from there. The pause test relies on menu
 * music already playing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** From the main menu: options, help, and a pause and resume. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsAndHelpTest {

    /**
     * The title controller from startToMenu, shared by all three tests.
     */
    static Object title;

    @BeforeClass
    public static void start() throws Exception {
        title = Game.startToMenu(true);
    }

    @AfterClass
    public static void stop() {
        Game.stop();
    }

    /**
     * Assumes the main menu's selection is on entry 0: it moves down entry times and then selects.
     */
    static void openEntry(int entry) throws Exception {
        for (int i = 0; i < entry; i++) {
            Game.key(Game.DOWN);
        }
        Game.key(Game.SELECT);
    }

    /** Options submenu, music volume in steps of 20, staff credits. */
    @Test
    public void aOptionsSetTheVolumeAndShowTheCredits() throws Exception {
        // Entry 3 opens options, title state 3, with three options.
        openEntry(3);
        assertEquals(3, Game.num(title, "state"));
        Object options = Game.get(title, "itemScreen");
        assertEquals(3, Game.num(options, "optionCount"));
        // The second option opens the volume screen. Its level starts at 2 and each level is 20 of
        // volume, so one LEFT sets the volume to 20.
        Game.key(Game.DOWN);
        Game.key(Game.SELECT);
        Game.waitFor("the volume screen at level 2 of 40", 2000, () -> Game.live("MusicVolumeScreen") != null
                && Game.num(Game.live("MusicVolumeScreen"), "volumeLevel") == 2);
        Object volume = Game.live("MusicVolumeScreen");
        Game.key(Game.LEFT);
        assertEquals(20, Game.get("MainCanvas", "volume"));
        // Five RIGHTs from level 1 stop at level 5, volume 100.
        for (int i = 0; i < 5; i++) {
            Game.key(Game.RIGHT);
        }
        assertEquals(100, Game.get("MainCanvas", "volume"));
        assertEquals(5, Game.num(volume, "volumeLevel"));
        // While the volume screen is open the title's exit flag is set; RIGHT_SOFT clears it and
        // returns to the options, state 3.
        assertTrue("the title loop waits meanwhile", (Boolean) Game.get(title, "exit"));
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor("back to the options", 2000, () -> !(Boolean) Game.get(title, "exit"));
        assertEquals(3, Game.num(title, "state"));

        // The third option shows the credits as state 4.
        Game.key(Game.DOWN);
        Game.key(Game.SELECT);
        assertEquals(4, Game.num(title, "state"));
        Object staff = Game.get(Game.get(title, "creditsScreen"), "staffSprite");
        int top = (Integer) Game.call(staff, "getY");
        // The staff sprite's y falling by more than 10 pixels shows that the credits scroll.
        Game.waitFor("the credits to scroll", 2000, () -> (Integer) Game.call(staff, "getY") < top - 10);
        assertTrue((Boolean) Game.get("StaffCredits", "musicOn"));
        // SELECT leaves the credits, back to state 3, and drops the credits screen.
        Game.key(Game.SELECT);
        assertEquals(3, Game.num(title, "state"));
        assertNull(Game.get(title, "creditsScreen"));
        // DOWN wraps from the last option to 0, which returns to the main menu, state 2.
        Game.key(Game.DOWN);
        assertEquals(0, Game.num(options, "selectedIndex"));
        Game.key(Game.SELECT);
        Game.waitFor("the main menu", 2000, () -> Game.get(title, "listScreen") != null);
        assertEquals(2, Game.num(title, "state"));
    }

    /** Help submenu, the tips and the rules in pages. */
    @Test
    public void bHelpTurnsItsPages() throws Exception {
        // Entry 4 opens the help menu, state 7.
        openEntry(4);
        assertEquals(7, Game.num(title, "state"));
        Object help = Game.get(title, "helpMenuScreen");
        // Each pass moves down one entry from where the help menu was left: entry 1 shows the tips
        // (mode 2), entry 2 the rules (mode 1).
        for (int entry = 1; entry <= 2; entry++) {
            Game.key(Game.DOWN);
            Game.key(Game.SELECT);
            assertEquals(5, Game.num(title, "state"));
            Object pages = Game.get(title, "helpScreen");
            assertEquals("entry 1 shows the tips, 2 the rules", entry == 1 ? 2 : 1, Game.num(pages, "mode"));
            String[] lines = (String[]) Game.get(pages, "lines");
            String text = String.join("", lines);
            // The joined lines must contain the heading expected for that entry.
            assertTrue(text, text.contains(entry == 1 ? "\u6309\u952e\u8bf4\u660e" : "\u6e38\u620f\u73a9\u6cd5\u8bf4\u660e"));
            int last = Game.num(pages, "lastPage");
            // Pages hold nine lines, and LEFT_SOFT past the last page wraps to page 0.
            assertEquals((lines.length + 8) / 9 - 1, last);
            for (int page = 1; page <= last + 1; page++) {
                Game.key(Game.LEFT_SOFT);
                assertEquals(page > last ? 0 : page, Game.num(pages, "currentPage"));
            }
            // RIGHT_SOFT returns to the help menu and drops the page screen.
            Game.key(Game.RIGHT_SOFT);
            assertEquals(7, Game.num(title, "state"));
            assertNull(Game.get(title, "helpScreen"));
        }
        // a screen of another type has no text and draws no rows
        Object other = Game.type("HelpScreen").getConstructor(Game.type("MainCanvas"), int.class)
                .newInstance(Game.canvas(), 0);
        // A HelpScreen built directly with mode 0 is rendered to a 240x320 offscreen image; the
        // check is that render returns without throwing.
        Game.call(other, "render", Image.createImage(240, 320).getGraphics(), Game.canvas());
        // DOWN wraps from entry 2 to 0, which leads back to the main menu.
        Game.key(Game.DOWN);
        assertEquals(0, Game.num(help, "selectedIndex"));
        Game.key(Game.SELECT);
        Game.waitFor("the main menu", 2000, () -> Game.get(title, "listScreen") != null);
    }

    /** Hidden, the music stops; shown again, a key is swallowed; music restarts later. */
    @Test
    public void cPauseAndResumeSwallowOneKey() throws Exception {
        Object menu = Game.get(title, "listScreen");
        Object music = Game.get("MainCanvas", "musicPlayer");
        // Player state 400 is STARTED and 300 is PREFETCHED: hiding the app stops playback.
        assertEquals(400, Game.call(Game.get(music, "player"), "getState"));
        Game.interrupt();
        assertEquals("stopped while hidden", 300, Game.call(Game.get(music, "player"), "getState"));
        // The first key after the app is shown again only clears pendingResume; the menu selection
        // stays at 0.
        assertTrue((Boolean) Game.get("MainCanvas", "pendingResume"));
        Game.key(Game.DOWN);
        assertEquals("the key only lifts the cover", 0, Game.num(menu, "selectedIndex"));
        assertFalse((Boolean) Game.get("MainCanvas", "pendingResume"));
        // The music restarts once skipNextKey is false.
        Game.waitFor("the music to restart", 3000, () -> !(Boolean) Game.get("MainCanvas", "skipNextKey"));
        // The restart builds a new music wrapper; the old one's player is set to null, and the new
        // one plays.
        Object again = Game.get("MainCanvas", "musicPlayer");
        assertNotSame(music, again);
        assertNull("the old player is closed", Game.get(music, "player"));
        assertEquals(400, Game.call(Game.get(again, "player"), "getState"));
        // After the resume, keys reach the menu again: DOWN moves the selection to 1.
        Game.key(Game.DOWN);
        assertEquals(1, Game.num(menu, "selectedIndex"));
    }
}
