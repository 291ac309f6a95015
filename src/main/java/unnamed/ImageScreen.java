/*
 * Loads the current map's minimap PNG from the resource store and keeps it together with its size;
 * subclasses supply paint. When the store has no data yet, loadImage asks for it and returns with
 * the image still null. dispatchImageData can later hand bytes to the most recently constructed
 * instance. The static loaded flag tells any caller that some minimap image has been decoded.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ImageScreen {
    public Image image = null;
    public int width;
    public int height;
    public static boolean loaded = false;
    /**
     * Holds the most recently constructed minimap, which dispatchImageData targets.
     */
    private static ImageScreen instance;

    public abstract void paint(Graphics g);

    public ImageScreen() {
        instance = this;
        loadImage();
    }

    public static final String getImageName() {
        // The name is mapId shifted right by 4, an underscore, then the low four bits: mapId 42
        // gives "2_10.png".
        return new StringBuffer().append(String.valueOf(GameMidlet.instance.getWorld().levelData.mapId >> 4)).append("_").append(String.valueOf(GameMidlet.instance.getWorld().levelData.mapId & 15)).append(".png").toString();
    }

    public final void loadImage() {
        // Once an image is set, further calls do nothing.
        if (this.image == null) {
            Object bundle = null;
            // Without a world or level data there is no map id, so the image stays null.
            if (GameMidlet.instance.getWorld() == null || GameMidlet.instance.getWorld().levelData == null) {
                return;
            }
            String name = ImageScreen.getImageName();
            byte[] data;
            if ((data = GameCanvas.resourceStore.load(name)) == null) {
                // The image stays null until loadImage runs again with the data stored, or until
                // dispatchImageData delivers it.
                GameCanvas.resourceStore.requestLoad(name);
                return;
            }
            setImageData(data);
        }
    }

    /**
     * An ImageScreen must have been constructed first, since the bytes go to the last one built.
     */
    public static final void dispatchImageData(byte[] data) {
        instance.setImageData(data);
    }

    public final void setImageData(byte[] data) {
        this.image = Image.createImage(data, 0, data.length);
        this.width = this.image.getWidth();
        this.height = this.image.getHeight();
        // The static flag is shared by all minimaps and is never reset here.
        loaded = true;
    }
}
