/*
 * Loads a set of frames from a stream whose first three characters name the format, and draws
 * frames with anchor and transform handling. With "PIM", the stream holds a compressed size table
 * followed by encoded images, which are built directly into images. With other tags, the stream
 * holds palettes and compressed palette-indexed frames; the constructor turns each palette and
 * frame pair into an RGB image in imageCache, then drops the raw pixels. Brighten, darken, mask
 * and grayscale palette transforms are picked through the setters, and applyTransform uses a
 * setting up on the first palette it converts.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameSet {

    static {
        int[] table = {0, 16384, 8192, 24576, 8462, 90, 270, 8282};
    }

    private int[][] palettes;
    public int[] frameSizes;
    private byte[][] pixelData;
    private boolean transformable;
    public boolean prerendered;
    private int bytesPerPixel = 1;
    public Image[] images;
    private Object[] imageCache;
    private byte transformMode;
    private int transformArg;
    private int transformReplacement;

    public FrameSet(InputStream inputStream) throws IOException {
        DataInputStream in = new DataInputStream(inputStream);
        readHeader(in);
        if (prerendered) return;
        // The cache holds one image per palette and frame. Its index is palette * frameCount +
        // frame, so with 3 frames and 2 palettes, entry 4 is palette 1, frame 1.
        imageCache = new Object[palettes.length * pixelData.length];
        for (int i = 0; i < palettes.length; i++)
            for (int j = 0; j < pixelData.length; j++)
                imageCache[i * pixelData.length + j] = buildFrameImage(i, j);
        pixelData = null;
        // Replacing palettes with an array of the same length frees the colors while keeping
        // palettes.length for getFrameCount.
        palettes = new int[palettes.length][];
    }

    /**
     * Adds 3 * amount to red, green and blue while keeping alpha, and packArgb clamps each
     * channel. For example, 250 with amount 10 becomes 280 and is clamped to 255.
     */
    public static final int lighten(int color, int amount) {
        int[] rgb = unpackArgb(color);
        rgb[1] = rgb[1] + 3 * amount;
        rgb[2] = rgb[2] + 3 * amount;
        rgb[3] = rgb[3] + 3 * amount;
        return packArgb(rgb[0], rgb[1], rgb[2], rgb[3]);
    }

    public static final int darken(int color, int amount) {
        int[] rgb = unpackArgb(color);
        rgb[1] = rgb[1] - 3 * amount;
        rgb[2] = rgb[2] - 3 * amount;
        rgb[3] = rgb[3] - 3 * amount;
        return packArgb(rgb[0], rgb[1], rgb[2], rgb[3]);
    }

    public final void drawFrame(Graphics g, int frame, int x, int y, int transform, int anchor) {
        Object img = getCachedImage(frame);
        // The modulo maps a cache index back to its frame for sizing: with 3 frames, image 4 uses
        // the size of frame 1.
        int idx = frame % frameSizes.length;
        int w = (frameSizes[idx] >> 10) & 1023;
        int h = frameSizes[idx] & 1023;
        // Transforms of 4 and above swap width and height
        if (transform < 4) {
            // The anchor bits match the MIDP Graphics constants HCENTER 1, VCENTER 2, RIGHT 8 and
            // BOTTOM 32. With w 20 and HCENTER, x moves left by 10.
            if ((anchor & 1) > 0) {
                x -= w / 2;
            } else if ((anchor & 8) > 0) {
                x -= w;
            }
            if ((anchor & 2) > 0) {
                y -= h / 2;
            } else if ((anchor & 32) > 0) {
                y -= h;
            }
        } else {
            // For a rotated frame, the drawn width is h. With w 20, h 10, transform 5 and HCENTER,
            // x moves left by 5.
            if ((anchor & 1) > 0) {
                x -= h / 2;
            } else if ((anchor & 8) > 0) {
                x -= h;
            }
            if ((anchor & 2) > 0) {
                y -= w / 2;
            } else if ((anchor & 32) > 0) {
                y -= w;
            }
        }
        if (transform == 0) {
            g.drawImage((Image) img, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            // The source region uses the unrotated w and h; drawRegion rotates it on screen.
            g.drawRegion((Image) img, 0, 0, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final int getFrameWidth(int frame) {
        int idx = frame % frameSizes.length;
        return (frameSizes[idx] >> 10) & 1023;
    }

    public final int getFrameHeight(int frame) {
        int idx = frame % frameSizes.length;
        return frameSizes[idx] & 1023;
    }

    public final int getFrameCount() {
        // Equals the number of entries in imageCache.
        return frameSizes.length * palettes.length;
    }

    public final void setBrightenTransform(int amount) {
        transformMode = 1;
        transformArg = amount;
    }

    public final void setDarkenTransform(int amount) {
        transformMode = 2;
        transformArg = amount;
    }

    public final void setMaskTransform(int mask) {
        transformMode = 3;
        transformArg = mask;
    }

    public final void setGrayscaleTransform() {
        transformMode = 5;
    }

    private static final int packArgb(int a, int r, int g, int b) {
        if (a > 255) a = 255;
        if (a < 0) a = 0;
        if (r > 255) r = 255;
        if (g > 255) g = 255;
        if (b > 255) b = 255;
        if (r < 0) r = 0;
        if (g < 0) g = 0;
        if (b < 0) b = 0;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static final int[] unpackArgb(int color) {
        return new int[]{
                (color >> 24) & 255,
                (color >> 16) & 255,
                (color >> 8) & 255,
                color & 255,
        };
    }

    private static final int toGrayscale(int color) {
        int[] rgb = unpackArgb(color);
        // Takes a per-mille weighted sum, truncating each term on its own, so white 255 gives 76 +
        // 149 + 29 = 254.
        int gray = (rgb[1] * 299) / 1000 + (rgb[2] * 587) / 1000 + (rgb[3] * 114) / 1000;
        rgb[1] = gray;
        rgb[2] = gray;
        rgb[3] = gray;
        return packArgb(rgb[0], rgb[1], rgb[2], rgb[3]);
    }

    private Object getCachedImage(int idx) {
        return imageCache[idx];
    }

    private Object buildFrameImage(int paletteIdx, int frameIdx) {
        int w = (frameSizes[frameIdx] >> 10) & 1023;
        int h = frameSizes[frameIdx] & 1023;
        int[] pixels = new int[w * h];
        int[] palette = palettes[paletteIdx];
        byte[] data = pixelData[frameIdx];
        // Transforms only apply to the "PIE" and "PJE" formats.
        if (transformable && transformMode != 0) {
            palette = applyTransform(palette);
        }
        int pos = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (bytesPerPixel == 1) {
                    pixels[pos] = palette[data[pos] & 255];
                    pos++;
                } else {
                    // In two-byte formats, each pixel is a big-endian palette index.
                    pixels[pos] = palette[((data[pos * 2] & 255) << 8) | (data[pos * 2 + 1] & 255)];
                    pos++;
                }
            }
        }
        // The final true keeps palette alpha, so transparent entries stay transparent.
        return Image.createRGBImage(pixels, w, h, true);
    }

    private void readHeader(DataInputStream in) throws IOException {
        char[] magic = new char[3];
        for (int i = 0; i < 3; i++) {
            magic[i] = (char) in.read();
        }
        String type = new String(magic);
        if ("PIM".equals(type)) {
            prerendered = true;
            transformable = false;
            // The size table reads as a count, then per frame a 16-bit width, a 16-bit height and
            // two bytes, stored as pairs in frameSizes.
            int dataLen = in.readUnsignedShort();
            byte[] buf = new byte[dataLen];
            in.readFully(buf);
            byte[] decData = Decompressor.decompress(buf);
            byte[] paletteBuf;
            DataInputStream ds = new DataInputStream(new ByteArrayInputStream(decData));
            int frameCount = ds.readUnsignedByte();
            frameSizes = new int[frameCount * 2];
            for (int i = 0; i < frameCount; i++) {
                int w = ds.readUnsignedShort();
                int h = ds.readUnsignedShort();
                int extraHi = ds.readUnsignedByte();
                int extraLo = ds.readUnsignedByte();
                frameSizes[i << 1] = (w << 16) | h;
                frameSizes[(i << 1) + 1] = (extraHi << 16) | extraLo;
            }
            ds.close();
            int imgCount = in.readByte() & 255;
            paletteBuf = new byte[in.readShort() & 65535];
            in.readFully(paletteBuf);
            images = new Image[imgCount];
            // Each image is rebuilt from its first 33 bytes, the shared block and its remaining bytes
            for (int i = 0; i < imgCount; i++) {
                // Here len counts the image's own bytes, including the 33 header bytes. With len
                // 100 and a 40-byte shared block, the buffer is 140 bytes: 0–32 come from the
                // stream, 33–72 are the shared block, and 73–139 are the remaining 67 bytes.
                int len = in.readShort() & 65535;
                byte[] imgBuf = new byte[len + paletteBuf.length];
                in.readFully(imgBuf, 0, 33);
                System.arraycopy(paletteBuf, 0, imgBuf, 33, paletteBuf.length);
                in.readFully(imgBuf, 33 + paletteBuf.length, len - 33);
                images[i] = Image.createImage(imgBuf, 0, imgBuf.length);
            }
        } else {
            prerendered = false;
            // "PJP" and "PJE" use two bytes per pixel; any other tag falls to one.
            transformable = "PIE".equals(type) || "PJE".equals(type);
            if ("PJP".equals(type) || "PJE".equals(type)) {
                bytesPerPixel = 2;
            } else {
                bytesPerPixel = 1;
            }
            int numPalettes = in.readByte() & 255;
            palettes = new int[numPalettes][];
            for (int i = 0; i < numPalettes; i++) {
                palettes[i] = readPalette(in);
            }
            int numFrames = in.readByte() & 255;
            // A count byte of 255 means the real count follows as a 16-bit value.
            if (numFrames == 255) {
                numFrames = in.readShort();
            }
            frameSizes = new int[numFrames];
            pixelData = new byte[numFrames][];
            for (int i = 0; i < numFrames; i++) {
                readFrame(in, i);
            }
        }
    }

    private int[] readPalette(DataInputStream in) throws IOException {
        // Reads a count, skips 4 bytes, then reads that many 32-bit ARGB colors.
        int count = in.readInt();
        int[] palette = new int[count];
        in.skip(4);
        for (int i = 0; i < palette.length; i++) {
            palette[i] = in.readInt();
        }
        return palette;
    }

    private void readFrame(DataInputStream in, int idx) throws IOException {
        // The stored length covers 6 header bytes that are not part of the compressed data.
        int dataLen = in.readInt() - 6;
        byte[] skip = new byte[4];
        in.readFully(skip);
        byte flipH = in.readByte();
        byte flipV = in.readByte();
        // Only the low 10 bits of width and height are kept. Width 32 and height 16 pack to 32784
        // in the lower 20 bits.
        short width = in.readShort();
        short height = in.readShort();
        byte compression = in.readByte();
        // Compressed frames carry one extra int before the data, which is read and discarded.
        if (compression == 1) {
            in.readInt();
        }
        byte[] buf = new byte[dataLen];
        in.readFully(buf);
        byte[] decompressed = Decompressor.decompress(buf);
        pixelData[idx] = decompressed;
        // Packed as 3 bits, 8 bits, 10-bit width and 10-bit height
        frameSizes[idx] = ((flipH & 7) << 28) | ((flipV & 255) << 20)
                | ((width & 1023) << 10) | (height & 1023);
    }

    private int[] applyTransform(int[] palette) {
        int[] result = new int[palette.length];
        for (int i = 0; i < result.length; i++) {
            // Works on a copy, so the source palette stays unchanged. Mode 3 ORs transformArg into
            // each color; the other modes call lighten, darken, replacement or toGrayscale on each
            // entry.
            switch (transformMode) {
                case 1:
                    result[i] = lighten(palette[i], transformArg);
                    break;

                case 2:
                    result[i] = darken(palette[i], transformArg);
                    break;

                case 3:
                    result[i] = palette[i] | transformArg;
                    break;

                case 4:
                    if (palette[i] == transformArg) {
                        result[i] = transformReplacement;
                    } else {
                        result[i] = palette[i];
                    }
                    break;

                case 5:
                    result[i] = toGrayscale(palette[i]);
                    break;
            }
        }
        // Resetting the mode means a setting applies to a single palette conversion only.
        transformMode = 0;
        return result;
    }
}
