/*
 * Maps each action to a frame of a SpriteSet through a byte table read from a stream, then draws
 * that frame or fetches its box; the byte 0xFF marks an action with no frame.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Entry
{
    public SpriteSet source;
    private byte[] indices;

    public final void load(SpriteSet source, DataInputStream in) throws IOException {
        this.source = source;

        int count = in.readShort() & 0xFFFF;
        indices = new byte[count];

        in.readFully(indices);
    }

    public final void draw(Graphics g, int action, int x, int y, boolean flip) {
        int frame;
        if ((frame = indices[action]) != -1) {
            frame = frame & 0xFF;
            // The frame's step cycles with the global frame count; for example, a count of 7 and a
            // width of 3 give 1.
            int delta = GameCanvas.frameCount % source.getWidth(frame);
            source.mirrored = flip;
            source.paintFrame(g, frame, delta, x, y);
        }
    }

    public final void fillColors(int action, int[] outColors) {
        int clipIndex;
        if ((clipIndex = indices[action]) != -1) {
            clipIndex = clipIndex & 0xFF;
            source.getBox(outColors, clipIndex);
        }
    }
}
