/*
 * Checks QuestionLoader against the question resources, through the static fields of MainCanvas.
 * The records helper reads a file the way the expected texts are built. With argument 0,
 * loadQuestions picks a file, puts every question into a shuffled order, and clears the learned
 * flags, skill experience, levels and reading position. With argument 1, the file, order, flags,
 * experience and position already in MainCanvas are kept, and only the texts are reloaded in that
 * order. Both tests share these statics, so each test sets the fields it relies on first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The question files /QA_0..4.data: a count one above the records, then five strings each. */
public class QuestionLoaderTest {

    /**
     * The leading int is one above the record count, so a value of 101 yields 100 records. Each
     * record is five UTF strings joined by single spaces, the form questionTexts is compared
     * against.
     */
    static String[] records(int file) throws Exception {
        DataInputStream in = new DataInputStream(QuestionLoaderTest.class.getResourceAsStream("/QA_" + file + ".data"));
        String[] records = new String[in.readInt() - 1];
        for (int i = 0; i < records.length; i++) {
            records[i] = in.readUTF() + " " + in.readUTF() + " " + in.readUTF() + " " + in.readUTF() + " " + in.readUTF();
        }
        in.close();
        return records;
    }

    @Test
    public void newGamePicksAFileAndShufflesAllItsQuestions() throws Exception {
        // Non-zero values, so the test can see that a new game resets them.
        MainCanvas.skillExp = new byte[] {1, 2, 3, 4, 5};
        MainCanvas.readIndex = 33;
        new QuestionLoader(0).loadQuestions();

        int file = MainCanvas.questionFile;
        assertTrue("file " + file, file >= 0 && file <= 4);
        String[] records = records(file);
        assertEquals(records.length, MainCanvas.questionOrder.length);
        List<Integer> missing = new ArrayList<>();
        for (int i = 0; i < records.length; i++) {
            missing.add(i);
        }
        // Each index the order names is removed once. The order has as many slots as there are
        // records, so any duplicate index would leave some other index behind in missing.
        for (short question : MainCanvas.questionOrder) {
            missing.remove(Integer.valueOf(question));
        }
        assertEquals("questions left out of the order", "[]", missing.toString());
        // Slot i must hold the text of the record that questionOrder[i] names.
        for (int slot = 0; slot < records.length; slot++) {
            assertEquals(records[MainCanvas.questionOrder[slot]], MainCanvas.questionTexts[slot]);
        }
        assertArrayEquals(new boolean[records.length], MainCanvas.questionKnown);
        assertArrayEquals(new byte[5], MainCanvas.skillExp);
        assertArrayEquals(new byte[5], MainCanvas.skillLevels);
        assertEquals(0, MainCanvas.readIndex);
    }

    @Test
    public void continueReloadsTheSavedFileInTheSavedOrder() throws Exception {
        String[] records = records(3);
        // A reversed order, so a reload that ignored questionOrder would put record 0 first
        // instead of the last record.
        short[] order = new short[records.length];
        boolean[] learned = new boolean[records.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = (short) (order.length - 1 - i);
        }
        // One learned flag and non-zero stats, to show that continuing keeps them.
        learned[5] = true;
        byte[] stats = {9, 8, 7, 6, 50};
        MainCanvas.questionFile = 3;
        MainCanvas.questionOrder = order;
        MainCanvas.questionKnown = learned;
        MainCanvas.skillExp = stats;
        MainCanvas.readIndex = 12;
        new QuestionLoader(1).loadQuestions();

        assertEquals(3, MainCanvas.questionFile);
        // The same arrays are expected back, not rebuilt ones.
        assertSame(order, MainCanvas.questionOrder);
        assertSame(learned, MainCanvas.questionKnown);
        assertTrue(learned[5]);
        assertArrayEquals(new byte[] {9, 8, 7, 6, 50}, MainCanvas.skillExp);
        assertEquals(12, MainCanvas.readIndex);
        for (int slot = 0; slot < records.length; slot++) {
            assertEquals(records[order[slot]], MainCanvas.questionTexts[slot]);
        }
    }
}
