/*
 * Builds an animated sprite from a binary stream and draws it. load reads the size, the images,
 * the parts, the frames and the frame sequences. The constructor then derives frameOrder, the list
 * of frame numbers that frameIndex walks through, either from the first sequence or as 0, 1, 2 and
 * so on. nextFrame and previousFrame move frameIndex around frameOrder with wraparound, and
 * getCurrentFrame maps it to a SpriteFrame. paintAt has that frame draw its parts, either straight
 * onto the target or into an offscreen buffer whose pixels are then recoloured and copied with
 * drawRGB.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CompositeSprite {
    /**
     * width and height start at 100 and are replaced by the values load reads; they also size the
     * clip rectangle and the offscreen buffer.
     */
    public short width;
    public short height;
    public ImageContent[] images;
    public SpriteFrame[] frames;
    public FrameSprite[] parts;
    public boolean clipToBounds;
    /**
     * Each element is a short[][] of three-short entries; selectSequence copies column 0 of each
     * entry into frameOrder.
     */
    public Vector sequences;
    public int x;
    public int y;
    public int frameIndex;
    /**
     * Positions in this array are what frameIndex counts; the values stored are indices into
     * frames.
     */
    public short[] frameOrder;
    public boolean visible;
    public boolean blendEnabled;
    public boolean forceRender;
    public boolean buffered;
    public byte blendMode;
    public Image buffer;
    public Graphics bufferGraphics;
    public int[] pixels;
    /**
     * -1 sets all 32 ARGB bits, which is opaque white; ORing a pixel with it turns the pixel
     * white, and ANDing with it leaves the pixel unchanged.
     */
    public int blendColor;
    /**
     * Passed to each part's draw; poses 4 to 7 also swap the width and height reported by
     * getRotatedWidth and getRotatedHeight.
     */
    public int pose;
    private String label;

    public CompositeSprite(final DataInputStream dis, final String path) {
        this.width = 100;
        this.height = 100;
        this.visible = true;
        this.buffered = true;
        this.blendColor = -1;
        this.pose = 0;
        // load must run before frameOrder is built, because both branches below read sequences or
        // frames.
        this.load(dis, path);
        if (this.sequences.size() > 0) {
            this.selectSequence(0);
            // An empty first sequence would leave nothing to step through, so the identity order
            // is used instead; with 3 frames frameOrder becomes {0, 1, 2}.
            if (this.frameOrder.length == 0) {
                this.frameOrder = new short[this.frames.length];
                for (int i = 0; i < this.frameOrder.length; ++i) {
                    this.frameOrder[i] = (short)i;
                }
            }
        }
        else {
            this.frameOrder = new short[this.frames.length];
            for (int i = 0; i < this.frameOrder.length; ++i) {
                this.frameOrder[i] = (short)i;
            }
        }
    }

    /**
     * Stream order: width, height, image count, image ids, parts, frames, clip flag, then
     * sequences. On an IOException the fields read so far keep their values, and the sequences
     * list holds those read before it.
     */
    public void load(final DataInputStream dis, final String path) {
        // A fresh Vector is made on each call, so loading again drops the sequences of an earlier
        // load.
        this.sequences = new Vector();
        try {
            this.width = dis.readShort();
            this.height = dis.readShort();
            System.out.println("width====" + this.width);
            System.out.println("height====" + this.height);
            // The count is a signed byte, so at most 127 images can be listed.
            this.images = new ImageContent[dis.readByte()];
            for (int i = 0; i < this.images.length; ++i) {
                this.images[i] = ImageContent.loadContent(dis.readInt(), path);
            }
            this.parts = new FrameSprite[dis.readShort()];
            for (int i = 0; i < this.parts.length; ++i) {
                this.parts[i] = new FrameSprite(dis);
            }
            this.frames = new SpriteFrame[dis.readShort()];
            for (int i = 0; i < this.frames.length; ++i) {
                this.frames[i] = new SpriteFrame(dis);
            }
            this.clipToBounds = dis.readBoolean();
            final byte sequenceCount = dis.readByte();
            for (int i = 0; i < sequenceCount; ++i) {
                // the sequence name is stored but not used
                dis.readUTF();
                // The entry count comes first as a short, followed by each entry's three shorts in
                // stream order.
                final short[][] sequence = new short[dis.readShort()][3];
                for (int j = 0; j < sequence.length; ++j) {
                    sequence[j][0] = dis.readShort();
                    sequence[j][1] = dis.readShort();
                    sequence[j][2] = dis.readShort();
                }
                this.sequences.addElement(sequence);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces frameOrder with column 0 of the chosen sequence and resets frameIndex to 0, so
     * playback restarts at the sequence's first entry; an index outside the Vector makes elementAt
     * throw.
     */
    public void selectSequence(final int index) {
        final short[][] sequence = (short[][])this.sequences.elementAt(index);
        this.frameOrder = new short[sequence.length];
        for (int i = 0; i < this.frameOrder.length; ++i) {
            this.frameOrder[i] = sequence[i][0];
        }
        this.frameIndex = 0;
    }

    /**
     * Steps forward and returns true only when the step wrapped: with 4 entries and frameIndex 3,
     * next is 4, frameIndex becomes 0 and the result is true.
     */
    public boolean nextFrame() {
        final int next = this.frameIndex + 1;
        this.frameIndex = next % this.frameOrder.length;
        return next >= this.frameOrder.length;
    }

    /**
     * Steps back with the same wraparound: with 4 entries and frameIndex 0, previous is -1, (-1 +
     * 4) % 4 gives 3 and the result is true.
     */
    public boolean previousFrame() {
        final int previous = this.frameIndex - 1;
        this.frameIndex = (previous + this.frameOrder.length) % this.frameOrder.length;
        return previous < 0;
    }

    /**
     * The index is stored unchecked; getCurrentFrame uses it directly as a position in frameOrder.
     */
    public void setFrameIndex(final int index) {
        this.frameIndex = index;
    }

    public int getFrameIndex() {
        return this.frameIndex;
    }

    /**
     * Two lookups: frameIndex picks a position in frameOrder, and the value there picks the frame.
     * With frameOrder {2, 0} and frameIndex 0 the result is frames[2].
     */
    public SpriteFrame getCurrentFrame() {
        return this.frames[this.frameOrder[this.frameIndex]];
    }

    public void setPose(final int pose) {
        this.pose = pose;
    }

    public void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void moveBy(final int dx, final int dy) {
        this.setPosition(this.x + dx, this.y + dy);
    }

    public void paintAt(final Graphics g, final int drawOffsetX, final int drawOffsetY) {
        if (!this.visible) {
            return;
        }
        // The clip is saved here and restored at the end, so clipToBounds does not carry over into
        // later drawing on g.
        final int oldClipX = g.getClipX();
        final int oldClipY = g.getClipY();
        final int oldClipWidth = g.getClipWidth();
        final int oldClipHeight = g.getClipHeight();
        if (this.clipToBounds) {
            g.setClip(this.x + drawOffsetX, this.y + drawOffsetY, this.width, this.height);
        }
        final SpriteFrame frame = this.getCurrentFrame();
        // The buffered path is taken when the sprite is buffered and either the frame asks for it
        // or forceRender is set; the same test repeats in the next two steps.
        if (this.buffered && (frame.needsBuffer || this.forceRender)) {
            this.ensureBuffer();
            // Clears the whole buffer with the current colour of bufferGraphics, which starts as
            // black on a fresh image graphics; pixels that are still opaque black after the frame
            // is drawn become transparent below.
            this.bufferGraphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
        }
        if (this.buffered && (frame.needsBuffer || this.forceRender)) {
            // In the buffer the frame is drawn at 0, 0. The result is copied to x, y plus the draw
            // offset by drawRGB below.
            frame.paintParts(this.bufferGraphics, this, 0, 0, this.pose);
        }
        else {
            frame.paintParts(g, this, this.x + drawOffsetX, this.y + drawOffsetY, this.pose);
        }
        if (this.buffered && (frame.needsBuffer || this.forceRender)) {
            // The buffer was made width by height, so width serves as the scan length and pixels
            // holds exactly one frame.
            this.buffer.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
            // opaque black becomes transparent, everything else is tinted with blendColor
            for (int i = 0; i < this.pixels.length; ++i) {
                if (this.pixels[i] == -16777216) {
                    this.pixels[i] = 0;
                }
                else if (this.blendEnabled) {
                    if (this.blendMode == 0) {
                        this.pixels[i] |= this.blendColor;
                    }
                    else if (this.blendMode == 1) {
                        this.pixels[i] &= this.blendColor;
                    }
                }
                else {
                    // Without blending, every non-black pixel takes blendColor outright, which
                    // gives a flat silhouette.
                    this.pixels[i] = this.blendColor;
                }
            }
            // processAlpha is true, so the pixels set to 0 above are drawn as transparent on g.
            g.drawRGB(this.pixels, 0, this.buffer.getWidth(), this.x + drawOffsetX, this.y + drawOffsetY, this.buffer.getWidth(), this.buffer.getHeight(), true);
        }
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    public void paint(final Graphics g) {
        this.paintAt(g, 0, 0);
    }

    /**
     * Created once, on the first buffered paint, from width and height at that moment; later size
     * changes do not resize buffer or pixels.
     */
    void ensureBuffer() {
        if (this.buffer == null) {
            this.buffer = Image.createImage(this.width, this.height);
            this.bufferGraphics = this.buffer.getGraphics();
            this.pixels = new int[this.width * this.height];
        }
    }

    public int getRotatedWidth() {
        return this.isQuarterTurn() ? this.height : this.width;
    }

    public int getRotatedHeight() {
        return this.isQuarterTurn() ? this.width : this.height;
    }

    /**
     * Poses 4, 5, 6 and 7 report width and height swapped.
     */
    private boolean isQuarterTurn() {
        return this.pose == 4 || this.pose == 7 || this.pose == 6 || this.pose == 5;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getFrameCount() {
        return this.frames.length;
    }

    /**
     * resourceName is appended to resourcePath, and resourcePath alone is passed on as the path
     * for loading images. Returns null when the resource is missing. The stream is closed after
     * construction, so the sprite must be fully read by then.
     */
    public static CompositeSprite loadFromResource(final String resourceName, final String resourcePath) {
        final InputStream stream = CompositeSprite.class.getResourceAsStream(resourcePath + resourceName);
        if (stream != null) {
            final DataInputStream dis = new DataInputStream(stream);
            final CompositeSprite sprite = new CompositeSprite(dis, resourcePath);
            try {
                dis.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return sprite;
        }
        System.out.println("newsprite error " + resourceName);
        return null;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }
}
