/*
 * Plays one cell of a SpriteSet by counting ticks up to that cell's width, then wrapping (playMode
 * 0) or holding on the last tick (1 and 2). A spawned copy follows its source's cell and tick
 * instead of advancing itself. Completion goes through notifyOrSend, once per start at the cell
 * end and each time the holdFrames point is reached. A static IdGenerator gives every new Sprite,
 * copies included, a fresh id.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Sprite {

    private static IdGenerator idSource = new IdGenerator();
    public SpriteSet sequence;
    public int frameIndex;
    public int tick;
    public boolean running;

    private boolean finished;

    public String name;
    private int repeatCount;
    private EventHandler listener;
    private Object listenerData;
    public int id;
    public int playMode;
    public Sprite source;
    /**
     * Anchor bits read by SceneNode's computeX and computeY; 192 anchors at the node's position.
     */
    public int opacity;
    /**
     * Read by SceneNode.paintChildren as the paint path; the default 1 draws directly.
     */
    public int speed;
    public int zIndex;
    public boolean mirrored;
    public Screen owner;
    /**
     * When positive, the event fires as the remaining ticks of the cell reach this value.
     */
    private int holdFrames;
    public boolean reverse;
    public int hold;
    public int offsetX;
    public int offsetY;
    private LayerSet attributes;
    private int boundsBuffer[] = new int[4];

    public Sprite(String name) {
        this.name = name;
        source = null;
        opacity = 192;
        speed = 1;
        id = idSource.nextId();
    }

    /**
     * Shares sequence and attributes with the copy; running, offsets, mirroring, mode and listener
     * are not copied, so the copy does not draw until running is set.
     */
    public final Sprite copy() {
        Sprite sprite;
        (sprite = new Sprite(name)).tick = tick;
        sprite.frameIndex = frameIndex;
        sprite.sequence = sequence;
        sprite.attributes = attributes;
        return sprite;
    }

    public final Sprite spawn() {
        Sprite sprite;
        (sprite = copy()).source = this;
        return sprite;
    }

    public final void draw(Graphics g, int i, int j) {
        if (running) {
            // The sequence is configured from this sprite before each paint, since copies and
            // spawns hold the same SpriteSet.
            sequence.mirrored = mirrored;
            sequence.renderer = attributes;
            if (source == null)
                sequence.paintFrame(g, frameIndex, tick, i + offsetX, j + offsetY);
            else
                sequence.paintFrame(g, source.frameIndex, source.tick, i + offsetX, j + offsetY);
        }
    }

    public final void draw(Graphics g) {
        draw(g, 0, 0);
    }

    public final void drawFrame(Graphics g, int i, int j, int k) {
        if (running) {
            sequence.mirrored = mirrored;
            sequence.renderer = attributes;
            sequence.paint(g, i, j, k);
        }
    }

    public final void advance() {
        if (source != null)
            return;
        if (running) {
            tick++;
            // E.g. cell width 10 and holdFrames 3: when tick reaches 7 the event fires and the
            // rest of the step is skipped; the reverse flag does not change this.
            if (holdFrames > 0 && !reverse && sequence.getWidth(frameIndex) - tick == holdFrames) {
                notifyOrSend(repeatCount, listener, listenerData);
                return;
            }
            if (holdFrames > 0 && reverse && sequence.getWidth(frameIndex) - tick == holdFrames) {
                notifyOrSend(repeatCount, listener, listenerData);
                return;
            }
            // Mode 0 wraps to 0, modes 1 and 2 step back to the last tick, other modes stay at the
            // width. The event fires only on the first end after start, while repeatCount is
            // positive.
            if (tick >= sequence.getWidth(frameIndex)) {
                switch (playMode) {
                case 0:
                    tick = 0;
                    break;

                case 1:
                case 2:
                    tick--;
                    break;
                }
                if (repeatCount > 0 && !finished) {
                    finished = true;
                    notifyOrSend(repeatCount, listener, listenerData);
                    return;
                }
                finished = true;
            }
        }
    }

    public final boolean isOnLastFrame() {
        if (tick == sequence.getWidth(frameIndex) - 1 - hold)
            return true;
        else
            return false;
    }

    public final int getFrameCount() {
        return sequence.getCellCount();
    }

    public final boolean hasPendingEvent() {
        // SceneNode.isFinished waits while any sprite returns true here.
        if (playMode != 0 && repeatCount > 0 && !finished && running)
            return true;
        else
            return false;
    }

    public final int getCurrentDuration() {
        return sequence.getWidth(frameIndex);
    }

    public final void notifyOrSend(int i, EventHandler eventhandler, Object obj) {
        // Without an owner the handler gets sendEvent, so it must be non-null; with an owner
        // nothing is sent unless i is positive.
        if (owner == null)
            eventhandler.sendEvent(i, id, obj);
        else if (i > 0)
            owner.engine.invokeHandler(i, new int[] { id, EventBus.push(obj) });
    }

    public final void play(int i) {
        play(i, playMode, repeatCount, listener, listenerData);
    }

    public final void play(int i, int j, int k, EventHandler eventhandler, Object obj) {
        start(i, j, k, eventhandler, obj, 0);
    }

    public final void start(int i, int j, int k, EventHandler eventhandler, Object obj, int l) {
        // The cell and tick reset only when i differs or k is non-negative; i wraps, so with 5
        // cells -1 becomes 4 and 5 becomes 0.
        if (i != frameIndex || k >= 0) {
            if (i < 0)
                i = sequence.getCellCount() - 1;
            else if (i >= sequence.getCellCount())
                i = 0;
            frameIndex = i;
            tick = 0;
        }
        finished = false;
        holdFrames = l;
        playMode = j;
        repeatCount = k;
        listener = eventhandler;
        listenerData = obj;
    }

    /**
     * Mirroring reflects the box about x = 0: x 2 with width 10 becomes -12. The buffer is
     * overwritten by the next call.
     */
    public final int[] getBounds() {
        System.arraycopy(sequence.computeBox(frameIndex), 0, boundsBuffer, 0, 4);
        if (mirrored)
            boundsBuffer[0] = -(boundsBuffer[0] + boundsBuffer[2]);
        boundsBuffer[0] += offsetX;
        boundsBuffer[1] += offsetY;
        return boundsBuffer;
    }

    public final int[] getBoundsFor(int[] ai, int i) {
        if (i < 0)
            sequence.getBox(ai, frameIndex);
        else
            sequence.getBox(ai, i);
        if (mirrored)
            ai[0] = -(ai[0] + ai[2]);
        ai[0] += offsetX;
        ai[1] += offsetY;
        return ai;
    }

    public final PackReader setAttribute(String s, PackReader wrapper) {
        // The LayerSet is made on first use and shared with copies made after it.
        if (attributes == null)
            attributes = new LayerSet(sequence);
        return attributes.register(s, wrapper);
    }

    public final PackReader getAttribute(String s) {
        if (attributes == null)
            return null;
        else
            return attributes.take(s);
    }

    public final boolean hasAttribute(String s) {
        if (attributes == null)
            return false;
        else
            return attributes.contains(s);
    }

    public final void setOffset(int i, int j) {
        offsetX = i;
        offsetY = j;
    }

    public final synchronized void release(Entity loaderobject) {
        if (attributes != null) {
            attributes.dispose(loaderobject);
            attributes = null;
        }
        // sequence must be set, since its name keys the release.
        AssetCache.releaseRequest(loaderobject, sequence.name, false);
    }
}
