/*
 * Checks that a save written through GameSaveData comes back unchanged in a fresh instance, and
 * that loading with no save returns zero-filled arrays while creating zero records of the right
 * size. The game runs in the emulator for the whole class. Before each test, every store named in
 * STORES is deleted, so each test starts with no save. Some checks read the raw record bytes
 * through Game.record to pin down the stored layout.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The save: one record store per table, each holding record 1, in MicroEmulator's memory RMS. */
public class GameSaveDataTest {

    /**
     * The five record store names; both the cleanup before each test and the one-record check
     * iterate over them.
     */
    static final String[] STORES = {"SkillExp", "SkillLevel", "AssignQA", "QuKnow", "Other"};

    @BeforeClass
    public static void startEmulator() throws Exception {
        Game.start();
    }

    @AfterClass
    public static void stop() {
        Game.stop();
    }

    @Before
    public void noSave() {
        // Deleting each store gives every test an empty RMS; deleting a store that does not exist
        // throws, and that is ignored.
        for (String store : STORES) {
            try {
                RecordStore.deleteRecordStore(store);
            } catch (Exception e) {
                // not there
            }
        }
    }

    @Test
    public void everyTableComesBackAsSaved() throws Exception {
        GameSaveData save = new GameSaveData();
        short[] order = new short[140];
        boolean[] learned = new boolean[140];
        // The order runs backwards, so slot i holds 139 - i, and every third index is marked
        // learned (0, 3, 6, …), so a value stored in the wrong position would fail the compare.
        for (int i = 0; i < 140; i++) {
            order[i] = (short) (139 - i);
            learned[i] = i % 3 == 0;
        }
        save.saveSkillExp(new byte[] {120, 9, 0, 5, 100});
        save.saveSkillLevel(new byte[] {0, 1, 3, 2, 0});
        save.saveAssignQA(order);
        save.saveQuKnow(learned);
        save.saveOther((short) 42, (short) 4, (short) 14);
        // "continue" checks for the save and leaves that store open; a later save still lands
        assertTrue(save.hasSkillExp());
        // This second save must replace the first bytes: the load below expects 121, 8, 1, 6, 90,
        // not 120, 9, 0, 5, 100.
        save.saveSkillExp(new byte[] {121, 8, 1, 6, 90});
        save.saveOther((short) 43, (short) 4, (short) 15);

        // A new instance, so every value must come from the record stores and not from state held
        // in the writing instance.
        GameSaveData load = new GameSaveData();
        assertArrayEquals(new byte[] {121, 8, 1, 6, 90}, load.loadSkillExp());
        assertArrayEquals(new byte[] {0, 1, 3, 2, 0}, load.loadSkillLevel());
        assertArrayEquals(order, load.loadAssignQA());
        assertArrayEquals(learned, load.loadQuKnow());
        assertArrayEquals(new short[] {43, 4, 15}, load.loadOther());
        // Each store must hold exactly one record, so a repeated save overwrites record 1 instead
        // of adding a record.
        for (String store : STORES) {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            assertEquals(store + " records", 1, rs.getNumRecords());
            rs.closeRecordStore();
        }
    }

    @Test
    public void missingStoresLoadAsZerosAndAreCreated() throws Exception {
        GameSaveData save = new GameSaveData();
        assertFalse(save.hasSkillExp());
        // Defaults have the saved sizes: 5 bytes for each skill table, 140 shorts, 140 booleans
        // and 3 shorts.
        assertArrayEquals(new byte[5], save.loadSkillExp());
        assertArrayEquals(new byte[5], save.loadSkillLevel());
        assertArrayEquals(new short[140], save.loadAssignQA());
        assertArrayEquals(new boolean[140], save.loadQuKnow());
        assertArrayEquals(new short[3], save.loadOther());
        assertArrayEquals(new byte[5], Game.record("SkillExp"));
        // The AssignQA record is 280 bytes (140 shorts at two bytes each), and Other is 6 bytes
        // for its three shorts.
        assertArrayEquals(new byte[280], Game.record("AssignQA"));
        assertArrayEquals(new byte[6], Game.record("Other"));
        // the zero records are then overwritten in place by a save
        save.saveSkillLevel(new byte[] {1, 2, 3, 0, 0});
        save.saveOther((short) 1, (short) 2, (short) 3);
        assertArrayEquals(new byte[] {1, 2, 3, 0, 0}, Game.record("SkillLevel"));
        // The shorts 1, 2, 3 are stored high byte first: 1 becomes 0,1, 2 becomes 0,2 and 3
        // becomes 0,3.
        assertArrayEquals(new byte[] {0, 1, 0, 2, 0, 3}, Game.record("Other"));
    }
}
