/*
 * Draws one part of a composite sprite frame. The constructor reads an image-set index and a
 * region index from a stream. draw looks the region up in the owning sprite's images and moves the
 * part's offsets to match the sprite's pose. It then folds the part's own flip and the pose into
 * one transform and draws the region only if it meets the clip. draw assumes both indexes are in
 * range; if either is not, the array access throws ArrayIndexOutOfBoundsException.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * One piece of a composite frame: region regionIndex of image set imageIndex in the owning sprite.
 */
public class FrameSprite {
   /**
    * Index into the owning sprite's images array, read as a signed byte.
    */
   public byte imageIndex;
   /**
    * Index into that image set's regions array, read as a signed big-endian short.
    */
   public short regionIndex;

   public FrameSprite(DataInputStream stream) {
      this.read(stream);
   }

   /**
    * Reads one byte and then one big-endian short, three bytes in all. Any exception is printed
    * and swallowed, so a short stream leaves the fields at their earlier values and the caller is
    * not told.
    */
   public void read(DataInputStream stream) {
      try {
         this.imageIndex = stream.readByte();
         this.regionIndex = stream.readShort();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void draw(Graphics g, CompositeSprite sprite, int originX, int originY, int offsetX, int offsetY, int pose, int partFlip) {
      // Pose 0, and any pose outside 1 to 7, keeps the part's offsets unchanged.
      int x = offsetX;
      int y = offsetY;
      ImageContent content = sprite.images[this.imageIndex];
      Region region = content.regions[this.regionIndex];
      // When the part's flip swaps axes, the region's width and height trade places, so each
      // branch subtracts the other dimension. For example, pose 2 with rotated width 40,
      // offsetX 5 and region width 10 gives x = 40 - 5 - 10 = 25.
      if(pose == 2) {
         if(this.isRotated(partFlip)) {
            x = sprite.getRotatedWidth() - offsetX - region.height;
         } else {
            x = sprite.getRotatedWidth() - offsetX - region.width;
         }
      } else if(pose == 5) {
         if(this.isRotated(partFlip)) {
            x = sprite.getRotatedWidth() - offsetY - region.width;
            y = offsetX;
         } else {
            x = sprite.getRotatedWidth() - offsetY - region.height;
            y = offsetX;
         }
      } else if(pose == 3) {
         if(this.isRotated(partFlip)) {
            x = sprite.getRotatedWidth() - offsetX - region.height;
            y = sprite.getRotatedHeight() - offsetY - region.width;
         } else {
            x = sprite.getRotatedWidth() - offsetX - region.width;
            y = sprite.getRotatedHeight() - offsetY - region.height;
         }
      } else if(pose == 6) {
         if(this.isRotated(partFlip)) {
            x = offsetY;
            y = sprite.getRotatedHeight() - region.height - offsetX;
         } else {
            x = offsetY;
            y = sprite.getRotatedHeight() - region.width - offsetX;
         }
      } else if(pose == 7) {
         if(this.isRotated(partFlip)) {
            x = sprite.getRotatedWidth() - offsetY - region.width;
            y = sprite.getRotatedHeight() - offsetX - region.height;
         } else {
            x = sprite.getRotatedWidth() - offsetY - region.height;
            y = sprite.getRotatedHeight() - offsetX - region.width;
         }
      } else if(pose == 1) {
         if(this.isRotated(partFlip)) {
            x = offsetX;
            y = sprite.getRotatedHeight() - offsetY - region.width;
         } else {
            x = offsetX;
            y = sprite.getRotatedHeight() - offsetY - region.height;
         }
      } else if(pose == 4) {
         if(this.isRotated(partFlip)) {
            x = offsetY;
            y = offsetX;
         } else {
            x = offsetY;
            y = offsetX;
         }
      }

      // drawRegion takes a single transform, so the part's flip and the sprite's pose are combined
      // before drawing.
      int combined = this.transform(partFlip, pose);
      int drawX = x + originX;
      int drawY = y + originY;
      // The clip test uses the unswapped region width and height, even when the transform turns
      // the region.
      if(this.isVisible(g, drawX, drawY, region.width, region.height)) {
         // MIDP treats anchor 0 as top-left, so drawX and drawY are the corner of the drawn
         // region.
         g.drawRegion(content.getImage(), region.srcX, region.srcY, region.width, region.height, combined, drawX, drawY, 0);
      }

   }

   /**
    * The MIDP transform codes 4 to 7 are the ones that turn the image by 90 or 270 degrees, so the
    * drawn width and height swap.
    */
   boolean isRotated(int transform) {
      return transform == 4 || transform == 7 || transform == 6 || transform == 5;
   }

   // Combines a part's flip with the sprite's pose
   int transform(int flip, int pose) {
      // Flip 0 returns pose unchanged, and pose 0 returns flip. A flip value outside 0 to 7
      // yields 0.
      switch(flip) {
      case 0:
         return pose;
      // A pose outside 0 to 7 matches no inner case and falls through each later case down to
      // default, so it also yields 0.
      case 1:
         // For each flip, the mapping from pose to result is a permutation of 0 to 7, so two
         // different poses never give the same result. For example, flip 1 with pose 4 gives 5.
         switch(pose) {
         case 0:
            return flip;
         case 1:
            return 0;
         case 2:
            return 3;
         case 3:
            return 2;
         case 4:
            return 5;
         case 5:
            return 4;
         case 6:
            return 7;
         case 7:
            return 6;
         }
      case 2:
         switch(pose) {
         case 0:
            return flip;
         case 1:
            return 3;
         case 2:
            return 0;
         case 3:
            return 1;
         case 4:
            return 6;
         case 5:
            return 7;
         case 6:
            return 4;
         case 7:
            return 5;
         }
      case 3:
         switch(pose) {
         case 0:
            return flip;
         case 1:
            return 2;
         case 2:
            return 1;
         case 3:
            return 0;
         case 4:
            return 7;
         case 5:
            return 6;
         case 6:
            return 5;
         case 7:
            return 4;
         }
      case 4:
         switch(pose) {
         case 0:
            return flip;
         case 1:
            return 6;
         case 2:
            return 5;
         case 3:
            return 7;
         case 4:
            return 0;
         case 5:
            return 2;
         case 6:
            return 1;
         case 7:
            return 3;
         }
      case 5:
         switch(pose) {
         case 0:
            return flip;
         case 1:
            return 7;
         case 2:
            return 4;
         case 3:
            return 6;
         case 4:
            return 1;
         case 5:
            // Two quarter turns make a half turn, so flip 5 with pose 5 gives 3, while flip 5 with
            // pose 6 cancels to 0.
            return 3;
         case 6:
            return 0;
         case 7:
            return 2;
         }
      case 6:
         switch(pose) {
         case 0:
            return flip;
         case 1:
            return 4;
         case 2:
            return 7;
         case 3:
            return 5;
         case 4:
            return 2;
         case 5:
            return 0;
         case 6:
            return 3;
         case 7:
            return 1;
         }
      case 7:
         switch(pose) {
         case 0:
            return flip;
         case 1:
            return 5;
         case 2:
            return 6;
         case 3:
            return 4;
         case 4:
            return 3;
         case 5:
            return 1;
         case 6:
            return 2;
         case 7:
            return 0;
         }
      default:
         return 0;
      }
   }

   /**
    * Passes when the rectangle at x, y overlaps or touches the clip. With clip x 0, clip width 240
    * and width 30, any x from -30 up to 239 passes.
    */
   boolean isVisible(Graphics g, int x, int y, int width, int height) {
      return x >= g.getClipX() - width && x < g.getClipX() + g.getClipWidth() && y >= g.getClipY() - height && y < g.getClipY() + g.getClipHeight();
   }
}
