/*
 * Plays a one-off animated splash in its own blocking loop: run calls drawFrame until finish sets
 * finished, and drawFrame advances a stage counter and flushes the canvas on every pass. The six
 * logo sprites share one strip image and rise with a stagger. Each settle method snaps its sprite
 * to rest once it passes its target. finish then sets SceneManager.scene and drops the sprite and
 * music references.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Splash shown in its own loop. Stage 0 fills white, stage 1 waits, and stage 2 shows the
 * background while it counts alphaValue through ten steps. Stage 3 raises six logo frames in turn,
 * and once they settle, finish() switches to scene 3.
 */
public class SplashScreen{

	private boolean finished;
	private short splashLength = 111;
	MainCanvas canvas;
	Graphics g;
	private Sprite logo[];
	private Sprite background;
	private Image alpha;
	private short alphaValue = 0;
	MidiPlayer music;
	/**
	 * This is set to 0 in the constructor, so run barely waits and the only fixed pause is the 100
	 * ms sleep in stage 0.
	 */
	private long delay;
	/**
	 * Width of the settled logo row. The base x, (width - 90) / 2, centres it, and each frame adds
	 * its own offset of 0, 15, 28, 47, 58 or 73.
	 */
	private short logoWidth = 90;
	private short releaseY;
	private short moveSpeed = 10;
	private boolean spriteOneDone = false;
	private boolean spriteTwoDone = false;
	private boolean spriteThreeDone = false;
	private boolean spriteFourDone = false;
	private boolean spriteFiveDone = false;
	private boolean spriteSixDone = false;
	/**
	 * Frame counter for stage 1 and for the final pause. It is checked before it is raised, so
	 * each of these waits one full frame.
	 */
	private short stepTimer;

	private short stage = 0;
	private short nextStage = 0;


	public SplashScreen(MainCanvas canvas, Graphics g){
		this.canvas = canvas;
		this.g = g;
		canvas.setFullScreenMode(true);
		delay = 0;
		createSprites();
		layoutSprites();
	}


	private void createSprites(){
		// There are seven slots: six cut from one strip, plus a separate image drawn under the
		// row.
		logo = new Sprite[7];
		try {
			background = new Sprite(Image.createImage("/e7play_china.png"));
			background.setPosition((canvas.getWidth()-background.getWidth())/2,(canvas.getHeight()-background.getHeight())/2);
			Image logoImg = Image.createImage("/e7playlogo_1.png");
			for (int n=0;n<logo.length-1;n++){
				// Each of the six gets its own Sprite over the same image, so positions and frames
				// stay independent; the frame width is a sixth of the image width.
				logo[n] = new Sprite(logoImg,logoImg.getWidth()/6,logoImg.getHeight());
			}
			logo[logo.length-1] = new Sprite(Image.createImage("/e7playlogo_2.png"));
			music = new MidiPlayer("/logo.mid", "audio/midi");
			alpha = Image.createImage("/alpha_w.png");

			System.gc();
		}
		catch (IOException ex) {
			System.err.println("Failed loading images!");
		}
	}


	private void layoutSprites() {
		for (int n=0;n<6;n++){
			logo[n].setFrame(n);
		}
		// All six start at y equal to the canvas height, just below the screen.
		logo[0].setPosition((canvas.getWidth()-logoWidth)/2,canvas.getHeight());
		logo[1].setPosition((canvas.getWidth()-logoWidth)/2+15,canvas.getHeight());
		logo[2].setPosition((canvas.getWidth()-logoWidth)/2+28,canvas.getHeight());
		logo[3].setPosition((canvas.getWidth()-logoWidth)/2+47,canvas.getHeight());
		logo[4].setPosition((canvas.getWidth()-logoWidth)/2+58,canvas.getHeight());
		logo[5].setPosition((canvas.getWidth()-logoWidth)/2+73,canvas.getHeight());
		stage = 0;
		// A frame starts rising only after the one before it has passed releaseY, 30 pixels above
		// the bottom, which staggers the six frames.
		releaseY = (short)(canvas.getHeight()-30);
	}


	public void run(){
		while(!finished){
			drawFrame(g);
			try {
				Thread.sleep(delay);
			}
			catch (InterruptedException ie){}
		}
	}


