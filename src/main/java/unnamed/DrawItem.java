/*
 * Holds one draw command for DrawList. The kind field picks how paint renders it, and value, width
 * and height change meaning per kind: frame index, color, number to print or hit id.
 */
package unnamed;

public final class DrawItem {
    public SpriteSheet sprite;
    public Object extra;
    public int value;
    public boolean active = true;
    public int posX;
    public int posY;
    public int width;
    public int kind;
    public int height;

    public DrawItem(DrawList drawList, SpriteSheet sprite, int value, int posX, int posY, int width, int kind, int height) {
        this.sprite = sprite;
        this.value = value;
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.kind = kind;
        this.height = height;
    }
}
