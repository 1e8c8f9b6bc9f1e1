/*
 * Tests MainCanvas's static wrapText and the translation from device key codes to game keys in
 * getKeyStates, against a game started once for the class. The wrap cases cover breaks at the
 * width limit, bar and newline separators, input that yields no lines, and text without spaces.
 * The key test calls the canvas's keyPressed and keyReleased through reflection and sets keyLayout
 * to each of the five layouts in LAYOUTS in turn.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Font;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** MainCanvas: text wrapping for the pages and hints, and the key layouts of getKeyStates. */
public class MainCanvasTest {

    @BeforeClass
    public static void startEmulator() throws Exception {
        // The sound prompt is left unanswered, so nothing but the test reads the canvas's keys.
        Game.start();
    }

    @AfterClass
    public static void stop() {
        Game.stop();
    }

    @Test
    public void wrapTextBreaksBeforeTheWidthAndAtBarsAndNewlines() {
        Font font = Font.getFont(0, 0, 8);
        int w = font.charWidth('m');
        // The width is 2.5 'm' widths, so a third 'm' never fits: "mmmmm" becomes "mm", "mm", "m".
        assertArrayEquals(new String[] {"mm", "mm", "m"}, MainCanvas.wrapText("mmmmm", 2 * w + w / 2, font));
        // A line whose width equals the limit exactly is kept, so at 2w two 'm's share a line.
        assertArrayEquals(new String[] {"mm", "m"}, MainCanvas.wrapText("mmm", 2 * w, font));
        // A bar and a newline each end a line, and the empty lines between "\r\n\n|" are dropped:
        // "cd" is followed directly by "e".
        assertArrayEquals(new String[] {"ab", "cd", "e"}, MainCanvas.wrapText("ab|cd\r\n\n|e", 100 * w, font));
        // Input made only of separators yields an empty array, not one empty line.
        assertArrayEquals(new String[0], MainCanvas.wrapText("|\n", 100, font));
        // Six CJK characters with no spaces: the text may break between any two characters.
        // Joined, the lines must give back the input, and each line must fit within 170 pixels.
        String[] lines = MainCanvas.wrapText("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 170, font);
        assertEquals("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", String.join("", lines));
        for (String line : lines) {
            assertTrue(line, font.stringWidth(line) <= 170);
        }
    }

    /** Each device's codes in {device, game} pairs; the digits pass under every layout. */
    static final int[][][] LAYOUTS = {
        {{-7, -7}, {-6, -6}, {-5, -5}, {-4, -4}, {-3, -3}, {-2, -2}, {-1, -1}, {53, 53}},
        {{-22, -7}, {-21, -6}, {-20, -5}, {-6, -2}, {-5, -4}, {-2, -3}, {-1, -1}, {35, 35}},
        {{-22, -7}, {-21, -6}, {-5, -5}, {-4, -4}, {-3, -3}, {-2, -2}, {-1, -1}, {42, 42}},
        {{-7, -6}, {-6, -7}, {-5, -5}, {-4, -4}, {-3, -3}, {-2, -2}, {-1, -1}, {48, 48}},
        {{-11, -7}, {-10, -6}, {-5, -5}, {-4, -4}, {-3, -3}, {-2, -2}, {-1, -1}, {57, 57}}};

    @Test
    public void keyLayoutsMapDeviceCodesToGameKeys() throws Exception {
        Object canvas = Game.canvas();
        // keyPressed is not public on the canvas, so it is invoked through reflection after
        // setAccessible.
        Method press = Game.type("MainCanvas").getDeclaredMethod("keyPressed", int.class);
        press.setAccessible(true);
        for (int layout = 0; layout < LAYOUTS.length; layout++) {
            // Switching keyLayout selects which device codes map to which game codes; the digit
            // codes pass through unchanged under every layout.
            Game.set(canvas, "keyLayout", layout);
            for (int[] pair : LAYOUTS[layout]) {
                // the canvas passes keys on raw until it has been polled five times
                for (int i = 0; i < 5; i++) {
                    Game.call(canvas, "getKeyStates");
                }
                press.invoke(canvas, pair[0]);
                // The first poll after a press returns the mapped game code. For example, layout 1
                // turns -22 into -7, and layout 3 swaps -7 and -6.
                assertEquals("layout " + layout + " key " + pair[0], pair[1], Game.call(canvas, "getKeyStates"));
                // A second poll returns 0, so one press is delivered once.
                assertEquals("a key is read once", 0, Game.call(canvas, "getKeyStates"));
            }
        }
        // left and right are held until released
        Game.set(canvas, "keyLayout", 0);
        for (int i = 0; i < 5; i++) {
            Game.call(canvas, "getKeyStates");
        }
        // Under layout 0, -3 maps to itself; one poll after the press sets leftHeld.
        press.invoke(canvas, -3);
        Game.call(canvas, "getKeyStates");
        assertTrue((Boolean) Game.get("MainCanvas", "leftHeld"));
        Method release = Game.type("MainCanvas").getDeclaredMethod("keyReleased", int.class);
        release.setAccessible(true);
        // A release clears leftHeld at once, with no poll in between.
        release.invoke(canvas, -3);
        assertFalse((Boolean) Game.get("MainCanvas", "leftHeld"));
    }
}
