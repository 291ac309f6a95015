/*
 * Draws by calling a script method, by default drawPath, on a screen looked up by name, passing
 * the Graphics as its only argument. Both setters start loading the screen when it is not loaded;
 * draw does nothing until both names are set and the screen is found.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PathPainter {
    private String pathName = null;
    private String pathMethod = null;

    public final void draw(Graphics g) {
        Screen screen;
        if (pathName != null && pathMethod != null && (screen = PageManager.findByName(pathName)) != null) {
            screen.callScript(pathMethod, new Object[] { g });
        }
    }

    public final void setPath(String screenName) {
        pathName = screenName;
        pathMethod = "drawPath";
        if (!PageManager.isLoaded(screenName)) {
            PageManager.loadWithExtra(screenName, null);
        }
    }

    public final void setPathAndMethod(String screenName, String methodName) {
        pathName = screenName;
        pathMethod = methodName;
        if (!PageManager.isLoaded(screenName)) {
            PageManager.loadWithExtra(screenName, null);
        }
    }

    public final void reset() {
        pathName = null;
        pathMethod = null;
    }
}
