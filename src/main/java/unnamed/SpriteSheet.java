/*
 * Holds sprite frames and draws them with transforms and anchors. Data that starts with a PNG or
 * JPEG signature becomes one image drawn as a single frame. Other data is parsed by FrameSet. If
 * it is prerendered, its images and sizes are copied into packed frame longs. Otherwise it stays
 * as reader and handles all drawing and sizing. Each long holds, from the top: image index (2
 * bits) with source x (14 bits), source y, width and height, 16 bits each.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
    public Image[] images;
    public FrameSet reader;
    public int frameCount;
    public long[] frames;

    public SpriteSheet(byte[] data) throws IOException {
        Image image;
        // Checks the four-byte PNG signature and the JPEG start followed by a JFIF APP0 marker.
        if ((data[0] == -119 && data[1] == 80 && data[2] == 78 && data[3] == 71) || (data[0] == -1 && data[1] == -40 && data[2] == -1 && data[3] == -32)) {
            image = Image.createImage(data, 0, data.length);
            initFromImage(image, image.getWidth(), image.getHeight(), 1, 1);
            return;
        }
        this.reader = new FrameSet(new ByteArrayInputStream(data));
        if (this.reader.prerendered) {
            loadFrames(this.reader);
            this.reader = null;
        }
    }

    /**
     * With cols and rows of 1, as the constructor passes, one frame covers the whole image from
     * 0,0; x lands in the top field, so the image index is 0.
     */
    public final void initFromImage(Image image, int width, int height, int cols, int rows) {
        this.images = new Image[]{image};
        this.frameCount = cols * rows;
        this.frames = new long[this.frameCount];
        long w = width;
        long h = height;
        for (int i = 0; i < this.frameCount; i++) {
            long x = (i % rows) * w;
            long y = (i / rows) * h;
            this.frames[i] = (x << 48) | (y << 32) | (w << 16) | h;
        }
    }

    /**
     * Anchor 20 is Graphics.TOP | Graphics.LEFT.
     */
    public final void paint(Graphics g, int frame, int x, int y) {
        paintFrame(g, frame, x, y, 0, 20);
    }

    public final void paint(Graphics g, int frame, int x, int y, int transform) {
        paintFrame(g, frame, x, y, transform, 20);
    }

    /**
     * With centered true it uses anchor 24, which is Graphics.TOP | Graphics.RIGHT.
     */
    public final void paint(Graphics g, int frame, int x, int y, int transform, boolean centered) {
        if (centered) {
            paintFrame(g, frame, x, y, transform, 24);
        } else {
            paintFrame(g, frame, x, y, transform, 20);
        }
    }

    public final void paintFrame(Graphics g, int frame, int x, int y, int direction, int anchor) {
        int sourceX = x;
        int sourceY = y;
        // Errors from the reader are swallowed, so a bad frame simply draws nothing.
        if (this.reader != null) {
            try {
                this.reader.drawFrame(g, frame, sourceX, sourceY, direction, anchor);
                return;
            } catch (Exception e) {
                return;
            }
        }
        long packed = this.frames[frame];
        short imageInfo = (short) (packed >> 48);
        int imageIndex = (imageInfo >> 14) & 3;
        int sourceFrame = imageInfo & 16383;
        short px = (short) (packed >> 32);
        short h = (short) (packed >> 16);
        short w = (short) packed;
        // Transforms 0 to 3 keep the frame's orientation, while 4 to 7 swap width and height, so
        // the anchor offsets swap too. A 40x20 frame anchored RIGHT shifts left by 40 at transform
        // 0 and by 20 at transform 5.
        if (direction < 4) {
            if ((anchor & 1) > 0) {
                sourceX -= h / 2;
            } else if ((anchor & 8) > 0) {
                sourceX -= h;
            }
            if ((anchor & 2) > 0) {
                sourceY -= w / 2;
            } else if ((anchor & 32) > 0) {
                sourceY -= w;
            }
        } else {
            if ((anchor & 1) > 0) {
                sourceX -= w / 2;
            } else if ((anchor & 8) > 0) {
                sourceX -= w;
            }
            if ((anchor & 2) > 0) {
                sourceY -= h / 2;
            } else if ((anchor & 32) > 0) {
                sourceY -= h;
            }
        }
        drawImageRegion(g, this.images[imageIndex], frame, sourceFrame, px, h, w, direction, sourceX, sourceY);
    }

    public final int getFrameCount() {
        return this.reader != null ? this.reader.getFrameCount() : this.frameCount;
    }

    public final int getFrameWidth(int frame) {
        // Negative frames measure 0 instead of indexing the array; width is bits 16 to 31 and
        // height the low 16.
        return frame < 0 ? 0 : this.reader != null ? this.reader.getFrameWidth(frame) : (int) ((this.frames[frame] >> 16) & 65535);
    }

    public final int getFrameHeight(int frame) {
        return frame < 0 ? 0 : this.reader != null ? this.reader.getFrameHeight(frame) : (int) (this.frames[frame] & 65535);
    }

    /**
     * The arguments after frame map, in order, to drawRegion's source x, source y, width, height,
     * transform and target point, drawn top-left.
     */
    public final void drawImageRegion(Graphics g, Image source, int frame, int imageIndex, int x, int y, int w, int orientation, int targetX, int targetY) {
        g.drawRegion(source, imageIndex, x, y, w, orientation, targetX, targetY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * frameSizes holds two ints per frame: the first int gives the top two fields and the second
     * int the bottom two, so 3 frames take 6 ints.
     */
    private void loadFrames(FrameSet decoder) {
        this.images = decoder.images;
        int[] sizes = decoder.frameSizes;
        this.frameCount = sizes.length >> 1;
        this.frames = new long[this.frameCount];
        for (int i = 0; i < this.frameCount; i++) {
            long x1 = (sizes[i << 1] >> 16) & 65535;
            long y1 = sizes[i << 1] & 65535;
            long x2 = (sizes[(i << 1) + 1] >> 16) & 65535;
            long y2 = sizes[(i << 1) + 1] & 65535;
            this.frames[i] = (x1 << 48) | (y1 << 32) | (x2 << 16) | y2;
        }
    }
}
