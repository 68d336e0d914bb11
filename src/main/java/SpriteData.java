import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/* Sprite data. */
public final class SpriteData {
    /** First byte of the sprite resource; passed on to the renderer. */
    public byte formatVersion = -1;

    /** Frame set regions.
     * <p/>
     * Structure:<br/>
     * region[0] - u<br/>
     * region[1] - v<br/>
     * region[2] - w<br/>
     * region[3] - h<br/>
     */
    public short[] regions;

    /** Frame bounding boxes.
     * <p/>
     * Structure:<br/>
     * boxes[0] - first box x range, signed range [-128,127].<br/>
     * boxes[1] - first box y range, signed range [-128,127].<br/>
     * boxes[2] - first box x range, signed range [-128,127].<br/>
     * boxes[3] - first box y range, signed range [-128,127].<br/>
     * boxes[4] - second box x range, signed range [-128,127].<br/>
     * boxes[5] - second box y range, signed range [-128,127].<br/>
     * boxes[6] - second box x range, signed range [-128,127].<br/>
     * boxes[7] - second box y range, signed range [-128,127].<br/>
     */
    public byte[] boxes;

    /** Frames.
     * <p/>
     * Frame structure:<br/>
     * frames[0] - region index<br/>
     * frames[1] - flags<br/>
     * frames[2] - anchor X coord<br/>
     * frames[3] - anchor Y coord<br/>
     */
    public short[][] frames;

    /** Animation sequence.
     * <p/>
     * Structure:
     * sequences[0] - frame index
     * sequences[1] - duration
     * <p/>
     */
    public byte[][] sequences;

    /** Number of steps of each sequence. */
    public byte[] sequenceLengths;

    /** Sequence flags.
     * <p/>
     * Structure: bit<br/>
     * bits[0] - Has frame x shift: 1<br/>
     * bits[1] - Has frame y shift: 1<br/>
     * bits[2] - Has collision x shift: 1<br/>
     * bits[3] - Has collision y shift: 1<br/>
     */
    public byte[] sequenceFlags;

    /** Sequence shift.
     * <p/>
     * Structure:<br/>
     * sequenceOffsets[0] - frame x shift.<br/>
     * sequenceOffsets[1] - frame y shift.<br/>
     * sequenceOffsets[2] - collision x shift.<br/>
     * sequenceOffsets[3] - collision y shift.<br/>
     */
    public short[] sequenceOffsets;

    /** Load sprite data from resource file.
     * 
     * @param dis Input stream of sprite resource.
     */
    public final void load(DataInputStream  dis) throws Exception {
        int count;

        // Load version number.
        formatVersion = (byte) dis.readUnsignedByte();

        /* Load regions. */
        count = dis.readUnsignedShort();
        // Each region is four unsigned shorts. drawFrame masks them with 0xFFFF, so 40000 stored
        // as -25536 reads back as 40000.
        regions = new short[count<<2];
        for (int i = 0; i < regions.length; i++) {
            regions[i] = (short) dis.readUnsignedShort();
        }

        /* Load frames. */
        count = dis.readUnsignedShort();
        // Every frame gets eight box bytes, and a box whose flag bit is clear stays zero.
        boxes = new byte[count<<3];
        frames = new short[count][];
        for (int i = 0; i < count; i++) {

            // Each quad is four signed shorts, matching the layout drawFrame reads.
            int quadCount = dis.readUnsignedByte();
            int flags = dis.readUnsignedByte();

            frames[i] = new short[quadCount<<2];

            for (int j = 0; j < quadCount<<2; j++) {
                frames[i][j] = dis.readShort();
            }

            /* Load box info if present. */
            if ((flags & 0x1) != 0) {
                dis.readFully(boxes, i<<3, 4);
            }
            if ((flags & 0x2) != 0) {
                dis.readFully(boxes, 4+(i<<3), 4);
            }
        }

        /* Load sequences. */
        count = dis.readUnsignedShort();
        sequenceLengths = new byte[count];
        sequences = new byte[count][];
        sequenceFlags = new byte[count];
        // There are four offset slots per sequence, and absent ones stay 0. Casting the unsigned
        // read to short turns 65535 into -1.
        sequenceOffsets = new short[count<<2];
        for (int i = 0; i < count; i++) {
            // Load number of animation steps.
            int steps = dis.readUnsignedByte();
            // Step counts above 127 are stored negative by the byte cast.
            sequenceLengths[i] = (byte) steps;

            // Load animation steps.
            sequences[i] = new byte[steps<<1];
            // Steps are interleaved pairs of frame index and duration, two bytes each.
            dis.readFully(sequences[i], 0, steps<<1);

            // Load sequence flags. 
            sequenceFlags[i] = (byte) dis.readUnsignedByte();

            // Load offsets if present.
            if ((sequenceFlags[i] & 0x1) != 0) {
                sequenceOffsets[(i<<2)]
                    = (short) dis.readUnsignedShort();
            }
            if ((sequenceFlags[i] & 0x2) != 0) {
                sequenceOffsets[(i<<2)+1]
                    = (short) dis.readUnsignedShort();
            }
            if ((sequenceFlags[i] & 0x4) != 0) {
                sequenceOffsets[(i<<2)+2]
                    = (short) dis.readUnsignedShort();
            }
            if ((sequenceFlags[i] & 0x8) != 0) {
                sequenceOffsets[(i<<2)+3]
                    = (short) dis.readUnsignedShort();
           }
        }
    }

