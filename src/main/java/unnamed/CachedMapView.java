package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CachedMapView extends MapView {
    public static Image cachedImage;

    public CachedMapView(TileMap2 map) {
        super(map);
    }

    /**
     * While paused the map is drawn once into a cached image and that image is reused.
     */
    public final void render(Graphics g, int offsetX, int offsetY) {
        if (!GameWorld.isPaused) {
            super.render(g, offsetX, offsetY);
            return;
        }
        renderCached(g, offsetX, offsetY);
    }

    private void renderCached(Graphics g, int offsetX, int offsetY) {
        if (cachedImage == null) {
            // The cache is built only while it is null, so it stays until something clears it.
            cachedImage = Image.createImage(width, height);
            super.render(cachedImage.getGraphics(), offsetX, offsetY);
            TextRenderer.fillBackground(cachedImage.getGraphics(), GameConfig.overlayColor, 0, 0, width, height);
        }
        g.drawImage(cachedImage, 0, 0, 0);
    }

    /**
     * Commands are groups of four shorts: kind, index, sort key, extra value.
     */
    public final void updateSprites() {
        int commandIndex = 0;
        int drawnSprites = 0;

        // Layers 0 and 1 come first and are not sorted; only actors and higher layers follow from
        // commandStart.
        for (int layer = 0; layer < 2; layer++) {
            short[] match = map.cells.tileFrames[layer];
            int length = match.length;
            for (int j = 0; j < length; j += 4) {
                if (isTileVisible(match, j)) {
                    short frameIdx = match[1 + j];
                    short regionIdx = match[2 + j];
                    commands[commandIndex++] = (short) (100 + layer);
                    commands[commandIndex++] = (short) (j >> 2);
                    // The sort key adds rowStride times layer minus 2, so lower layers sort before
                    // same-row actors.
                    commands[commandIndex++] = (short) (regionIdx + map.cells.rowStride * (layer - 2));
                    commands[commandIndex++] = frameIdx;
                }
            }
        }

        int commandStart = commandIndex;
        int spriteCount = SpriteRegistry.sprites.size();
        int rideableCount = 0;

        for (int i = 0; i < spriteCount; i++) {
            Creature actor = (Creature) SpriteRegistry.sprites.elementAt(i);

            if (actor.type == 1) {
                rideableCount++;
                // Rideables past the creature limit that are not visible are marked active and
                // left out of drawing and the count.
                if (rideableCount > Config.creatureLimit && !actor.visible) {
                    actor.active = true;
                    rideableCount--;
                    continue;
                }
                actor.active = false;
            } else if (actor.type == 33) {
                // A vehicle is dropped whenever its owner was dropped.
                if (actor.parent != null && actor.parent.active && !actor.parent.visible) {
                    actor.active = true;
                    continue;
                }
                actor.active = false;
            }

            tmpRect = actor.getBoundsInto(tmpRect);
            if (MathUtil.intersects(tmpRect[0], tmpRect[1], tmpRect[2], tmpRect[3], viewX, viewY, viewWidth, viewHeight)) {
                commands[commandIndex++] = 0;
                commands[commandIndex++] = (short) i;
                commands[commandIndex++] = (short) (actor.posX + map.cells.rowStride * (actor.pose - 2));
                commands[commandIndex++] = (short) actor.posY;
            }
        }

        int highLayerCount = map.cells.tileFrames.length;
        for (int i = 2; i < highLayerCount; i++) {
            short[] sprite = map.cells.tileFrames[i];
            int length = sprite.length;
            for (int j = 0; j < length; j += 4) {
                if (isTileVisible(sprite, j)) {
                    short frameIdx = sprite[1 + j];
                    short regionIdx = sprite[2 + j];
                    commands[commandIndex++] = (short) (100 + i);
                    commands[commandIndex++] = (short) (j >> 2);
                    commands[commandIndex++] = (short) (regionIdx + map.cells.rowStride * (i - 2));
                    commands[commandIndex++] = frameIdx;
                }
            }
        }

        commandCount = commandIndex;
        // Sorts only from commandStart onward, counting in groups of four shorts.
        sortCommands(commands, commandStart >> 2, commandCount - commandStart >> 2);
    }

    public final void paintSprites(Graphics g, int offsetX, int offsetY) {
        int prevType = 0;
        // Kind 0 is an actor; any other kind is 100 plus the tile layer.
        cursor = 0;

        for (int i = 0; i < commandCount; i += 4) {
            short tileIndex = commands[i];
            short spriteIdx = commands[i + 1];

            switch (tileIndex) {
                case 0:
                    // Actors are not painted while paused because the cached image already holds
                    // the scene.
                    if (!GameWorld.isPaused) {
                        Creature actor = (Creature) SpriteRegistry.sprites.elementAt(spriteIdx);
                        actor.paint(g, offsetX, offsetY);
                        tmpRect = actor.getBoundsInto(tmpRect);
                        drawBounds(tmpRect[0], tmpRect[1], tmpRect[2], tmpRect[3], offsetX, offsetY);
                    }
                    break;
                default:
                    short[] tile = map.cells.tileFrames[tileIndex - 100];
                    short id = tile[spriteIdx << 2];
                    int setIdx = 0;
                    // A tile id of -1 means the fourth slot indexes an animation frame set.
                    if (id == -1) {
                        drawFrameSet(i, (short[][]) map.cells.animationFrames.elementAt(tile[(spriteIdx << 2) + 3]), 0, g, offsetX, offsetY);
                    } else {
                        drawTile(i, 0, tile, spriteIdx, g, offsetX, offsetY);
                    }
                    break;
            }
        }
    }
}
