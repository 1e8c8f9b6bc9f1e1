import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteLoader {

	public static Sprite createSprite(String resourcePath) {
		try {
			Image img = Image.createImage(resourcePath);
			return new Sprite(img);
		} catch (IOException ex) {
			// The IOException is rethrown unchecked with the path attached, so callers need no try
			// block.
			throw new RuntimeException(resourcePath+"这张发生错误:"+ex);
		}

	}
	
	public static Sprite createSpriteFrames(String resourcePath,int columns,int rows)
	{
		try {
			Image img = Image.createImage(resourcePath);
			// The image is split into the given columns and rows. A 120x40 image with 3 and 1
			// gives 40x40 frames.
			return new Sprite(img,img.getWidth()/columns, img.getHeight()/rows);
		} catch (IOException ex) {
			throw new RuntimeException(resourcePath+"这张发生错误:"+ex);
		}
		
				
	}
}
