/*
 * Map characters that draw a "body" child sprite and carry a sprite id, an optional label and a
 * path. changeState drives the body animation forwards or backwards. setSelectable notifies with
 * command 10100 when this NPC is the hero's current target. paintOverlay draws the first body
 * frame inside a small boxed clip, such as a portrait.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Npc extends Creature {

    public String label;
    public int[] path;
    public int spriteId;

    {
        label = null;
    }

    public Npc(int kind, int spriteId, int isAlive) {
        super(kind, isAlive);
        this.spriteId = spriteId;
    }

    // 工厂方法
    public static final Npc create(byte kind, int spriteId, int isAlive, int ctnResId) {
        Npc npc = new Npc(kind, spriteId, isAlive);
        if (ctnResId != 0) {
            npc.bindAlias("body", ctnResId + ".ctn", true);
        }
        return npc;
    }

    public final void paint(Graphics g, int cameraX, int cameraY) {
        if (!visible) {
            return;
        }

        paintChildren(g, cameraX, cameraY, true);
        paintBody(g, cameraX, cameraY);
        paintChildren(g, cameraX, cameraY, false);
    }

    public final void update() {
        super.update();
        updateBody();
    }

    public final void setSelectable(boolean forward) {
        super.setSelectable(forward);
        // The check runs after super.setSelectable, so the command reflects the new selectable
        // state.
        if (((ActorSprite)GameMidlet.instance.getHero()).target == this) {
            sendCommand(10100, new Integer(1));
        }
    }

    /**
     * A state change counts as done when super reports one or when stepOnce is set. The body then
     * plays animation 1 when reverse, else 0. An NPC with no children always returns false and
     * touches nothing.
     */
    public final boolean changeState(int direction, boolean reverse, boolean stepOnce) {
        if (children.size() == 0) {
            return false;
        }
        boolean flag;
        if ((flag = super.changeState(direction, reverse, stepOnce)) || stepOnce) {
            flag = true;
        }
        if (flag) {
            Sprite sprite;
            if ((sprite = getChild("body")) != null) {
                if (reverse) {
                    sprite.play(1, 0, 0, null, null);
                } else {
                    sprite.play(0, 0, 0, null, null);
                }
            }
        }
        return flag;
    }

    public final void paintOverlay(Graphics gfx, int ptX, int ptY, boolean flip) {
        Sprite sprite;
        if ((sprite = getChild("body")) == null) {
            return;
        }
        // Offsetting by the tile size plus 9 shifts frame 0 so its tile-sized offset lands at the
        // top-left of the 18×18 clip box centred on (ptX, ptY).
        int drawX = ptX - tileWidth - 9;
        int drawY = ptY - tileHeight - 9;
        gfx.setClip(ptX - 9, ptY - 9, 18, 18);
        // The mirror flag is saved and restored, so the overlay's flip never changes how the body
        // is drawn on the map.
        boolean flipH = sprite.mirrored;
        sprite.mirrored = flip;
        sprite.drawFrame(gfx, 0, drawX, drawY);
        sprite.mirrored = flipH;
        // drawRect with width 17 covers 18 pixels, so the outline matches the clip box exactly.
        gfx.drawRect(ptX - 9, ptY - 9, 17, 17);
        gfx.setClip(0, 0, MapView.screenWidth, MapView.screenHeight);
    }
}
