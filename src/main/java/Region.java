/*
 * Holds one source rectangle inside an image set, read as four big-endian shorts: x, y, width and
 * height. FrameSprite draws exactly this area with drawRegion.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class Region {
   public short srcX;
   public short srcY;
   public short width;
   public short height;

   public Region(DataInputStream stream) {
      this.read(stream);
   }

   public void read(DataInputStream stream) {
      try {
         this.srcX = stream.readShort();
         this.srcY = stream.readShort();
         this.width = stream.readShort();
         this.height = stream.readShort();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }
}
