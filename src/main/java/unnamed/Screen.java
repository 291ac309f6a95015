/*
 * Runs one scripted screen: it owns a ScriptBridge engine and maps each lifecycle call to an
 * engine state, update to 1, onEvent to 2, handleInput to 3, paint to 4 and destroy to 5. The
 * items vector is a stack of input handlers, walked top-down for focus, input and state passes and
 * bottom-up for painting. For each handler prepareLayer stores a render list in renderList, which
 * drawItems consumes and clears, calling the script handler held in each component's attributes or
 * painting the component itself. Raw input becomes Pairing events in pendingEvents, dispatched to
 * attribute handlers with parent bubbling.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Represents a runnable game screen.
 */
public final class Screen {
    public String name;
    /**
     * Key passed to PageManager.removeById when the screen is destroyed.
     */
    public Integer id;
    public boolean started, closed;
    /**
     * Screen type: 1 gets the focus pass, queued events and can be deleted; 2 starts hidden, is
     * attached to EventBus, skips state 5 on destroy and ignores packet events.
     */
    public byte type = 0;
    public ScriptBridge engine;
    public boolean visibleOnly;
    public boolean visible = true;
    public boolean hidden;
    /**
     * Components keyed by their user id, filled by putItem and read by getItemById.
     */
    public Hashtable objectsById = new Hashtable();
    /**
     * Stack of MapInputHandler objects; the last element is treated as the top.
     */
    public Vector items = new Vector();
    /**
     * FIFO of Pairing events awaiting dispatchEvents; addEvent accepts them only for type 1
     * screens, while collectEvents adds them directly.
     */
    public Vector pendingEvents = new Vector();
    /**
     * Set by prepareLayer and nulled by drawItems after one pass, so each drawItems call for
     * actions 1, 2, 4 and 5 needs a fresh prepareLayer first.
     */
    public Vector renderList = null;
    /**
     * Reusable argument arrays for script handler calls; tmpIndex holds a component handle,
     * tmpArgs the handle plus event values.
     */
    private int[] tmpIndex = new int[1];
    private int[] tmpArgs = new int[4];
    /** The event being dispatched, and the item whose script handler runs in a drawItems pass. */
    private Pairing currentEvent;
    private Component currentItem;
    /**
     * Pass number recorded with currentItem; getItemAt compares against it.
     */
    private int currentPass;

    /**
     * Creates a new game screen from script and configuration data.
     */
    public Screen(String screenName, byte[] scriptData, byte[] configData, byte screenType) throws Exception {
        name = screenName;
        type = screenType;
        // Type 1 sets visibleOnly, which isDeletable checks for hidden screens; type 2 starts
        // hidden and invisible, so paint does nothing until visible is set.
        if (screenType == 1) {
            visibleOnly = true;
        } else if (screenType == 2) {
            visible = false;
            hidden = true;
        }
        // The engine is created before the script is loaded; only type 2 engines are named and
        // attached to EventBus.
        engine = GameMidlet.instance.createEngine(this);
        if (screenType == 2) {
            engine.scriptName = name;
            EventBus.attach(engine);
        }
        // started is set before load and init, so code run by them already sees a started screen.
        started = true;
        engine.load(scriptData);
        engine.init();
    } // end Screen

    /* ---------------------------------------------------------
     * Accessors and lifecycle
     * --------------------------------------------------------- */

    /**
     * Returns the screen name.
     */
    public final String toString() {
        return name;
    }

    /**
     * Runs the per-frame update: the script's state 1.
     */
    public final void update() {
        // Once close() has run, update, input and paint calls are ignored, but destroy still works.
        if (closed) {
            return;
        }
        if (engine != null) {
            // Type 1 screens run the focus pass over their handlers before the script's update
            // state.
            if (type == 1) {
                updateFocus();
            }
            engine.setState(1);
        }
    } // end update

    /**
     * Hands the collected input to the script: state 3.
     */
    public final void handleInput() {
        if (closed) {
            return;
        }
        if (engine != null) {
            // Raw input is turned into events and dispatched to component handlers before the
            // script's own input state runs.
            collectEvents();
            engine.setState(3);
        }
    } // end handleInput

