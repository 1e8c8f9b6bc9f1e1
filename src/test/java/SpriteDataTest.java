/*
 * Writes sprite and image-content streams byte by byte and checks how CompositeSprite,
 * ImageContent and FrameSprite read and use them. sprite() writes one fixed layout with the
 * sequences the caller chooses; content() writes an image name, two regions and an optional
 * palette patch. The tests read the fields back, step frames through a sequence, check every part
 * flip composed with every sprite pose against products of MIDP transform matrices, and record the
 * drawRegion calls of a mirrored sprite. The emulator runs for the whole class.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * The animation files: CompositeSprite (size, image ids, parts, frames, clip flag, sequences),
 * ImageContent (image name, regions, optional palette patch), how frames step, and how
 * FrameSprite turns a part's flip and the sprite's pose into one transform.
 */
public class SpriteDataTest {

    @BeforeClass
    public static void startEmulator() throws Exception {
        Game.start();
        // The game's class loader looks for resources in the game's classes only; pal.png is here.
        URL png = SpriteDataTest.class.getResource("/pal.png");
        ((MIDletClassLoader) Game.loader).addURL(new URL(png, "."));
    }

    @AfterClass
    public static void stop() {
        Game.stop();
    }

    /**
     * A 30x20 sprite without images: part 0 is region 1 of image 0, part 1 region 0 of image 1;
     * each of the three frames holds part 0 at (5, 6) flipped by 2 and part 1 at (-7, 8).
     */
    static DataInputStream sprite(int[]... sequences) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Sprite width and height.
        out.writeShort(30);
        out.writeShort(20);
        // No image ids, so images starts empty.
        out.writeByte(0);
        // Two parts, each an image-index byte and a region-index short: part 0 uses image 0,
        // region 1; part 1 uses image 1, region 0.
        out.writeShort(2);
        out.writeByte(0);
        out.writeShort(1);
        out.writeByte(1);
        out.writeShort(0);
        // Three frames follow.
        out.writeShort(3);
        for (int f = 0; f < 3; f++) {
            // Delay 100 + f; only frame 1 needs a buffer.
            out.writeShort(100 + f);
            out.writeBoolean(f == 1);
            out.writeInt(0x1234);
            // Timing 2 and repeat 3.
            out.writeByte(2);
            out.writeByte(3);
            // One cell: kind 7, three shorts the test does not check, then bonus 4.
            out.writeShort(1);
            out.writeByte(7);
            out.writeShort(1);
            out.writeShort(2);
            out.writeShort(3);
            out.writeShort(4);
            // Each frame lists two parts as {part index, x, y, flip}.
            out.writeShort(2);
            for (int[] part : new int[][] {{0, 5, 6, 2}, {1, -7, 8, 0}}) {
                out.writeShort(part[0]);
                out.writeShort(part[1]);
                out.writeShort(part[2]);
                out.writeByte(part[3]);
            }
        }
        // Clip flag, then a one-byte sequence count.
        out.writeBoolean(true);
        out.writeByte(sequences.length);
        for (int[] sequence : sequences) {
            out.writeUTF("seq");
            out.writeShort(sequence.length);
            for (int frame : sequence) {
                // Each sequence entry is a frame index followed by two shorts, written here as
                // zero.
                out.writeShort(frame);
                out.writeShort(0);
                out.writeShort(0);
            }
        }
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void compositeSpriteReadsItsLayout() throws Exception {
        // The order {2, 0, 1} becomes frameOrder; sequence 1 plays only frame 1.
        CompositeSprite s = new CompositeSprite(sprite(new int[] {2, 0, 1}, new int[] {1}), "/");
        assertEquals(30, s.width);
        assertEquals(20, s.height);
        assertEquals(0, s.images.length);
        assertEquals(1, s.parts[1].imageIndex);
        assertEquals(1, s.parts[0].regionIndex);
        assertEquals(3, s.frames.length);
        SpriteFrame f = s.frames[1];
        assertEquals(101, f.delay);
        assertTrue(f.needsBuffer);
        assertEquals(0x1234, f.flags);
        assertEquals(2, f.timing);
        assertEquals(3, f.repeat);
        assertEquals(7, f.cells[0].kind);
        assertEquals(4, f.cells[0].bonus);
        assertArrayEquals(new short[] {0, 1}, f.partIndices);
        assertArrayEquals(new short[] {5, -7}, f.offsetsX);
        assertArrayEquals(new short[] {6, 8}, f.offsetsY);
        assertArrayEquals(new byte[] {2, 0}, f.flips);
        assertTrue(s.clipToBounds);
        assertEquals(2, s.sequences.size());
        // the first sequence is played; without one, or with an empty one, all frames in order
        assertArrayEquals(new short[] {2, 0, 1}, s.frameOrder);
        s.selectSequence(1);
        assertArrayEquals(new short[] {1}, s.frameOrder);
        assertArrayEquals(new short[] {0, 1, 2}, new CompositeSprite(sprite(), "/").frameOrder);
        assertArrayEquals(new short[] {0, 1, 2}, new CompositeSprite(sprite(new int[0]), "/").frameOrder);
        // a stream that ends after the frames keeps them, in stored order
        DataInputStream whole = sprite();
        // With no sequences, the stream ends in the clip flag and a zero count, one byte each;
        // cutting two bytes drops both.
        byte[] cut = new byte[whole.available() - 2];
        whole.readFully(cut);
        assertArrayEquals(new short[] {0, 1, 2},
                new CompositeSprite(new DataInputStream(new ByteArrayInputStream(cut)), "/").frameOrder);
    }

