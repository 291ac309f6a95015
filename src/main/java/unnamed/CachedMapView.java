/*
 * Map view that draws one frozen snapshot of the map while GameWorld is paused, instead of
 * redrawing the scene. buildDrawList fills drawCommands with records of four shorts each: records
 * for tile layers 0 and 1 come first in map order, then on-screen creatures, then the higher tile
 * layers. Only the part from the first creature record onward is depth-sorted. paintLayer walks
 * those records, paints tiles and creatures, and registers each painted creature's bounds as a
 * blocker.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CachedMapView extends MapView {
    public static Image cachedImage;

    public CachedMapView(TileMap2 map) {
        super(map);
    }

    public final void paint(Graphics g, int offsetX, int offsetY) {
        if (!GameWorld.isPaused) {
            super.paint(g, offsetX, offsetY);
            return;
        }
        renderCached(g, offsetX, offsetY);
    }

    private void renderCached(Graphics g, int offsetX, int offsetY) {
        // The snapshot is built once and kept in a static field. Nothing in this class sets it
        // back to null, so later pauses reuse the same image.
        if (cachedImage == null) {
            cachedImage = Image.createImage(screenWidth, screenHeight);
            super.paint(cachedImage.getGraphics(), offsetX, offsetY);
            // After the map is painted into the image, fillBackground with overlayColor is drawn
            // over it.
            TextRenderer.fillBackground(cachedImage.getGraphics(), GameConfig.overlayColor, 0, 0, screenWidth, screenHeight);
        }
        g.drawImage(cachedImage, 0, 0, 0);
    }

    public final void buildDrawList() {
        int commandIndex = 0;
        int drawnSprites = 0;

        // Record layout: a type code (100 + layer for tiles, 0 for creatures), the index in its
        // source (j >> 2, because each tile entry spans four shorts), a depth key, and the frame
        // index or x position.
        for (int layer = 0; layer < 2; layer++) {
            short[] match = map.map.tileFrames[layer];
            int length = match.length;
            for (int j = 0; j < length; j += 4) {
                if (isSpriteVisible(match, j)) {
                    short frameIdx = match[1 + j];
                    short regionIdx = match[2 + j];
                    drawCommands[commandIndex++] = (short) (100 + layer);
                    drawCommands[commandIndex++] = (short) (j >> 2);
                    // The depth key is offset by map height × (layer − 2), so layers 0 and 1 sort
                    // below rows of later records. For example, with height 20, layer 0 region 5
                    // gives 5 − 40 = −35.
                    drawCommands[commandIndex++] = (short) (regionIdx + map.map.height * (layer - 2));
                    drawCommands[commandIndex++] = frameIdx;
                }
            }
        }

        // commandStart marks the first sortable record. Records before it keep their map order.
        int commandStart = commandIndex;
        int spriteCount = SpriteRegistry.sprites.size();
        int rideableCount = 0;

        for (int i = 0; i < spriteCount; i++) {
            Creature actor = (Creature) SpriteRegistry.sprites.elementAt(i);

            // Type-1 creatures past Config.creatureLimit that are not visible are marked active
            // and skipped. The counter is decremented again, so only drawn ones count. With a
            // limit of 3, a fourth hidden one is skipped, but a visible one is still drawn.
            if (actor.type == 1) {
                rideableCount++;
                if (rideableCount > Config.creatureLimit && !actor.visible) {
                    actor.active = true;
                    rideableCount--;
                    continue;
                }
                actor.active = false;
            } else if (actor.type == 33) {
                // Type-33 creatures follow their parent: they are skipped when the parent was
                // skipped (active and not visible).
                if (actor.parent != null && actor.parent.active && !actor.parent.visible) {
                    actor.active = true;
                    continue;
                }
                actor.active = false;
            }

            tmpRect = actor.getBounds(tmpRect);
            if (MathUtil.intersects(tmpRect[0], tmpRect[1], tmpRect[2], tmpRect[3], cameraX, cameraY, viewWidth, viewHeight)) {
                drawCommands[commandIndex++] = 0;
                drawCommands[commandIndex++] = (short) i;
                // A creature's depth key is posY shifted by its state, on the same scale as tile
                // layers. State 2 leaves posY unchanged.
                drawCommands[commandIndex++] = (short) (actor.posY + map.map.height * (actor.state - 2));
                drawCommands[commandIndex++] = (short) actor.posX;
            }
        }

        int highLayerCount = map.map.tileFrames.length;
        for (int i = 2; i < highLayerCount; i++) {
            short[] sprite = map.map.tileFrames[i];
            int length = sprite.length;
            for (int j = 0; j < length; j += 4) {
                if (isSpriteVisible(sprite, j)) {
                    short frameIdx = sprite[1 + j];
                    short regionIdx = sprite[2 + j];
                    drawCommands[commandIndex++] = (short) (100 + i);
                    drawCommands[commandIndex++] = (short) (j >> 2);
                    drawCommands[commandIndex++] = (short) (regionIdx + map.map.height * (i - 2));
                    drawCommands[commandIndex++] = frameIdx;
                }
            }
        }

        drawCommandCount = commandIndex;
        // The arguments are converted from short offsets to record units. Precedence makes the
        // count (drawCommandCount − commandStart) >> 2. For example, with 8 tile shorts and 28 in
        // total, sorting starts at record 2 and covers 5 records.
        sortByDepth(drawCommands, commandStart >> 2, drawCommandCount - commandStart >> 2);
    }

    public final void paintLayer(Graphics g, int offsetX, int offsetY) {
        int prevType = 0;
        // The blocker list is rebuilt on every paint.
        blockRectCount = 0;

        for (int i = 0; i < drawCommandCount; i += 4) {
            short tileIndex = drawCommands[i];
            short spriteIdx = drawCommands[i + 1];

            switch (tileIndex) {
                case 0:
                    // While paused, creature records draw nothing and add no blocker.
                    if (!GameWorld.isPaused) {
                        Creature actor = (Creature) SpriteRegistry.sprites.elementAt(spriteIdx);
                        actor.paint(g, offsetX, offsetY);
                        tmpRect = actor.getBounds(tmpRect);
                        addBlocker(tmpRect[0], tmpRect[1], tmpRect[2], tmpRect[3], offsetX, offsetY);
                    }
                    break;
                default:
                    short[] tile = map.map.tileFrames[tileIndex - 100];
                    short id = tile[spriteIdx << 2];
                    int setIdx = 0;
                    // An id of −1 marks a path entry, whose fourth short indexes
                    // map.map.frameSets. Any other id is drawn as a sprite.
                    if (id == -1) {
                        drawPath(i, (short[][]) map.map.frameSets.elementAt(tile[(spriteIdx << 2) + 3]), 0, g, offsetX, offsetY);
                    } else {
                        drawSprite(i, 0, tile, spriteIdx, g, offsetX, offsetY);
                    }
                    break;
            }
        }
    }
}