    /**
     * Paints the screen contents.
     */
    public final void paint(Graphics g) {
        if (closed) {
            return;
        }
        // Invisible screens skip both the component paint pass and the script's paint state.
        if ((engine != null) && visible) {
            updateAll();
            engine.setState(4);
        }
    } // end paint

    /**
     * Closes the screen.
     */
    public final void close() {
        // Only the flag is set; the engine and items stay until destroy.
        closed = true;
    } // end close

    /**
     * Checks whether this screen can be deleted.
     */
    public final boolean isDeletable(boolean force) {
        // Only type 1 screens may be deleted, and a hidden one also needs force and visibleOnly.
        // Example: a hidden type 1 screen with visibleOnly true returns false without force and
        // true with it.
        if (type != 1) {
            return false;
        }
        if (hidden) {
            if (!force) {
                return false;
            }
            if (!visibleOnly) {
                return false;
            }
        }
        return true;
    } // end isDeletable

    /* ---------------------------------------------------------
     * Messaging
     * --------------------------------------------------------- */

    /**
     * Sends a named notification to a screen.
     */
    public final static void notify(String screenName, int code, Object obj) {
        // Does nothing when no screen has that name; otherwise the script's GameNotify receives
        // the code and the object as converted by callScript.
        Screen s = PageManager.findByName(screenName);
        if (s != null) {
            Object[] values = {new Integer(code), obj};
            s.callScript("GameNotify", values);
        }
    } // end notify

    /**
     * Calls a script function by name.
     */
    public final int callScript(String name, Object[] argsObj) {
        EventBus evtr = engine;
        if (evtr != null) {
            int rc;
            // Argument conversion and the call run under the engine's lock, so other threads
            // synchronizing on the engine wait for this call to finish.
            synchronized (evtr) {
                int[] args = null;
                // A null argsObj passes null to the engine rather than an empty array.
                if (argsObj != null) {
                    int ln = argsObj.length;
                    args = new int[ln];
                    for (int i = 0; i < ln; i++) {
                        if (argsObj[i] instanceof Integer) {
                            args[i] = ((Integer) argsObj[i]).intValue();
                        } else {
                            // Anything other than an Integer is turned into an int by
                            // EventBus.push, so strings and objects become ints here.
                            args[i] = EventBus.push(argsObj[i]);
                        }
                    }
                }
                int id = evtr.call(name, args);
                rc = id;
            }
            return rc;
        }
        // -1 means there is no engine, for example after destroy.
        return -1;
    } // end callScript

    /* ---------------------------------------------------------
     * Screen, scriptlet, and item management
     * --------------------------------------------------------- */

    /**
     * Clears screen content.
     */
    public final void reset() {
        // Fresh containers are created rather than cleared, so references to the old vectors held
        // elsewhere keep their contents.
        items = new Vector();
        pendingEvents = new Vector();
        renderList = null;
        objectsById = new Hashtable();
    } // end reset

    /**
     * Destroys the screen and releases resources.
     */
    public final void destroy() {
        // A second call does nothing because engine is nulled below.
        if (engine != null) {
            // Type 1 removes all components before its script's destroy state and clears
            // collections after it; type 2 skips state 5; every other type only runs state 5.
            if (type == 1) {
                clearPending();
                engine.setState(5);
                reset();
            } else if (type != 2) {
                engine.setState(5);
            }
            engine.release();
            engine = null;
            PageManager.removeById(id);
            Physics.enqueue(1, 0);
        }
    } // end destroy

    public final void addEvent(Pairing evt) {
        // Queues an event for the next dispatch; null events and screens other than type 1 are
        // ignored.
        if (type == 1) {
            if (evt != null) {
                pendingEvents.addElement(evt);
            }
        }
    } // end addEvent