    /** Get sequence step duration.
     * 
     * @param sequence Sequence.
     * @param step Step of the sequence.
     *
     * @return Duration of given sequence and step.
     */
    public final int getDuration(int sequence, int step) {
        // An out-of-range sequence or step gives -1, which advance treats as an expired hold.
        if (sequence < 0 || sequence >= sequenceLengths.length) {
            return -1;
        }
        if (step < 0 || step >= sequenceLengths[sequence]) {
            return -1;
        }
        // For example, the duration of step 2 sits at index 5, right after its frame at index 4.
        return sequences[sequence][1+(step<<1)];
    }

    /** Get frame of the sequence step.
     *
     * @param sequence Sequence.
     * @param step Step of the sequence.
     *
     * @return Frame of given sequence and step.
     */
    public final int getFrame(int sequence, int step) {
        // An out-of-range sequence or step gives -1, and AnimationPlayer treats a -1 frame as
        // stopped.
        if (sequence < 0 || sequence >= sequenceLengths.length) {
            return -1;
        }
        if (step < 0 || step >= sequenceLengths[sequence]) {
            return -1;
        }
        return sequences[sequence][step<<1];
    }

    /** Draw the frame to the given graphics context.
     *
     * @param g Graphics context.
     * @param x X-coordinate on screen.
     * @param y Y-coordinate on screen.
     * @param flipX Flip horizontally.
     * @param flipY Flip vertically.
     * @param frame Frame to draw.
     */
    public final void drawFrame(Graphics g,
                                int x, int y,
                                boolean flipX, boolean flipY,
                                int frame) {
        // Pointer to the records of the quads that makes up the frame.
        short[] quadList = frames[frame];
        
        // Render each quad that make up the frame. The quadList data is divided
        // chunks of 4 shorts with each chunk representing a quad.
        for (int i = 0; i < quadList.length; i+=4) {
            // The region index is the low byte of the quad's first short. For example, 0x0103
            // selects region 3, at regions[12] to regions[15].
            int indexTex = (quadList[i]&0xFF)<<2;
            // Only the low byte of the flag short is kept. Bit 0 mirrors horizontally and bit 1
            // vertically.
            byte quadFlip = (byte) quadList[i+1];
            int xr = (regions[indexTex]   &0xFFFF);
            int yr = (regions[indexTex+1] &0xFFFF);
            int wr = (regions[indexTex+2] &0xFFFF);
            int hr = (regions[indexTex+3] &0xFFFF);
            int x2 = x;
            int y2 = y;

            // Add to flip flag.
            if (flipX) {
                // This mirrors the quad about x. With x 50, offset 10 and width 20, it draws from
                // 20 to 40, the mirror of 60 to 80.
                x2 -= quadList[i+2]+wr;
                // XOR means a quad already mirrored in the data comes back unmirrored.
                quadFlip ^= 0x1;
            } else {
                x2 += quadList[i+2];
            }

            // Add to flip flag.
            if (flipY) {
                y2 -= quadList[i+3]+hr;
                quadFlip ^= 0x2;
            } else {
                y2 += quadList[i+3];
            }

            // Translate to proper flip flag.
            switch (quadFlip) {
            // This converts the local three-bit code into Sprite transform constants. Any other
            // value draws untransformed.
            case 1: quadFlip = Sprite.TRANS_MIRROR; break;
            case 2: quadFlip = Sprite.TRANS_MIRROR_ROT180; break;
            case 3: quadFlip = Sprite.TRANS_ROT180; break;
            case 4: quadFlip = Sprite.TRANS_ROT90; break;
            case 5: quadFlip = Sprite.TRANS_MIRROR_ROT270; break;
            case 6: quadFlip = Sprite.TRANS_MIRROR_ROT90; break;
            case 7: quadFlip = Sprite.TRANS_ROT270; break;
            default: quadFlip = Sprite.TRANS_NONE; break;
            }

            // Draw quad. 
            SpriteRenderer.drawClipped(g, x2, y2,
                                       xr, yr,
                                       wr, hr,
                                       quadFlip, formatVersion);
        }
    }

}
