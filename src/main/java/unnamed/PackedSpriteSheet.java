/*
 * Adds a key and a weight per frame to a sprite sheet, read from a table at the end of the data.
 * buildIndex groups frames by key 0 to 9 and must run before pick. pick maps its key through
 * slotTable to a slot and picks one of that slot's frames at random, in proportion to weight. If
 * the slot has no frames, pick tries the entry's second slot and then slot 0. It returns the
 * frame, or -1, together with the tag of the slot used.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class PackedSpriteSheet extends SpriteSheet {
    // Per key: primary slot and its tag, optionally followed by a fallback slot and its tag
    public static final int[][] slotTable = {{-1, 0}, {5, 0}, {5, 2}, {2, 0}, {9, 0, 5, 1}, {3, 0}, {4, 2}, {1, 0},
            {9, 2, 5, 3}, {4, 0}, {8, 0, 3, 2}, {1, 2}, {7, 0, 2, 1}, {6, 0, 1, 1}, {6, 2, 1, 3}, {0, 0}};
    /**
     * Frame numbers for each key 0 to 9; null until buildIndex runs.
     */
    public int[][] slotsByValue;
    public short[] keys;
    public short[] weights;

    public PackedSpriteSheet(byte[] data) throws Exception {
        super(data);
        int frameCount = getFrameCount();
        // The table is frameCount pairs of big-endian shorts, 4 bytes a frame, so 10 frames take
        // the last 40 bytes.
        ByteArrayInputStream bis = new ByteArrayInputStream(data, data.length - (frameCount * 4), frameCount * 4);
        DataInputStream dis = new DataInputStream(bis);
        this.keys = new short[frameCount];
        this.weights = new short[frameCount];
        for (int i = 0; i < frameCount; i++) {
            this.keys[i] = dis.readShort();
            this.weights[i] = dis.readShort();
        }
    }

    public final void buildIndex() {
        this.slotsByValue = new int[10][];
        int totalFrames = this.keys.length;
        for (int slot = 0; slot < 10; slot++) {
            // The array is sized for the case where every frame matches and then trimmed to the
            // real count; keys outside 0 to 9 are never indexed.
            int[] matchingFrames = new int[totalFrames];
            int count = 0;
            for (int frame = 0; frame < totalFrames; frame++) {
                if (this.keys[frame] == slot) {
                    matchingFrames[count++] = frame;
                }
            }
            this.slotsByValue[slot] = new int[count];
            System.arraycopy(matchingFrames, 0, this.slotsByValue[slot], 0, count);
        }
    }

    /**
     * For key 4 it tries slot 9 with tag 0, then slot 5 with tag 1 if slot 9 is empty, then slot 0
     * with tag 0.
     */
    public final int[] pick(Sampler sampler, int key) {
        int primarySlot = slotTable[key][0];
        int primaryValue = selectEntry(sampler, primarySlot);
        int[] result = {primaryValue, slotTable[key][1]};
        // Only -2, which marks an empty slot, triggers the fallback; -1, from slot -1 or a zero
        // total weight, is kept.
        if (primaryValue == -2 && slotTable[key].length > 2) {
            int secondarySlot = slotTable[key][2];
            primaryValue = selectEntry(sampler, secondarySlot);
            result = new int[]{primaryValue, slotTable[key][3]};
        }
        if (primaryValue == -2) {
            primaryValue = selectEntry(sampler, 0);
            result = new int[]{primaryValue, 0};
        }
        // An empty slot 0 gives -1 here, so callers never see -2.
        if (result[0] == -2) {
            result[0] = -1;
        }
        return result;
    }

    /**
     * Returns -1 for slot -1 or a zero total weight, -2 for a slot with no frames, and otherwise a
     * frame number.
     */
    private int selectEntry(Sampler sampler, int key) {
        if (key == -1) {
            return -1;
        }
        int[] candidates;
        if ((candidates = this.slotsByValue[key]).length == 0) {
            return -2;
        }
        int totalWeight = 0;
        for (int i = 0; i < candidates.length; i++) {
            // Weights are read unsigned, so a stored -1 counts as 65535.
            totalWeight += this.weights[candidates[i]] & 65535;
        }
        if (totalWeight == 0) {
            return -1;
        }
        int target = sampler.nextBounded(totalWeight);
        for (int i = 0; i < candidates.length; i++) {
            // With weights {3,5}, targets 0 to 2 pick the first frame and 3 to 7 the second; a
            // frame of weight 0 is never picked.
            if ((target -= this.weights[candidates[i]] & 65535) < 0) {
                return candidates[i];
            }
        }
        return -1;
    }
}
