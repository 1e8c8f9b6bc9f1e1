/*
 * Checks Pet's rules directly, with Pet objects built with bounds 0, 0, 240, 320 against an
 * emulator started for the class. The tests cover stat roll-over into levels, mood clamping and
 * mood levels, and what the level at index 2 gives for walk range and hearts. They also check that
 * walkAround keeps PetScene's static pet sprite inside the room while stepping at a pace set by
 * mood.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The pet's rules: stats and their levels, mood and the luck it gives, walk range, wandering. */
public class PetRulesTest {

    @BeforeClass
    public static void startEmulator() throws Exception {
        Game.start();
    }

    @AfterClass
    public static void stop() {
        Game.stop();
    }

    /**
     * With no arguments the pet keeps its default stats; otherwise exactly five values are
     * expected, each cast to a byte.
     */
    static Pet pet(int... stats) {
        Pet pet = new Pet((short) 0, (short) 0, (short) 240, (short) 320);
        if (stats.length > 0) {
            pet.setStats(new byte[] {(byte) stats[0], (byte) stats[1], (byte) stats[2], (byte) stats[3],
                (byte) stats[4]});
        }
        return pet;
    }

    @Test
    public void skillsRollOverIntoLevelsUpToLevelThree() {
        Pet pet = pet();
        assertEquals("a new pet's mood", 70, pet.getStat(4));
        // Skill 1 at 9 stays below 10; adding 3 gives 12, which rolls over to level 1 with 2 left.
        assertFalse(pet.addStat(1, 9));
        assertEquals(9, pet.getStat(1));
        assertTrue("passing 10 raises the level", pet.addStat(1, 3));
        assertEquals(2, pet.getStat(1));
        assertEquals(1, pet.getLevel(1));
        // 2 + 8 reaches 10 for level 2, and 10 more gives level 3, where the bar is held at 9 and
        // further gains are ignored.
        assertTrue(pet.addStat(1, 8));
        assertTrue(pet.addStat(1, 10));
        assertEquals(3, pet.getLevel(1));
        assertEquals("the last level holds the bar full", 9, pet.getStat(1));
        assertFalse(pet.addStat(1, 5));
        assertEquals(9, pet.getStat(1));
        assertEquals(3, pet.getLevel(1));
        // knowledge only counts up
        assertFalse(pet.addStat(0, 12));
        assertEquals(12, pet.getStat(0));
        assertEquals(0, pet.getLevel(0));
        assertEquals(0, pet.getStat(2));
    }

    @Test
    public void moodStaysWithinZeroAndHundredAndGivesTheLuck() {
        Pet pet = pet(0, 0, 0, 0, 70);
        // Mood 70 gives level 0 and 71 gives 1. 71 + 50 is capped at 100, 100 - 71 = 29 gives -1,
        // 29 - 40 floors at 0, and 0 + 30 = 30 gives 0 again.
        assertEquals(0, pet.getMoodLevel());
        pet.addStat(4, 1);
        assertEquals("happy from 71", 1, pet.getMoodLevel());
        pet.addStat(4, 50);
        assertEquals(100, pet.getStat(4));
        pet.addStat(4, -71);
        assertEquals(29, pet.getStat(4));
        assertEquals("tired below 30", -1, pet.getMoodLevel());
        pet.addStat(4, -40);
        assertEquals(0, pet.getStat(4));
        pet.addStat(4, 30);
        assertEquals(0, pet.getMoodLevel());
    }

    @Test
    public void fitnessLevelSetsVigorMaximumAndHearts() {
        // For each level at index 2: maximum vigor 4, 8, 12, 16 (4 per level above a base of 4)
        // and hearts equal to the level plus one.
        int[][] expected = {{4, 1}, {8, 2}, {12, 3}, {16, 4}};
        for (int level = 0; level < 4; level++) {
            Pet pet = pet();
            pet.setLevels(new byte[] {0, 0, (byte) level, 0, 0});
            assertEquals("walk range at fitness level " + level, expected[level][0], pet.getMaxVigor());
            assertEquals("hearts at fitness level " + level, expected[level][1], pet.getHeartCount());
        }
    }

    @Test
    public void wanderingKeepsInTheRoomAtTheMoodsPace() throws Exception {
        // A 480x273 room placed at x -120, with the pet at 100,150.
        PetScene.petSprite = new CompositeSprite(SpriteDataTest.sprite(), "/");
        PetScene.roomSprite = new Sprite(Image.createImage(480, 273));
        PetScene.roomSprite.setPosition(-120, 0);
        PetScene.petSprite.setPosition(100, 150);
        int[] paces = {2, 3, 4};
        // Moods 10, 50 and 90 must walk at paces of 2, 3 and 4 pixels per step.
        int[] moods = {10, 50, 90};
        for (int m = 0; m < 3; m++) {
            Pet pet = pet(0, 0, 0, 0, moods[m]);
            int full = 0;
            boolean wasOut = false;
            for (int step = 0; step < 2000; step++) {
                int x = PetScene.petSprite.getX();
                int y = PetScene.petSprite.getY();
                pet.walkAround((byte) 1);
                x = PetScene.petSprite.getX() - x;
                y = PetScene.petSprite.getY() - y;
                // A step is measured as |dx| + |dy|.
                int moved = Math.abs(x) + Math.abs(y);
                // a step that hit a wall is cut short; any other is the pace of the mood
                assertTrue("step of " + moved + " at mood " + moods[m], moved <= paces[m] || wasOut);
                // Full-pace steps are counted; more than 100 out of 2000 show that the pet keeps
                // walking.
                full += moved == paces[m] ? 1 : 0;
                // one wall is mended a step: in a corner the other waits for the next step
                int left = -120 + (240 - 30) / 2;
                boolean out = PetScene.petSprite.getX() < left || PetScene.petSprite.getX() > left + 240
                        || PetScene.petSprite.getY() < 100 || PetScene.petSprite.getY() + 20 + 3 > 273;
                // The sprite may be outside for one step but never for two in a row.
                assertFalse("out of the room at " + PetScene.petSprite.getX() + "," + PetScene.petSprite.getY(),
                        out && wasOut);
                wasOut = out;
            }
            assertTrue("it walks at mood " + moods[m], full > 100);
        }
    }
}
