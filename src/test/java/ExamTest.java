/*
 * Continues a save of day 15 through the exam intro, the exam and the certificate, in three tests
 * run in name order on one game. The setup saves every fourth question as learned and prayer at
 * level 3, then presses Continue. Test a waits through the intro and stores the exam screen in
 * exam. Tests b and c first assert that it is set, so a failure in test a is reported plainly
 * instead of as a null error. The certificate then saves progress as day 1, and the day screen
 * comes back with the same stats.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A save of day 15 continues to the exam intro, the exam, the certificate. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExamTest {

    /**
     * Questions 0, 4, 8 and so on up to 136 are learned: 35 of the 140.
     */
    static final boolean[] LEARNED = new boolean[140];
    /**
     * Saved stats in the game's order; tests a and c expect them unchanged.
     */
    static final byte[] STATS = {40, 5, 9, 5, 70};
    /**
     * The exam screen found in test a, shared with tests b and c.
     */
    static Object exam;

    @BeforeClass
    public static void start() throws Exception {
        Game.startToMenu(true);
        short[] order = new short[140];
        for (int i = 0; i < 140; i++) {
            order[i] = (short) i;
            LEARNED[i] = i % 4 == 0;
        }
        // prayer at its last level: the dog's own guesses are right more often
        Game.save(STATS, new byte[] {0, 1, 3, 3, 0}, order, LEARNED, 60, 1, 15);
        // DOWN then SELECT is Continue on the main menu, as in ContinueTest.
        Game.key(Game.DOWN);
        Game.key(Game.SELECT);
    }

    @AfterClass
    public static void stop() {
        Game.stop();
    }

    /** Exam intro (ani_t3 only), then tutorial 2, then the exam. */
    @Test
    public void aExamIntroLeadsToTheTutorialAndTheExam() throws Exception {
        // Waits until the intro's animation is loaded, not just until the intro object exists.
        Game.waitFor("the exam intro", 5000, () -> Game.scene() == 9 && Game.live("IntroScreen") != null
                && Game.get(Game.live("IntroScreen"), "animation") != null);
        Object intro = Game.live("IntroScreen");
        assertEquals(1, Game.num(intro, "variant"));
        assertArrayEquals(STATS, (byte[]) Game.get("MainCanvas", "skillExp"));
        // The save names question file 1, so slot 7 must hold record 7 of that file, because the
        // order here is the identity.
        assertEquals(1, Game.num("MainCanvas", "questionFile"));
        assertEquals(QuestionLoaderTest.records(1)[7], ((String[]) Game.get("MainCanvas", "questionTexts"))[7]);
        // Records each distinct intro phase seen while waiting for phase 2; phase 1 must never
        // appear on this path.
        List<Integer> phases = new ArrayList<>();
        Game.waitFor("the intro's menu", 5000, () -> {
            int phase = Game.num(intro, "phase");
            if (!phases.contains(phase)) {
                phases.add(phase);
            }
            return phase == 2;
        });
        assertFalse("no ani_t2 before the exam", phases.contains(1));
        Game.key(Game.SELECT);
        Game.waitFor("tutorial 2", 3000, () -> Game.scene() == 10);
        // Scene 10 is tutorial 2. The exam is ready once the CertifyScreen has chosen its
        // questions.
        Game.waitFor("the exam", 20000, () -> Game.scene() == 11 && Game.live("CertifyScreen") != null
                && Game.get(Game.live("CertifyScreen"), "usedQuestions") != null);
        exam = Game.live("CertifyScreen");
    }

    /**
     * Fifteen questions. The dog answers those it learned, asks for help on others while
     * it has helps left (the player then picks, here the right row), and guesses the rest.
     */
    @Test
    public void bExamAsksFifteenQuestions() throws Exception {
        assertNotNull("the exam was not reached", exam);
        // Read before the skill key, so the +10 can be checked.
        int target = Game.num(exam, "targetMood");
        Game.waitFor("the first question", 10000, () -> Game.num(exam, "state") == 2
                && (Boolean) Game.get(exam, "canPick") && (Boolean) Game.get(exam, "showingQuestion"));
        // a skill at once: the first one scares the dog, mood target +10
        Game.key(Game.SELECT);
        assertEquals(target + 10, Game.num(exam, "targetMood"));
        Game.waitFor("the dog scared", 2000, () -> "certified_scared".equals(PetDay.label()));
        int helped = 0;
        int judged = 0;
        // Plays the exam until it finishes. State 3, with the quiz stopped and a correct option
        // known, is a help request. State 4 is a result, judged only once per question through
        // judged.
        while (!(Boolean) Game.get(exam, "finished")) {
            Game.checkAlive();
            int state = Game.num(exam, "state");
            int question = Game.num(exam, "questionIndex");
            // questionIndex counts from 1, so question n uses usedQuestions[n - 1]; past 15 there
            // is no slot.
            int slot = question <= 15 ? ((short[]) Game.get(exam, "usedQuestions"))[question - 1] : -1;
            if (state == 3 && !(Boolean) Game.get(exam, "quizRunning") && Game.num(exam, "correctOption") >= 0) {
                assertFalse("help on a learned question", LEARNED[slot]);
                assertEquals("certified_help", PetDay.label());
                // Waits until the hint timer reaches 19. DOWN then closes the hint, and the
                // player's row is moved to the right answer.
                Game.waitFor("the help hint", 3000, () -> Game.num(exam, "hintTimer") >= 19);
                Game.key(Game.DOWN);
                Game.waitFor("the hint to close", 3000, () -> (Boolean) Game.get(exam, "hintDone"));
                while (Game.num(exam, "selectedOption") != Game.num(exam, "correctOption")) {
                    Game.key(Game.DOWN);
                }
                Game.key(Game.SELECT);
                helped++;
                Game.waitFor("the result", 3000, () -> Game.num(exam, "state") == 4);
            } else if (state == 4 && question > judged && slot >= 0) {
                judged = question;
                int difficulty = Game.num(exam, "difficulty");
                // A learned question at difficulty 1 or 2 must be answered right.
                if (LEARNED[slot] && difficulty > 0 && difficulty < 3) {
                    assertTrue("a learned question, the dog at ease", (Boolean) Game.get(exam, "answeredCorrectly"));
                }
            }
            Thread.sleep(10);
        }
        short[] used = (short[]) Game.get(exam, "usedQuestions");
        java.util.Set<Short> asked = new java.util.HashSet<>();
        int unlearnedFirst = 0;
        for (int q = 0; q < 15; q++) {
            asked.add(used[q]);
            // the first three come while the dog is neither asleep nor out of helps
            unlearnedFirst += q < 3 && !LEARNED[used[q]] ? 1 : 0;
        }
        // The fifteen slots asked must all differ.
        assertEquals("fifteen different questions", 15, asked.size());
        assertTrue("help on each of the first unlearned", helped >= unlearnedFirst);
        // Help starts at 3, and each handled request uses one.
        assertEquals(3 - helped, Game.num(exam, "helpCount"));
        int score = Game.num(exam, "score");
        // Each helped pick was the right row, so the score is at least helped.
        assertTrue("the player's picks count", score >= helped && score <= 15);
        Game.waitFor("the certificate", 5000, () -> Game.scene() == 12);
        // The certificate's rankLevel carries the exam score.
        assertEquals(score, Game.num(Game.live("SceneManager"), "rankLevel"));
    }

    /** Score counted up, rank, ending, progress saved as day 1, hints, back to the days. */
    @Test
    public void cCertificateSavesAndResumesTheDays() throws Exception {
        assertNotNull("the exam was not reached", exam);
        int score = Game.num(exam, "score");
        exam = null;
        Game.waitFor("the certificate", 5000, () -> Game.live("RankResult") != null
                && Game.num(Game.live("RankResult"), "scoreSpeed") > 0);
        Object rank = Game.live("RankResult");
        // Scores 0 to 3 give rank 0, 4 to 7 rank 1, 8 to 11 rank 2, 12 to 14 rank 3, and 15 rank
        // 4; for example, a score of 9 gives rank 2.
        assertEquals(new int[] {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 4}[score], Game.num(rank, "rank"));
        Game.waitFor("the count", 10000, () -> !(Boolean) Game.get(rank, "countingUp"));
        Game.waitFor("the ending", 20000, () -> (Boolean) Game.get(rank, "hintPhase"));
        // Other holds three big-endian shorts: readIndex 60, file 1 and day 1.
        assertArrayEquals(new byte[] {0, 60, 0, 1, 0, 1}, Game.record("Other"));
        assertArrayEquals(STATS, Game.record("SkillExp"));
        // Back on the day screen, it is day 1 with the exam-day stats, and prayer stays at level
        // 3.
        Game.waitFor("the saved game", 30000, () -> Game.scene() == 8);
        PetDay.find();
        assertEquals(1, PetDay.day());
        assertArrayEquals(new int[] {40, 5, 9, 5, 70}, PetDay.stats());
        assertEquals(3, PetDay.level(3));
    }
}
