/*
 * Plays one saved game through day 14 in five tests. The tests run in name order and share the
 * game started once in start, so each test begins where the one before it stopped. start writes
 * the save through the game's own save code, and test a loads it with Continue. The tests then
 * spend the day's vigor on reading, the two mini-games, food, fitness and prayer, and finally
 * sleep into day 15. Each step presses keys through Game.key, polls game fields by reflection with
 * Game.waitFor, and finds the current screen object with Game.live.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * On day 14 of a saved game: continue, reading, the mini-games, the other
 * actions until the vigor is spent, and the last sleep before the exam.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContinueTest {

    /**
     * Slot i holds question 139 - i, so slot 0 holds 139. A load that ignored the saved order
     * would give slot 0 question 0, and the check on questionTexts would fail.
     */
    static final short[] ORDER = new short[140];
    /**
     * Per-question learned flags; start sets only questions 0, 1 and 2.
     */
    static final boolean[] LEARNED = new boolean[140];

    /**
     * Game.save reaches MainCanvas.gameData through the game's class loader, which is set only
     * once the game is started, so startToMenu must come first.
     */
    @BeforeClass
    public static void start() throws Exception {
        Game.startToMenu(true);
        // Fills ORDER in reverse: the loop writes 139 down to 0.
        for (int i = 0; i < 140; i++) {
            ORDER[i] = (short) (139 - i);
        }
        // With readIndex 3 and these three learned, reading picks up at slot 3, which is why test
        // b expects 3 to 8.
        LEARNED[0] = LEARNED[1] = LEARNED[2] = true;
        // fitness at its last level: 16 vigor a day
        Game.save(new byte[] {3, 9, 9, 5, 80}, new byte[] {0, 0, 3, 1, 0}, ORDER, LEARNED, 3, 2, 14);
    }

    /**
     * Stops the game threads once every test in the class has run.
     */
    @AfterClass
    public static void stop() {
        Game.stop();
    }

    /** Continue loads stats, levels, order, learned flags and day, and the same QA file. */
    @Test
    public void aContinueResumesTheSavedDay() throws Exception {
        // DOWN then SELECT picks the second entry of the main menu, Continue; scene 8 is the day
        // screen that the save resumes.
        Game.key(Game.DOWN);
        Game.key(Game.SELECT);
        Game.waitFor("the saved game", 5000, () -> Game.scene() == 8);
        // PetDay.find is called before the PetDay getters below are used.
        PetDay.find();
        assertEquals(14, PetDay.day());
        assertArrayEquals(new int[] {3, 9, 9, 5, 80}, PetDay.stats());
        assertEquals(3, PetDay.level(2));
        assertEquals(1, PetDay.level(3));
        // Fitness is saved at level 3 (index 2 of the levels), which gives 16 vigor.
        assertEquals("vigor for fitness level 3", 16, PetDay.vigor());
        assertArrayEquals(ORDER, (short[]) Game.get("MainCanvas", "questionOrder"));
        assertArrayEquals(LEARNED, (boolean[]) Game.get("MainCanvas", "questionKnown"));
        assertEquals(3, Game.num("MainCanvas", "readIndex"));
        assertEquals(2, Game.num("MainCanvas", "questionFile"));
        // Each loaded slot must hold the text of record ORDER[slot] from question file 2, so slot
        // 0 holds record 139.
        String[] records = QuestionLoaderTest.records(2);
        String[] questions = (String[]) Game.get("MainCanvas", "questionTexts");
        for (int slot = 0; slot < 140; slot++) {
            assertEquals(records[ORDER[slot]], questions[slot]);
        }
    }

    /** Six unread questions; answered right, the dog may learn them; mood -20. */
    @Test
    public void bReadingTeachesTheDog() throws Exception {
        // Reading costs 3 vigor: 16 becomes 13 once the book is open.
        PetDay.choose(PetDay.READING, false);
        Game.waitFor("the book", 5000, () -> Game.live("BookScreen") != null
                && Game.num(Game.live("BookScreen"), "state") > 0);
        Object book = Game.live("BookScreen");
        assertEquals(13, PetDay.vigor());
        short[] asked = ((short[]) Game.get(book, "questionIds")).clone();
        assertArrayEquals("the first six unread", new short[] {3, 4, 5, 6, 7, 8}, asked);
        // Steps the book until it finishes. State 1 waits for SELECT. In state 2, with a known
        // correct row and no result showing, the cursor moves down to that row and answers, then
        // waits for the state to leave 2 so the same question is not answered twice.
        while (!(Boolean) Game.get(book, "finished")) {
            int state = Game.num(book, "state");
            if (state == 1) {
                Game.key(Game.SELECT);
            } else if (state == 2 && Game.num(book, "correctIndex") >= 0 && !(Boolean) Game.get(book, "showingResult")) {
                while (Game.num(book, "selected") != Game.num(book, "correctIndex")) {
                    Game.key(Game.DOWN);
                }
                Game.key(Game.SELECT);
                Game.waitFor("the answer", 3000, () -> Game.num(book, "state") != 2);
            }
            // Fails the test at once if the scene thread is stuck after an exception, instead of
            // looping until a timeout.
            Game.checkAlive();
            Thread.sleep(20);
        }
        assertEquals("all six asked", 6, Game.num(book, "questionIndex"));
        PetDay.waitState(1);
        // The asked ids index questionKnown directly, so taught counts how many of the six are now
        // learned.
        boolean[] learned = (boolean[]) Game.get("MainCanvas", "questionKnown");
        int taught = 0;
        for (short slot : asked) {
            taught += learned[slot] ? 1 : 0;
        }
        // The book's score is that count. Knowledge (stat 0) was 3, so it ends at 3 + taught, and
        // the mood (stat 4) falls from 80 to 60.
        assertEquals(taught, Game.num(book, "score"));
        assertEquals("knowledge", 3 + taught, PetDay.stat(0));
        assertEquals(60, PetDay.stat(4));
        assertEquals(8, Game.num("MainCanvas", "readIndex"));
    }

    /** Cards (left early) and pots (one round found, then a wrong pot) raise the mood. */
    @Test
    public void cMiniGamesRaiseTheMood() throws Exception {
        // The first mini-game is the cards (mode 0); it costs 3 vigor, so 13 becomes 10.
        PetDay.choose(PetDay.MINI_GAME, true);
        Game.waitFor("the cards", 5000, () -> Game.live("MemoryGame") != null
                && Game.get(Game.live("MemoryGame"), "cardValues") != null);
        Object cards = Game.live("MemoryGame");
        assertEquals(0, Game.num(cards, "mode"));
        assertEquals(10, PetDay.vigor());
        // Waits until the cards are turned back (phase 0) before picking.
        Game.waitFor("the cards turned", 10000, () -> Game.num(cards, "phase") == 0);
        // a pair keeps the turn; a card picked on the turn's first frame is the one compared
        byte[] values = (byte[]) Game.get(cards, "cardValues");
        boolean[] up = (boolean[]) Game.get(cards, "faceUp");
        int twin = 1;
        // Finds the partner of card 0, so the first turn is sure to be a pair.
        while (values[twin] != values[0]) {
            twin++;
        }
        Game.key(Game.SELECT);
        for (int i = 1; i < twin; i++) {
            Game.key(Game.RIGHT);
        }
        Game.key(Game.SELECT);
        Game.waitFor("the pair taken", 3000, () -> Game.num(cards, "flippedCount") == 0);
        // After a pair the turn stays with the player, so two more cards are turned at the cursor,
        // read just after each SELECT.
        int first = Game.num(cards, "cursor");
        Game.key(Game.SELECT);
        int second = Game.num(cards, "cursor");
        Game.key(Game.SELECT);
        Game.waitFor("the turn over", 3000, () -> Game.num(cards, "flippedCount") == 0);
        assertTrue("the pair stays up", up[0] && up[twin]);
        // Those two stay up only if their values match.
        assertEquals("the two cards just turned are compared", values[first] == values[second], up[first]);
        assertEquals(up[first], up[second]);
        // The computer may play in between; leaving with RIGHT_SOFT is done only on the player's
        // own quiet turn.
        Game.waitFor("the player's turn", 30000, () -> !(Boolean) Game.get(cards, "computerTurn")
                && Game.num(cards, "phase") == 0 && Game.num(cards, "flippedCount") == 0);
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor("the end of the cards", 3000, () -> (Boolean) Game.get(cards, "finished"));
        // Leaving early yields result 30, and the mood goes from 60 to 90.
        assertEquals(30, Game.num(cards, "resultCode"));
        PetDay.waitState(1);
        assertEquals(90, PetDay.stat(4));

        PetDay.choose(PetDay.MINI_GAME, false);
        // Excludes the finished cards object, so the lookup finds the new pots game (mode 1),
        // which costs 2 vigor.
        Game.waitFor("the pots", 5000, () -> Game.live("MemoryGame", cards) != null
                && Game.get(Game.live("MemoryGame", cards), "slotPositions") != null);
        Object pots = Game.live("MemoryGame", cards);
        assertEquals(1, Game.num(pots, "mode"));
        assertEquals(8, PetDay.vigor());
        // roundsLeft is 6 in round 0 and 5 in round 1. Round 0 picks the target. Round 1 picks
        // target % 4 + 1, which never equals the target, so exactly one round is found.
        for (int round = 0; round < 2; round++) {
            int left = 6 - round;
            Game.waitFor("the pick", 40000, () -> Game.num(pots, "subState") == 2 && Game.num(pots, "roundsLeft") == left);
            int target = ((byte[]) Game.get(pots, "targetPots"))[0];
            int pick = round == 0 ? target : target % 4 + 1;
            while (Game.num(pots, "selectedSlot") != pick) {
                int at = Game.num(pots, "selectedSlot");
                // Slots pair up into rows by (slot - 1) / 2, so 1 and 2 share a row, as do 3 and
                // 4. UP or DOWN changes the row, and LEFT or RIGHT moves within it.
                Game.key((at - 1) / 2 != (pick - 1) / 2 ? (at < pick ? Game.DOWN : Game.UP)
                        : at < pick ? Game.RIGHT : Game.LEFT);
            }
            Game.key(Game.SELECT);
        }
        Game.waitFor("the end of the pots", 10000, () -> (Boolean) Game.get(pots, "finished"));
        // One found round yields result 40, and the mood goes from 90 to 100.
        assertEquals("one round found", 40, Game.num(pots, "resultCode"));
        PetDay.waitState(1);
        assertEquals(100, PetDay.stat(4));
    }

    /** Food with a happy pet passes 10 and levels up; fitness, prayer; then no vigor. */
    @Test
    public void dActionsCostVigorAndRaiseSkills() throws Exception {
        // Food costs 1 vigor (8 to 7) and raises the food level from 0 to 1. Its stat is read here
        // and checked at the end.
        PetDay.choose(PetDay.FOOD, false);
        Game.waitFor("the level-up", 10000, () -> "level_up".equals(PetDay.label()));
        assertEquals(7, PetDay.vigor());
        assertEquals("food level", 1, PetDay.level(1));
        int food = PetDay.stat(1);

        // Fitness passes through state 3 and back to 1 and costs 5 vigor, leaving 2. Its stat
        // stays at 9 on the last level, and the mood drops from 100 to 70.
        PetDay.choose(PetDay.FITNESS, true);
        PetDay.waitState(3);
        PetDay.waitState(1);
        assertEquals(2, PetDay.vigor());
        assertEquals("the last fitness level stays full", 9, PetDay.stat(2));
        assertEquals(3, PetDay.level(2));
        assertEquals(70, PetDay.stat(4));

        PetDay.choose(PetDay.PRAYER, false);
        // prayGood decides the outcome: a heard prayer raises stat 3 from 5 to 6. Prayer spends
        // the last 2 vigor, and the mood goes to 65.
        Game.waitFor("the god's answer", 5000, () -> Game.get(PetDay.scene, "prayEffect") != null);
        boolean heard = (Boolean) Game.get(PetDay.scene, "prayGood");
        PetDay.waitState(1);
        assertEquals(0, PetDay.vigor());
        assertEquals(heard ? 6 : 5, PetDay.stat(3));
        assertEquals(65, PetDay.stat(4));

        // With no vigor, food is refused: canAct clears and state 10 shows. Two LEFT_SOFT presses
        // return through state 2 to state 1.
        PetDay.choose(PetDay.FOOD, false);
        Game.waitFor("the hint", 2000, () -> !(Boolean) Game.get(PetDay.scene, "canAct"));
        assertEquals(10, PetDay.state());
        assertEquals(0, PetDay.vigor());
        Game.key(Game.LEFT_SOFT);
        PetDay.waitState(2);
        Game.key(Game.LEFT_SOFT);
        PetDay.waitState(1);
        // the gain shown for normal food is 1 + 1 for a happy pet: 9 + 2 passes 10 and leaves 1
        assertEquals("food after the level-up", 1, food);
    }

    /** The dog sleeps, the day ends and is saved; after day 14 comes the exam intro. */
    @Test
    public void eSleepEndsTheDayAndSaves() throws Exception {
        // Stats are captured before sleeping, so the only change expected overnight is the mood,
        // raised by 10 and capped at 100.
        int[] stats = PetDay.stats();
        PetDay.choose(PetDay.SLEEP, false);
        PetDay.waitState(7);
        Game.waitFor("the night", 30000, () -> PetDay.day() == 15);
        stats[4] = Math.min(100, stats[4] + 10);
        assertArrayEquals(stats, PetDay.stats());
        assertEquals("vigor refilled", 16, PetDay.vigor());
        // After day 14 the night leads to scene 9, the intro in variant 1.
        Game.waitFor("the exam intro", 10000, () -> Game.scene() == 9 && Game.live("IntroScreen") != null);
        assertEquals(1, Game.num(Game.live("IntroScreen"), "variant"));

        // The Other record holds three big-endian shorts: readIndex, file 2 and day 15. Each new
        // DataOutputStream appends to the same byte buffer.
        ByteArrayOutputStream other = new ByteArrayOutputStream();
        new DataOutputStream(other).writeShort(Game.num("MainCanvas", "readIndex"));
        new DataOutputStream(other).writeShort(2);
        new DataOutputStream(other).writeShort(15);
        assertArrayEquals(other.toByteArray(), Game.record("Other"));
        byte[] saved = Game.record("SkillExp");
        for (int i = 0; i < 5; i++) {
            assertEquals(stats[i], saved[i]);
        }
        // The food level is now 1 after test d; the other levels are as saved.
        assertArrayEquals(new byte[] {0, 1, 3, 1, 0}, Game.record("SkillLevel"));
        // QuKnow has one byte per question, nonzero when the question is learned.
        byte[] learned = Game.record("QuKnow");
        boolean[] flags = (boolean[]) Game.get("MainCanvas", "questionKnown");
        for (int i = 0; i < 140; i++) {
            assertEquals(flags[i], learned[i] != 0);
        }
        // AssignQA keeps the saved order as 140 big-endian shorts.
        ByteArrayOutputStream order = new ByteArrayOutputStream();
        for (short question : ORDER) {
            new DataOutputStream(order).writeShort(question);
        }
        assertArrayEquals(order.toByteArray(), Game.record("AssignQA"));
    }
}
