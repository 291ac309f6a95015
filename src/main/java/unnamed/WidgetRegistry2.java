/*
 * Sprite registry helpers: fully unregister a scene node, and find an NPC by its sprite id.
 */
package unnamed;

public final class WidgetRegistry2 extends SpriteRegistry {

    /**
     * The node is detached from its parent and emptied before leaving the registry. It is removed
     * from the sprites list and from spritesById under its level, then destroyed last. A null node
     * is ignored.
     */
    public static final void removeNode(SceneNode node, boolean unused, boolean unused2) {
        if (node == null) {
            return;
        }
        
        if (node.parent != null) {
            node.parent.removeChild(node);
        }
        
        node.removeAllChildren();
        
        sprites.removeElement(node);
        spritesById.remove(new Integer(node.level));
        
        node.destroy();
    }

    /**
     * Linear scan that returns the first Npc whose spriteId matches, or null when none does.
     */
    public static final Creature findNpcBySpriteId(int targetId) {
        int count = sprites.size();
        
        for (int i = 0; i < count; i++) {
            Creature creature;
            if ((creature = (Creature) sprites.elementAt(i)) instanceof Npc) {
                Npc npc = (Npc) creature;
                if (npc.spriteId == targetId) {
                    return creature;
                }
            }
        }
        
        return null;
    }
}