    @Test
    public void framesStepThroughTheSequenceAndWrap() throws Exception {
        CompositeSprite s = new CompositeSprite(sprite(new int[] {2, 0, 1}), "/");
        // nextFrame returns true only when it wraps. From positions 0 and 1 it returns false; from
        // position 2 it returns to 0 and returns true. getFrameIndex gives the position in
        // frameOrder: it is 0 while frames[2] is shown.
        assertSame(s.frames[2], s.getCurrentFrame());
        assertFalse(s.nextFrame());
        assertSame(s.frames[0], s.getCurrentFrame());
        assertFalse(s.nextFrame());
        assertTrue(s.nextFrame());
        assertEquals(0, s.getFrameIndex());
        // previousFrame returns true when it wraps from position 0 to 2; it returns false from 2
        // to 1.
        assertTrue(s.previousFrame());
        assertEquals(2, s.getFrameIndex());
        assertFalse(s.previousFrame());
        assertEquals(1, s.getFrameIndex());
        assertEquals(30, s.getRotatedWidth());
        // Pose 5 is a quarter turn in MATRIX, so 30x20 reports 20 wide and 30 high.
        s.setPose(5);
        assertEquals(20, s.getRotatedWidth());
        assertEquals(30, s.getRotatedHeight());
    }

    /** The image content layout; with a patch the palette bytes are replaced before decoding. */
    static DataInputStream content(byte[] patch) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("pal.png");
        // Two regions, each {srcX, srcY, width, height}: region 0 is (0, 0, 1, 1) and region 1 is
        // (1, 0, 1, 1).
        out.writeShort(2);
        for (int v : new int[] {0, 0, 1, 1, 1, 0, 1, 1}) {
            out.writeShort(v);
        }
        // A flag, and when it is set an int, the patch length and the patch bytes.
        out.writeBoolean(patch != null);
        if (patch != null) {
            out.writeInt(41);
            out.writeInt(patch.length);
            out.write(patch);
        }
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void imageContentReadsRegionsAndPatchesThePalette() throws Exception {
        // The game's own class, so that PngImage finds the image as it does in the game.
        Class<?> type = Game.type("ImageContent");
        // The same image is read twice: once plain and once with a patch of {0, 255, 0}.
        Object plain = type.getConstructor(DataInputStream.class, String.class).newInstance(content(null), "/");
        Object patched = type.getConstructor(DataInputStream.class, String.class)
                .newInstance(content(new byte[] {0, (byte) 255, 0}), "/");

        Object[] regions = (Object[]) Game.get(patched, "regions");
        assertEquals(2, regions.length);
        assertEquals(1, Game.num(regions[1], "srcX"));
        assertEquals(0, Game.num(regions[1], "srcY"));
        assertEquals(1, Game.num(regions[1], "width"));
        // pal.png's first pixel is red; the patched palette makes it green.
        assertEquals(0xff0000, firstPixel((Image) Game.get(plain, "image")));
        assertEquals(0x00ff00, firstPixel((Image) Game.get(patched, "image")));
    }