    /**
     * Finds the start index for the given render layer.
     */
    public final int findStart(int action) {
        // Returns -1 when there are no items, and also for an action other than 1 to 5.
        int size = items.size();
        if (size <= 0) {
            return -1;
        }
        int start = -1;
        switch (action) {
            case 4:
            case 1:
            case 3: {
                start = 0;
                int count = items.size();
                MapInputHandler ii;
                int n = count - 1;
                // Only action 3 can stop early, at the topmost handler that is both active and
                // enabled; for 1 and 4 the scan runs past the bottom and clamps to 0. Example:
                // items A, B, C with C inactive and B active and enabled gives 1 for action 3 and
                // 0 for action 1.
                while (n >= 0) {
                    ii = (MapInputHandler) items.elementAt(n);
                    if (ii.isActive()) {
                        if ((action == 3) && (ii.isEnabled())) {
                            break;
                        }
                    }
                    n--;
                }
                if (n < 0) {
                    n = 0;
                }
                start = n;
                break;
            }

            case 2:
            case 5:
                start = 0;
                break;
            default:
        }
        return start;
    } // end findStart

    public final void prepareLayer(MapInputHandler ii, int action) {
        // Rebuilds the handler's list for this action and keeps it in renderList for the next
        // drawItems call.
        ii.rebuildLayer(action);
        renderList = ii.getLayer(action);
    } // end prepareLayer

