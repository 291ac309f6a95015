/*
 * Builds kind-33 button creatures whose "body" is bound to "<resId>.ctn", or to "<path>.ctn" when
 * resId is 0. It also refreshes a mounted button's label. createAttached mounts the button on a
 * parent, copies the parent's position and targetIndex, and adds it as the parent's child. paint
 * and update both do nothing while the button is hidden, while drawable is set, or while the hero
 * instance's targetIndex differs from the button's.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ButtonSprite extends Creature {
    public byte anchorX;
    public byte anchorY;

    public ButtonSprite(int kind, int x, int y) {
        super(kind, y);
    }

    /**
     * Only the label and body binding are set, and the button is made visible. The parent, x and y
     * arguments are not read here.
     */
    public static final ButtonSprite createLabeled(Creature parent, int x, int y, String label, int resId, String path) {
        ButtonSprite button = new ButtonSprite(33, x, y);
        if (resId == 0) {
            button.setLabel(label);
            button.bind("body", path + ".ctn");
            button.visible = true;
        } else {
            button.setLabel(label);
            button.bind("body", resId + ".ctn");
            button.visible = true;
        }
        return button;
    }

    /**
     * With a non-null parent, the button becomes the parent's mount, takes its position and
     * targetIndex, and is added as its child. A null parent gives a free button with the same
     * label and binding.
     */
    public static final ButtonSprite createAttached(Creature parent, int x, int y, String label, int resId, String path) {
        ButtonSprite button = new ButtonSprite(33, x, y);
        if (resId == 0) {
            if (parent != null) {
                parent.setMount(button);
            }
            button.setLabel(label);
            button.bind("body", path + ".ctn");
            button.visible = true;
            if (parent != null) {
                button.setPosition(parent.posX, parent.posY);
            }
            // Adds the label again as drawn text in colour 0xFFAA00, on top of the plain label
            // that setLabel stores.
            button.addLabel(label, 0xFFAA00, null, null);
            if (parent != null) {
                button.targetIndex = parent.targetIndex;
                parent.addChild(button);
            }
        } else {
            if (parent != null) {
                parent.setMount(button);
            }
            button.setLabel(label);
            button.bind("body", resId + ".ctn");
            button.visible = true;
            if (parent != null) {
                button.setPosition(parent.posX, parent.posY);
            }
            button.addLabel(label, 0xFFAA00, null, null);
            if (parent != null) {
                parent.addChild(button);
                button.targetIndex = parent.targetIndex;
            }
        }
        return button;
    }

    /**
     * Changes nothing unless the creature has a mount whose level equals the given level. Old
     * drawn labels are cleared before the new one is added, so repeated calls never stack texts.
     */
    public static final void updateLabel(Creature creature, int level, String newLabel) {
        if (creature.mount != null && creature.mount.level == level) {
            creature.mount.setLabel(newLabel);
            creature.mount.clearLabels();
            creature.mount.addLabel(newLabel, 0xFFAA00, null, null);
        }
    }

    public final void paint(Graphics g, int x, int y) {
        // With no hero instance, only the visible and drawable flags decide. Otherwise the button
        // is shown only on the hero's current targetIndex.
        if (!visible || drawable || 
            (ActorSprite.instance != null && ActorSprite.instance.targetIndex != targetIndex)) {
            return;
        }

        // Children are painted with flag true, then the body, then children with flag false.
        paintChildren(g, x, y, true);
        paintBody(g, x, y);
        paintChildren(g, x, y, false);
    }

    public final void update() {
        if (!visible || drawable || 
            (ActorSprite.instance != null && ActorSprite.instance.targetIndex != targetIndex)) {
            return;
        }

        super.update();
        updateBody();
        // relayout runs after the body update, so layout uses the frame state just computed.
        relayout();
    }
}