    /**
     * Reads the pixel at (0, 0) and drops the alpha byte.
     */
    static int firstPixel(Image image) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        return pixel[0] & 0xffffff;
    }

    /** MIDP transforms as matrices {a, b, c, d}: x' = a x + b y, y' = c x + d y, y pointing down. */
    static final int[][] MATRIX = {{1, 0, 0, 1}, {1, 0, 0, -1}, {-1, 0, 0, 1}, {-1, 0, 0, -1},
        {0, 1, 1, 0}, {0, -1, 1, 0}, {0, 1, -1, 0}, {0, -1, -1, 0}};

    /**
     * Returns the product m·n. times(pose, flip) therefore applies the flip to a point first and
     * the pose second.
     */
    static int[] times(int[] m, int[] n) {
        return new int[] {m[0] * n[0] + m[1] * n[2], m[0] * n[1] + m[1] * n[3],
            m[2] * n[0] + m[3] * n[2], m[2] * n[1] + m[3] * n[3]};
    }

    @Test
    public void partFlipThenPoseComposeLikeMatrices() throws Exception {
        // Three zero bytes are enough to build a FrameSprite; only transform is exercised.
        FrameSprite part = new FrameSprite(new DataInputStream(new ByteArrayInputStream(new byte[3])));
        List<String> wrong = new ArrayList<>();
        for (int flip = 0; flip < 8; flip++) {
            for (int pose = 0; pose < 8; pose++) {
                // All 64 flip and pose pairs are checked, and mismatches are collected so one
                // failure reports every bad pair.
                int got = part.transform(flip, pose);
                if (!java.util.Arrays.equals(MATRIX[got], times(MATRIX[pose], MATRIX[flip]))) {
                    wrong.add("flip " + flip + " pose " + pose + " gave " + got);
                }
            }
        }
        assertEquals("", String.join("; ", wrong));
    }

    @Test
    public void mirroredSpriteDrawsPartsMirrored() throws Exception {
        // Plays frame 0 alone. Both image slots share one content, so part 0 draws region 1 (srcX
        // 1) and part 1 draws region 0 (srcX 0), each 1 pixel wide.
        CompositeSprite s = new CompositeSprite(sprite(new int[] {0}), "/");
        ImageContent image = new ImageContent(content(null), "/");
        s.images = new ImageContent[] {image, image};
        s.setPosition(100, 50);
        // Pose 2 is {-1, 0, 0, 1} in MATRIX, a left-right mirror.
        s.setPose(2);
        final List<int[]> drawn = new ArrayList<>();
        // Records each drawRegion call. The 240x320 clip covers the sprite, so no part is cut.
        s.paint(new Graphics() {
            public void drawRegion(Image src, int x, int y, int w, int h, int transform, int dx, int dy, int anchor) {
                drawn.add(new int[] {x, w, transform, dx, dy});
            }

            public int getClipX() {
                return 0;
            }

            public int getClipY() {
                return 0;
            }

            public int getClipWidth() {
                return 240;
            }

            public int getClipHeight() {
                return 320;
            }

            public void setClip(int x, int y, int w, int h) {
            }
        });
        // Parts are drawn last first. Mirrored, a part at x lands at width - x - its width, and
        // its own flip is undone by the sprite's.
        assertEquals(2, drawn.size());
        // Part 1 comes first: srcX 0, width 1, flip 0 under pose 2 gives transform 2, dx = 100 +
        // 30 - (-7) - 1 = 136, dy = 58.
        assertArrayEquals(new int[] {0, 1, 2, 100 + 30 + 7 - 1, 50 + 8}, drawn.get(0));
        // Part 0: srcX 1, flip 2 under pose 2 gives 0, dx = 100 + 30 - 5 - 1 = 124, dy = 56.
        assertArrayEquals(new int[] {1, 1, 0, 100 + 30 - 5 - 1, 50 + 6}, drawn.get(1));
    }
}
