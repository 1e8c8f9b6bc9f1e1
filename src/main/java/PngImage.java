import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Holds raw PNG bytes so one chunk can be patched and its CRC refreshed before decoding.
 */
public class PngImage {
   private byte[] data;
   private int paletteOffset;
   private int crcOffset;
   private int paletteEntries;
   public static byte[] iendChunk = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

   public void setData(byte[] data) {
      this.data = data;
      this.locatePalette();
   }

   /**
    * The patch is copied over the file bytes starting at offset, so offset plus the patch length
    * must stay inside the file.
    */
   public void loadWithPatch(String path, int offset, byte[] patch) {
      ByteArrayOutputStream output = null;

      try {
         InputStream input = path.getClass().getResourceAsStream(path);
         if(input == null) {
            System.out.println(path + "no find");
         }

         output = new ByteArrayOutputStream();

         int value;
         while((value = input.read()) != -1) {
            output.write(value);
         }

         byte[] bytes = output.toByteArray();

         for(int i = 0; i < patch.length; ++i) {
            bytes[offset + i] = patch[i];
         }

         // setData reads chunk positions from the bytes, so the patch must already be applied.
         this.setData(bytes);
         output.close();
         input.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public Image toImage() {
      this.writeCrc();
      // The CRC is written first so decoding sees a consistent chunk. data is dropped afterwards,
      // so each load allows only one toImage call.
      Image image = Image.createImage(this.data, 0, this.data.length);
      this.data = null;
      return image;
   }

   // Walks the PNG chunks until the PLTE chunk is found
   private void locatePalette() {
      int pos;
      // The walk starts at 8, past the signature. Each step skips the 4-byte length, the 4-byte
      // type, the data and the 4-byte CRC. The file must contain the matched chunk, since the loop
      // has no other exit.
      for(pos = 8; this.data[pos + 4] != 80 || this.data[pos + 5] != 76 || this.data[pos + 6] != 84 || this.data[pos + 7] != 69; pos += 8 + this.readInt(pos) + 4) {
      }

      int length = this.readInt(pos);
      // paletteEntries counts 3-byte entries, so a length of 48 gives 16. crcOffset is where the
      // chunk's CRC starts.
      this.paletteEntries = length / 3;
      this.paletteOffset = pos + 8;
      this.crcOffset = pos + 8 + length;
   }

   /**
    * Big-endian 32-bit read.
    */
   private int readInt(int pos) {
      return (this.data[pos] & 255) << 24 | (this.data[pos + 1] & 255) << 16 | (this.data[pos + 2] & 255) << 8 | this.data[pos + 3] & 255;
   }

   // Recomputes the CRC of the PLTE chunk after patching
   private void writeCrc() {
      // The CRC covers the 4 type bytes plus the data, so it starts 4 bytes before paletteOffset.
      // paletteEntries * 3 equals the chunk length only when that length is a multiple of 3. The
      // result is stored big-endian at crcOffset.
      int crc = Crc32.crc32(this.data, this.paletteOffset - 4, this.paletteEntries * 3 + 4);
      this.data[this.crcOffset] = (byte)(crc >> 24 & 255);
      this.data[this.crcOffset + 1] = (byte)(crc >> 16 & 255);
      this.data[this.crcOffset + 2] = (byte)(crc >> 8 & 255);
      this.data[this.crcOffset + 3] = (byte)(crc & 255);
   }
}