    /**
     * Draws items for the given layer.
     */
    public final void drawItems(int action) {
        // Action 3 dispatches queued events instead of walking a render list, so it needs no
        // prepareLayer first.
        if (action == 3) {
            dispatchEvents();
            return;
        }
        int eventId = 0;
        // Each pass reads a different attribute slot for its script handler: 29 for 1, 32 for 2,
        // 31 for 4, 33 for 5; any other action returns without touching renderList.
        switch (action) {
            case 1:
                eventId = 29;
                break;
            case 2:
                eventId = 32;
                break;
            case 4:
                eventId = 31;
                break;
            case 5:
                eventId = 33;
                break;
            default:
                return;
        }
        Container lastOwner = null;
        int size = renderList.size();
        Graphics g = null;
        int clipX = 0;
        int clipY = 0;
        int clipWidth = 0;
        int clipHeight = 0;
        // For the paint pass the current clip is saved so each parent's bounds can be applied and
        // the original restored at the end.
        if (action == 4) {
            g = RenderState.getInstance().graphics;
            clipX = g.getClipX();
            clipY = g.getClipY();
            clipWidth = g.getClipWidth();
            clipHeight = g.getClipHeight();
        }
        Component it = null;

        for (int index = 0; index < size; index++) {
            it = (Component) renderList.elementAt(index);
            if (action == 4) {
                // The clip changes only when the parent differs from the previous item's, so a run
                // of siblings shares one setClip call; items without a parent get the saved clip.
                if (it.parent != lastOwner) {
                    lastOwner = it.parent;
                    if (lastOwner == null) {
                        g.setClip(clipX, clipY, clipWidth, clipHeight);
                    } else {
                        lastOwner.getCachedBounds(Component.scratchRect);
                        int cx = Component.scratchRect.x;
                        int cy = Component.scratchRect.y;
                        int cw = Component.scratchRect.width;
                        int ch = Component.scratchRect.height;
                        g.setClip(cx, cy, cw, ch);
                    }
                }
            }
            // -1 in the slot means no script handler. With one, the component's handle goes in
            // tmpIndex, currentItem and currentPass let the script fetch the component through
            // getItemAt, and the handle slot is freed after the call.
            if (it.attributes[eventId] != -1) {
                tmpIndex[0] = EventBus.resolveHandle(engine, it.attributes);
                currentItem = it;
                currentPass = action;
                engine.invokeHandler(it.attributes[eventId], tmpIndex);
                currentItem = null;
                engine.freeSlot(tmpIndex[0]);
            } else {
                // Without a handler only the paint pass draws the component; other passes skip it.
                if (action == 4) {
                    it.paint(RenderState.getInstance().graphics);
                }
            }
        }

        if (action == 4) {
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        // Clearing renderList makes the next pass call prepareLayer again.
        renderList = null;
    } // end drawItems

    /**
     * Adds an item to the screen.
     */
    public final void putItem(Component item) {
        // Items are keyed by user id, so a second item with the same id replaces the first; the
        // items stack is not changed here.
        if (item != null) {
            objectsById.put(new Integer(item.getUserId()), item);
        }
    } // end putItem

    /**
     * Removes an item from the screen.
     */
    public final void removeItem(Component item) {
        int handler = item.getAttribute(33);
        int handle = EventBus.resolveHandle(engine, item.attributes);
        if ((handler != 0) && (handle != 0)) {
            int[] args = new int[1];
            args[0] = handle;
            // Attribute 33 is zeroed before its handler runs, so a nested removeItem from the
            // handler does not call it again.
            item.setAttribute(33, 0);
            engine.invokeHandler(handler, args);
        }
        if (item != null) {
            // The item leaves both the handler stack and the id map.
            items.removeElement(item);
            objectsById.remove(new Integer(item.getUserId()));
        }
    } // end removeItem

    /**
     * Returns an item at a specific index.
     */
    public final Component getItemAt(int pass) {
        // Returns the component only while a handler of the matching pass runs; inside a pass 4
        // handler getItemAt(4) returns it and getItemAt(1) returns null.
        return pass == currentPass ? currentItem : null;
    } // end getItemAt

    /**
     * Returns an item by identifier.
     */
    public final Component getItemById(int handle) {
        if (handle != 0) {
            // The engine slot for a component handle is an int array whose element 1 is the user
            // id used as the objectsById key; handle 0 or an empty slot gives null.
            int[] objIndex = (int[]) engine.getSlot(handle);
            if (objIndex != null) {
                Component it = (Component) objectsById.get(new Integer(objIndex[1]));
                return it;
            }
        }
        return null;
    } // end getItemById

    /* ---------------------------------------------------------
     * Input routing and focus updates
     * --------------------------------------------------------- */

    /**
     * Updates focus state.
     */
    public final void updateFocus() {
        if ((items == null) || (items.size() <= 0)) {
            return;
        }
        // findStart(1) is 0 for a non-empty stack, so every active handler, top to bottom, gets a
        // focus layer pass.
        int start = findStart(1);
        if (start != -1) {
            int count = items.size();
            int n = count - 1;
            while (n >= start) {
                MapInputHandler ii = (MapInputHandler) items.elementAt(n);
                if (ii.isActive()) {
                    prepareLayer(ii, 1);
                    drawItems(1);
                    // Handlers that are not focusable are validated after their pass here, whereas
                    // updateAll validates before drawing.
                    if (!ii.isFocusable()) {
                        ii.validate();
                    }
                }
                n--;
            }
        }
    } // end updateFocus

    /**
     * Collects input events from painter queue.
     */
    public final void collectEvents() {
        if ((items == null) || (items.size() <= 0)) {
            return;
        }
        int start = findStart(3);
        EventTrack pq = RenderState.getInstance().inputQueue;
        if (start != -1) {
            Slot evt;
            int rc = pq.size();
            int count = items.size();
            MapInputHandler item = null;
            // Each raw event goes to active handlers from the top down, stopping after the first
            // enabled one, so handlers below it never see it; each non-null result is queued.
            for (int i = 0; i < rc; i++) {
                evt = pq.get(i);
                Pairing sevt = null;
                int n = count - 1;
                while (n >= start) {
                    item = (MapInputHandler) items.elementAt(n);
                    if (item.isActive()) {
                        sevt = item.dispatchEvent(evt);
                        if (sevt != null) {
                            pendingEvents.addElement(sevt);
                        }
                        if (item.isEnabled()) {
                            break;
                        }
                    }
                    n--;
                }
            }
            // The queue is cleared before dispatch, so input pushed by handlers during
            // drawItems(3) is kept for the recursive call, which nests once per refill.
            pq.clear();
            if (!pendingEvents.isEmpty()) {
                drawItems(3);
            }
            // repeat while the input queue is not empty
            if (pq.size() > 0) {
                collectEvents();
            }
        }
    } // end collectEvents

    /**
     * Applies hover and refresh states.
     */
    public final void applyStates() {
        if ((items == null) || (items.size() <= 0)) {
            return;
        }
        int start = findStart(2);
        if (start != -1) {
            int count = items.size();
            int n = count - 1;
            // Unlike the other passes, every handler gets a layer 2 pass, top to bottom, whether
            // active or not.
            while (n >= start) {
                MapInputHandler ii = (MapInputHandler) items.elementAt(n);
                prepareLayer(ii, 2);
                drawItems(2);
                n--;
            }
        }
    } // end applyStates

    /**
     * Paints all active items.
     */
    public final void updateAll() {
        if ((items == null) || (items.size() <= 0)) {
            return;
        }
        int start = findStart(4);
        if (start != -1) {
            int count = items.size();
            MapInputHandler ii;
            // Painting runs bottom-up from start, so higher handlers draw over lower ones.
            for (int i = start; i < count; i++) {
                ii = (MapInputHandler) items.elementAt(i);
                if (ii.isActive()) {
                    prepareLayer(ii, 4);
                    if (!ii.isFocusable()) {
                        ii.validate();
                    }
                    drawItems(4);
                }
            }
        }
    } // end updateAll

    /**
     * Clears pending screen resources.
     */
    public final void clearPending() {
        if ((items == null) || (items.size() <= 0)) {
            return;
        }
        MapInputHandler ii;
        // findStart(5) is 0 whenever items exist, so this check always passes here.
        int start = findStart(5);
        if (start != -1) {
            // Always takes element 0 and relies on RenderState.removeComponent taking it out of
            // items; the loop ends only when the stack is empty.
            while (items.size() > 0) {
                ii = (MapInputHandler) items.elementAt(0);
                if (ii != null) {
                    RenderState.getInstance().removeComponent(this, ii);
                }
            }
        }
    } // end clearPending

    /* ---------------------------------------------------------
     * Event dispatching
     * --------------------------------------------------------- */

    /**
     * Handles a queued packet event.
     */
    public final void onEvent(Bytes evt) {
        // Type 2, closed or destroyed screens ignore packets.
        if ((type != 2) && !closed && engine != null) {
            // The read position is reset so the script reads the packet from its start; if the
            // script marks it consumed, the state pass is skipped.
            evt.resetReadPos();
            engine.setState(2);
            if (evt.consumed) {
                return;
            }
            applyStates();
        }
    } // end onEvent

    public final Pairing pollEvent() {
        // Removes and returns the oldest pending event, or null when none remain.
        int rc = 0;
        Pairing evt = null;
        rc = pendingEvents.size();
        if (rc > 0) {
            evt = (Pairing) pendingEvents.elementAt(0);
            pendingEvents.removeElementAt(0);
        }
        return evt;
    } // end pollEvent

    private void dispatchEvents() {
        // Drains pendingEvents in order, including events queued by handlers during the loop;
        // codes other than those listed are dropped, and each cast takes the class from the code.
        Pairing evt = pollEvent();
        while (evt != null) {
            currentEvent = evt;
            switch (evt.index) {
                case 2304:
                case 2560:
                    dispatchFocus((ChannelEvent) evt);
                    break;
                case 589824:
                    dispatchNotify((Caption) evt);
                    break;
                case 144:
                case 160:
                case 192:
                case 240:
                    dispatchPointer((MapObject) evt);
                    break;
                case 9:
                case 11:
                    dispatchKey((KeyAction) evt);
                    break;
                default:
                    break;
            }
            evt = pollEvent();
        }
        currentEvent = null;
    } // end dispatchEvents

    public final Pairing getCurrent() {
        // Non-null only while dispatchEvents is running.
        return currentEvent;
    }

    private void dispatchNotify(Caption event) {
        Component o = event.target;
        int off = 41;
        // Attribute 41 holds the handler, and values of 0 or below mean none. The handler gets the
        // component handle, the event code and a handle for the text, and both handles are freed
        // afterwards.
        int handler = o.attributes[off];
        if (handler > 0) {
            int handle = EventBus.resolveHandle(engine, o.attributes);
            int textHandle = EventBus.resolveHandle(engine, event.text);
            tmpArgs[0] = handle;
            tmpArgs[1] = event.index;
            tmpArgs[2] = textHandle;
            engine.invokeHandler(handler, tmpArgs);
            engine.freeSlot(handle);
            engine.freeSlot(textHandle);
        }
    } // end dispatchNotify

    private void dispatchFocus(ChannelEvent event) {
        Component o = event.target;
        int off = 40;
        // Attribute 40 holds the focus handler, called with the component handle and the code 2304
        // or 2560.
        int handler = o.attributes[off];
        if (handler > 0) {
            int handle = EventBus.resolveHandle(engine, o.attributes);
            tmpArgs[0] = handle;
            tmpArgs[1] = event.index;
            engine.invokeHandler(handler, tmpArgs);
            engine.freeSlot(handle);
        }
    } // end dispatchFocus

    private void dispatchKey(KeyAction event) {
        Component o = event.target;
        if (o == null) {
            return;
        }
        int handler;
        int evt = 0;
        // tmpArgs[1] to tmpArgs[3] hold the code and grid values for every handler call in the
        // chain; tmpArgs[0] is set per call and zeroed after it.
        tmpArgs[1] = event.index;
        tmpArgs[2] = event.gridX;
        tmpArgs[3] = event.gridY;
        int off = 38;
        handler = o.attributes[off];
        if (handler > 0) {
            int handle = EventBus.resolveHandle(engine, o.attributes);
            tmpArgs[0] = handle;
            evt = engine.invokeHandler(handler, tmpArgs);
            engine.freeSlot(handle);
            tmpArgs[0] = 0;
        }
        // A zero result means not handled, so the event bubbles to each ancestor's attribute 38
        // handler until one returns nonzero.
        if (evt == 0) {
            Component p = o.parent;
            while ((p != null) && (evt == 0)) {
                off = 38;
                handler = p.attributes[off];
                if (handler > 0) {
                    int handle = EventBus.resolveHandle(engine, p.attributes);
                    tmpArgs[0] = handle;
                    evt = engine.invokeHandler(handler, tmpArgs);
                    engine.freeSlot(handle);
                    tmpArgs[0] = 0;
                }
                p = p.parent;
            }
        }
        // An unhandled code 9 moves focus to the item RenderState.getItem finds for one of
        // attributes 34 to 37, picked by gridX 0 to 3; for example gridX 2 uses attributes[36].
        // Other gridX values leave focus unchanged.
        if ((evt == 0) && (tmpArgs[1] == 9)) {
            int list = tmpArgs[2];
            Component other = null;
            switch (list) {
                case 0:
                    other = RenderState.getInstance().getItem(this, o.attributes[34]);
                    break;
                case 1:
                    other = RenderState.getInstance().getItem(this, o.attributes[35]);
                    break;
                case 2:
                    other = RenderState.getInstance().getItem(this, o.attributes[36]);
                    break;
                case 3:
                    other = RenderState.getInstance().getItem(this, o.attributes[37]);
                    break;
                default:
                    break;
            }
            if (other != null) {
                other.requestFocus();
            }
        }
    } // end dispatchKey

    private void dispatchPointer(MapObject event) {
        Component o = event.target;
        if (o == null) {
            return;
        }
        int handler;
        int off;
        int evt = 0;
        // Same bubbling as dispatchKey but through attribute 39, with the pointer position as the
        // last two arguments and no focus fallback.
        tmpArgs[1] = event.index;
        tmpArgs[2] = event.position.x;
        tmpArgs[3] = event.position.y;
        off = 39;
        handler = o.attributes[off];
        if (handler > 0) {
            int handle = EventBus.resolveHandle(engine, o.attributes);
            tmpArgs[0] = handle;
            evt = engine.invokeHandler(handler, tmpArgs);
            engine.freeSlot(handle);
            tmpArgs[0] = 0;
        }
        if (evt == 0) {
            Component p = o.parent;
            while ((p != null) && (evt == 0)) {
                off = 39;
                handler = p.attributes[off];
                if (handler > 0) {
                    int handle = EventBus.resolveHandle(engine, p.attributes);
                    tmpArgs[0] = handle;
                    evt = engine.invokeHandler(handler, tmpArgs);
                    engine.freeSlot(handle);
                    tmpArgs[0] = 0;
                }
                p = p.parent;
            }
        }
    } // end dispatchPointer
} // end Screen
