/*
 * Physics keeps a queue of two-int events and a table of Screens registered per event id. enqueue
 * adds events, and processQueue drains only those present at the start of the call. For each event
 * the registered screens have their engines set to state 6, in registration order. Two reserved
 * ids free EventBus slots instead of reaching any screen. cancelEvent can remove a queued event,
 * and through pendingId it can stop the dispatch loop for the id being handled.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Physics {
  private static Vector eventQueue = new Vector();
  private static final Byte sentinel = new Byte((byte) 0);
  private static Hashtable handlers = new Hashtable();
  private static int pendingId = -1;

  // Processes only the events queued before this call; the sentinel marks the end.
  public static final void processQueue() {
    eventQueue.addElement(sentinel);

    while (true) {
      Object head = eventQueue.elementAt(0);

      if (head == sentinel) {
        eventQueue.removeElementAt(0);
        return;
      }

      int[] evt = (int[]) head;
      dispatchEvent(evt);
      // A handler that cancelled this event has already taken it off the queue.
      if (eventQueue.elementAt(0) == head) {
        eventQueue.removeElementAt(0);
      }
    }
  }

  /**
   * Duplicates are allowed, so a screen registered twice is handled twice.
   */
  public static final void registerHandler(int eventId, Screen screen) {
    Vector list = (Vector) handlers.get(new Integer(eventId));

    if (list == null) {
      list = new Vector();
      handlers.put(new Integer(eventId), list);
    }

    list.addElement(screen);
  }

  private static void dispatchEvent(int[] evt) {
    int id = evt[0];

    // Both reserved ids carry an EventBus reference in evt[1] rather than a value.
    if (id == Integer.MAX_VALUE) {
      cancelRequest(evt[1]);
      return;
    }

    if (id == 2147483646) {
      dispatchNested(evt[1]);
      return;
    }

    Vector list = (Vector) handlers.get(new Integer(id));

    if (list == null) {
      return;
    }

    // Reset before the loop, so only a cancel made during this dispatch stops it, checked before
    // each remaining screen.
    pendingId = -1;
    int count = list.size();

    for (int i = 0; i < count; i++) {
      Screen s = (Screen) list.elementAt(i);

      // A handler cancelled this event while it was being dispatched.
      if (id == pendingId) {
        pendingId = -1;
        break;
      }

      if (s.engine != null) {
        s.engine.setState(6);
      }
    }
  }

  /**
   * The slot at ref holds an array of further references; each one is freed, and then ref itself.
   */
  private static void dispatchNested(int ref) {
    int[] data = (int[]) EventBus.getSlot(ref);

    for (int i = 0; i < data.length; i++) {
      cancelRequest(data[i]);
    }

    cancelRequest(ref);
  }

  private static void cancelRequest(int node) {
    // Only the low 16 bits of the reference select the slot.
    EventBus.freeSlot(node & 0xffff);
  }

  public static final void enqueue(int eventId, int value) {
    eventQueue.addElement(new int[] {eventId, value});
  }

  /**
   * Removes only the first queued event with this id.
   */
  public static final void cancelEvent(int eventId) {
    pendingId = eventId;

    for (int i = 0; i < eventQueue.size(); i++) {
      Object evt = eventQueue.elementAt(i);

      if (evt != sentinel && ((int[]) evt)[0] == eventId) {
        eventQueue.removeElementAt(i);
        break;
      }
    }
  }

  /**
   * Returns 0 when nothing before the sentinel is queued; setHeadValue changes the head event in
   * place.
   */
  public static final int peekValue() {
    if (!hasHead()) {
      return 0;
    }

    int[] head = (int[]) eventQueue.elementAt(0);
    return head[1];
  }

  public static final void setHeadValue(int v) {
    if (!hasHead()) {
      return;
    }

    int[] head = (int[]) eventQueue.elementAt(0);
    head[1] = v;
  }

  private static boolean hasHead() {
    return eventQueue.size() > 0 && eventQueue.elementAt(0) != sentinel;
  }

  public static final int peekId() {
    if (!hasHead()) {
      // A fixed marker returned when the queue has no event before the sentinel.
      return 123456789;
    }

    int[] head = (int[]) eventQueue.elementAt(0);
    return head[0];
  }

  public static final void unregisterHandler(int eventId, Screen screen) {
    Vector list = (Vector) handlers.get(new Integer(eventId));

    if (list == null) {
      return;
    }

    // Searches from the end, so only the most recently added entry for this screen is removed.
    int idx = list.size();

    while (--idx >= 0) {
      if (list.elementAt(idx) == screen) {
        list.removeElementAt(idx);
        break;
      }
    }
  }

  /**
   * Removes one registration per event id, so a screen registered twice for an id keeps one.
   */
  public static final void unregisterAll(Screen screen) {
    Enumeration keys = handlers.keys();

    while (keys.hasMoreElements()) {
      int eventId = ((Integer) keys.nextElement()).intValue();
      unregisterHandler(eventId, screen);
    }
  }

  public static final void clearAll() {
    handlers.clear();
    eventQueue.removeAllElements();
  }
}
