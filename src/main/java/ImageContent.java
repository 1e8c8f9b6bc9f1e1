/*
 * Loads one image set from a resource named by basePath followed by the decimal index. The
 * resource holds a UTF image name, a short region count, that many regions, and then an optional
 * patch. Without a patch the image loads directly. With one, PngImage overwrites bytes of the
 * image file before the image is built.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImageContent {
   public Region[] regions;
   public Image image;

   public ImageContent(DataInputStream stream, String basePath) {
      this.read(stream, basePath);
   }

   public void read(DataInputStream stream, String basePath) {
      try {
         String imagePath = basePath + stream.readUTF();
         int regionCount = stream.readShort();
         this.regions = new Region[regionCount];

         int patchLength;
         for(int i = 0; i < this.regions.length; ++i) {
            this.regions[i] = new Region(stream);
         }

         int patchOffset = 0;
         byte[] patch = null;
         // The patch block is a boolean flag, then the byte offset and the length as ints, then
         // the bytes themselves.
         if(stream.readBoolean()) {
            patchOffset = stream.readInt();
            patchLength = stream.readInt();
            patch = new byte[patchLength];

            for(int i = 0; i < patch.length; ++i) {
               patch[i] = stream.readByte();
            }
         }

         try {
            if(patch == null) {
               this.image = Image.createImage(imagePath);
            } else {
               PngImage png = new PngImage();
               png.loadWithPatch(imagePath, patchOffset, patch);
               this.image = png.toImage();
            }
         } catch (IOException e) {
            System.out.println(imagePath + " 图片找不到");
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public Image getImage() {
      return this.image;
   }

   public static ImageContent loadContent(int index, String basePath) {
      // For basePath "/" and index 3 the resource read is "/3". A missing resource is logged and
      // null is returned.
      InputStream input = ImageContent.class.getResourceAsStream(basePath + index);
      if(input != null) {
         DataInputStream stream = new DataInputStream(input);
         ImageContent content = new ImageContent(stream, basePath);

         try {
            stream.close();
            stream = null;
         } catch (Exception e) {
            e.printStackTrace();
         }

         return content;
      } else {
         System.out.println("imagecontent error " + basePath + index);
         return null;
      }
   }
}