	private void drawFrame(Graphics g) {
	

		if (stage ==0){
        

			g.setColor(255,255,255);
			g.fillRect(0,0,canvas.getWidth(),canvas.getHeight());

			try {Thread.sleep(100);}catch (InterruptedException ie){}
			// alphaValue is 0 on entry, so stage 0 lasts one frame.
			if (alphaValue ==0){
				stage ++;
			}

		}else if (stage ==1){
			
			if (stepTimer>0){
				stage ++;
				nextStage = 3;
			}
			stepTimer ++;

		}else if (stage ==2){

			background.paint(g);
			for(int i=0;i<alphaValue;i++)
			{ 
			}
			// nextIndex counts 1 to 9 and wraps to 0 on the tenth frame, which ends stage 2 and
			// moves to nextStage.
			alphaValue = nextIndex(alphaValue,10);
			if (alphaValue ==0){
				stage = nextStage;
				stepTimer = 0;
			}

		}else if (stage ==3){
			g.setColor(255,255,255);
			g.fillRect(0,0,canvas.getWidth(),canvas.getHeight());

			logo[0].move(0,-moveSpeed);
			settleFirst(logo[0],true);
			// Each check follows the earlier frame's move in the same pass. With a 320-pixel
			// canvas, releaseY is 290: logo[0] reads 310, 300, 290 and then 280, so logo[1] starts
			// on the fourth frame, and each later frame starts three frames after the one before.
			if (logo[0].getY()<releaseY){
                logo[1].move(0,-moveSpeed);
                settleSecond(logo[1],true);
			} 
            
           if (logo[1].getY()<releaseY){
        	   logo[2].move(0,-moveSpeed);
                settleThird(logo[2],true);
			} 
             
           if (logo[2].getY()<releaseY){
        	   logo[3].move(0,-moveSpeed);
                settleFourth(logo[3],true);
			} 
             
            if (logo[3].getY()<releaseY){
            	logo[4].move(0,-moveSpeed);
                settleFifth(logo[4],true);
			}
             
            if (logo[4].getY()<releaseY){
            	logo[5].move(0,-moveSpeed);
                settleSixth(logo[5],true);
			}
			for (int n=0;n<logo.length-1;n++){
				logo[n].paint(g);
			}

			if (spriteSixDone){
				// The seventh sprite sits 2 pixels under logo[0], which has already settled by the
				// time the sixth has.
				logo[logo.length-1].setPosition(logo[0].getX(),logo[0].getY()+logo[0].getHeight()+2);
				logo[logo.length-1].paint(g);
				if (stepTimer>0){
					finish();
				}
				stepTimer ++;
			}
		}

		canvas.flushGraphics();
	}

	private void settleFirst(Sprite frame,boolean move){
		// dest is the centred y less one step. With a 320 canvas and a 40-pixel frame it is 130:
		// the sprite passes 130 and reaches 120, is snapped to 140, the centred y, and the flag
		// then resets it there on every later move.
		int dest = (canvas.getHeight()-frame.getHeight())/2 - moveSpeed;
		if (move){
			if (frame.getY()<dest){
				frame.setPosition((canvas.getWidth()-logoWidth)/2,dest+moveSpeed);
				spriteOneDone = true;
			}
			if (spriteOneDone){
				frame.setPosition((canvas.getWidth()-logoWidth)/2,dest+moveSpeed);
			}
		}
	}
	
	private void settleSecond(Sprite frame,boolean move){
		int dest = (canvas.getHeight()-frame.getHeight())/2 - moveSpeed;
		if (move){
			if (frame.getY()<dest){
				frame.setPosition((canvas.getWidth()-logoWidth)/2+15,dest+moveSpeed);
				spriteTwoDone = true;
			}
			if (spriteTwoDone){
				frame.setPosition((canvas.getWidth()-logoWidth)/2+15,dest+moveSpeed);
			}
		}
	}
	
	private void settleThird(Sprite frame,boolean move){
		int dest = (canvas.getHeight()-frame.getHeight())/2 - moveSpeed;
		if (move){
			if (frame.getY()<dest){
				frame.setPosition((canvas.getWidth()-logoWidth)/2+28,dest+moveSpeed);
				spriteThreeDone = true;
			}
			if (spriteThreeDone){
				frame.setPosition((canvas.getWidth()-logoWidth)/2+28,dest+moveSpeed);
			}
		}
	}

	private void settleFourth(Sprite frame,boolean move){
		int dest = (canvas.getHeight()-frame.getHeight())/2 - moveSpeed;
		if (move){
			if (frame.getY()<dest){
				frame.setPosition((canvas.getWidth()-logoWidth)/2+47,dest+moveSpeed);
				spriteFourDone = true;
			}
			if (spriteFourDone){
				frame.setPosition((canvas.getWidth()-logoWidth)/2+47,dest+moveSpeed);
			}
		}
	}
	
	private void settleFifth(Sprite frame,boolean move){
		int dest = (canvas.getHeight()-frame.getHeight())/2 - moveSpeed;
		if (move){
			if (frame.getY()<dest){
				frame.setPosition((canvas.getWidth()-logoWidth)/2+58,dest+moveSpeed);
				spriteFiveDone = true;
			}
			if (spriteFiveDone){
				frame.setPosition((canvas.getWidth()-logoWidth)/2+58,dest+moveSpeed);
			}
		}
	}
	
	private void settleSixth(Sprite frame,boolean move){
		int dest = (canvas.getHeight()-frame.getHeight())/2 - moveSpeed;
		if (move){
			if (frame.getY()<dest){
				frame.setPosition((canvas.getWidth()-logoWidth)/2+73,dest+moveSpeed);
				spriteSixDone = true;
			}
			if (spriteSixDone){
				frame.setPosition((canvas.getWidth()-logoWidth)/2+73,dest+moveSpeed);
			}
		}
	}
	/**
	 * Returns n + 1, or 0 once that reaches arrayLength.
	 */
	private short nextIndex(int n, int arrayLength) {
		n = n + 1;
		if (n>=arrayLength){
			n=0;
		}
		return (short)n;
	}

	private void finish(){
		// run leaves its loop after this frame, once it sees finished.
		finished = true;

		SceneManager.scene = SceneManager.state_titleScreen;
		background = null;
		if(music!=null)
		{
			music.close();
			music = null;
		}

		for (int n=0;n<logo.length-1;n++){
			if (logo[n]!=null){
				logo[n]=null;
			}
		}

		System.gc();
	}


}
