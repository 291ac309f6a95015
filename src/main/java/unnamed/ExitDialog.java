/*
 * Builds a type-8 Creature that serves as a positioned, labelled dialog and binds its body alias
 * to the exit container. Each frame, update runs the base update and then the body update. paint
 * draws the body between two child passes over a full-screen clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ExitDialog extends Creature {
    public ExitDialog(int type, int level) {
        super(type, level);
        bindAlias("body", "exit.ctn");
    }

    /**
     * The title is used for both the label and the text, drawn in yellow (0xFFFF00); zone 0
     * gives state 2, any other zone state 5.
     */
    public static final ExitDialog create(String title, int x, int y, int level, byte zone) {
        ExitDialog dialog;
        (dialog = new ExitDialog(8, level)).setLabel(title);
        dialog.posX = x;
        dialog.posY = y;
        dialog.labelsVisible = true;
        dialog.addLabel(title, 16776960, null, null);
        if (zone == 0) {
            dialog.state = 2;
        } else {
            dialog.state = 5;
        }
        return dialog;
    }

    public final void update() {
        super.update();
        updateBody();
    }

    public final void paint(Graphics g, int translateX, int translateY) {
        // setClip replaces any clip left by earlier drawing, so the dialog can draw anywhere on
        // screen.
        g.setClip(0, 0, MapView.screenWidth, MapView.screenHeight);
        paintChildren(g, translateX, translateY, true);
        paintBody(g, translateX, translateY);
        paintChildren(g, translateX, translateY, false);
    }
}
