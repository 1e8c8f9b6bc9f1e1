/*
 * Builds a small indexed PNG by hand, changes one palette colour so the PLTE chunk's stored CRC
 * goes stale, and checks that PngImage.setData followed by toImage writes the correct CRC back
 * into the same bytes. A second test compares Crc32.crc32 with java.util.zip.CRC32 on slices of
 * random bytes. The chunk helper lays each chunk out exactly as PNG does, so the test knows where
 * the palette data and its CRC sit. The emulator runs for the whole class.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** PngImage finds the palette (PLTE) in PNG bytes and, once it is patched, refreshes its CRC. */
public class PngImageTest {

    @BeforeClass
    public static void startEmulator() throws Exception {
        Game.start();
    }

    @AfterClass
    public static void stop() {
        Game.stop();
    }

    /**
     * Writes one PNG chunk: a 4-byte big-endian length, then the type and data, then a CRC over
     * type plus data. ISO-8859-1 maps each byte to one char and back, so joining type and data
     * through a String keeps every byte intact.
     */
    static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typed = (type + new String(data, "ISO-8859-1")).getBytes("ISO-8859-1");
        CRC32 crc = new CRC32();
        crc.update(typed);
        out.writeInt(data.length);
        out.write(typed);
        out.writeInt((int) crc.getValue());
    }

    @Test
    public void crc32IsTheZipCrc() {
        Random random = new Random(7);
        byte[] data = new byte[300];
        random.nextBytes(data);
        // Each pair is {offset, length}: an empty slice, the whole array, a single byte and an
        // inner slice.
        for (int[] range : new int[][] {{0, 0}, {0, 300}, {17, 1}, {5, 250}}) {
            CRC32 zip = new CRC32();
            zip.update(data, range[0], range[1]);
            assertEquals("offset " + range[0] + " length " + range[1], (int) zip.getValue(),
                    Crc32.crc32(data, range[0], range[1]));
        }
    }

    @Test
    public void paletteBehindAnotherChunkGetsItsCrcAfterThePatch() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // Width 2, height 1, bit depth 8, colour type 3 (palette), then zero compression, filter
        // and interlace.
        chunk(out, "IHDR", new byte[] {0, 0, 0, 2, 0, 0, 0, 1, 8, 3, 0, 0, 0});
        chunk(out, "tEXt", "Comment\0pet".getBytes("ISO-8859-1"));
        // Offset of the PLTE length field: the type starts at +4, the six data bytes at +8, and
        // the CRC at +14.
        int palette = bytes.size();
        // Two RGB entries, red then blue.
        chunk(out, "PLTE", new byte[] {(byte) 255, 0, 0, 0, 0, (byte) 255});
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflate = new DeflaterOutputStream(pixels);
        // One scanline: filter byte 0, then palette indices 0 and 1.
        deflate.write(new byte[] {0, 0, 1});
        deflate.close();
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        byte[] png = bytes.toByteArray();
        // the first palette entry, red, becomes green; its CRC is now stale
        png[palette + 8] = 0;
        png[palette + 9] = (byte) 255;

        PngImage image = new PngImage();
        image.setData(png);
        image.toImage();
        CRC32 crc = new CRC32();
        // The CRC covers the type and data only: 4 + 6 bytes from palette + 4.
        crc.update(png, palette + 4, 4 + 6);
        int expected = (int) crc.getValue();
        // The CRC is stored big-endian in the four bytes after the data.
        assertArrayEquals(new byte[] {(byte) (expected >> 24), (byte) (expected >> 16), (byte) (expected >> 8),
            (byte) expected}, Arrays.copyOfRange(png, palette + 14, palette + 18));
    }
}
