/*
 * Reads one frame of a CompositeSprite from a stream: its timing fields, a list of DataRecord
 * cells and a list of part placements, each a part index, x and y offsets and a flip byte.
 * paintParts draws those placements using the parts array of the sprite passed in.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class SpriteFrame
{
    public short delay;
    public boolean needsBuffer;
    public int flags;
    public byte timing;
    public byte repeat;
    public DataRecord[] cells;
    public short[] partIndices;
    public short[] offsetsX;
    public short[] offsetsY;
    public byte[] flips;
    /**
     * Six RGB values with no alpha bits set.
     */
    public static int[] PALETTE;
    
    public SpriteFrame(final DataInputStream dis) {
        this.read(dis);
    }
    
    public void read(final DataInputStream dis) {
        try {
            this.delay = dis.readShort();
            this.needsBuffer = dis.readBoolean();
            this.flags = dis.readInt();
            this.timing = dis.readByte();
            this.repeat = dis.readByte();
            this.cells = new DataRecord[dis.readShort()];
            for (int i = 0; i < this.cells.length; ++i) {
                this.cells[i] = new DataRecord(dis);
            }
            // One count sizes all four placement arrays, which keep the same length and are
            // indexed together.
            this.partIndices = new short[dis.readShort()];
            this.offsetsY = new short[this.partIndices.length];
            this.offsetsX = new short[this.partIndices.length];
            this.flips = new byte[this.partIndices.length];
            for (int i = 0; i < this.partIndices.length; ++i) {
                this.partIndices[i] = dis.readShort();
                this.offsetsX[i] = dis.readShort();
                this.offsetsY[i] = dis.readShort();
                this.flips[i] = dis.readByte();
            }
        }
        catch (IOException e) {
            // On an IOException the fields read so far keep their values, and arrays not yet
            // reached stay null.
            e.printStackTrace();
        }
    }
    
    void paintParts(final Graphics g, final CompositeSprite sprite, final int originX, final int originY, final int pose) {
        // parts are drawn from last to first
        for (int i = this.partIndices.length - 1; i >= 0; --i) {
            // Reversing the order puts entry 0 on top: with three entries the draw order is 2, 1,
            // 0. Each call gets the origin, that entry's offsets and flip byte, and the pose.
            sprite.parts[this.partIndices[i]].draw(g, sprite, originX, originY, this.offsetsX[i], this.offsetsY[i], pose, this.flips[i]);
        }
    }
    
    static {
        SpriteFrame.PALETTE = new int[] { 0, 16777215, 16711680, 255, 65280, 16776960 };
    }
}
