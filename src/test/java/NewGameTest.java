/*
 * Plays a new game in the live emulator: the menu is reached with sound off, the first test runs
 * the cut-scenes through to day 1, and the later tests continue from where it stops. The class
 * sorts its methods by name, so tests a, b and c run in that order. That order is required because
 * each test relies on the scene the previous one leaves. PetDay stores the live PetScene and Pet
 * found in test a, and tests b and c read them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game with sound off, the first day, and the system menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.startToMenu(false);
    }

    @AfterClass
    public static void stop() {
        Game.stop();
    }

    /** Quiz cut-scene (skipped), intro, tutorial, questions loaded, day 1. */
    @Test
    public void aNewGameRunsTheCutScenesAndStartsDayOne() throws Exception {
        // startToMenu(false) leaves sound off and the music volume at 0.
        assertFalse((Boolean) Game.get("AudioController", "soundOn"));
        assertEquals("sound off", 0, Game.get("MainCanvas", "volume"));
        // SELECT on the menu's first entry starts the game, which opens the quiz cut-scene as
        // scene 4.
        Game.key(Game.SELECT);
        // The wait lasts until the QuizScreen has its select sprite, so the skip key below reaches
        // a screen that is ready.
        Game.waitFor("the quiz cut-scene", 5000, () -> Game.scene() == 4 && Game.live("QuizScreen") != null
                && Game.get(Game.live("QuizScreen"), "selectSprite") != null);
        // LEFT_SOFT skips the cut-scene.
        Game.key(Game.LEFT_SOFT);
        Game.waitFor("the intro", 5000, () -> Game.live("IntroScreen") != null);
        Object intro = Game.live("IntroScreen");
        // A one-element array lets the lambda record whether the intro ever showed an animation
        // before its option menu appeared; the skip must have bypassed them all.
        boolean[] animated = new boolean[1];
        Game.waitFor("the intro's menu", 5000, () -> {
            animated[0] |= Game.get(intro, "animation") != null;
            return Game.get(intro, "optionBg") != null;
        });
        assertFalse("the skip passes over ani_t1 and ani_t2 too", animated[0]);
        assertEquals(0, Game.num(intro, "variant"));
        assertEquals("tutorial first", 0, Game.num(intro, "selected"));
        // With entry 0 (the tutorial) selected, SELECT enters scene 5, which runs by itself until
        // day 1 begins as scene 6.
        Game.key(Game.SELECT);
        Game.waitFor("the tutorial", 3000, () -> Game.scene() == 5);
        Game.waitFor("the tutorial's end", 20000, () -> Game.scene() == 6);
        // Stores the live PetScene and its Pet for every later PetDay call.
        PetDay.find();

        assertEquals(1, PetDay.day());
        // A new pet has all stats at 0 except mood, the fifth, at 70.
        assertArrayEquals(new int[] {0, 0, 0, 0, 70}, PetDay.stats());
        assertEquals(4, PetDay.vigor());
        // The question file index must lie in 0..4, and questionTexts slot s must hold record
        // order[s] of that file.
        int file = Game.num("MainCanvas", "questionFile");
        assertTrue("QA file " + file, file >= 0 && file <= 4);
        short[] order = (short[]) Game.get("MainCanvas", "questionOrder");
        String[] records = QuestionLoaderTest.records(file);
        String[] questions = (String[]) Game.get("MainCanvas", "questionTexts");
        for (int slot = 0; slot < 140; slot++) {
            assertEquals(records[order[slot]], questions[slot]);
        }
        // On day 1 no question is known and reading starts at index 0.
        assertArrayEquals(new boolean[140], (boolean[]) Game.get("MainCanvas", "questionKnown"));
        assertEquals(0, Game.num("MainCanvas", "readIndex"));
        assertTrue("main.mid", (Boolean) Game.get("PetScene", "musicOn"));
    }

    /** The room scrolls, the pet wanders and plays its idle animations; menus open. */
    @Test
    public void bDayScrollsWandersAndAnimates() throws Exception {
        // State 1 is the free state in which the room scrolls and the pet wanders.
        PetDay.waitState(1);
        Object room = Game.get("PetScene", "roomSprite");
        int x = (Integer) Game.call(room, "getX");
        // Holding RIGHT moves the room sprite's x down; after release the scroll speed coasts back
        // to 0.
        Game.hold(Game.RIGHT, 400);
        Game.waitFor("the room to scroll left", 3000, () -> (Integer) Game.call(room, "getX") < x);
        Game.waitFor("the scroll to coast out", 3000, () -> Game.num(PetDay.scene, "scrollSpeed") == 0);
        int x2 = (Integer) Game.call(room, "getX");
        Game.hold(Game.LEFT, 400);
        Game.waitFor("the room to scroll right", 3000, () -> (Integer) Game.call(room, "getX") > x2);
        Game.waitFor("the scroll to coast out", 3000, () -> Game.num(PetDay.scene, "scrollSpeed") == 0);

        Object sprite = Game.get("PetScene", "petSprite");
        // Position is packed as x * 1000 + y so one int compares both coordinates.
        int place = (Integer) Game.call(sprite, "getX") * 1000 + (Integer) Game.call(sprite, "getY");
        Game.waitFor("the pet to wander", 10000, () -> {
            // walkTimer is set to 81 on every poll to keep pushing the pet into a walk until it
            // moves.
            Game.set(PetDay.scene, "walkTimer", (short) 81);
            Object now = Game.get("PetScene", "petSprite");
            return (Integer) Game.call(now, "getX") * 1000 + (Integer) Game.call(now, "getY") != place;
        });

        // Each entry is a timer, the value that starts its animation, and the sprite label that
        // animation shows.
        String[][] idle = {{"happyTimer", "141", "wait_walk_normal_b"}, {"yawnTimer", "251", "wait_yawn"},
            {"sleepTimer", "401", "wait_sleep"}};
        for (String[] animation : idle) {
            // calm resets every idle timer and waits for the pet to stand, so the previous
            // animation cannot hide the next.
            PetDay.calm();
            Game.set(PetDay.scene, animation[0], Short.valueOf(animation[1]));
            Game.waitFor(animation[2], 5000, () -> animation[2].equals(PetDay.label()));
        }
        // Slot 1 of effectSprites is filled while the pet sleeps.
        Game.waitFor("the sleep's zz", 2000, () -> ((Object[]) Game.get("PetScene", "effectSprites"))[1] != null);
        // select wakes the pet and then opens the action menu
        Game.key(Game.SELECT);
        // State 2 is the action menu; LEFT_SOFT closes it back to state 1.
        PetDay.waitState(2);
        Game.key(Game.LEFT_SOFT);
        PetDay.waitState(1);
        PetDay.calm();
        // RIGHT_SOFT opens the system menu as state 9.
        Game.key(Game.RIGHT_SOFT);
        PetDay.waitState(9);
        Game.key(Game.LEFT_SOFT);
        PetDay.waitState(1);
        // Wandering, idling and opening menus change neither the day nor the vigor; fitness level
        // 0 gives one heart.
        assertEquals(1, PetDay.day());
        assertEquals(4, PetDay.vigor());
        assertEquals("hearts", 1, ((Number) Game.call(PetDay.pet, "getHeartCount")).intValue());
    }

    /** Status, help pages, volume in steps of 20, and the quit dialog back to the title. */
    @Test
    public void cSystemMenuShowsStatusHelpVolumeAndQuits() throws Exception {
        PetDay.openSystem();
        // The first system entry shows the status screen, state 11, with knowledge out of 120.
        Game.key(Game.SELECT);
        PetDay.waitState(11);
        assertEquals("knowledge out of", 120, ((Number) Game.call(PetDay.pet, "getStatMax")).intValue());
        Game.key(Game.SELECT);
        PetDay.waitState(1);

        PetDay.openSystem();
        Game.key(Game.RIGHT);
        // The second entry opens help as state 13.
        Game.key(Game.SELECT);
        PetDay.waitState(13);
        Game.waitFor("the help text", 2000, () -> Game.get(PetDay.scene, "pageLines") != null);
        String[] lines = (String[]) Game.get(PetDay.scene, "pageLines");
        int last = Game.num(PetDay.scene, "lastPageIndex");
        // Nine lines per page, rounded up: for example 20 lines give (20 + 8) / 9 - 1 = 2, so
        // pages 0..2.
        assertEquals((lines.length + 8) / 9 - 1, last);
        for (int page = 1; page <= last + 1; page++) {
            // Each LEFT_SOFT turns one page; one press past the last page wraps to page 0.
            Game.key(Game.LEFT_SOFT);
            assertEquals(page > last ? 0 : page, Game.num(PetDay.scene, "pageIndex"));
        }
        // RIGHT_SOFT leaves help and returns to state 1.
        Game.key(Game.RIGHT_SOFT);
        PetDay.waitState(1);

        PetDay.openSystem();
        Game.key(Game.RIGHT);
        Game.key(Game.RIGHT);
        Game.key(Game.SELECT);
        PetDay.waitState(12);
        // The third entry is volume, state 12; each RIGHT adds 20, so one press from 0 gives 20.
        Game.key(Game.RIGHT);
        assertEquals(20, Game.get("MainCanvas", "volume"));
        // Five more steps would reach 120 but stop at 100; LEFT then takes it down to 80.
        for (int i = 0; i < 5; i++) {
            Game.key(Game.RIGHT);
        }
        assertEquals(100, Game.get("MainCanvas", "volume"));
        Game.key(Game.LEFT);
        assertEquals(80, Game.get("MainCanvas", "volume"));
        Game.key(Game.SELECT);
        PetDay.waitState(1);

        PetDay.openSystem();
        // DOWN from system entry 0 lands on entry 3, quit.
        Game.key(Game.DOWN);
        assertEquals(3, Game.num(PetDay.scene, "systemMenuIndex"));
        Game.key(Game.SELECT);
        assertTrue("the quit dialog", (Boolean) Game.get("PetScene", "quitDialogOpen"));
        // DOWN then SELECT answers no: the dialog closes and the system menu stays open in state
        // 9.
        Game.key(Game.DOWN);
        Game.key(Game.SELECT);
        assertFalse("no: stay", (Boolean) Game.get("PetScene", "quitDialogOpen"));
        assertEquals(9, PetDay.state());
        // Reopening the dialog, UP moves to yes, and SELECT ends the day's scene back to the
        // title, scene 3.
        Game.key(Game.SELECT);
        Game.key(Game.UP);
        Game.key(Game.SELECT);
        Game.waitFor("the title", 5000, () -> Game.scene() == 3 && Game.live("GameController") != null);
    }
}
