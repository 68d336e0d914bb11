import javax.microedition.lcdui.Graphics;

/** Plays an animation sequence on a sprite. 
 */
public final class AnimationPlayer {
    /** Current sequence index. */
    public int sequence;

    /** Current animation step. */
    public int step;

    /** Holding for number of ticks. */
    public byte holdTicks;

    /** Current sprite frame. */
    public int frame;

    /** Sprite data. */
    public SpriteData data;

    /** Index to the associated sprite in game. */
    public int dataIndex;

    /** Flags for flipping horizontally and/or vertically. */
    public boolean[] flips = new boolean[4];

    /** Frame bounding box. */
    public byte frameBox[] = new byte[4];

    /** Frame X-axis shift. */
    public int shiftX;

    /** Frame y-axis shift. */
    public int shiftY;

    /** Collision x-axis shift. */
    public int collisionShiftX;

    /** Collision y-axis shift. */
    public int collisionShiftY;

    public AnimationPlayer() {}

    /**
     * The data reference is fetched once here from GameCanvas.sprites.
     */
    public AnimationPlayer(int dataIndex) {
        this.dataIndex = dataIndex;
        data = GameCanvas.sprites[this.dataIndex];
    }

    /** Sets a new animation sequence.
     *
     * @param sequence Sequence to play.
     */
    public final void setSequence(int sequence, boolean offset) {
        byte flags;

        this.sequence = sequence;

        // Stop animation.
        if (this.sequence == -1) {
            // With frame -1, loadFrameBox returns early and the previous box stays in frameBox.
            frame = step = -1;
            loadFrameBox();
            return;
        }

        step = 0;
        holdTicks = 0;

        // Get first frame in sequence.
        frame = data.getFrame(this.sequence, step);

        loadFrameBox();

        // Offsets are stored four per sequence, so sequence 3 reads indexes 12 to 15. A shift
        // whose flag bit is clear keeps its earlier value.
        if (offset) {
            flags = data.sequenceFlags[this.sequence];
            if ((flags & 1) != 0) {
                shiftX = data.sequenceOffsets[(this.sequence<<2)];
                if (flips[0]) {
                    shiftX = -shiftX;
                }
            }
            if ((flags & 2) != 0) {
                shiftY = data.sequenceOffsets[(this.sequence<<2)+1];
                if (flips[1]) {
                    shiftY = -shiftY;
                }
            }
            if ((flags & 4) != 0) {
                collisionShiftX = data.sequenceOffsets[(this.sequence<<2)+2];
                if (flips[0]) {
                    collisionShiftX = -collisionShiftX;
                }
            }
            if ((flags & 8) != 0) {
                collisionShiftY = data.sequenceOffsets[(this.sequence<<2)+3];
                if (flips[1]) {
                    collisionShiftY = -collisionShiftY;
                }
            }
        }
    }

    /** Loads frame bounding box.
     */
    public final void loadFrameBox() {
        // Only the first box of each frame's eight bytes is used, so frame 2 reads bytes 16 to 19.
        byte[] boxes = data.boxes;

        // Exit if there is no frame or no boxes.
        if (frame == -1 || boxes == null) {
            return;
        }

        // Load Y-axis ranges since they do not change when flipped.
        frameBox[1] = boxes[0+(frame<<3)+1];
        frameBox[3] = boxes[0+(frame<<3)+3];

        // Load and flip X-axis ranges, if needed.
        if (flips[0]) {
            // The byte cast makes -128 negate to itself.
            frameBox[0] = (byte) -boxes[0+(frame<<3)];
            frameBox[2] = (byte) -boxes[0+(frame<<3)+2];
        }
        else {
            frameBox[0] = boxes[0+(frame<<3)];
            frameBox[2] = boxes[0+(frame<<3)+2];
        }
    }

    /** Draw current frame to graphics context. Will advance frame by the given
     * ticks.
     *
     * @g  Graphics context.
     * @x  Screen X coordinate.
     * @y  Screen y coordinate.
     * @nt Number of ticks to advance.
     */
    public final void draw(Graphics g, int x, int y, int nt) {
        // The frame drawn is the one from before this call advances.
        data.drawFrame(g, x, y, flips[0], flips[1], frame);
        advance(nt);
    }

    /** Advance the animation by a given number of ticks.
     *
     * @param nt Number of ticks to advance.
     *
     * @return Current frame, or -1 if not animating.
     */
    public final int advance(int nt) {
        // Lead into sequence step duration branch if nt = 0.
        if (frame < 0) {
            return -1;
        } else if (nt == 0) {
            // With nt 0, each call counts one tick and moves one step only once holdTicks reaches
            // the step duration. A duration of -1 or 0 moves on at once.
            if (holdTicks < 0) {
                return -1;
            } else if (++holdTicks < data.getDuration(sequence, step)) {
                return frame;
            }
            nt = 1;
        }

        step += nt;

        // End of sequence reached.
        if (step >= data.sequenceLengths[sequence]) {
            // Playback loops because setSequence restarts at step 0 and reapplies the offsets.
            // With length 4, step 3 and nt 2, the next step is 0, not 1.
            step--;
            setSequence(sequence, true);
        }

        // Get new frame and box.
        frame = data.getFrame(sequence, step);
        loadFrameBox();

        // Reset hold ticks.
        holdTicks = 0;

        return frame;
    }
}
